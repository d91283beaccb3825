/*
 * Looks up facts about the local application server through the WebSphere admin and configuration
 * services, and edits that server's configuration. The static initializer gets the admin service,
 * the config service and one shared config session, and sets bInit only when all of these succeed.
 * Every public method returns null or does nothing while bInit is false. AppendServerNodeName and
 * getUserInstallPath build node/server directory paths and create them. getUserInstallPath and
 * removeWASProperties query the configuration through the shared session and discard it in a
 * finally block, so each call starts with its own workspace work and leaves none behind.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class WebSphereHelper {
	private static final String CLASS_NAME = WebSphereHelper.class.getName();
	private static AdminService adminservice = null;
	private static ConfigService configService = null;
	private static Session session = null;
	/**
	 * Set only after all three services above were obtained; each public method checks it before
	 * using them.
	 */
	private static boolean bInit = false;
	private static Logger m_logger = Logger.getLogger(WebSphereHelper.class.getName(), "com.ibm.wbe.utils.messages");	

	static {
		try {
			adminservice = AdminServiceFactory.getAdminService();
			configService = ConfigServiceFactory.getConfigService();
			if (configService == null) {				
				// When the factory has no config service for this process, a local one is created
				// with empty properties.
				configService = ConfigServiceFactory.createConfigService(true, new Properties());
			}
			
			session = new com.ibm.websphere.management.Session();
			bInit = true;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String AppendServerNodeName(String base_dir) {
		String result = null;
		if (bInit) {
			try {
				ObjectName localServerObjectName = adminservice.getLocalServer();		
				String serverName = (String) adminservice.getAttribute(localServerObjectName, "name");
				String nodeName = (String) adminservice.getAttribute(localServerObjectName, "nodeName");  
				// Example: base_dir "/data" on node "node01", server "server1" gives
				// "/data/node01/server1" (with the platform separator), and missing directories
				// are created.
				result = base_dir+File.separator+nodeName+File.separator+serverName;
				File file = new File(result);
				if (!file.exists())
					file.mkdirs();
			}catch(Exception ex) {
				// A failure before the path is built leaves result null; it is printed, not
				// thrown.
				ex.printStackTrace();
			}	
		}
		return result;
	}
	
	public static String getUserInstallPath() {
	     String result = null;
	     if (!bInit ) return null;
		 try { 
		     
			ObjectName localServerObjectName = adminservice.getLocalServer();		
			String serverName = (String) adminservice.getAttribute(localServerObjectName, "name");   
			String nodeName = (String) adminservice.getAttribute(localServerObjectName, "nodeName");  
		
			ObjectName variableMap = ConfigServiceHelper.createObjectName(null, "VariableMap");
			ObjectName node = ConfigServiceHelper.createObjectName(null, "Node", nodeName);
			ObjectName[] nodes = configService.queryConfigObjects(session, null,
					node, null);
			// The first Node config object matching the local node name is used; its VariableMap
			// objects are the variable scopes searched below.
			ObjectName[] maps = configService.queryConfigObjects(session, nodes[0],
					variableMap, null);
			String path = null;
			// Each entry is an AttributeList holding symbolicName and value pairs; the first entry
			// named USER_INSTALL_ROOT wins, and "break search" leaves both loops.
			search: for (int i = 0; i < maps.length; i++) {
				List entries = (List) configService.getAttribute(session,
						maps[i], "entries");
				for (int j = 0; j < entries.size(); j++) {
					AttributeList entry = (AttributeList) entries.get(j);
					Iterator attributes = entry.iterator();
					String name = null;
					String value = null;
					while (attributes.hasNext()) {
						Attribute attr = (Attribute) attributes.next();
						if (attr.getName().equals("symbolicName"))
							name = (String) attr.getValue();
						if (attr.getName().equals("value"))
							value = (String) attr.getValue();
					}
					if ("USER_INSTALL_ROOT".equals(name)) {
						path = value;
						break search;
					}
				}
			}
				
			if (path != null) {
				// Example: USER_INSTALL_ROOT "/opt/profile" gives
				// "/opt/profile/wbe/node01/server1". With no such variable the result stays null.
				result = path+File.separator+"wbe"+File.separator+nodeName+File.separator+serverName;
				File file = new File(result);
				if (!file.exists())
					file.mkdirs();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			try {
				// Runs on success and failure alike; a failure to discard goes to FFDC instead of
				// propagating.
				configService.discard(session);
			}catch(Exception ex) {
				FFDC.processException(ex, CLASS_NAME, "148");
			}
		}
		return result;
	}
	
	public static void removeWASProperties(String[] props) {
		if (!bInit) return;
		boolean bChange = false;
		try {		
			// The system property name is spelled as shown; the default JNDI name applies when it
			// is unset.
			String jndiName = System.getProperty("wbe.properites.jndi.name", "com/ibm/wbe/wbeProperties01");
			ObjectName resourceEnvEntries = ConfigServiceHelper.createObjectName(null, "ResourceEnvEntry");
			ObjectName[] maps = configService.queryConfigObjects(session, null,resourceEnvEntries, null);
			ObjectName resourceEnvEntry = null;
			// The first resource environment entry whose jndiName equals the wanted name is the
			// one edited.
			for (int i=0; i<maps.length;i++) {
				Object currentJndiName = configService.getAttribute(session, maps[i], "jndiName");
				if (jndiName.equals(currentJndiName)) {
					resourceEnvEntry = maps[i];
					break;
				}
			}
			
			// Walks entry to propertySet to its resourceProperties list, whose elements are the
			// ObjectNames of the custom properties.
			AttributeList value = configService.getAttributes(session, resourceEnvEntry, new String[]{"propertySet"}, false);
			ObjectName propertySet = (ObjectName) ConfigServiceHelper.getAttributeValue(value, "propertySet");
			value = configService.getAttributes(session, propertySet, new String[]{"resourceProperties"}, false);
			List properties = (List)ConfigServiceHelper.getAttributeValue(value, "resourceProperties");
			
			String trueName = null;
			int nFound = 0;
			for (int i=0; i<properties.size(); i++) {
				ObjectName propertyObjectName = (ObjectName)properties.get(i);
				String name = (String)configService.getAttribute(session, propertyObjectName, "name");
				// A leading '!' is ignored when matching, so a requested "foo" deletes both "foo"
				// and "!foo".
				if (name.startsWith("!"))
					trueName = name.substring(1);
				else
					trueName = name;
					
				// Null requested names are skipped; each match is deleted and counted.
				for (int j=0; j<props.length; j++) {
					if (props[j] != null && props[j].equals(trueName)) {
						configService.deleteConfigData(session, propertyObjectName);
						Log.trace(m_logger,  "Deleted Websphere property " + name);
						bChange = true;
						nFound++;
					}
				}
				// Scanning stops once every requested name has been deleted in both its plain and
				// its '!' form.
				if (nFound == 2 * props.length)
					break;
			}
			// The configuration is saved only when at least one property was deleted.
			if (bChange)
				configService.save(session, true);
		}catch(Exception ex) {
			Log.trace(m_logger, "Exception while deleting Websphere properties");
			ex.printStackTrace();
		}finally {
			try {
				configService.discard(session);
			}catch(Exception ex) {
				FFDC.processException(ex, CLASS_NAME, "278");
			}
		}		
	}
}
