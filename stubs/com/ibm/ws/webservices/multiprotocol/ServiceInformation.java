/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.multiprotocol;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Static description of a generated service's operations and types. The runtime finds it by the
 * locator's name: "...ServiceLocator" is described by "...ServiceInformation".
 */
public interface ServiceInformation {
    /**
     * Returns the XML type to Java class mappings of the service.
     */
    Map getTypeMappings();

    Class getJavaType(QName xmlName);

    /**
     * Returns operation name to list of OperationDesc for one port, or null for an unknown port.
     */
    Map getOperationDescriptions(String portName);

    /**
     * Returns the OperationDesc list of one operation of one port, or null when unknown.
     */
    List getOperationDescriptions(String portName, String operationName);
}
