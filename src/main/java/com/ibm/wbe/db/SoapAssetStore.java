package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.model.AsCheckPoint;
import com.ibm.wbe.model.AsNoSuchObjectException;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsObjectLockedException;
import com.ibm.wbe.model.AsXmlUtils;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.protocol.Versions;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.Date;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the IAsStorage interface for a remote repository. Every call is sent
 * through SoapHandlerProxy.invoke to the repository service at
 * http://&lt;host&gt;:&lt;port&gt;/wbe/services/repository.
 * <p>
 * Request: one element in the repository namespace, named after the IAsStorage method
 * (login, get, getByName, insert, update, lock, unlock, removeAllAssetVersions,
 * removeLatestAssetVersion, loadAvailableRecords, listAvailableRecords, label, removeLabel, revert,
 * checkLabelExistence, listLabels, removeAllAssetsAllVersions, removeAllLabels,
 * getMaxAssetVersionNumber, getCurrentAssetVersionNumber, getNextVersionNumbers,
 * removeOrphanedAssetVersions). It carries the caller's credentials as the attributes user and
 * password, and the call's scalar arguments as attributes (checkout, ignoreMissing, name, type,
 * label, checkpoint in GMT JDBC form, overwrite).
 * <p>
 * An asset travels as an &lt;asset&gt; element: its meta data as attributes (id, name, type,
 * version, folder, enabled, lock, lockedby, createtime, modifytime, times in GMT
 * yyyy-MM-dd'T'HH:mm:ss.SSS) and, where the call needs it (insert, update and the answers that
 * read assets), its content, the RepObject XML, as the element text. An asset list without
 * content travels as a &lt;versions&gt; element holding the marshalled
 * com.ibm.wbe.protocol.Versions document; as Asset has no lock holder, the holder of each locked
 * asset of a listed answer follows as a &lt;lockedby id="..."&gt; element (text: the holder).
 * <p>
 * Response: one element whose children are the results: &lt;asset&gt; elements, a
 * &lt;versions&gt; element or &lt;label&gt; elements (text: the label), and whose result attribute
 * holds a boolean or int result. A failed call answers with an &lt;error type="..." number="..."&gt;
 * child, the text being the message; type is the simple name of the exception to raise
 * (AsAuthenticationException, AsObjectLockedException, AsNoSuchObjectException or AsException).
 */
public class SoapAssetStore implements IAsStorage
{
   private static final String className = SoapAssetStore.class.getName();
   private static final Logger m_logger = Logger.getLogger(className, "com.ibm.wbe.db.messages");

   /** Namespace of the repository service and of the request elements. */
   public static final String NAMESPACE = "http://localhost:9080/wbe/services/repository";

   /** Path of the repository service on the host. */
   public static final String SERVICE_PATH = "/wbe/services/repository";

   private static final String TIME_PATTERN = Date.FINETIME_PATTERN;

   private String m_host = "localhost";
   private int m_port = 9080;
   private UserSessionContext m_userCtx = null;
   private final SOAPFactory m_factory;
   private final SoapHandlerProxy m_proxy;

   public SoapAssetStore() throws SOAPException
   {
      m_factory = SOAPFactory.newInstance();
      m_proxy = new SoapHandlerProxy();
   }

   @Override
   public String getHost() {
      return m_host;
   }

   @Override
   public void setHost(String host) {
      m_host = host;
   }

   @Override
   public int getPort() {
      return m_port;
   }

   @Override
   public void setPort(int port) {
      m_port = port;
   }

   /**
    * Keeps the context for later calls and lets the server check its credentials.
    */
   @Override
   public void login(UserSessionContext ctx) throws AsAuthenticationException, AsException {
      checkAuthentication(ctx);
      m_userCtx = ctx;
      invoke(request(ctx, "login"));
   }

   /**
    * Forgets the login context; the server keeps no session.
    */
   @Override
   public void logout() {
      m_userCtx = null;
   }

   @Override
   public boolean get(UserSessionContext ctx, AsAssetMetaObject metaObj, boolean checkout, boolean ignoreMissing)
      throws AsAuthenticationException, AsException, AsObjectLockedException {
      SOAPElement req = request(ctx, "get");
      setAttribute(req, "checkout", String.valueOf(checkout));
      setAttribute(req, "ignoreMissing", String.valueOf(ignoreMissing));
      addAsset(req, metaObj, false);
      SOAPElement resp = invoke(req);
      List<Element> assets = children(resp, "asset");
      if (!assets.isEmpty()) {
         readAsset(assets.get(0), metaObj);
      }
      return Boolean.parseBoolean(resp.getAttribute("result"));
   }

