/*
 * Stand-in for the repository web service of the application server (the server side of
 * SoapHandler at /wbe/services/repository): only the calls SoapAssetStore sends.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsCheckPoint;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsXmlUtils;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.protocol.Versions;
import com.ibm.wbe.security.LoginManager;
import com.ibm.wbe.security.ns.DefaultLoginContext;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * An HTTP server that answers the requests of SoapAssetStore in the format its class comment
 * describes. Each request logs its user in through LoginManager, carries the IAsStorage call out
 * on a DbAssetStore and logs the user out again; an exception of the call is answered as an
 * &lt;error&gt; element. Requests are served one at a time.
 */
public class RepositoryService
{
   private static final String className = RepositoryService.class.getName();
   private static final Logger m_logger = Logger.getLogger(className, "com.ibm.wbe.db.messages");

   private final HttpServer m_server;
   private final MessageFactory m_messages;
   private final DbAssetStore m_store = new DbAssetStore();

   /**
    * Starts the service at http://host:port/wbe/services/repository.
    * @param port the port, or 0 for a free one
    */
   public RepositoryService(String host, int port) throws IOException, SOAPException
   {
      m_messages = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
      m_server = HttpServer.create(new InetSocketAddress(host, port), 0);
      m_server.createContext(SoapAssetStore.SERVICE_PATH, this::handle);
      m_server.start();
   }

   public int getPort()
   {
      return m_server.getAddress().getPort();
   }

   public void stop()
   {
      m_server.stop(0);
   }

   /**
    * Runs the service on 127.0.0.1 at the given port (default 9080) until the process ends.
    */
   public static void main(String[] args) throws Exception
   {
      RepositoryService service = new RepositoryService("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 9080);
      System.out.println("Repository service at http://127.0.0.1:" + service.getPort() + SoapAssetStore.SERVICE_PATH);
   }

   private void handle(HttpExchange exchange) throws IOException
   {
      try {
         MimeHeaders headers = new MimeHeaders();
         for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            for (String value : header.getValue()) {
               headers.addHeader(header.getKey(), value);
            }
         }
         SOAPMessage request = m_messages.createMessage(headers, exchange.getRequestBody());
         Element call = AsXmlUtils.getFirstChildElement(request.getSOAPBody());
         SOAPMessage reply = m_messages.createMessage();
         SOAPElement resp = reply.getSOAPBody().addChildElement("invokeReturn", "wbe", SoapAssetStore.NAMESPACE);
         try {
            call(call, resp);
         } catch (Exception e) {
            Log.trace(m_logger, "Call {0} failed: {1}", new Object[] { call == null ? null : call.getLocalName(), e });
            SOAPElement error = resp.addChildElement("error");
            error.setAttribute("type", e.getClass().getSimpleName());
            if (e instanceof AsException && ((AsException) e).getMessageNumber() != -1) {
               error.setAttribute("number", String.valueOf(((AsException) e).getMessageNumber()));
            }
            if (e.getMessage() != null) {
               error.addTextNode(e.getMessage());
            }
         }
         send(exchange, 200, reply);
      } catch (SOAPException e) {
         // not a SOAP request: answered with a SOAP fault
         try {
            SOAPMessage fault = m_messages.createMessage();
            fault.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"), String.valueOf(e.getMessage()));
            send(exchange, 500, fault);
         } catch (SOAPException e2) {
            throw new IOException(e2);
         }
      } finally {
         exchange.close();
      }
   }

   private static void send(HttpExchange exchange, int status, SOAPMessage msg) throws IOException, SOAPException
   {
      msg.saveChanges();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      msg.writeTo(bytes);
      exchange.getResponseHeaders().set("Content-Type", msg.getMimeHeaders().getHeader("Content-Type")[0]);
      exchange.sendResponseHeaders(status, bytes.size());
      try (OutputStream out = exchange.getResponseBody()) {
         bytes.writeTo(out);
      }
   }

