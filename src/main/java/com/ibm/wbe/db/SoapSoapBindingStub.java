/*
 * Client stub that sends one SOAPElement to a document/literal "invoke" operation and returns the
 * SOAPElement from the reply. A static initializer builds the operation description once. The
 * constructor binds the stub to a service, its engine and a connection for the endpoint. Each call
 * to invoke takes a clone of a MessageContext that is built lazily and cached in slot 0, and runs
 * it through Stub.Invoke. The first response value is then cast to SOAPElement, or converted if
 * the cast fails.
 */
package com.ibm.wbe.db;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPElement;

public class SoapSoapBindingStub extends Stub
		implements SoapHandler {
	public SoapSoapBindingStub(URL endpointURL, Service service)
			throws WebServicesFault {
		// A null service is replaced by a new engine Service, so callers may pass null.
		if (service == null) {
			super.service = new com.ibm.ws.webservices.engine.client.Service();
		} else {
			super.service = service;
		}
		// The cast requires the service to be the engine's client Service; any other
		// implementation causes a ClassCastException here.
		super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service)
				.getEngine();
		initTypeMapping();
		super.cachedEndpoint = endpointURL;
		super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service)
				.getConnection(endpointURL);
		// One slot is enough because the stub has a single operation, addressed by _invokeIndex0.
		super.messageContexts = new MessageContext[1];
	}

	private void initTypeMapping() {
		super.getTypeMapping("");
		Class javaType = null;
		QName xmlType = null;
		QName compQName = null;
		QName compTypeQName = null;
		SerializerFactory sf = null;
		DeserializerFactory df = null;
	}

	private static OperationDesc _invokeOperation0 = null;
	static {
		_staticInit();
	}

	private static OperationDesc _getinvokeOperation0() {
		// The operation has a single input part typed xsd:anyType and mapped to SOAPElement, so
		// any XML element can be passed.
		ParameterDesc[] _params0 = { new ParameterDesc(
				QNameTable.createQName("http://soap.vendor.example", "invoke"),
				(byte) 1, QNameTable.createQName(
						"http://www.w3.org/2001/XMLSchema", "anyType"),
				SOAPElement.class, false, false, false, false,
				true, false) };
		_params0[0].setOption("partName", "invoke");
		_params0[0].setOption("partQNameString",
				"{http://soap.vendor.example}invoke");
		ParameterDesc _returnDesc0 = new ParameterDesc(
				QNameTable.createQName("http://localhost:9080/wbe/services/repository",
						"invokeReturn"), (byte) 2,
				QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
						"anyType"), SOAPElement.class, true,
				false, false, false, true, false);
		_returnDesc0.setOption("partName", "invokeReturn");
		_returnDesc0.setOption("partQNameString",
				"{http://localhost:9080/wbe/services/repository}invokeReturn");
		FaultDesc[] _faults0 = new FaultDesc[0];
		// No fault descriptions are declared for the operation.
		_invokeOperation0 = new OperationDesc("invoke",
				QNameTable.createQName("", "invoke"), _params0, _returnDesc0,
				_faults0, "");
		_invokeOperation0.setOption("inputMessageQName", QNameTable.createQName(
				"http://localhost:9080/wbe/services/repository", "invokeRequest"));
		_invokeOperation0.setOption("outputName", "invokeResponse");
		_invokeOperation0.setOption("targetNamespace",
				"http://localhost:9080/wbe/services/repository");
		_invokeOperation0.setOption("buildNum", "cf60700.08");
		_invokeOperation0.setOption("ServiceQName", QNameTable.createQName(
				"http://localhost:9080/wbe/services/repository", "SoapHandlerService"));
		_invokeOperation0.setOption("outputMessageQName", QNameTable.createQName(
				"http://localhost:9080/wbe/services/repository", "invokeResponse"));
		_invokeOperation0.setOption("inputName", "invokeRequest");
		_invokeOperation0.setOption("portTypeQName", QNameTable.createQName(
				"http://localhost:9080/wbe/services/repository", "SoapHandler"));
		// Literal use matches the empty encoding style set on each context.
		_invokeOperation0.setUse(Use.LITERAL);
		_invokeOperation0.setStyle(Style.DOCUMENT);
		return _invokeOperation0;
	}

	private int _invokeIndex0 = 0;

	/**
	 * Synchronized so that two concurrent first calls cannot both build the cached context and
	 * store it in the shared slot.
	 */
	private synchronized Stub.Invoke _getinvokeInvoke0(
			Object[] parameters) throws WebServicesFault {
		// Built once on the first call and reused as the template for later calls.
		MessageContext mc = super.messageContexts[_invokeIndex0];
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_invokeOperation0);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr",
					Boolean.FALSE);
			mc.setProperty("sendMultiRefs",
					Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_invokeIndex0] = mc;
		}
		// Each call works on its own copy of the cached context
		try {
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}
		return new Stub.Invoke(this, connection, mc,
				parameters);
	}

	@Override
	public SOAPElement invoke(
			SOAPElement part) throws RemoteException {
		// Checked before any context is built, so a stub without an endpoint fails fast.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Vector _resp = null;
		try {
			_resp = _getinvokeInvoke0(new Object[] { part }).invoke();
		}

		catch (WebServicesFault wsf) {
			// A fault that wraps a SOAPFaultException is unwrapped so that callers see the JAX-RPC
			// type; any other fault is rethrown unchanged.
			Exception e = wsf.getUserException();
			if (e instanceof SOAPFaultException) {
				throw (SOAPFaultException) e;
			} else {
				throw wsf;
			}
		}

		try {
			// The reply value is cast directly when it is already a SOAPElement; any exception in
			// that step falls back to Stub.convert on the same first entry.
			return (SOAPElement) ((ParamValue) _resp
					.get(0)).getValue();
		} catch (Exception _exception) {
			return (SOAPElement) super
					.convert(
							((ParamValue) _resp.get(0))
									.getValue(),
							SOAPElement.class);
		}
	}

	/**
	 * Called only from the static initializer.
	 */
	private static void _staticInit() {
		_invokeOperation0 = _getinvokeOperation0();
	}

}
