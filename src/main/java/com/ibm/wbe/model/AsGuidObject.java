package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.IGuidObject;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a repository object, in particular a repository object (not a virtual object like a view).
 */
public abstract class AsGuidObject extends AsObject implements IGuidObject, Serializable
 {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	static final long serialVersionUID = -2248134561587595896L;

	/** A collection of constants that identify the types of repository objects. */
	public static final class REPOBJECT_TYPE
	{
		/**
		 * Default for m_type and the result of looking up "" or an unknown name.
		 */
		public static final int UNDEFINED = 0;
		public static final int SRC = 1;
		public static final int CLASS = 2;
		public static final int EVENT = 3;
		public static final int ACTION = 4;
		public static final int DEFINITION = 5;
		public static final int RULE = 6;
		public static final int FILTER = 7;
		public static final int CONSTANT = 8;
		public static final int ACTION_BUNDLE = 9;
		public static final int EVENT_BUNDLE = 10;
		public static final int TIME_BASED_EVENT = 11;
		public static final int TIME_BASED_ACTION = 12;
		public static final int PROCESS = 13;
		public static final int CHART = 14;
		public static final int CHART_CLUSTER = 15;
		public static final int FILE = 16;
		public static final int DASHBOARD_CONFIG = 17;
		public static final int TIME_BASED_SYNEVENT = 18;
		public static final int RULE_GROUP = 19;
		/**
		 * Must stay one above the highest type. fromTypeAttribute and fromXmlTag only search types
		 * _COUNT-1 down to 0, so a type added at or above _COUNT is never found.
		 */
		public static final int _COUNT = 20;
	}

	private GUID m_guid = null;

	/** The Folder in which this repository object is located. */
	protected String m_folder = null;

	/** The type of this repository object. */
	protected int m_type = REPOBJECT_TYPE.UNDEFINED;

	/**
	 * Instantiates a new asset.
	 */
	public AsGuidObject()
	{
		super();
		// Each new object gets a fresh GUID; clear() later replaces it with GUID.EMPTY_GUID.
		this.m_guid = new GUID();
	}

	/**
	 * Instantiates a new AsGuidObject with the given asset id.
	 *
	 * @param newGuid the asset id
	 */
	public AsGuidObject(final GUID newGuid)
	{
		super();
		// Keeps the caller's GUID instance itself, whereas setGUID stores a clone.
		this.m_guid = newGuid;
	}

	@Override
	public boolean equals(final Object obj)
	{
		// Both the superclass state and the GUID must match, so equal GUIDs alone do not make two
		// objects equal.
		return (super.equals(obj) && (obj instanceof AsGuidObject) && ((AsGuidObject)obj).getGUID()
				.equals(this.getGUID()));
	}

	@Override
	public void clear()
	{
		// Only the GUID and folder are reset here; m_type keeps its value.
		super.clear();
		this.m_guid = GUID.EMPTY_GUID;
		this.m_folder = null;
	}

	/**
	 * Returns a copy of this object.
	 *
	 * @return the replicated object
	 */
	@Override
	public Object clone()
	{
		final AsGuidObject guidObject = (AsGuidObject)super.clone();
		// The clone shares the same GUID instance rather than a copy.
		guidObject.m_guid = this.m_guid;
		guidObject.m_type = this.m_type;
		guidObject.m_folder = this.m_folder;
		return guidObject;
	}

	/**
	 * Gets the folder containing this object.
	 *
	 * If there is no folder, returns "".
	 *
	 * @return the folder name
	 */
	public String getFolder()
	{
		return (m_folder == null ? "" : m_folder);
	}

	/**
	 * Sets the folder name.
	 *
	 * @param newFolder the folder name
	 */
	public void setFolder(String newFolder)
	{
		// Trims first, then stores an empty or whitespace-only name as null, so "  " and "" both
		// read back as "" from getFolder. Example: "  rules/a " is stored as "rules/a".
		if (newFolder != null)
		{
			newFolder = newFolder.trim();
			if (newFolder.isEmpty())
				newFolder = null;
		}
		this.m_folder = newFolder;
	}

	/**
	 * Returns the type of a repository object in internal format as one of
	 * UNDEFINED, SRC, CLASS, EVENT, ACTION, DEFINITION, RULE, FILTER,
	 * CONSTANT, ACTION_BUNDLE, EVENT_BUNDLE, TIME_BASED_EVENT,
	 * TIME_BASED_ACTION, PROCESS, FILE
	 *
	 * @return the internal type of the repository object. If the type is
	 *         undefined, 0 is returned.
	 */
	public int getType()
	{
		return this.m_type;
	}

	/**
	 * Sets the internal type of the repository object.
	 *
	 * @param newType the new type to set
	 */
	public void setType(final int newType)
	{
		this.m_type = newType;
	}

	/**
	 * Returns the type of a repository object as a printable string.
	 *
	 * @return the type string
	 */
	public String getTypeString()
	{
		return AsGuidObject.toTypeString(getType());
	}

	/**
	 * Returns the name (if defined) of this repository object else the guid.
	 *
	 * @return the name and type
	 */
	public String getNameAndType()
	{
		// toNameAndType yields the bare type string when the name is empty. It yields "" for types
		// without a printable string (UNDEFINED, time-based, DASHBOARD_CONFIG), and then the GUID
		// text is returned instead. Example: a RULE named "x" gives the localised rule string, a
		// space, then "x".
		final String nameAndType = AsGuidObject.toNameAndType(getType(), getName());
		if ((nameAndType != null) && (!nameAndType.isEmpty()))
		{
			return nameAndType;
		}
		else
		{
			return this.m_guid.toString();
		}
	}

	/**
	 * Returns the internal type corresponding to the supplied type attribute
	 * name, or 0 if the type attribute name is "".
	 *
	 * Asserts false if the type attribute name is not recognised.
	 *
	 * @param typeAttribute the new type from attribute
	 *
	 * @return the internal type
	 */
	public static int fromTypeAttribute(final String typeAttribute)
	{
		// An empty name returns UNDEFINED without asserting; a null name throws
		// NullPointerException.
		if (!typeAttribute.isEmpty())
		{
			int type = REPOBJECT_TYPE._COUNT;
			// Scans from _COUNT-1 down to 0. Type 0 maps to "", which never equals a non-empty
			// name. If nothing matches, the assert fires when assertions are enabled; otherwise
			// UNDEFINED is returned.
			while (type-- > 0)
			{
				if (typeAttribute.equals(AsGuidObject.toTypeAttribute(type)))
				{
					return type;
				}
			}
			assert false;
		}
		return REPOBJECT_TYPE.UNDEFINED;
	}

	/**
	 * Returns the type map attribute name corresponding to the supplied
	 * internal type, or "" if the type is undefined (UNDEFINED) or not one of
	 * the known repository objects.
	 *
	 * @param type
	 *            the internal type
	 *
	 * @return the type attribute
	 */
	public static String toTypeAttribute(final int type)
	{
		// TIME_BASED_SYNEVENT and UNDEFINED map to "", so fromTypeAttribute can never return them.
		// Each name must stay unique for the reverse lookup to be exact.
		switch (type)
		{
		case REPOBJECT_TYPE.SRC:
			return "Source";
		case REPOBJECT_TYPE.CLASS:
			return "Class";
		case REPOBJECT_TYPE.EVENT:
			return "Event";
		case REPOBJECT_TYPE.ACTION:
			return "Action";
		case REPOBJECT_TYPE.DEFINITION:
			return "Definition";
		case REPOBJECT_TYPE.RULE:
			return "Rule";
		case REPOBJECT_TYPE.FILTER:
			return "Filter";
		case REPOBJECT_TYPE.CONSTANT:
			return "Named-Constant";
		case REPOBJECT_TYPE.ACTION_BUNDLE:
			return "Action-Bundle";
		case REPOBJECT_TYPE.EVENT_BUNDLE:
			return "Event-Bundle";
		case REPOBJECT_TYPE.TIME_BASED_EVENT:
			return "Time-Based-Event";
		case REPOBJECT_TYPE.TIME_BASED_ACTION:
			return "Time-Based-Action";
		case REPOBJECT_TYPE.PROCESS:
			return "Process";
		case REPOBJECT_TYPE.CHART:
			return "Chart";
		case REPOBJECT_TYPE.CHART_CLUSTER:
			return "Chart-Cluster";
		case REPOBJECT_TYPE.FILE:
			return "File";
		case REPOBJECT_TYPE.DASHBOARD_CONFIG:
			return "Dashboard-Config";
			case REPOBJECT_TYPE.RULE_GROUP:
				return "Rule-Group";
		default:
			break;
		}
		return "";
	}

	/**
	 * Gets the type based on the xml tag present in the xml message.
	 * 
	 * @param xmlTag the xml tag
	 * 
	 * @return the internal type
	 */
	protected static int fromXmlTag(final String xmlTag)
	{
		// Same rules as fromTypeAttribute: "" gives UNDEFINED, null throws, and an unknown tag
		// asserts.
		if (!xmlTag.isEmpty())
		{
			int type = REPOBJECT_TYPE._COUNT;
			while (type-- > 0)
			{
				if (xmlTag.equals(AsGuidObject.toXmlTag(type)))
				{
					return type;
				}
			}
			assert false;
		}
		return REPOBJECT_TYPE.UNDEFINED;
	}

	/**
	 * Gets the xml tag based on the specified type.
	 * 
	 * @param type the type
	 * 
	 * @return the xml tag
	 */
	protected static String toXmlTag(final int type)
	{
		// Tags differ from the attribute names (EVENT is "event-object", RULE_GROUP is "rules")
		// and must stay unique among themselves for fromXmlTag.
		switch (type)
		{
		case REPOBJECT_TYPE.SRC:
			return "source";
		case REPOBJECT_TYPE.CLASS:
			return "class";
		case REPOBJECT_TYPE.EVENT:
			return "event-object";
		case REPOBJECT_TYPE.ACTION:
			return "action-object";
		case REPOBJECT_TYPE.DEFINITION:
			return "definition";
		case REPOBJECT_TYPE.RULE:
			return "rule";
		case REPOBJECT_TYPE.FILTER:
			return "filter";
		case REPOBJECT_TYPE.CONSTANT:
			return "named-constant";
		case REPOBJECT_TYPE.ACTION_BUNDLE:
			return "action-bundle";
		case REPOBJECT_TYPE.EVENT_BUNDLE:
			return "event-bundle";
		case REPOBJECT_TYPE.TIME_BASED_EVENT:
			return "timed-event";
		case REPOBJECT_TYPE.TIME_BASED_ACTION:
			return "timed-action";
		case REPOBJECT_TYPE.PROCESS:
			return "process";
		case REPOBJECT_TYPE.CHART:
			return "chart";
		case REPOBJECT_TYPE.CHART_CLUSTER:
			return "chart-cluster";
		case REPOBJECT_TYPE.FILE:
			return "file";
		case REPOBJECT_TYPE.DASHBOARD_CONFIG:
			return "dashboard-config";
		case REPOBJECT_TYPE.TIME_BASED_SYNEVENT:
			return "timed-synthevent";
			case REPOBJECT_TYPE.RULE_GROUP:
				return "rules";
		default:
			return "";
		}
	}

	/**
	 * Gets the guid for this object.
	 *
	 * @return the GUID
	 */
	@Override
	public GUID getGUID()
	{
		return m_guid;
	}

	/**
	 * Setter for this object's asset id.
	 *
	 * @param newGuid the asset id
	 */
	@Override
	public void setGUID(final GUID newGuid)
	{
		// Stores a clone, so later changes to the caller's GUID do not reach this object. A null
		// argument throws NullPointerException.
		this.m_guid = (GUID)newGuid.clone();
	}

	/**
	 * Convenience method for setting a new GUID.
	 */
	public void setGUID()
	{
		setGUID(new GUID());
	}

	/**
	 * Encapsulated creation of a new GUID.
	 * @return the new GUID
	 */
	protected GUID newGUID()
	{
		return new GUID();
	}

	/**
	 * Appends this objects property info onto the supplied element.
	 *
	 * @param doc the Document to send to the output stream
	 * @param element the Element used to construct the xml.
	 */
	@Override
	public void toElement(final Document doc, final Element element)
	{
		super.toElement(doc, element);
		// The id attribute is written only for a non-empty GUID, and folder only for a non-empty
		// name, so empty values leave no attribute.
		if (!this.m_guid.isEmpty())
		{
			AsXmlUtils.setAttribute(element, "id", this.m_guid.toString());
		}
		if ((m_folder != null) && (m_folder.length() > 0))
		{
			AsXmlUtils.setAttribute(element, "folder", m_folder);
		}
	}

	/**
	 * Initialize this object from an XML DOM element.
	 *
	 * @param element the XML element
	 *
	 * @return result of parsing
	 */
	@Override
	public int fromElement(final Element element)
	{
		final int status = super.fromElement(element);

		// Replaces the GUID with one built from the id attribute, whatever the superclass
		// reported. The status returned is the superclass's alone.
		this.m_guid = new GUID(AsXmlUtils.getAttribute(element, "id"));
		// DOM getAttribute returns "" for a missing attribute, and setFolder turns that into null.
		setFolder(element.getAttribute("folder"));

		return status;
	}

	static String toNameAndType(final AsGuidObject asGuidObject)
	{
		if (asGuidObject != null)
		{
			return asGuidObject.getNameAndType();
		}
		else
		{
			return "";
		}
	}

	static String toNameAndType(final int type, final String name)
	{
		return AsGuidObject.toNameAndType(AsGuidObject.toTypeString(type), name);
	}

	static String toNameAndType(final String type, final String name)
	{
		// Without a name the type string is returned on its own, which may be "" or null.
		if ((type != null) && (name != null) && (name.length() > 0))
		{
			return type + " " + name;
		}
		else
		{
			return type;
		}
	}

	/**
	 * Returns the type of a repository object as a printable string. Returns
	 * "" if the object type is UNDEFINED or not one of the known types.
	 *
	 * @param type the objectType
	 *
	 * @return the type as a printable string
	 */
	public static String toTypeString(final int type)
	{
		// UNDEFINED, TIME_BASED_EVENT, TIME_BASED_ACTION, DASHBOARD_CONFIG, TIME_BASED_SYNEVENT
		// and unknown values all give "".
		switch (type)
		{
		case REPOBJECT_TYPE.SRC:
			return AsGuidObject.LOCALISER.getString("TO_STRING_SRC");
		case REPOBJECT_TYPE.CLASS:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CLASS");
		case REPOBJECT_TYPE.EVENT:
			return AsGuidObject.LOCALISER.getString("TO_STRING_EVENT");
		case REPOBJECT_TYPE.ACTION:
			return AsGuidObject.LOCALISER.getString("TO_STRING_ACTION");
		case REPOBJECT_TYPE.DEFINITION:
			return AsGuidObject.LOCALISER.getString("TO_STRING_DEFINITION");
		case REPOBJECT_TYPE.RULE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_RULE");
		case REPOBJECT_TYPE.FILTER:
			return AsGuidObject.LOCALISER.getString("TO_STRING_FILTER");
		case REPOBJECT_TYPE.CONSTANT:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CONSTANT");
		case REPOBJECT_TYPE.ACTION_BUNDLE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_ACTION_BUNDLE");
		case REPOBJECT_TYPE.EVENT_BUNDLE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_EVENT_BUNDLE");
		case REPOBJECT_TYPE.PROCESS:
			return AsGuidObject.LOCALISER.getString("TO_STRING_PROCESS");
		case REPOBJECT_TYPE.CHART:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CHART");
		case REPOBJECT_TYPE.CHART_CLUSTER:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CHART_CLUSTER");
		case REPOBJECT_TYPE.FILE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_FILE");
			case REPOBJECT_TYPE.RULE_GROUP:
				return AsGuidObject.LOCALISER.getString("TO_STRING_RULE_GROUP");
		case REPOBJECT_TYPE.TIME_BASED_EVENT:
		case REPOBJECT_TYPE.TIME_BASED_ACTION:
			return "";
		default:
			return "";
		}
	}

	/**
	 * Has no plural for CHART_CLUSTER, the time-based types or DASHBOARD_CONFIG; these and unknown
	 * values give "".
	 */
	static String toTypeStringPlural(final int type)
	{
		switch (type)
		{
		case REPOBJECT_TYPE.SRC:
			return AsGuidObject.LOCALISER.getString("TO_STRING_SOURCES");
		case REPOBJECT_TYPE.CLASS:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CLASSES");
		case REPOBJECT_TYPE.EVENT:
			return AsGuidObject.LOCALISER.getString("TO_STRING_EVENTS");
		case REPOBJECT_TYPE.ACTION:
			return AsGuidObject.LOCALISER.getString("TO_STRING_ACTIONS");
		case REPOBJECT_TYPE.DEFINITION:
			return AsGuidObject.LOCALISER.getString("TO_STRING_DEFINITIONS");
		case REPOBJECT_TYPE.RULE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_RULES");
		case REPOBJECT_TYPE.FILTER:
			return AsGuidObject.LOCALISER.getString("TO_STRING_FILTERS");
		case REPOBJECT_TYPE.CONSTANT:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CONSTANTS");
		case REPOBJECT_TYPE.ACTION_BUNDLE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_ACTION_BUNDLES");
		case REPOBJECT_TYPE.EVENT_BUNDLE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_EVENT_BUNDLES");
		case REPOBJECT_TYPE.PROCESS:
			return AsGuidObject.LOCALISER.getString("TO_STRING_PROCESSES");
		case REPOBJECT_TYPE.CHART:
			return AsGuidObject.LOCALISER.getString("TO_STRING_CHARTS");
		case REPOBJECT_TYPE.FILE:
			return AsGuidObject.LOCALISER.getString("TO_STRING_FILES");
			case REPOBJECT_TYPE.RULE_GROUP:
				return AsGuidObject.LOCALISER.getString("TO_STRING_RULE_GROUPS");
		case REPOBJECT_TYPE.CHART_CLUSTER:
		case REPOBJECT_TYPE.TIME_BASED_EVENT:
		case REPOBJECT_TYPE.TIME_BASED_ACTION:
			return "";
		}
		return "";
	}
}