   /**
    * Logs the request's user in, carries the call out and logs the user out again.
    */
   private void call(Element call, SOAPElement resp) throws Exception
   {
      if (call == null) {
         throw new AsException("Empty request");
      }
      LoginManager lm = LoginManager.getLoginManager();
      UserSessionContext uctx = lm.login(AsXmlUtils.getAttributeOrNull(call, "user"), AsXmlUtils.getAttributeOrNull(call, "password"), new DefaultLoginContext());
      try {
         if ("login".equals(call.getLocalName())) {
            // as Repository.authenticate does with its store
            m_store.logout();
         }
         m_store.login(uctx);
         carryOut(call.getLocalName(), call, uctx, resp);
      } finally {
         lm.logout(uctx);
      }
   }

   private void carryOut(String operation, Element call, UserSessionContext uctx, SOAPElement resp) throws Exception
   {
      AsAssetMetaObject metaObj = asset(call);
      String label = AsXmlUtils.getAttributeOrNull(call, "label");
      AsObjectList list = new AsObjectList();
      if ("login".equals(operation)) {
         // logged in by call
      } else if ("get".equals(operation)) {
         result(resp, m_store.get(uctx, metaObj, flag(call, "checkout"), flag(call, "ignoreMissing")));
         SoapAssetStore.addAsset(resp, metaObj, true);
      } else if ("getByName".equals(operation)) {
         result(resp, m_store.get(uctx, AsXmlUtils.getAttributeOrNull(call, "name"), Integer.parseInt(call.getAttribute("type")),
               flag(call, "checkout"), flag(call, "ignoreMissing"), list));
         addAssets(resp, list);
      } else if ("insert".equals(operation)) {
         m_store.insert(uctx, metaObj);
         SoapAssetStore.addAsset(resp, metaObj, false);
      } else if ("update".equals(operation)) {
         m_store.update(uctx, metaObj);
         SoapAssetStore.addAsset(resp, metaObj, false);
      } else if ("lock".equals(operation)) {
         m_store.lock(uctx, metaObj);
         SoapAssetStore.addAsset(resp, metaObj, false);
      } else if ("unlock".equals(operation)) {
         m_store.unlock(uctx, metaObj);
         SoapAssetStore.addAsset(resp, metaObj, false);
      } else if ("removeAllAssetVersions".equals(operation)) {
         m_store.removeAllAssetVersions(uctx, metaObj);
         SoapAssetStore.addAsset(resp, metaObj, false);
      } else if ("removeLatestAssetVersion".equals(operation)) {
         m_store.removeLatestAssetVersion(uctx, metaObj);
         SoapAssetStore.addAsset(resp, metaObj, false);
      } else if ("loadAvailableRecords".equals(operation)) {
         if (call.hasAttribute("checkpoint")) {
            m_store.loadAvailableRecords(uctx, list, checkPoint(call));
         } else if (label != null) {
            m_store.loadAvailableRecords(uctx, list, label);
         } else {
            m_store.loadAvailableRecords(uctx, list);
         }
         addAssets(resp, list);
      } else if ("listAvailableRecords".equals(operation)) {
         if (call.hasAttribute("checkpoint")) {
            m_store.listAvailableRecords(uctx, list, checkPoint(call));
         } else if (label != null) {
            m_store.listAvailableRecords(uctx, list, label);
         } else {
            m_store.listAvailableRecords(uctx, list);
         }
         addList(resp, list);
      } else if ("label".equals(operation)) {
         Versions versions = SoapAssetStore.getVersions(call);
         if (versions != null) {
            for (Asset asset : versions.getAsset()) {
               list.add(new AsAssetMetaObject(asset));
            }
         }
         m_store.label(uctx, list, label, flag(call, "overwrite"));
      } else if ("removeLabel".equals(operation)) {
         m_store.removeLabel(uctx, label);
      } else if ("revert".equals(operation)) {
         m_store.revert(uctx, label);
      } else if ("checkLabelExistence".equals(operation)) {
         result(resp, m_store.checkLabelExistence(uctx, label));
      } else if ("listLabels".equals(operation)) {
         for (String name : m_store.listLabels(uctx)) {
            resp.addChildElement("label").addTextNode(name);
         }
      } else if ("removeAllAssetsAllVersions".equals(operation)) {
         m_store.removeAllAssetsAllVersions(uctx);
      } else if ("removeAllLabels".equals(operation)) {
         m_store.removeAllLabels(uctx);
      } else if ("getMaxAssetVersionNumber".equals(operation)) {
         result(resp, m_store.getMaxAssetVersionNumber(uctx, metaObj));
      } else if ("getCurrentAssetVersionNumber".equals(operation)) {
         result(resp, m_store.getCurrentAssetVersionNumber(uctx, metaObj));
      } else if ("getNextVersionNumbers".equals(operation)) {
         Versions versions = new Versions();
         for (Map.Entry<String, Integer> next : m_store.getNextVersionNumbers(label).entrySet()) {
            Asset asset = new Asset();
            asset.setId(next.getKey());
            asset.setVersion(next.getValue().intValue());
            versions.addAsset(asset);
         }
         SoapAssetStore.addVersions(resp, versions);
      } else if ("removeOrphanedAssetVersions".equals(operation)) {
         m_store.removeOrphanedAssetVersions(uctx);
      } else {
         throw new AsException("Unknown repository operation " + operation);
      }
   }

