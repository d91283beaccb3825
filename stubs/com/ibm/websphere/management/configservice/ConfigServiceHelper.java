/*
 * Stand-in for the application server's configuration service helper: only the members this
 * project calls.
 */
package com.ibm.websphere.management.configservice;

import java.util.Hashtable;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds the object names used to query configuration objects and reads attribute lists.
 */
public class ConfigServiceHelper {
    private static final String DOMAIN = "WebSphere";

    private ConfigServiceHelper() {
    }

    /**
     * Returns a name that matches every configuration object of the given type.
     */
    public static ObjectName createObjectName(ObjectName scope, String type) throws MalformedObjectNameException {
        return createObjectName(scope, type, null);
    }

    /**
     * Returns a name for the configuration object of the given type and display name, below
     * scope when scope is not null.
     */
    public static ObjectName createObjectName(ObjectName scope, String type, String name)
            throws MalformedObjectNameException {
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("type", type);
        if (name != null) {
            keys.put("name", ObjectName.quote(name));
        }
        if (scope != null) {
            keys.put("scope", ObjectName.quote(scope.getCanonicalName()));
        }
        return new ObjectName(DOMAIN, keys);
    }

    /**
     * Returns the value of the first attribute called name in the list, or null when there is none.
     */
    public static Object getAttributeValue(AttributeList list, String name) {
        for (Iterator<Object> i = list.iterator(); i.hasNext();) {
            Attribute attribute = (Attribute) i.next();
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
