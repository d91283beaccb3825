/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.description;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Describes one part of an operation's request or reply: its element name, XML type and Java type.
 */
public class ParameterDesc {
    public static final byte IN = 1;
    public static final byte OUT = 2;
    public static final byte INOUT = 3;

    private final QName qname;
    private final byte mode;
    private final QName typeQName;
    private final Class javaType;
    private final boolean isReturn;
    private final Map<String, Object> options = new HashMap<String, Object>();

    /**
     * @param mode IN, OUT or INOUT
     * @param isReturn true for the description of the return value
     * @param flags further flags written by generated stubs; this stand-in does not use them
     */
    public ParameterDesc(QName qname, byte mode, QName typeQName, Class javaType, boolean isReturn, boolean... flags) {
        this.qname = qname;
        this.mode = mode;
        this.typeQName = typeQName;
        this.javaType = javaType;
        this.isReturn = isReturn;
    }

    public QName getQName() {
        return qname;
    }

    public byte getMode() {
        return mode;
    }

    public QName getTypeQName() {
        return typeQName;
    }

    public Class getJavaType() {
        return javaType;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public Object getOption(String name) {
        return options.get(name);
    }
}
