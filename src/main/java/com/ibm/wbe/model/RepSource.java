/*
 * Models a repository data source: a type code, connection and rule settings kept as named string
 * properties through the inherited property store, and for rule sources a list of class
 * references. Each public setter delegates to an overload that also updates the modification time,
 * while fromElement passes false so that loading from XML does not count as an edit. fromElement
 * sets the type before reading references, because the reference list exists only after the type
 * becomes JRULES or addRepClassRef runs. toElement writes the type and list back, and validate
 * checks the required settings for each type before the superclass adds its own checks.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RepSource extends RepObject
{
	/**
	 * Used only by getPooledLimit, to log a limit string that cannot be parsed; message keys
	 * resolve through the named resource bundle.
	 */
	private static final Logger m_logger = Logger.getLogger(RepSource.class.getName(),
			"com.ibm.wbe.model.messages");

	// no pool limit
	private final static int NO_POOL_LIMIT = -1;

	/**
	 * No longer supported; always throws.
	 * 
	 * @param sqlName
	 * @return
	 * @deprecated
	 */
    @Deprecated
    public String getForSQL(String sqlName)
    {
        throw new UnsupportedOperationException("getForSQL() has been removed");
    }
    
	/**
	 * Indexed by the SOURCE_TYPE codes, so element order must match codes 0 through 7; for
	 * example, index 6 is "JRULES" because SOURCE_TYPE.JRULES is 6.
	 */
	private static final String[] sourceObjectDataTypes = { "Unspecfiied",
			"SYSTEM", "USER", "REMOTE", "FLAT", "EXPRESSION", "JRULES", "WAS_DS" };

	public final static String PROPERTY_CONNECT = "SOURCE_CONNECT";

	public final static String PROPERTY_DATABASE = "SOURCE_DATABASE";

	public final static String PROPERTY_DBMS = "SOURCE_DBMS";

	public final static String PROPERTY_DRIVER = "DB_DRIVER";

	public final static String PROPERTY_FILE = "FILE";

	public final static String PROPERTY_JARPATH = "DRIVER_JARPATH";

	public final static String PROPERTY_PASSWORD = "DB_PASSWORD";

	public final static String PROPERTY_POOLED_LIMIT = "SOURCE_POOLED_LIMIT";

	public final static String PROPERTY_RULEAPP = "RULEAPP";

	public final static String PROPERTY_RULEAPP_VERSION = "RULEAPP_VERSION";

	public final static String PROPERTY_RULESET = "RULESET";

	public final static String PROPERTY_RULESET_VERSION = "RULESET_VERSION";

	public final static String PROPERTY_SAVEPASSWORD = "SAVEPASSWORD";

	public final static String PROPERTY_SERVER = "SOURCE_SERVER";

	public final static String PROPERTY_SOURCE = "SOURCE";

	public final static String PROPERTY_TABLESPACE = "SOURCE_TABLESPACE";

	public final static String PROPERTY_URL = "DB_URL";

	public final static String PROPERTY_USERNAME = "DB_USERNAME";

	public final static String PROPERTY_WAS_DATASRC = "WAS_DATASRC";

	public final static String PROPERTY_WAS_HOST = "WAS_DATASRC_HOST";

	public final static String PROPERTY_WAS_PORT = "WAS_DATASRC_PORT";
	
	public final static String DBMS_PROPERTY_DB2 = "DB2";

	public final static String DBMS_PROPERTY_DB2_400 = "DB2/400";

	public final static String DBMS_PROPERTY_MY_SQL = "MYSQL";

	public final static String DBMS_PROPERTY_ORACLE = "ORACLE";

	public final static String DBMS_PROPERTY_POSTGRES = "POSTGRESQL";

	public final static String DBMS_PROPERTY_SAP_DB = "SAP DB";

	public final static String DBMS_PROPERTY_SQL_SERVER = "MICROSOFT SQL SERVER";

	public final static String PROPERTY_JRULE_PROJECT_NAME = "JRULE_PROJECT_NAME";

	public static final char SOURCE_NAME_DELIMITER = '.';

	public static final char SOURCE_ESCAPE_LEFT = '[';

	public static final char SOURCE_ESCAPE_RIGHT = ']';

	/**
	 * Codes run consecutively from 0 to 7, and LAST_TYPE is the upper bound for the range checks
	 * in setSourceType and sourceTypeToString. A new type needs LAST_TYPE raised and a name
	 * appended to sourceObjectDataTypes.
	 */
	public final static class SOURCE_TYPE
	{
		public static final int UNDEFINED = 0;

		public static final int SYSTEM = UNDEFINED + 1;

		public static final int USER = SYSTEM + 1;

		public static final int REMOTE = USER + 1;

		public static final int FLAT = REMOTE + 1;

		public static final int EXPRESSION = FLAT + 1;

		public static final int JRULES = EXPRESSION + 1;

		public static final int WAS_DS = JRULES + 1;

		public static final int LAST_TYPE = WAS_DS;
	}

	/**
	 * setSourceType keeps this within UNDEFINED..LAST_TYPE, which is what lets
	 * sourceTypeToString() index the name array without a bounds check.
	 */
	private int m_sourceType;

	private AsProperties m_properties;

	/**
	 * Null until the type is set to JRULES or addRepClassRef is first called; it holds the
	 * references written under the "references" tag.
	 */
	private AsObjectList m_parameters;

	public RepSource()
	{
		super();
		initialize();
	}

	@Override
	public Object clone()
	{
		RepSource repSource = (RepSource)super.clone();
		repSource.m_sourceType = m_sourceType;
		// Gives the copy the list returned by m_parameters.clone() instead of the field value
		// super.clone() produced, so edits to one source's references are not made through the
		// other's field.
		if (m_parameters != null)
		{
			repSource.m_parameters = (AsObjectList)m_parameters.clone();
		}

		return repSource;
	}

	/**
	 * Reads this source from an XML element.
	 * 
	 * @param element
	 *            - the source element
	 */
	@Override
	public int fromElement(Element element)
	{
		int status = super.fromElement(element);

		// The type must be applied before the references are read below, because setting JRULES is
		// what creates m_parameters; with the order reversed, a rule source's references would be
		// skipped.
		setSourceType(stringToSourceType(AsXmlUtils.getAttribute(element,
				"type")), false);

		String attribute = AsXmlUtils.getAttribute(element,
				"username");
		// An empty attribute leaves the current property untouched rather than storing an empty
		// string.
		if (attribute != null && attribute.length() > 0)
		{
			setUsername(attribute, false);
		}

		boolean bIsFips1 = false;
		String encryptType = AsXmlUtils.getAttribute(element,
				"encrypt_type");
		// Only the exact value "fips1" sets the flag; any other non-empty value reads the password
		// the same way as an absent attribute.
		if (!encryptType.equals(""))
		{
			if (encryptType.equals("fips1"))
				bIsFips1 = true;
		}

		attribute = AsXmlUtils.getEncryptedAttribute(element,
				"password", bIsFips1);
		if (attribute != null && attribute.length() > 0)
		{
			setPassword(attribute, false);
		}

		attribute = AsXmlUtils.getAttribute(element, "URL");
		if (attribute != null && attribute.length() > 0)
		{
			setURL(attribute, false);
		}

		// The status from reading references is ORed into the superclass status, so a flag set by
		// either step is kept in the result.
		if (m_parameters != null)
		{
			status |= m_parameters.fromElement(element,
					"com.ibm.wbe.model.AsReference");
		}

		return status;
	}

	public String getDriver()
	{
		return getProperty(PROPERTY_DRIVER);
	}

	public boolean getSavePassword()
	{
		String s = getProperty(PROPERTY_SAVEPASSWORD);
		// Only the exact lowercase "true" counts, which matches what setSavePassword writes.
		return s.equals("true");
	}

	public String getPassword()
	{
		return getProperty(PROPERTY_PASSWORD);
	}

	public String getJarPath()
	{
		return getProperty(PROPERTY_JARPATH);
	}

	public String getTableSpace()
	{
		return getProperty(PROPERTY_TABLESPACE);
	}

	public int getPooledLimit()
	{
		String sValue = getProperty(RepSource.PROPERTY_POOLED_LIMIT);
		// "25" gives 25, while an empty or missing value gives NO_POOL_LIMIT without logging. An
		// unparsable value such as "abc" is logged as severe with the source name and also yields
		// NO_POOL_LIMIT.
		if (sValue == null || sValue.length() == 0)
		{
			return NO_POOL_LIMIT;
		} else
		{

			int value = NO_POOL_LIMIT;
			try
			{
				value = Integer.valueOf(sValue);
			} catch (NumberFormatException nfe)
			{
				Log.severe(m_logger, "BEER_POOL_LIMIT_PARSE_ERROR",
						new Object[]
						{ getName(), sValue });
				value = NO_POOL_LIMIT;
			}
			return value;
		}
	}

	public int setPooledLimit(int pooledLimit)
	{
		return setPooledLimit(pooledLimit, true);
	}

	protected int setPooledLimit(int pooledLimit, boolean setModTime)
	{
		// Reads the old limit before overwriting, so the return value is the previous parsed
		// limit, or -1 if none was set.
		int origPooledLimit = getPooledLimit();
		setProperty(PROPERTY_POOLED_LIMIT, String.valueOf(pooledLimit),
				1, false, setModTime);
		return origPooledLimit;
	}

	public String getRuleApp()
	{
		return getProperty("RULEAPP");
	}

	public String getRuleAppVersion()
	{
		return getProperty("RULEAPP_VERSION");
	}

	public String getRuleSet()
	{
		return getProperty("RULESET");
	}

	public String getRuleSetVersion()
	{
		return getProperty("RULESET_VERSION");
	}

	public int getSourceType()
	{
		return m_sourceType;
	}

	public String getURL()
	{
		return getProperty("DB_URL");
	}

	public String getUsername()
	{
		return getProperty("DB_USERNAME");
	}

	protected void initialize()
	{
		// Runs from the constructor so every new source starts UNDEFINED, with the repository type
		// SRC and the XML tag "source".
		m_sourceType = SOURCE_TYPE.UNDEFINED;
		setType(REPOBJECT_TYPE.SRC);
		setXmlTag("source");
	}

	public String getDBMS()
	{
		return (getProperty(PROPERTY_DBMS));
	}

	public String getServer()
	{
		return (getProperty(PROPERTY_SERVER));
	}

	public String getJndiName()
	{
		return (getProperty(PROPERTY_WAS_DATASRC));
	}

	public String getRuntimeHost()
	{
		return (getProperty(PROPERTY_WAS_HOST));
	}

	public String getRuntimePort()
	{
		return (getProperty(PROPERTY_WAS_PORT));
	}

	public boolean isDBMS(String dbms)
	{
		// The stored value is uppercased, but the argument is not, so callers pass uppercase
		// strings such as the DBMS_PROPERTY constants. It is a substring test: a stored "db2/400"
		// matches both DB2 and DB2/400.
		return (getProperty(PROPERTY_DBMS).toUpperCase().indexOf(dbms) >= 0);
	}

	public boolean isSQL()
	{
		// SYSTEM, USER and WAS_DS are the SQL kinds; the other types return false.
		return (getSourceType() == SOURCE_TYPE.SYSTEM
				|| getSourceType() == SOURCE_TYPE.WAS_DS || getSourceType() == SOURCE_TYPE.USER);
	}

	public boolean isWASDataSource()
	{
		String jndiName = getJndiName();

		// Needs an SQL type and a JNDI name that is not blank, so a name of only spaces does not
		// qualify.
		return isSQL() && jndiName != null && jndiName.trim().length() > 0;
	}

	public boolean setDriver(String driver)
	{
		return setDriver(driver, true);
	}

	protected boolean setDriver(String driver, boolean setModTime)
	{
		return setProperty(PROPERTY_DRIVER, driver,
				1, false, setModTime);
	}

	public boolean setPassword(String password)
	{
		return setPassword(password, true);
	}

	protected boolean setPassword(String password, boolean setModTime)
	{
		// Among the setters shown, only the password passes true as the fourth argument to
		// setProperty.
		return setProperty(PROPERTY_PASSWORD, password,
				1, true, setModTime);
	}

	public boolean setRuleApp(String url)
	{
		return setRuleApp(url, true);
	}

	protected boolean setRuleApp(String url, boolean setModTime)
	{
		return setProperty(PROPERTY_RULEAPP, url, 1,
				false, setModTime);
	}

	public boolean setRuleAppVersion(String url)
	{
		return setRuleAppVersion(url, true);
	}

	protected boolean setRuleAppVersion(String url, boolean setModTime)
	{
		return setProperty(PROPERTY_RULEAPP_VERSION, url,
				1, false, setModTime);
	}

	public boolean setRuleSetVersion(String username)
	{
		return setRuleSetVersion(username, true);
	}

	protected boolean setRuleSetVersion(String username, boolean setModTime)
	{
		return setProperty(PROPERTY_RULESET_VERSION, username,
				1, false, setModTime);
	}

	public boolean setRuleSet(String username)
	{
		return setRuleSet(username, true);
	}

	protected boolean setRuleSet(String username, boolean setModTime)
	{
		return setProperty(PROPERTY_RULESET, username,
				1, false, setModTime);
	}

	public boolean setSavePassword(boolean b)
	{
		return setSavePassword(b, true);
	}

	protected boolean setSavePassword(boolean b, boolean setModTime)
	{
		return setProperty(PROPERTY_SAVEPASSWORD, b ? "true" : "false",
				1, false, setModTime);
	}

	public int setSourceType(int sourceType)
	{
		return setSourceType(sourceType, true);
	}

	protected int setSourceType(int sourceType, boolean setModTime)
	{
		// The modification time is updated even when the new type equals the old one or is out of
		// range.
		if (setModTime)
		{
			setModificationTime();
		}
		int origType = m_sourceType;

		// Out-of-range codes are clamped; for example, 9 or -1 becomes UNDEFINED (0). The method
		// returns the previous type.
		if (sourceType < SOURCE_TYPE.UNDEFINED
				|| sourceType > SOURCE_TYPE.LAST_TYPE)
		{
			sourceType = SOURCE_TYPE.UNDEFINED;
		}

		m_sourceType = sourceType;

		// Switching to JRULES always creates a fresh empty list, which drops any references
		// already held, even when the type was already JRULES.
		if (m_sourceType == SOURCE_TYPE.JRULES)
		{
			m_parameters = new AsObjectList();
			m_parameters.setXmlTag("references");
		}

		return origType;
	}

	public boolean isJRules()
	{
		return (m_sourceType == SOURCE_TYPE.JRULES);
	}

	public boolean setURL(String url)
	{
		return setURL(url, true);
	}

	protected boolean setURL(String url, boolean setModTime)
	{
		return setProperty(PROPERTY_URL, url, 1,
				false, setModTime);
	}

	public boolean setUsername(String username)
	{
		return setUsername(username, true);
	}

	protected boolean setUsername(String username, boolean setModTime)
	{
		return setProperty(PROPERTY_USERNAME, username,
				1, false, setModTime);
	}

	/**
	 * Set the path the to the JARs required to run the driver of the source.
	 * 
	 * @param jarPath
	 *            - the path to the driver
	 */
	public boolean setJarPath(String jarPath)
	{
		return setJarPath(jarPath, true);
	}

	/**
	 * Set the path the to the JARs required to run the driver of the source.
	 * 
	 * @param jarPath
	 *            - the path to the driver
	 */
	public boolean setJarPath(String jarPath, boolean setModTime)
	{
		return setProperty(PROPERTY_JARPATH, jarPath,
				1, false, setModTime);
	}

	public boolean setTableSpace(String tableSpace)
	{
		return setTableSpace(tableSpace, true);
	}

	public boolean setTableSpace(String tableSpace, boolean setModTime)
	{
		return setProperty(PROPERTY_TABLESPACE, tableSpace,
				1, false, setModTime);
	}

	public boolean setJndiPath(String jndiPath)
	{
		return setJndiPath(jndiPath, true);
	}

	public boolean setJndiPath(String jndiPath, boolean setModTime)
	{
		return setProperty(PROPERTY_WAS_DATASRC, jndiPath,
				1, false, setModTime);
	}

	public boolean setRuntimeHost(String host)
	{
		return setRuntimeHost(host, true);
	}

	public boolean setRuntimeHost(String host, boolean setModTime)
	{
		return setProperty(PROPERTY_WAS_HOST, host,
				1, false, setModTime);
	}

	public boolean setRuntimePort(String port)
	{
		return setRuntimePort(port, true);
	}

	public boolean setRuntimePort(String port, boolean setModTime)
	{
		return setProperty(PROPERTY_WAS_PORT, port,
				1, false, setModTime);
	}

	public String sourceTypeToString(int type)
	{
		// Out-of-range codes give null; for example, 8 is above LAST_TYPE (7).
		if (type >= SOURCE_TYPE.UNDEFINED && type <= SOURCE_TYPE.LAST_TYPE)
			return sourceObjectDataTypes[type];
		else
			return null;
	}

	public String sourceTypeToString()
	{
		// No range check is needed here because m_sourceType is only ever assigned in-range
		// values.
		return sourceObjectDataTypes[m_sourceType];
	}

	public int stringToSourceType(String sourceType)
	{
		int i = 0;
		for (i = 0; i < sourceObjectDataTypes.length; i++)
		{
			// Matching ignores case, so "jrules" gives 6; a string that matches no name gives
			// UNDEFINED (0).
			if (sourceType.compareToIgnoreCase(sourceObjectDataTypes[i]) == 0)
				return i;
		}
		return SOURCE_TYPE.UNDEFINED;
	}

	/**
	 * Writes this source to the given XML element.
	 * 
	 * @param element
	 *            - the source element
	 */
	@Override
	public void toElement(Document doc, Element element)
	{
		super.toElement(doc, element);

		// An UNDEFINED type writes no type attribute at all.
		if (getSourceType() != SOURCE_TYPE.UNDEFINED)
		{
			AsXmlUtils.setAttribute(element, "type",
					sourceTypeToString(getSourceType()));
		}

		if (m_parameters != null)
		{
			m_parameters.toXml(doc, element);
		}
	}

	@Override
	public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problems)
	{
		// SYSTEM has no break, so after its own checks it runs the default URL check. USER,
		// REMOTE, FLAT, EXPRESSION and UNDEFINED reach only that URL check, while JRULES and
		// WAS_DS have their own cases.
		switch (getSourceType())
		{
		case SOURCE_TYPE.SYSTEM:
			if (getDriver().length() <= 0)
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_DRIVER_NAME").setLocationKey("LOCATION_CONTENT"));
			}

			if (getUsername().length() <= 0)
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_USERNAME").setLocationKey("LOCATION_CONTENT"));
			}

			if (getPassword().length() <= 0)
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_AUTH_CREDENTIALS").setLocationKey("LOCATION_CONTENT"));
			}

			int pooledLimit = getPooledLimit();
			// A missing or unparsable limit reads as -1 and is reported here, as are 0 and values
			// above 500.
			if (pooledLimit < 1 || pooledLimit > 500)
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_POOLED_LIMIT").setLocationKey("LOCATION_CONTENT"));
			}

			// The JNDI problem is added only if no problem with ID "BEER1388E" is already in the
			// list, so an earlier entry with that ID suppresses it.
			if (getJndiName().isEmpty() && !bHasError("BEER1388E", problems))
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_JNDIPATH").setLocationKey("LOCATION_CONTENT"));
			}
			// fall through
			
		default:
			// Reached by SYSTEM after its checks and by every type without its own case.
			if (getURL().isEmpty())
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_URL").setLocationKey("LOCATION_CONTENT"));
			}
			break;

		case SOURCE_TYPE.JRULES:
			// A rule source passes with a URL alone, or with both a rule app and a rule set; a
			// rule app without a rule set is reported.
			if (getURL().isEmpty()
					&& (getRuleApp().isEmpty() || getRuleSet().isEmpty()))
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_JRULES").setLocationKey("LOCATION_CONTENT"));
			}
			break;
	
		case SOURCE_TYPE.WAS_DS:
			// Uses the same suppression rule as the SYSTEM case, but WAS_DS sources are never
			// required to have a URL.
			if (getJndiName().isEmpty() && !bHasError("BEER1388E", problems))
			{
				problems.addLast(new AsProblem(locale, "BEER_VALID_SOURCE_JNDIPATH").setLocationKey("LOCATION_CONTENT"));
			}
			break;
		}

		// Problems for this source are appended first, and the returned level comes from the
		// superclass after it has seen the whole list.
		return super.validate(locale, problems);
	}

	private boolean bHasError(String id, LinkedList<AsProblem> problems)
	{
		// A linear scan that compares problem IDs by exact string equality.
		for (AsProblem asProblem : problems)
		{
			if (asProblem.getID().equals(id))
				return true;
		}
		return false;
	}

	public AsIterator repClassIterator()
	{
		return new AsIterator(m_parameters);
	}

	public void addRepClassRef(AsReference ref)
	{
		// Created lazily with the same "references" tag that setSourceType uses, so the XML layout
		// does not depend on which path created the list.
		if (m_parameters == null)
		{
			m_parameters = new AsObjectList();
			m_parameters.setXmlTag("references");
		}

		m_parameters.add(ref);
	}

	@Override
	public void getReferenceList(AsObjectList objectList)
	{
		if (m_parameters != null)
		{
			m_parameters.getReferenceList(objectList);
		}
	}

	public void removeRepClassRef(GUID guid)
	{
		// Does nothing when no reference list exists.
		if (m_parameters != null)
		{
			m_parameters.remove(guid);
		}
	}

	public boolean isRepClassReferenced(String name)
	{
		if (m_parameters != null)
		{
			// Looks up by name, while removeRepClassRef removes by GUID.
			return (m_parameters.get(name) != null);
		}

		return false;
	}

	@Override
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID,
			String newName)
	{
		// Both results are computed into variables before being combined, so the reference list is
		// updated even when the superclass already reported a change.
		boolean parentChangesMade = super.replaceReferencedGUID(oldGUID,
				newGUID, newName);
		boolean changesMade = false;
		if (m_parameters != null)
		{
			changesMade = m_parameters.replaceReferencedGUID(oldGUID, newGUID,
					newName);
		}

		return (parentChangesMade || changesMade);
	}

}
