/*
 * Static description of the SOAP service for the web services runtime. It has one port, soap, with
 * one document-style operation, invoke, which takes a single SOAPElement part, returns a
 * SOAPElement and declares no faults. Both lookup maps are built once in the static initializer
 * and wrapped as unmodifiable, so every instance shares them. operationDescriptions maps a port
 * name to a map from operation name to a list of OperationDesc. typeMappings is empty, so
 * getJavaType answers null for every XML name.
 */
package com.ibm.wbe.db;

import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

public class SoapHandlerServiceInformation implements ServiceInformation {

    /**
     * Port name to (operation name to list of OperationDesc); the only port entry is soap.
     */
    private static Map operationDescriptions;
    private static Map typeMappings;

    static {
        initOperationDescriptions();
        initTypeMappings();
    }

    private static void initOperationDescriptions() {
        operationDescriptions = new HashMap();

        Map map = new HashMap();
        List list = null;

        list = new ArrayList();
        map.put("invoke",list);
        OperationDesc invokeOp = _invoke0Op();
        list.add(invokeOp);
        operationDescriptions.put("soap",map);

        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);

    }

    /**
     * Builds the invoke descriptor. The request part is a SOAPElement typed as anyType, and the
     * reply is the invokeReturn part. The options name the request and response messages, the port
     * type and the service within the same service namespace that SoapHandlerServiceLocator uses.
     */
    private static OperationDesc _invoke0Op() {
        OperationDesc invokeOp = null;

        ParameterDesc [] _params0 = 
        {new ParameterDesc(QNameTable.createQName("http://soap.vendor.example",        "invoke"), (byte)1, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "anyType"), SOAPElement.class, false, false, false, false, true, false)
            };
        _params0[0].setOption("partName", "invoke");
        _params0[0].setOption("partQNameString", "{http://soap.vendor.example}invoke");

        ParameterDesc _returnDesc0 = new ParameterDesc(QNameTable.createQName("http://localhost:9080/wbe/services/repository", "invokeReturn"),(byte)2, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "anyType"), SOAPElement.class, true, false, false, false, true, false);
        _returnDesc0.setOption("partName", "invokeReturn");
        _returnDesc0.setOption("partQNameString", "{http://localhost:9080/wbe/services/repository}invokeReturn");

        FaultDesc[] _faults0 = new FaultDesc[] {};

            invokeOp = new
                OperationDesc("invoke",QNameTable.createQName("","invoke"),_params0,
                              _returnDesc0, _faults0, null);

            invokeOp.setOption("inputMessageQName", QNameTable.createQName("http://localhost:9080/wbe/services/repository", "invokeRequest"));
            invokeOp.setOption("outputName", "invokeResponse");
            invokeOp.setOption("targetNamespace", "http://localhost:9080/wbe/services/repository");
            invokeOp.setOption("buildNum", "cf60700.08");
            invokeOp.setOption("ServiceQName", QNameTable.createQName("http://localhost:9080/wbe/services/repository", "SoapHandlerService"));
            invokeOp.setOption("outputMessageQName", QNameTable.createQName("http://localhost:9080/wbe/services/repository", "invokeResponse"));
            invokeOp.setOption("inputName", "invokeRequest");
            invokeOp.setOption("portTypeQName", QNameTable.createQName("http://localhost:9080/wbe/services/repository", "SoapHandler"));
            invokeOp.setStyle(Style.DOCUMENT);
            invokeOp.setSoapAction("invoke");
            
        return invokeOp;
    }
    /**
     * Left empty, which is why getJavaType returns null for every lookup.
     */
    private static void initTypeMappings() {
        typeMappings = new HashMap();

        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    public Map getTypeMappings() {
        return typeMappings;
    }

    public Class getJavaType(QName xmlName) {
        return (Class)typeMappings.get(xmlName);
    }

    /**
     * An unknown port name gives null rather than an empty map.
     */
    public Map getOperationDescriptions(String portName) {
        return (Map)operationDescriptions.get(portName);
    }


    /**
     * For example, ("soap", "invoke") gives the one-element list, while an unknown port or
     * operation gives null.
     */
    public List getOperationDescriptions(String portName, String operationName) {
        Map map = (Map)operationDescriptions.get(portName);
        if (map != null ){
        return (List)map.get(operationName);
        } else return null;
    }
    }