   /*------------------------------ request and response ------------------------------*/

   private static boolean flag(Element el, String name)
   {
      return Boolean.parseBoolean(el.getAttribute(name));
   }

   private static void result(SOAPElement resp, Object result)
   {
      resp.setAttribute("result", String.valueOf(result));
   }

   /**
    * The meta object of the request's asset element, with its content as sent; null if none.
    */
   private static AsAssetMetaObject asset(Element call)
   {
      List<Element> assets = SoapAssetStore.children(call, "asset");
      if (assets.isEmpty()) {
         return null;
      }
      AsAssetMetaObject metaObj = new AsAssetMetaObject();
      SoapAssetStore.readMetaData(assets.get(0), metaObj);
      String content = assets.get(0).getTextContent();
      if (content.length() > 0) {
         metaObj.setContent(content);
      }
      return metaObj;
   }

   /**
    * The checkpoint attribute: GMT wall time in JDBC form, as AsCheckPoint.toGMTString writes it.
    */
   private static AsCheckPoint checkPoint(Element call)
   {
      Timestamp gmt = Timestamp.valueOf(call.getAttribute("checkpoint"));
      return new AsCheckPoint(new java.util.Date(gmt.toLocalDateTime().toInstant(ZoneOffset.UTC).toEpochMilli()));
   }

   private static void addAssets(SOAPElement resp, AsObjectList list) throws AsException
   {
      for (Object metaObj : list) {
         SoapAssetStore.addAsset(resp, (AsAssetMetaObject) metaObj, true);
      }
   }

   /**
    * Adds the list as a Versions document, and the holder of each locked asset.
    */
   private static void addList(SOAPElement resp, AsObjectList list) throws SOAPException, AsException
   {
      Versions versions = new Versions();
      for (Object o : list) {
         AsAssetMetaObject metaObj = (AsAssetMetaObject) o;
         Asset asset = new Asset();
         asset.setId(metaObj.getGUID().toString());
         asset.setName(metaObj.getName());
         asset.setType(metaObj.getType());
         asset.setVersion(metaObj.getVersion());
         if (metaObj.getCreateTime() != null) {
            asset.setCreatetime(metaObj.getCreateTime().toString(Date.FINETIME_PATTERN, 0));
         }
         if (metaObj.getModificationTime() != null) {
            asset.setModifytime(metaObj.getModificationTime().toString(Date.FINETIME_PATTERN, 0));
         }
         asset.setFolder(metaObj.getFolder());
         asset.setEnabled(metaObj.isEnabled());
         asset.setLock(metaObj.isLocked());
         versions.addAsset(asset);
         if (metaObj.isLocked()) {
            SOAPElement holder = resp.addChildElement("lockedby");
            holder.setAttribute("id", asset.getId());
            holder.addTextNode(metaObj.getLockHolder());
         }
      }
      SoapAssetStore.addVersions(resp, versions);
   }
}
