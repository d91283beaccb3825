/*
 * Keeps a process-wide, synchronized registry of named resources, the main one being the
 * "Properties" object that holds the product configuration. The static initializer builds that
 * object once: inside Event Studio it registers empty properties; otherwise it detects a WebSphere
 * server, loads properties from a JNDI-bound map or a properties resource, adds runtime keys, and
 * in server mode rewrites paths as absolute. Every property getter and setter reads or changes
 * that same cached Properties object. Other resources are created on first request by
 * instantiating the class named in the property of the same name, then cached in s_objects.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.BigRedHandleException;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

@SuppressWarnings("unchecked")
public class WhGlobalResources {
	private static final Logger m_logger = Logger.getLogger(WhGlobalResources.class.getName(),"com.ibm.wbe.utils.messages");

	// public resources
	public static final String s_strPropsName = "Properties";
	public static final String s_strBasepathProp = "WH_BASEPATH";
	private static final String s_strFilename = "aptsoft.properties";
	static {
		Properties props = null;
		String sysInitClassName = null;
		// Any value of this system property, even an empty one, selects the Event Studio branch.
		String event_studio = System.getProperty("com.ibm.wbe.ui.eventstudio");
		
		boolean isServer = false;

		// We are running from inside Event Studio, skip all this
		if (event_studio != null) {
			props = new Properties();
			// Registering an empty object means later getters find a cached Properties and return
			// null or defaults instead of loading.
			setResource(s_strPropsName, props);
		} else {
			String servername = "non-server";
			// Try to determine whether we are running inside
			// WebSphere Application Server
			try {
				// The presence of an admin service marks server mode, and its process name is
				// later stored as the instance name; any Throwable here falls back to non-server.
				AdminService service = AdminServiceFactory.getAdminService();
				if (service != null) {
					servername = service.getProcessName();
					isServer = true;
				} else {
					isServer = false;
				}
			} catch (Throwable th) {
				isServer = false;
			}

			String aptsoftHome = System.getProperty("wbe.home");

			String aptSoftRuntime = null;
			// running in enterprise server mode in WebSphere Application Server
			if (isServer) {
				// wbe.home is required in the server
				if (aptsoftHome == null) {
					String msg = Log.severe(m_logger, "BEER4685");
					throw new RuntimeException(msg);
				}
				// In server mode wbe.home is replaced by the node/server directory under
				// USER_INSTALL_ROOT, while the original value is kept as aptsoft.install.
				aptSoftRuntime = WebSphereHelper.getUserInstallPath();
			}
			// running outside WebSphere Application Server
			else {
				aptSoftRuntime = aptsoftHome;
				// not running in WebSphere but no wbe.home given
				if (aptsoftHome == null) {
					// Outside a server a missing wbe.home is only logged.
					Log.severe(m_logger, "BEER4661", new Object[] {"wbe.home"});
				}
			}

			try {
				props = loadProperties(isServer);
			} catch (AsException e) {
				Log.severe(m_logger, "BEER4616", new Object[] {e.getMessage()});
				e.printStackTrace();
				String msg = Log.format(m_logger, "BEER4616", new Object[] {e.getMessage()});
				// Throwing from the static initializer makes class initialization fail, so no
				// accessor of this class can be used afterwards.
				throw new MissingResourceException(msg,
						"WhGlobalResources", "system.init");
			}
			// These runtime values override anything with the same key that was loaded.
			props.setProperty("as.director.server.instanceName", servername);
			props.setProperty("wbe.home", aptSoftRuntime);
			props.setProperty("aptsoft.install", aptsoftHome);

			String val =  System.getProperty("wbe.IsGridEnabled");
			// Grid support is on unless the system property says otherwise.
			if ( val == null )
				val = "true";
			
			props.setProperty("wbe.IsGridEnabled", val);
			
			if (isServer) {
				props.setProperty("WebSphereApplicationServer", "true");
			} else {
				props.setProperty("WebSphereApplicationServer", "false");
			}
			
	

			sysInitClassName = props.getProperty("system.init",
					"com.ibm.wbe.utils.impl.BaseSysInit");
			if (sysInitClassName == null)
			{
				String msg = Log.format(m_logger, "Failure in enterprise initialization. Unable to load value from property file.");
				throw new MissingResourceException(msg,
						"WhGlobalResources", "system.init");
			}
			if (isServer) {
				// Only server mode rewrites relative paths as absolute.
				convertRelativePathToAbsolutePath(props
						.getProperty("wbe.home"), props.getProperty("aptsoft.install"), props);
			}
		}
	}

	public static synchronized Object getResource(String strResourceName)
			throws AsException {
		return getResource(strResourceName, null);
	}

	/**
	 * Checks the cache first; on a miss loadObject creates the resource and caches it. All these
	 * static methods synchronize on the class, so one caller at a time reads or fills the cache.
	 */
	public static synchronized Object getResource(String strResourceName,
			String defaultResource) throws AsException {
		if (s_objects == null) {
			s_objects = new Hashtable();
		}
		Object obj = s_objects.get(strResourceName);
		if (obj == null) {
			obj = loadObject(strResourceName, defaultResource);
		}
		return obj;
	}

	public static synchronized void setResource(String strResourceName,
			Object resourceObj) {
		if (s_objects == null) {
			s_objects = new Hashtable();
		}

		s_objects.put(strResourceName, resourceObj);
	}

	public static synchronized void clearResource(String strResourceName) {
		if (s_objects != null) {
			s_objects.remove(strResourceName);
		}
	}

	// ---------------------------------
	// protected constructors,variables
	// ---------------------------------
	protected WhGlobalResources() {
	}

	/**
	 * Created lazily; keys are resource names, and values are the Properties object or instances
	 * created by loadObject.
	 */
	protected static Hashtable s_objects;

	/**
	 * Load the properties from the map bound in JNDI, or from the
	 * aptsoft properties resource when the system property
	 * defaultWhGlobalProperties is "true".
	 * @return Properties loaded properties
	 * @throws AsException
	 */
	protected static Properties loadProperties(boolean isServer) throws AsException {
		Properties props;
		String jndiName = null;
		
		// Setting defaultWhGlobalProperties to "true" (case-insensitive) bypasses JNDI and reads
		// the properties resource through WhGlobalProperties.
		String defaultGlobalProperties = System.getProperty("defaultWhGlobalProperties", "false");		
		if (defaultGlobalProperties.equalsIgnoreCase("true")) 
			jndiName = null;
		else {
			if (isServer)
				jndiName = "java:comp/env/com/ibm/wbe/properties";			
			else {
				jndiName = System.getProperty("wbe.properites.jndi.name", "com/ibm/wbe/wbeProperties01");	
			}
		}
		if (jndiName != null) {				
			props = new Properties();	
			
			//Set the default values.  If they're in the userJNDI names space, they will be
			//set over the top of these, if they are not, they will remain as they are set here.
			props.put("as.director.server.jms.embeddedJMS.enable", "false");
			props.put("as.director.server.timebased.ruleProcessorInstances", "10");
			props.put("as.director.server.timebased.actionProcessorInstances", "3");	
			props.put("as.director.connectors.startEmbedded", "false");
			Map  obj;
			try {
				Context ctx = new InitialContext();
				// A naming failure is reported to FFDC and rethrown wrapped in AsException.
				obj = (Map)ctx.lookup(jndiName);
			}
			catch(NamingException ne) {
				FFDC.processException(ne, WhGlobalResources.class.getName(), "273", null, new Object[]{new Boolean(isServer), jndiName, props});
				throw(new AsException(ne));
			}
			PropertyHelper.decryptAllValues(obj);
			// Values are decrypted in the JNDI map before copying, so the props hold plain values
			// and override the four defaults set above.
			props.putAll(obj);
			if (isServer)
				ServerProperties.addServerProperties(props);
		}
		else {
			props = new WhGlobalProperties(isServer);		
			// The file-based properties are decrypted in place.
			PropertyHelper.decryptAllValues((Map) props);
		}	
		
		// Replaces any previously cached Properties.
		setResource(s_strPropsName, props);
		return props;
	}

	protected static Object loadObject(String strResourceID) throws AsException {
		return loadObject(strResourceID, null);
	}

	protected static Object loadObject(String strResourceID,
			String defaultResource) throws AsException {
		// Reloading "Properties" through this path always uses non-server mode.
		if (s_strPropsName.equals(strResourceID))
			return loadProperties(false);

		Properties props = (Properties) s_objects.get(s_strPropsName);
		if (props == null) {
			props = (Properties) loadObject(s_strPropsName);
		}

		// Example: if "system.init" maps to "com.ibm.wbe.utils.impl.BaseSysInit",
		// getResource("system.init") creates that class and caches it. A missing property with no
		// default throws AsException.
		String strClass = props.getProperty(strResourceID);
		if (strClass == null) {
			if (defaultResource == null)
				throw new AsException(Log.format(m_logger, "BEER4657", new Object[] {strResourceID}));
			else
				strClass = defaultResource;
		}

		Object obj = null;
		try {
			// Needs a class reachable by Class.forName with an accessible no-argument constructor;
			// any reflection failure becomes an AsException carrying only the message text.
			obj = Class.forName(strClass).newInstance();
		} catch (Exception e) {
			throw new AsException(e.toString());
		}

		setResource(strResourceID, obj);
		return obj;
	}

	/**
	 * Returns a true/false value on whether the
	 * specified key exists in the aptsoft
	 * properties.
	 * @return boolean indicating whether the
	 * property exists
	 */
	public static boolean contains(String name) {
		try {
			Properties props = (Properties) getResource(s_strPropsName);
			return props.containsKey(name);
		}
		catch (AsException we) {
			Log.severe(m_logger, "BEER4626", new Object[] {we});
		}

		return false;
	}

	public static boolean getBooleanProperty(String name) {
		String temp = getProperty(name);

		// Only "true" or "yes", ignoring case, give true; a missing value gives false.
		if (temp != null
				&& (temp.equalsIgnoreCase("true") || temp
						.equalsIgnoreCase("yes")))
			return true;
		else
			return false;
	}

	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		String temp = getProperty(name);

		// The default applies only when the key is absent; a value such as "1" gives false.
		if (temp == null)
			return defaultValue;
		else if ((temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes")))
			return true;
		else
			return false;
	}

	public static String getProperty(String name) {
		try {
			Properties props = (Properties) getResource(s_strPropsName);
			return props.getProperty(name);
		}
		catch (AsException we) {
			Log.severe(m_logger, "BEER4626", new Object[] {we});
		}

		return null;
	}

	public static String getProperty(String name, String defaultValue) {
		try {
			Properties props = (Properties) getResource(s_strPropsName);
			// The default covers a missing key; if loading fails, null is returned instead.
			return props.getProperty(name, defaultValue);
		}
		catch (AsException we) {
			Log.severe(m_logger, "BEER4626", new Object[] {we});
		}

		return null;
	}

	/**
	 * Return a set of properties that start with the given prefix.
	 * The property key we look for has to start with prefix, for example,
	 * if prefix is "as.director.common", the property "as.director.common.tempDir"
	 * will be returned; but not a property named "abc.as.director.common". This is 
	 * used to get all the properties of a particular object (e.g., all the properties 
	 * under "as.director.services.componentManager").
	 */
	public static synchronized Properties getProperties(String prefix) {
		Properties props = null;
		try {
		 props = (Properties) getResource(s_strPropsName);
		}
		catch (AsException we) {
			Log.severe(m_logger, "BEER4626", new Object[] {we});
		}

		Properties p = new Properties();
		// Matches by plain startsWith, so prefix "as.director.common" also selects
		// "as.director.commonX.y"; only keys stored directly in props are scanned.
		for (Enumeration enumeration = props.keys(); enumeration.hasMoreElements(); ) {
			String pname = (String) enumeration.nextElement();
			if (pname.startsWith(prefix))
				p.setProperty(pname, props.getProperty(pname));
		}
		return p;
	}

	public static String setProperty(String name, String value) {
		try {
			Properties props = (Properties) getResource(s_strPropsName);
			// Changes the shared cached object, so every later reader sees the new value; the
			// previous value, or null, is returned.
			String oldValue = props.getProperty(name);

			props.setProperty(name, value);
			return oldValue;
		}
		catch (AsException we) {
			Log.severe(m_logger, "BEER4626", new Object[] {we});
		}

		return null;
	}
	
	/**
	 * Removes one pair of surrounding quotes from both directories, requires a property-file
	 * separator, then writes back absolute values for the rule source and class roots, the durable
	 * directory and the compiled-rules classpath.
	 */
	private static void convertRelativePathToAbsolutePath(String mhome, String installDirectory, Properties props) {

		if (mhome == null) {
			return;
		}
		if ( mhome.startsWith("\"") && mhome.endsWith("\"") ){

			mhome = mhome.substring(1,mhome.length()-1);
		}
		if ( installDirectory.startsWith("\"") && installDirectory.endsWith("\"") ){

			installDirectory = installDirectory.substring(1,installDirectory.length()-1);
		}
		String separator = props.getProperty("as.director.common.propfileSeparator");
		if (separator == null || separator.length() == 0) {
			throw new MissingResourceException(Log.format(m_logger, "BEER4659",
					new Object[] {"as.director.common.propfileSeparator"}), "WhGlobalResources", "system.init");
		}

		// The defaults apply when the keys are absent, so both roots are always written as
		// absolute paths under wbe.home.
		String s = props.getProperty("as.director.server.compiledRules.srcroot", "work\\rules\\src");
		if (s != null) {
			props.setProperty("as.director.server.compiledRules.srcroot", FileUtils.getAbsolutePath(mhome, s, separator));
		}

		s = props.getProperty("as.director.server.compiledRules.tgtroot", "work\\rules\\classes");
		if (s != null) {
			props.setProperty("as.director.server.compiledRules.tgtroot", FileUtils.getAbsolutePath(mhome, s, separator));
		}

		//durabledirectory
		s = props.getProperty("as.director.server.durabledirectory");
		if (s != null) {
			
			// The durable directory gets node and server subdirectories appended, which are
			// created on disk.
			props.setProperty("as.director.server.durabledirectory", WebSphereHelper.AppendServerNodeName(s));
		}
		
		String cp = props.getProperty("as.director.server.compiledRules.CP", "wbecore.jar,wbemodel.jar");
		String dp = props.getProperty("as.director.server.compiledRules.classPathDirectory","runtime");
		// Only a comma-separated list is expanded against installDirectory plus classPathDirectory
		// (default "runtime"); a single entry is left unchanged.
		if (cp.indexOf(",") != -1) {
			String baseClasspath = FileUtils.getAbsolutePath(installDirectory,dp, separator);
			cp = ClasspathUtil.makeClassPath(baseClasspath, cp, ",");
			props.setProperty("as.director.server.compiledRules.CP", cp);
		}

		return;
	}

	/**
	 * Returns the value of the "wbe.home" property, checking that it is
	 * set and that the directory exists.
	 * 
	 * @return String Enterprise Server installation path
	 * @throws BigRedHandleException
	 */
	private static String resolveMaestroHome() throws BigRedHandleException {
		String mhome = getProperty("wbe.home");
		if (mhome == null) {
			throw new BigRedHandleException(Log.format(m_logger, "BEER4661", new Object[] {"wbe.home"}));
		}
		File dir = new File(mhome);
		if (!dir.exists()) {
			throw new BigRedHandleException(Log.format(m_logger, "BEER4662", new Object[] {"wbe.home", mhome}));
		}

		return mhome;
	}
	
	/**
	 * Returns the value of the property "aptsoft.install".
	 * 
	 * @return String Enterprise Server installation path
	 */
	public static String getMaestroHome() {
		// Removes one pair of surrounding quotes, so "\"C:\\wbe\"" becomes C:\wbe.
		String home = getProperty("aptsoft.install");
		if (home.startsWith("\"") && home.endsWith("\"") ){
			home = home.substring(1,home.length()-1);
		}
		return home;
	}
}