   /**
    * Reads every asset of the given name and type into readAssets.
    */
   @Override
   public boolean get(UserSessionContext ctx, String name, int type, boolean checkout, boolean ignoreMissing, AsObjectList readAssets)
      throws AsAuthenticationException, AsNoSuchObjectException, AsException {
      SOAPElement req = request(ctx, "getByName");
      setAttribute(req, "name", name);
      setAttribute(req, "type", String.valueOf(type));
      setAttribute(req, "checkout", String.valueOf(checkout));
      setAttribute(req, "ignoreMissing", String.valueOf(ignoreMissing));
      SOAPElement resp = invoke(req);
      readAssets(resp, readAssets);
      return Boolean.parseBoolean(resp.getAttribute("result"));
   }

   @Override
   public void update(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException {
      callOnAsset(ctx, "update", metaObj, true);
   }

   @Override
   public void insert(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException {
      callOnAsset(ctx, "insert", metaObj, true);
   }

   @Override
   public void unlock(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException {
      callOnAsset(ctx, "unlock", metaObj, false);
   }

   @Override
   public void lock(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException {
      callOnAsset(ctx, "lock", metaObj, false);
   }

   @Override
   public void removeAllAssetVersions(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException {
      callOnAsset(ctx, "removeAllAssetVersions", metaObj, false);
   }

   @Override
   public void removeLatestAssetVersion(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException {
      callOnAsset(ctx, "removeLatestAssetVersion", metaObj, false);
   }

   @Override
   public void loadAvailableRecords(UserSessionContext ctx, AsObjectList list) throws AsAuthenticationException, AsException {
      readAssets(invoke(request(ctx, "loadAvailableRecords")), list);
   }

   @Override
   public void loadAvailableRecords(UserSessionContext ctx, AsObjectList list, String label) throws AsAuthenticationException, AsException {
      SOAPElement req = request(ctx, "loadAvailableRecords");
      setAttribute(req, "label", label);
      readAssets(invoke(req), list);
   }

   @Override
   public void loadAvailableRecords(UserSessionContext ctx, AsObjectList list, AsCheckPoint checkPoint) throws AsAuthenticationException, AsException {
      SOAPElement req = request(ctx, "loadAvailableRecords");
      setAttribute(req, "checkpoint", checkPoint.toGMTString());
      readAssets(invoke(req), list);
   }

   @Override
   public void listAvailableRecords(UserSessionContext ctx, AsObjectList list) throws AsAuthenticationException, AsException {
      readVersions(invoke(request(ctx, "listAvailableRecords")), list);
   }

   @Override
   public void listAvailableRecords(UserSessionContext ctx, AsObjectList list, String label) throws AsAuthenticationException, AsException {
      SOAPElement req = request(ctx, "listAvailableRecords");
      setAttribute(req, "label", label);
      readVersions(invoke(req), list);
   }

   @Override
   public void listAvailableRecords(UserSessionContext ctx, AsObjectList list, AsCheckPoint checkPoint) throws AsAuthenticationException, AsException {
      SOAPElement req = request(ctx, "listAvailableRecords");
      setAttribute(req, "checkpoint", checkPoint.toGMTString());
      readVersions(invoke(req), list);
   }

   /**
    * Labels the listed versions (id and version of each travel in a Versions list).
    */
   @Override
   public void label(UserSessionContext ctx, AsObjectList list, String checkPointTitle, boolean singleBlockingEntry)
      throws AsAuthenticationException, AsException, AsObjectLockedException {
      SOAPElement req = request(ctx, "label");
      setAttribute(req, "label", checkPointTitle);
      setAttribute(req, "overwrite", String.valueOf(singleBlockingEntry));
      Versions versions = new Versions();
      for (Iterator it = list.iterator(); it.hasNext(); ) {
         versions.addAsset(toAsset((AsAssetMetaObject) it.next()));
      }
      addVersions(req, versions);
      invoke(req);
   }

   @Override
   public void removeLabel(UserSessionContext ctx, String checkPointTitle)
      throws AsAuthenticationException, AsException, AsObjectLockedException {
      SOAPElement req = request(ctx, "removeLabel");
      setAttribute(req, "label", checkPointTitle);
      invoke(req);
   }

   @Override
   public void revert(UserSessionContext ctx, String checkPointTitle)
      throws AsAuthenticationException, AsException, AsObjectLockedException {
      SOAPElement req = request(ctx, "revert");
      setAttribute(req, "label", checkPointTitle);
      invoke(req);
   }

   @Override
   public boolean checkLabelExistence(UserSessionContext ctx, String checkPointTitle) throws AsException, AsAuthenticationException {
      SOAPElement req = request(ctx, "checkLabelExistence");
      setAttribute(req, "label", checkPointTitle);
      return Boolean.parseBoolean(invoke(req).getAttribute("result"));
   }

   @Override
   public List<String> listLabels(UserSessionContext ctx) throws AsException, AsAuthenticationException {
      List<String> labels = new ArrayList<String>();
      for (Element el : children(invoke(request(ctx, "listLabels")), "label")) {
         labels.add(el.getTextContent());
      }
      return labels;
   }

   @Override
   public void removeAllAssetsAllVersions(UserSessionContext ctx) throws AsException, AsAuthenticationException {
      invoke(request(ctx, "removeAllAssetsAllVersions"));
   }

   @Override
   public void removeAllLabels(UserSessionContext ctx) throws AsAuthenticationException, AsException, AsObjectLockedException {
      invoke(request(ctx, "removeAllLabels"));
   }

   @Override
   public int getMaxAssetVersionNumber(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsException, AsAuthenticationException {
      SOAPElement req = request(ctx, "getMaxAssetVersionNumber");
      addAsset(req, metaObj, false);
      return intResult(invoke(req));
   }

   /**
    * Uses the login context, as this call takes none. Maps each asset id to its next version
    * number; a null label covers all assets, otherwise only those with the label.
    */
   @Override
   public HashMap<String, Integer> getNextVersionNumbers(String label) throws AsException, AsAuthenticationException {
      SOAPElement req = request(m_userCtx, "getNextVersionNumbers");
      setAttribute(req, "label", label);
      HashMap<String, Integer> versionMap = new HashMap<String, Integer>();
      Versions versions = getVersions(invoke(req));
      if (versions != null) {
         for (Asset asset : versions.getAsset()) {
            versionMap.put(asset.getId(), Integer.valueOf(asset.getVersion()));
         }
      }
      return versionMap;
   }

   @Override
   public int getCurrentAssetVersionNumber(UserSessionContext ctx, AsAssetMetaObject metaObj) throws AsException, AsAuthenticationException {
      SOAPElement req = request(ctx, "getCurrentAssetVersionNumber");
      addAsset(req, metaObj, false);
      return intResult(invoke(req));
   }

   @Override
   public void removeOrphanedAssetVersions(UserSessionContext ctx) throws AsException, AsAuthenticationException {
      invoke(request(ctx, "removeOrphanedAssetVersions"));
   }

   /*------------------------------ request and response ------------------------------*/

   /**
    * Sends the asset (with its content if withContent) and takes the asset's meta data as the
    * server left it from the answer (e.g. the lock after lock, unlock or update).
    */
   private void callOnAsset(UserSessionContext ctx, String operation, AsAssetMetaObject metaObj, boolean withContent) throws AsException {
      SOAPElement req = request(ctx, operation);
      addAsset(req, metaObj, withContent);
      List<Element> assets = children(invoke(req), "asset");
      if (!assets.isEmpty()) {
         readMetaData(assets.get(0), metaObj);
      }
   }

   /**
    * Builds the request element of the operation with the caller's credentials.
    */
   private SOAPElement request(UserSessionContext ctx, String operation) throws AsException {
      checkAuthentication(ctx);
      try {
         SOAPElement req = m_factory.createElement(operation, "wbe", NAMESPACE);
         setAttribute(req, "user", ctx.getUser().getLoginName());
         setAttribute(req, "password", ctx.getUser().getPassword());
         return req;
      } catch (SOAPException e) {
         throw new AsException(e);
      }
   }

   /**
    * Sends the request to http://host:port/wbe/services/repository and returns the answer, raising
    * the exception the answer reports.
    */
   private SOAPElement invoke(SOAPElement req) throws AsException {
      String endpoint = "http://" + m_host + ":" + m_port + SERVICE_PATH;
      Log.trace(m_logger, "Sending {0} to {1}", new Object[] { req.getLocalName(), endpoint });
      SOAPElement resp;
      try {
         m_proxy.setEndpoint(endpoint);
         if (m_proxy.getSoapHandler() == null) {
            throw new AsException("No SOAP handler for " + endpoint);
         }
         resp = m_proxy.invoke(req);
      } catch (SOAPFaultException e) {
         throw new AsException(e.getFaultString(), e);
      } catch (RemoteException e) {
         throw new AsException(e);
      }
      if (resp == null) {
         throw new AsException("No response to " + req.getLocalName() + " from " + endpoint);
      }
      List<Element> errors = children(resp, "error");
      if (!errors.isEmpty()) {
         throw toException(errors.get(0));
      }
      return resp;
   }

   private AsException toException(Element error) {
      String type = error.getAttribute("type");
      String msg = error.getTextContent();
      AsException e;
      if ("AsAuthenticationException".equals(type)) {
         e = new AsAuthenticationException(msg);
      } else if ("AsObjectLockedException".equals(type)) {
         e = new AsObjectLockedException(msg);
      } else if ("AsNoSuchObjectException".equals(type)) {
         e = new AsNoSuchObjectException(msg);
      } else {
         e = new AsException(msg);
      }
      String number = error.getAttribute("number");
      if (number.length() > 0) {
         e.setMessageNumber(Integer.parseInt(number));
      }
      return e;
   }

   private int intResult(SOAPElement resp) throws AsException {
      try {
         return Integer.parseInt(resp.getAttribute("result"));
      } catch (NumberFormatException e) {
         throw new AsException(e);
      }
   }

   private static void setAttribute(Element el, String name, String value) {
      if (value != null) {
         el.setAttribute(name, value);
      }
   }

   /**
    * The element children of el with the given local name.
    */
   static List<Element> children(Element el, String name) {
      List<Element> result = new ArrayList<Element>();
      NodeList nodes = el.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         Node node = nodes.item(i);
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            String local = (node.getLocalName() != null) ? node.getLocalName() : node.getNodeName();
            if (name.equals(local)) {
               result.add((Element) node);
            }
         }
      }
      return result;
   }

   /*------------------------------ assets ------------------------------*/

   /**
    * Adds the asset element: meta data as attributes and, if withContent, the content (RepObject
    * XML) as text.
    */
   static void addAsset(SOAPElement parent, AsAssetMetaObject metaObj, boolean withContent) throws AsException {
      try {
         SOAPElement el = parent.addChildElement("asset");
         setAttribute(el, "id", metaObj.getGUID().toString());
         setAttribute(el, "name", metaObj.getName());
         setAttribute(el, "type", String.valueOf(metaObj.getType()));
         setAttribute(el, "version", String.valueOf(metaObj.getVersion()));
         setAttribute(el, "folder", metaObj.getFolder());
         setAttribute(el, "enabled", String.valueOf(metaObj.isEnabled()));
         setAttribute(el, "lock", String.valueOf(metaObj.isLocked()));
         setAttribute(el, "lockedby", metaObj.getLockHolder());
         if (metaObj.getCreateTime() != null) {
            setAttribute(el, "createtime", metaObj.getCreateTime().toString(TIME_PATTERN, 0));
         }
         if (metaObj.getModificationTime() != null) {
            setAttribute(el, "modifytime", metaObj.getModificationTime().toString(TIME_PATTERN, 0));
         }
         String content = metaObj.getContent();
         if (withContent && content != null && content.length() > 0) {
            el.addTextNode(content);
         }
      } catch (SOAPException e) {
         throw new AsException(e);
      }
   }

   /**
    * Sets the meta object from an asset element, as addAsset wrote it; the content, if any,
    * replaces its RepObject.
    */
   private static void readAsset(Element el, AsAssetMetaObject metaObj) {
      readMetaData(el, metaObj);
      String content = el.getTextContent();
      if (content != null && content.length() > 0) {
         metaObj.setRepObject(content);
      }
   }

   /**
    * Sets the meta data of the meta object from an asset element; its content is left as it is.
    * The lock holder is taken as it came, so the object ends as the other side left it.
    */
   static void readMetaData(Element el, AsAssetMetaObject metaObj) {
      metaObj.set(el);
      String version = el.getAttribute("version");
      if (version.length() > 0) {
         metaObj.setVersion(Integer.parseInt(version));
      }
      if (el.hasAttribute("folder")) {
         metaObj.setFolder(el.getAttribute("folder"));
      }
      metaObj.setLocked(Boolean.parseBoolean(el.getAttribute("lock")));
      metaObj.setLockHolder(el.getAttribute("lockedby"));
   }

   /**
    * Adds a new meta object to the list for each asset element of the response.
    */
   private static void readAssets(Element resp, AsObjectList list) {
      for (Element el : children(resp, "asset")) {
         AsAssetMetaObject metaObj = new AsAssetMetaObject();
         readAsset(el, metaObj);
         list.add(metaObj);
      }
   }

   /*------------------------------ asset lists ------------------------------*/

   /**
    * Adds a new meta object (no content) to the list for each asset of the response's Versions,
    * with the lock holder of each locked one.
    */
   private static void readVersions(Element resp, AsObjectList list) throws AsException {
      Versions versions = getVersions(resp);
      if (versions != null) {
         HashMap<String, String> holders = new HashMap<String, String>();
         for (Element el : children(resp, "lockedby")) {
            holders.put(el.getAttribute("id"), el.getTextContent());
         }
         for (Asset asset : versions.getAsset()) {
            AsAssetMetaObject metaObj = toMetaObject(asset);
            if (metaObj.isLocked()) {
               metaObj.setLockHolder(holders.get(asset.getId()));
            }
            list.add(metaObj);
         }
      }
   }

   private static AsAssetMetaObject toMetaObject(Asset asset) {
      AsAssetMetaObject metaObj = new AsAssetMetaObject(asset);
      if (asset.getFolder() != null) {
         metaObj.setFolder(asset.getFolder());
      }
      if (asset.hasEnabled()) {
         metaObj.setEnabled(asset.getEnabled());
      }
      if (asset.hasLock()) {
         metaObj.setLocked(asset.getLock());
      }
      try {
         if (asset.getCreatetime() != null) {
            metaObj.setCreationTime(new Date(asset.getCreatetime(), 0));
         }
         if (asset.getModifytime() != null) {
            metaObj.setModificationTime(new Date(asset.getModifytime(), 0));
         }
      } catch (ParseException pe) {
         Log.trace(m_logger, "Unreadable time of asset {0}", new Object[] { asset.getId() });
      }
      return metaObj;
   }

   private static Asset toAsset(AsAssetMetaObject metaObj) {
      Asset asset = new Asset();
      asset.setId(metaObj.getGUID().toString());
      asset.setName(metaObj.getName());
      asset.setType(metaObj.getType());
      asset.setVersion(metaObj.getVersion());
      return asset;
   }

   /**
    * Adds a &lt;versions&gt; element holding the marshalled Versions document.
    */
   static void addVersions(SOAPElement parent, Versions versions) throws AsException {
      try {
         // marshalled through SAX straight into a DOM document
         TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
         DOMResult result = new DOMResult();
         handler.setResult(result);
         versions.marshal(handler);
         Element doc = ((Document) result.getNode()).getDocumentElement();
         parent.addChildElement("versions").addChildElement(SOAPFactory.newInstance().createElement(doc));
      } catch (Exception e) {
         throw new AsException(e);
      }
   }

   /**
    * The Versions document inside the response's &lt;versions&gt; element, or null if none.
    */
   static Versions getVersions(Element resp) throws AsException {
      List<Element> holders = children(resp, "versions");
      if (holders.isEmpty()) {
         return null;
      }
      Element doc = AsXmlUtils.getFirstChildElement(holders.get(0));
      if (doc == null) {
         return null;
      }
      try {
         return Versions.unmarshal(new StringReader(AsXmlUtils.elementToString(doc, true)));
      } catch (Exception e) {
         throw new AsException(e);
      }
   }

   /**
    * This checks only that a session with a user is present.
    */
   private static void checkAuthentication(UserSessionContext uctx) throws AsAuthenticationException {
      if (uctx == null || uctx.getUser() == null) {
         throw new AsAuthenticationException(Log.format(m_logger, "BEER_INVALID_SESSION_CONTEXT_ERROR"));
      }
   }
}
