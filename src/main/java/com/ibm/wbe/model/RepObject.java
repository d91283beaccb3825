package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;
import com.ibm.wbe.utils.Version;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * RepObject is the abstract base class for all data repository objects. All data repository objects have the following public properties: - GUID (Globally
 * Unique Identifier) to specify a unique identifier to the object - name to specify a human readable name for the object - description to specify the human
 * readable long description - folder to specify the object's folder - property collection to record any user defined properties associated with the object -
 * a state to indicate changes carried out on this object - a creation/modification time. Additionally, the following properties are available: -repository
 * time, the last time the object was saved to a repository -enabled flag, denoting whether the object is enabled or disabled. The enabled flag is turned off
 * by default.
 *
 */
public abstract class RepObject extends AsGuidObject implements Serializable {
    /* Logging. */
    private static final Logger m_logger = Logger.getLogger(RepObject.class.getName(), "com.ibm.wbe.model.messages");

    static final long serialVersionUID = -4759602861073903261L; // serialized form version (vs. implementation version which is 'm_version')

    /**
     * Each state is a distinct single bit. The code here compares whole state values rather than
     * testing masks.
     */
    public static final int RO_UNKNOWN = (1 << 0); // unknown state

    public static final int MOD_PROJECT_ONLY = (1 << 1); // metaobject only; activity not yet checked in

    public static final int RO_CHECKED_IN = (1 << 2); // read-only; checked in

    public static final int RW_CHECKED_OUT = (1 << 3); // read-write; checked out

    public static final int MOD_CHECKED_OUT = (1 << 4); // modified

    public static final int RW_COPIED_OUT = (1 << 5); // read-write; copied out

    public static final int MOD_COPIED_OUT = (1 << 6); // modified

    public static final int STATE_HIGHBIT = (1 << 7); // highest bit used for computing state

    public enum ENGINE {
        //@formatter:off
        DIRECTOR("Director"),
        ORACLE("Oracle"),
        NO_ENGINE("");
        //@formatter:on

        private final String m_value;

        private ENGINE(String value) {
            m_value = value;
        }

        @Override
        public String toString() {
            return m_value;
        }
    }

    // Special WSDL, author, and group properties

    public static final String PROPERTY_WSDL_BINDING = "WSDL_BINDING";

    public static final String PROPERTY_WSDL_CONNECTOR_HOST = "WSDL_CONNECTOR_HOST";

    public static final String PROPERTY_WSDL_HTTP_PORT = "WSDL_HTTP_PORT";

    public static final String PROPERTY_WSDL_HTTPS_PORT = "WSDL_HTTPS_PORT";

    public static final String PROPERTY_WSDL_IMPORT = "WSDL_IMPORT";

    public static final String PROPERTY_WSDL_OPERATION = "WSDL_OPERATION";

    public static final String PROPERTY_WSDL_PATH = "WSDL_PATH";

    public static final String PROPERTY_WSDL_PIECE = "WSDL_PIECE";

    public static final String PROPERTY_WSDL_SERVICE = "WSDL_SERVICE";

    public static final String PROPERTY_AUTHOR = "_AUTHOR";

    public static final String PROPERTY_AUTHOR_OLD = "author";

    public static final String PROPERTY_GROUP = "_GROUP";

    /* Data members. */
    private AsProperties m_properties = null;

    private AsReference m_baseReference = null; // base asset reference

    private AsReference m_styleSheet; // style sheet reference

    /**
     * A new object starts disabled; initialize() does not touch this flag, so clear() leaves it as
     * it was.
     */
    private boolean m_bEnabled = false;

    private Date m_createTime = null; // creation time

    private Date m_modTime = null; // modification time

    private Date m_repositoryTime = null; // saved to repository time

    private ENGINE m_engine; // engine type

    /**
     * Field initializers run before the constructor's initialize(), which sets these same defaults
     * again.
     */
    private int m_state = MOD_PROJECT_ONLY; // State bit flags

    private Version m_version = Version.getThisVersion(); // version

    private boolean m_hist_record = true;

    /**
     * RepObject constructor.
     */
    public RepObject() {
        initialize();
        // initialize() has already assigned one GUID; this replaces it with another and leaves the
        // modification time alone. initialize() calls overridable setters, so subclass overrides
        // run before the subclass's own field initializers.
        setGUID(newGUID(), false);
    }

    @Override
    public Object clone() {
        RepObject newObject = (RepObject) super.clone();

        newObject.m_baseReference = (null != m_baseReference) ? (AsReference) m_baseReference.clone() : null;
        newObject.m_bEnabled = m_bEnabled;
        // Creation time, modification time and properties are never null after initialize(), so
        // they are cloned without checks; the optional fields are checked. The Version instance is
        // shared between the copies.
        newObject.m_createTime = (Date) m_createTime.clone();
        newObject.m_engine = m_engine;
        newObject.m_modTime = (Date) m_modTime.clone();
        newObject.m_properties = (AsProperties) m_properties.clone();
        newObject.m_repositoryTime = (null != m_repositoryTime) ? (Date) m_repositoryTime.clone() : null;
        newObject.m_state = m_state;
        newObject.m_styleSheet = (null != m_styleSheet) ? (AsReference) m_styleSheet.clone() : null;
        newObject.m_version = m_version;
        newObject.m_hist_record = m_hist_record;
        return newObject;
    }

    /**
     * Given a new name, set it for this object.
     *
     * @param newName
     *            String containing the new name.
     * @return boolean true if the name was set
     */
    @Override
    public boolean setName(String newName) {
        return setName(newName, true);
    }

    /**
     * Given a new name, set it for this object. Optionally sets the mod time.
     *
     * @param newName
     *            String containing the new name.
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the name was set
     */
    protected boolean setName(String newName, boolean setModTime) {
        // The mod time is stamped only when the superclass reports that the name was set.
        boolean rval = super.setName(newName);
        if (rval && setModTime) {
            setModificationTime();
        }
        return rval;
    }

    @Override
    public void setGUID() {
        setGUID(newGUID(), true); // new GUID
    }

    /**
     * Set the GUID for the object.
     *
     * @param newGUID
     *            GUID
     */
    @Override
    public void setGUID(GUID newGUID) {
        // The forms without a flag always stamp the modification time; the constructor uses the
        // false form instead.
        setGUID(newGUID, true);
    }

    /**
     * Set the GUID for the object. Optionally sets the mod time.
     *
     * @param newGUID
     *            GUID
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     */
    protected void setGUID(GUID newGUID, boolean setModTime) {
        super.setGUID(newGUID);
        if (setModTime) {
            setModificationTime();
        }
    }

    /**
     * Returns the author of this object, or an empty string if none is set.
     *
     * @return String
     */
    public String getAuthor() {
        // Falls back to the legacy "author" key. setAuthor writes only _AUTHOR, which then takes
        // precedence.
        String rval = m_properties.lookup(PROPERTY_AUTHOR);
        if (null == rval) {
            rval = m_properties.lookup(PROPERTY_AUTHOR_OLD);
            if (null == rval) {
                rval = "";
            }
        }
        return rval;
    }

    /**
     * Set the author of this object.
     *
     * @param newAuthor
     *            String containing the new author.
     */
    public void setAuthor(String newAuthor) {
        setAuthor(newAuthor, true);
    }

    /**
     * Set the author of this object. Optionally sets the mod time.
     *
     * @param newAuthor
     *            String containing the new author.
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     */
    protected void setAuthor(String newAuthor, boolean setModTime) {
        // The mod time is stamped before the write, whatever the new value.
        if (setModTime) {
            setModificationTime();
        }
        m_properties.setAt(PROPERTY_AUTHOR, newAuthor);
    }

    /**
     * Returns the name of the group to which this object belongs.
     *
     * @return String
     */
    public String getGroup() {
        String rval = m_properties.lookup(PROPERTY_GROUP);
        if (null == rval) {
            rval = "";
        }
        return rval;
    }

    /**
     * Set the name of the group to which this object belongs.
     *
     * @param newGroup
     *            String containing the new group.
     */
    public void setGroup(String newGroup) {
        setGroup(newGroup, true);
    }

    /**
     * Set the name of the group to which this object belongs. Optionally sets the mod time.
     *
     * @param newGroup
     *            String containing the new group.
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     */
    protected void setGroup(String newGroup, boolean setModTime) {
        // Null or empty removes the group. The mod time is stamped whenever a group is set, even
        // to the same value, but not when there was nothing to remove.
        if (null != newGroup && newGroup.length() > 0) {
            m_properties.setAt(PROPERTY_GROUP, newGroup);
        } else if (!m_properties.remove(PROPERTY_GROUP)) {
            return;
        }
        if (setModTime) {
            setModificationTime();
        }
    }

    /**
     * Returns the engine type.
     *
     * @return the engine type
     */
    public ENGINE getEngine() {
        return m_engine;
    }

    /**
     * Returns true if the provided engine type matches this object's engine type.
     *
     * @param engine
     *            the engine type to compare with this object
     * @return true if the provided engine type matches this object
     */
    public boolean isEngine(ENGINE engine) {
        // NO_ENGINE is a wildcard and matches any engine, even a null one.
        if (engine == ENGINE.NO_ENGINE) {
            return true;
        }

        return engine == getEngine();
    }

    /**
     * Sets the engine type.
     *
     * @param engine
     *            the engine type
     */
    public void setEngine(ENGINE engine) {
        m_engine = engine;
    }

    /**
     * Convert an engine type to its "external" string representation.
     *
     * @param value
     *            the engine type to convert
     * @return the external string representation
     */
    public static String engineToString(ENGINE value) {
        return value.toString();
    }

    /**
     * Convert a string representation of an engine type into the actual engine type.
     *
     * @param value
     *            the string representation
     * @return the engine type, or ENGINE.NO_ENGINE if no match was found
     */
    public static ENGINE stringToEngine(String value) {
        // Tries ORACLE, then DIRECTOR, and ends at NO_ENGINE. NO_ENGINE's empty string is
        // therefore never compared, and empty text falls through to NO_ENGINE. A constant added to
        // ENGINE must also be chained in nextEngine, or it can never be found here. A null value
        // throws NullPointerException.
        for (ENGINE current = nextEngine(); current != ENGINE.NO_ENGINE; current = nextEngine(current)) {
            if (value.equals(engineToString(current))) {
                return current;
            }
        }

        return ENGINE.NO_ENGINE;
    }

    /**
     * Returns the first engine type.
     *
     * @return the first engine type
     */
    public static ENGINE nextEngine() {
        return nextEngine(ENGINE.NO_ENGINE);
    }

    /**
     * Returns the engine type after the provided value.
     *
     * @param value
     *            the current engine type
     *
     * @return the engine type after the provided value, or ENGINE.NO_ENGINE if there are no more engine types
     */
    public static ENGINE nextEngine(ENGINE value) {
        // The cycle is fixed: NO_ENGINE -> ORACLE -> DIRECTOR -> NO_ENGINE. A constant not named
        // in the switch maps to ORACLE, so the iteration never reaches it.
        switch (value) {
            case DIRECTOR: {
                return ENGINE.NO_ENGINE;
            }

            case ORACLE: {
                return ENGINE.DIRECTOR;
            }

            default:
            case NO_ENGINE: {
                return ENGINE.ORACLE;
            }
        }
    }

    /**
     * Returns the value of the provided property. May return an empty string if the property does not exist.
     *
     * @param name
     *            the property name
     * @return the property value
     */
    public String getProperty(String name) {
        String value = m_properties.lookup(name);
        return (null != value) ? value : ""; //$NON-NLS-1$
    }

    /**
     * Returns the property data of the provided property or null.
     *
     * @param name
     *            the property name
     * @return the PropertyData object, possibly null
     */
    public AsProperties.PropertyData getPropertyData(String name) {
        return (AsProperties.PropertyData) m_properties.get(name);
    }

    /**
     * Remove the provided property.
     *
     * @param name
     *            the property name
     * @return boolean true if the property was successfully removed
     */
    public boolean removeProperty(String name) {
        return removeProperty(name, true);
    }

    /**
     * Remove the provided property. Optionally sets the mod time.
     *
     * @param name
     *            the property name
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the property was successfully removed
     */
    protected boolean removeProperty(String name, boolean setModTime) {
        if (!m_properties.remove(name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Remove name verbalization data associated with the default locale.
     *
     * @return boolean true if the verbalization data existed and was removed
     */
    @Override
    public boolean removeNameVerbalization() {
        return removeNameVerbalization(Locale.getDefault());
    }

    /**
     * Remove name verbalization data associated with a specific locale.
     *
     * @param locale
     *            the locale
     * @return boolean true if the verbalization data existed and was removed
     */
    @Override
    public boolean removeNameVerbalization(Locale locale) {
        return removeNameVerbalization(locale, true);
    }

    /**
     * Remove name verbalization data associated with a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization data existed and was removed
     */
    protected boolean removeNameVerbalization(Locale locale, boolean setModTime) {
        // Every verbalization setter below follows this pattern: the mod time is stamped only when
        // the superclass reports a change.
        if (!super.removeNameVerbalization(locale)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    public boolean setProperty(String name, String value, int type) {
        return setProperty(name, value, type, false);
    }

    public boolean setProperty(String name, String value, int type, boolean encrypted) {
        return setProperty(name, value, type, encrypted, true);
    }

    /**
     * Store a user defined property and value pair, or replace it, if the property already has a definition. If the value is null or empty and the pair exists,
     * then the existing pair is removed. Optionally sets the mod time.
     *
     * @param name
     *            String specifying the property name.
     * @param value
     *            String specifying the property value.
     * @param type
     *            int specifying the property type.
     * @param encrypted
     *            boolean indicating whether or not the property value is encrypted.
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean indicating whether or not a property was added, changed or removed.
     */
    protected boolean setProperty(String name, String value, int type, boolean encrypted, boolean setModTime) {
        // Null or empty means delete; the result then reports whether a property existed.
        if (null == value || value.isEmpty()) {
            return removeProperty(name, setModTime);
        }
        // A missing property reads as "" and value is non-empty here, so a new property always
        // passes this check. Only an unchanged value with unchanged type and encrypted flag returns
        // false.
        if (value.compareTo(getProperty(name)) == 0 && type == getPropertyData(name).getPropertyType()
                && encrypted == getPropertyData(name).isEncrypted()) {
            return false;
        }
        m_properties.setAt(name, value, type, encrypted);
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the plural definite article for the default locale.
     *
     * @param name
     *            String specifying the plural definite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNamePluralDefiniteArticle(String name) {
        return setNamePluralDefiniteArticle(Locale.getDefault(), name);
    }

    /**
     * Set the plural definite article for a specific locale.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the plural definite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNamePluralDefiniteArticle(Locale locale, String name) {
        return setNamePluralDefiniteArticle(locale, name, true);
    }

    /**
     * Set the plural definite article for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the plural definite article
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNamePluralDefiniteArticle(Locale locale, String name, boolean setModTime) {
        if (!super.setNamePluralDefiniteArticle(locale, name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the plural indefinite article for the default locale.
     *
     * @param name
     *            String specifying the plural indefinite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNamePluralIndefiniteArticle(String name) {
        return setNamePluralIndefiniteArticle(Locale.getDefault(), name);
    }

    /**
     * Set the plural indefinite article for a specific locale.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the plural indefinite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNamePluralIndefiniteArticle(Locale locale, String name) {
        return setNamePluralIndefiniteArticle(locale, name, true);
    }

    /**
     * Set the plural indefinite article for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the plural indefinite article
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNamePluralIndefiniteArticle(Locale locale, String name, boolean setModTime) {
        if (!super.setNamePluralIndefiniteArticle(locale, name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the plural verbalization for the default locale.
     *
     * @param name
     *            String specifying the plural verbalization
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNamePluralVerbalization(String name) {
        return setNamePluralVerbalization(Locale.getDefault(), name);
    }

    /**
     * Set the plural verbalization for a specific locale.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the plural verbalization
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNamePluralVerbalization(Locale locale, String name) {
        return setNamePluralVerbalization(locale, name, true);
    }

    /**
     * Set the plural verbalization for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the plural verbalization
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNamePluralVerbalization(Locale locale, String name, boolean setModTime) {
        if (!super.setNamePluralVerbalization(locale, name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the singular definite article for the default locale.
     *
     * @param name
     *            String specifying the singular definite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameSingularDefiniteArticle(String name) {
        return setNameSingularDefiniteArticle(Locale.getDefault(), name);
    }

    /**
     * Set the singular definite article for a specific locale.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the singular definite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameSingularDefiniteArticle(Locale locale, String name) {
        return setNameSingularDefiniteArticle(locale, name, true);
    }

    /**
     * Set the singular definite article for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the singular definite article
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNameSingularDefiniteArticle(Locale locale, String name, boolean setModTime) {
        if (!super.setNameSingularDefiniteArticle(locale, name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the singular indefinite article for the default locale.
     *
     * @param name
     *            String specifying the singular indefinite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameSingularIndefiniteArticle(String name) {
        return setNameSingularIndefiniteArticle(Locale.getDefault(), name);
    }

    /**
     * Set the singular indefinite article for a specific locale.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the singular indefinite article
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameSingularIndefiniteArticle(Locale locale, String name) {
        return setNameSingularIndefiniteArticle(locale, name, true);
    }

    /**
     * Set the singular indefinite article for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the singular indefinite article
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNameSingularIndefiniteArticle(Locale locale, String name, boolean setModTime) {
        if (!super.setNameSingularIndefiniteArticle(locale, name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the singular verbalization for the default locale.
     *
     * @param name
     *            String specifying the singular verbalization
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameSingularVerbalization(String name) {
        return setNameSingularVerbalization(Locale.getDefault(), name);
    }

    /**
     * Set the singular verbalization for a specific locale.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the singular verbalization
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameSingularVerbalization(Locale locale, String name) {
        return setNameSingularVerbalization(locale, name, true);
    }

    /**
     * Set the singular verbalization for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param name
     *            String specifying the singular verbalization
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNameSingularVerbalization(Locale locale, String name, boolean setModTime) {
        if (!super.setNameSingularVerbalization(locale, name)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the verbalization gender for the default locale.
     *
     * @param gender
     *            String specifying the verbalization gender
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameVerbalizationGender(String gender) {
        return setNameVerbalizationGender(Locale.getDefault(), gender);
    }

    /**
     * Set the verbalization gender for a specific locale.
     *
     * @param locale
     *            the locale
     * @param gender
     *            String specifying the verbalization gender
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameVerbalizationGender(Locale locale, String gender) {
        return setNameVerbalizationGender(locale, gender, true);
    }

    /**
     * Set the verbalization gender for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param gender
     *            String specifying the verbalization gender
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNameVerbalizationGender(Locale locale, String gender, boolean setModTime) {
        if (!super.setNameVerbalizationGender(locale, gender)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Set the verbalization for the default locale.
     *
     * @param text
     *            String specifying the verbalization text
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameVerbalization(String text) {
        return setNameVerbalization(Locale.getDefault(), text);
    }

    /**
     * Set the verbalization for a specific locale.
     *
     * @param locale
     *            the locale
     * @param text
     *            String specifying the verbalization text
     * @return boolean true if the verbalization was updated
     */
    @Override
    public boolean setNameVerbalization(Locale locale, String text) {
        return setNameVerbalization(locale, text, true);
    }

    /**
     * Set the verbalization for a specific locale. Optionally sets the mod time.
     *
     * @param locale
     *            the locale
     * @param text
     *            String specifying the verbalization text
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return boolean true if the verbalization was updated
     */
    protected boolean setNameVerbalization(Locale locale, String text, boolean setModTime) {
        if (!super.setNameVerbalization(locale, text)) {
            return false;
        }
        if (setModTime) {
            setModificationTime();
        }
        return true;
    }

    /**
     * Apply the default verbalization for the default locale.
     *
     * @return boolean true if the verbalization was updated
     */
    public boolean setVerbalizationDefault() {
        return setVerbalizationDefault(true);
    }

    /**
     * Apply the default verbalization for the specified locale.
     *
     * @param locale
     *            the locale to match the verbalization to
     * @return boolean true if the verbalization was updated
     */
    public boolean setVerbalizationDefault(Locale locale) {
        return setVerbalizationDefault(locale, true);
    }

    /**
     * Apply the default verbalization for the default locale.
     *
     * @param setModTime
     *            indicates if the modification time of this object should also be updated
     * @return boolean true if the verbalization was updated
     */
    public boolean setVerbalizationDefault(boolean setModTime) {
        return setVerbalizationDefault(Locale.getDefault(), setModTime);
    }

    /**
     * Apply the default verbalization for the specified locale.
     *
     * @param locale
     *            the locale to match the verbalization to
     * @param setModTime
     *            indicates if the modification time of this object should also be updated
     * @return boolean true if the verbalization was updated
     */
    public boolean setVerbalizationDefault(Locale locale, boolean setModTime) {
        // Nothing to update at this level; subclasses may override.
        return false;
    }

    /**
     * Gets a property name enumeration
     *
     * @return returns a property name enumeration
     */
    public java.util.Iterator propertyIterator() {
        return m_properties.iterator();
    }

    /**
     * Returns true if the object is enabled.
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return m_bEnabled;
    }

    /**
     * Returns whether or not the object is read-only. Read-only objects are those that are checked-in, or unknown.
     *
     * @return boolean
     */
    public boolean isReadOnly() {
        // Compares the whole state value, so a state with several bits set is never read-only.
        switch (getState()) {
            case RO_UNKNOWN:
            case RO_CHECKED_IN:
                return true;
        }
        return false;
    }

    //
    // Start of XMLable methods.
    //

    /**
     * Record object values in the given element.
     *
     * @param doc
     *            Document
     * @param objEl
     *            Element
     */
    @Override
    public void toElement(Document doc, Element objEl) {
        super.toElement(doc, objEl);
        if (null != m_repositoryTime) {
            AsXmlUtils.setAttribute(objEl, "repositorytime", m_repositoryTime.toGMTString());
        }
        // DIRECTOR is the default engine and is not written. fromElement turns a missing or
        // unmatched engine into DIRECTOR, so only ORACLE is stored explicitly.
        if ((m_engine != ENGINE.NO_ENGINE) && (m_engine != ENGINE.DIRECTOR)) {
            AsXmlUtils.setAttribute(objEl, "engine", engineToString(m_engine));
        }
        // The two default states are left out of the XML. On reading, a missing or unrecognised
        // state becomes RO_UNKNOWN and then MOD_PROJECT_ONLY, so both defaults come back as
        // MOD_PROJECT_ONLY. Any value stateToString cannot name is also read back as
        // MOD_PROJECT_ONLY.
        if ((m_state != RO_UNKNOWN) && (m_state != MOD_PROJECT_ONLY)) {
            AsXmlUtils.setAttribute(objEl, "state", stateToString(m_state));
        }
        // Creation and modification times are always written; the repository time is written only
        // when set.
        AsXmlUtils.setAttribute(objEl, "createtime", m_createTime.toGMTString());
        AsXmlUtils.setAttribute(objEl, "modifytime", m_modTime.toGMTString());
        AsXmlUtils.setBooleanAttribute(objEl, "enabled", m_bEnabled);

        // record version
        AsXmlUtils.setAttribute(objEl, "version", Version.getThisVersion().toString());

        AsXmlUtils.setBooleanAttribute(objEl, "history", m_hist_record);

        // Reference to the parent asset
        if (null != m_baseReference) {
            m_baseReference.toXml(doc, objEl);
        }

        // Reference to custom definition style sheet.
        if (m_styleSheet != null) {
            m_styleSheet.toXml(doc, objEl);
        }

        // write the user property folder
        m_properties.toXml(doc, objEl);
    }

    /**
     * Process DOM element of data repository document. References to associated objects are filled in later, on a second pass.
     *
     * @param objEl
     *            Element of XML document containing object data.
     * @return int status combined from the parsed parts.
     */
    @Override
    public int fromElement(Element objEl) {
        int nErrors = super.fromElement(objEl);

        // m_version takes the version stored in the XML. toElement always writes the running
        // Version.getThisVersion(), not m_version, so a load followed by a save replaces it.
        m_version = new Version(AsXmlUtils.getAttribute(objEl, "version"));
        m_bEnabled = AsXmlUtils.getBooleanAttribute(objEl, "enabled");
        m_engine = stringToEngine(AsXmlUtils.getAttribute(objEl, "engine"));
        if (m_engine == ENGINE.NO_ENGINE) {
            m_engine = ENGINE.DIRECTOR;
        }

        m_state = stringToState(AsXmlUtils.getAttribute(objEl, "state"));

        // An unknown state is treated as MOD_PROJECT_ONLY.
        if (m_state == RO_UNKNOWN) {
            m_state = MOD_PROJECT_ONLY;
        }

        // The touchpoint attribute fills the folder only when super.fromElement left it empty. The
        // false argument keeps loading from stamping the modification time.
        if (0 == getFolder().length()) {
            // If not already set, set this object's folder from its touchpoint attribute.
            setFolder(objEl.getAttribute("touchpoint"), false);
        }

        //
        // Read in the properties folder.
        //
        m_properties.fromElement(objEl);

        //
        // Read in the base asset reference, if it is present.
        //
        Element nArElement = AsXmlUtils.getFirstChild(objEl, "base-asset-ref");
        if (null != nArElement) {
            AsReference baseRef = new AsReference();
            // Errors from the base reference are OR-combined into the returned status.
            nErrors |= baseRef.fromElement(nArElement);
            setBaseAsset(baseRef);
        }

        //
        // Read in reference to a style sheet if this object has one
        //
        nArElement = AsXmlUtils.getFirstChild(objEl, "style-sheet");
        if (null != nArElement) {
            AsReference styleSheet = new AsReference();
            styleSheet.setXmlTag("style-sheet");
            // Reads from the object element, not the child found above, using the style-sheet tag
            // set on the line before. A result of 2 leaves the style sheet unset, and this status
            // is not added to nErrors.
            if (styleSheet.fromXML(objEl) != 2) {
                setStyleSheet(styleSheet);
            }
        }

        //
        // Set the mod time, creation time and repository time if present.
        //
        String strTime = null;
        // A missing time attribute, or one that fails to parse, leaves the value held before this
        // call. A parse failure is also logged.
        strTime = AsXmlUtils.getAttribute(objEl, "createtime");
        if (null != strTime && strTime.length() != 0) {
            try {
                setCreationTime(new Date(strTime, 0));
            } catch (java.text.ParseException pe) {
                Log.severe(m_logger, "BEER_ASSET_CREATION_TIME_PARSE_ERROR", new Object[] { getGUID() });
                FFDC.processException(pe, RepObject.class.getName(), "361", this);
            }
        }

        strTime = AsXmlUtils.getAttribute(objEl, "modifytime");
        if (null != strTime && strTime.length() != 0) {
            try {
                setModificationTime(new Date(strTime, 0));
            } catch (java.text.ParseException pe) {
                Log.severe(m_logger, "BEER_ASSET_MOD_TIME_PARSE_ERROR", new Object[] { getGUID() });
                FFDC.processException(pe, RepObject.class.getName(), "386", this);
            }
        }

        strTime = AsXmlUtils.getAttribute(objEl, "repositorytime");
        if (null != strTime && strTime.length() != 0) {
            try {
                setRepositoryTime(new Date(strTime, 0));
            } catch (java.text.ParseException pe) {
                Log.severe(m_logger, "BEER_ASSET_MOD_TIME_PARSE_ERROR", new Object[] { getGUID() });
                FFDC.processException(pe, RepObject.class.getName(), "386", this);
            }
        }

        String sValue = AsXmlUtils.getAttribute(objEl, "history");
        // A missing or empty history attribute means the object is recorded in history.
        if (sValue == null || sValue.isEmpty()) {
            // no attribute defined: record history by default
            m_hist_record = true;
        } else {
            m_hist_record = AsXmlUtils.getBooleanAttribute(objEl, "history");
        }

        return nErrors;
    }

    /**
     * Sets the repository time of this object to its modification time.
     */
    public void setRepositoryTime() {
        // The repository time becomes a copy of the current modification time.
        setRepositoryTime(getModificationTime());
    }

    /**
     * Sets the repository time of this object from the string. An empty or null string clears the repository time.
     *
     * @param lpszRepositoryTime
     *            time stamp
     */
    public void setRepositoryTime(String lpszRepositoryTime) {
        // Null or empty clears the repository time. Unparseable text is logged and leaves the
        // previous value.
        if ((null != lpszRepositoryTime) && (lpszRepositoryTime.length() > 0)) {
            try {
                setRepositoryTime(new Date(lpszRepositoryTime));
            } catch (java.text.ParseException pe) {
                Log.severe(m_logger, "BEER_ASSET_MOD_TIME_PARSE_ERROR", new Object[] { getGUID() });
                FFDC.processException(pe, RepObject.class.getName(), "411", this);
            }
        } else {
            setRepositoryTime((Date) null);
        }
    }

    /**
     * Set the repository time for this object to a copy of the given date, or clear it if the date is null.
     *
     * @param dt
     *            Date
     */
    @Deprecated
    public void setRepositoryTime(Date dt) {
        // Stores a copy, so later changes to dt do not affect this object; null clears the time.
        m_repositoryTime = (dt != null) ? (Date) dt.clone() : null;
    }

    /**
     * Set the modification time for this object to the current time.
     */
    public void setModificationTime() {
        m_modTime = new Date();
    }

    /**
     * Set the modification time for this object from the string. An empty or null string sets the current time.
     *
     * @param lpszModTime
     *            time stamp
     */
    public void setModificationTime(String lpszModTime) {
        // Null or empty stamps the current time. Unparseable text is logged and leaves the
        // previous value.
        if ((null != lpszModTime) && (lpszModTime.length() > 0)) {
            try {
                setModificationTime(new Date(lpszModTime));
            } catch (java.text.ParseException pe) {
                Log.severe(m_logger, "BEER_ASSET_MOD_TIME_PARSE_ERROR", new Object[] { getGUID() });
                FFDC.processException(pe, RepObject.class.getName(), "411", this);
            }
        } else {
            setModificationTime();
        }
    }

    /**
     * Set the modification time for this object. If the given date is not set (e.g. null) the current date will be used.
     *
     * @param dt
     *            Date
     */
    public void setModificationTime(Date dt) {
        // Null means now; otherwise a copy is stored.
        if (dt == null) {
            setModificationTime();
            return;
        }
        m_modTime = (Date) dt.clone();
    }

    /**
     * Returns the creation date of this object.
     *
     * @return Date
     */
    public Date getCreationTime() {
        // Returns the stored Date, not a copy, so changing it changes this object.
        return m_createTime;
    }

    /**
     * Gets the modification time of this object.
     *
     * @return Date
     */
    public Date getModificationTime() {
        // Returns the stored Date, not a copy, so changing it changes this object.
        return m_modTime;
    }

    /**
     * Gets the time of the last update of this object's image in the repository.
     *
     * @return Date
     */
    @Deprecated
    public Date getRepositoryTime() {
        return m_repositoryTime;
    }

    /**
     * Set enabled on. Returns the states of the enable prior to setting it on.
     *
     * @return boolean the value of the enable flag prior to invoking this call
     */
    public boolean setEnabled() {
        return setEnabled(true);
    }

    /**
     * Set the enabled flag to the new value. Returns the value of the enabled flag prior to this call.
     *
     * @param enabled
     *            the new value for the enable flag
     * @return boolean the value of the enable flag prior to this call
     */
    public boolean setEnabled(boolean enabled) {
        // Does not stamp the modification time. The same holds for setEngine, setState,
        // setBaseAsset and setStyleSheet.
        boolean bWasEnabled = m_bEnabled;
        m_bEnabled = enabled;
        return bWasEnabled;
    }

    /**
     * Set the creation date to the current date.
     */
    public void setCreationTime() {
        m_createTime = new Date();
    }

    /**
     * Set the time of creation for this object. A null string sets the current time.
     *
     * @param lpszCreateTime
     *            Creation time stamp
     */
    public void setCreationTime(String lpszCreateTime) {
        // Only null falls back to the current time; an empty string is passed to the Date parser.
        if (null != lpszCreateTime) {
            try {
                setCreationTime(new Date(lpszCreateTime));
            } catch (java.text.ParseException pe) {
                Log.severe(m_logger, "BEER_ASSET_CREATION_TIME_PARSE_ERROR", new Object[] { getGUID() });
                FFDC.processException(pe, RepObject.class.getName(), "470", this);
            }
        } else {
            setCreationTime();
        }
    }

    /**
     * Set the creation date of this object. If the given date is null the current date will be used.
     *
     * @param dt
     *            Date
     */
    public void setCreationTime(Date dt) {
        if (dt == null) {
            setCreationTime();
            return;
        }
        m_createTime = (Date) dt.clone();
    }

    /**
     * Given an enumerated state value, converts that value into a string.
     *
     * @param nState
     *            int specifying the enumerated state value.
     * @return String specifying the string representation of this state.
     * @see #stringToState(String)
     */
    public static String stateToString(int nState) {
        // Only the exact single-flag values listed here get their own name. Any other value,
        // including RO_UNKNOWN and combinations of bits, becomes "RO_UNKNOWN".
        switch (nState) {
            case MOD_PROJECT_ONLY:
                return "MOD_PROJECT_ONLY"; //$NON-NLS-1$

            case RO_CHECKED_IN:
                return "RO_CHECKED_IN"; //$NON-NLS-1$

            case RW_CHECKED_OUT:
                return "RW_CHECKED_OUT"; //$NON-NLS-1$

            case MOD_CHECKED_OUT:
                return "MOD_CHECKED_OUT"; //$NON-NLS-1$

            case RW_COPIED_OUT:
                return "RW_COPIED_OUT"; //$NON-NLS-1$

            case MOD_COPIED_OUT:
                return "MOD_COPIED_OUT"; //$NON-NLS-1$
        }
        return "RO_UNKNOWN"; //$NON-NLS-1$
    }

    /**
     * Given a string representation of a state flag, converts that value into an enumerated value.
     *
     * @param lpszState
     *            String containing the string representation.
     * @return int the enumerated state value, or RO_UNKNOWN if no match was found.
     * @see #stateToString(int)
     */
    public static int stringToState(String lpszState) {
        // Walks the single-bit states from MOD_COPIED_OUT down by halving: 64, 32, 16, 8, 4, 2, 1,
        // then stops at 0. At i = 1, stateToString gives "RO_UNKNOWN", so that text maps back to
        // RO_UNKNOWN, the same as any unmatched text. A state on a higher bit is never tried
        // unless the start value is raised. A null argument throws NullPointerException.
        for (int i = MOD_COPIED_OUT; i != 0; i >>= 1) {
            if (lpszState.equals(stateToString(i))) {
                return i;
            }
        }
        return RO_UNKNOWN;
    }

    /**
     * Returns the modified counterpart of the given state: RW_CHECKED_OUT becomes MOD_CHECKED_OUT and RW_COPIED_OUT becomes MOD_COPIED_OUT. Any other state
     * is returned unchanged.
     *
     * @param nState
     *            Encoded enumerated state value.
     * @return int Integer specifying the new state value.
     */
    @Deprecated
    public static int toStateModified(int nState) {
        // Only the two read-write states change. MOD_PROJECT_ONLY, the RO_ states and states that
        // are already modified come back unchanged.
        switch (nState) {
            case RW_CHECKED_OUT:
                return MOD_CHECKED_OUT;

            case RW_COPIED_OUT:
                return MOD_COPIED_OUT;
        }
        return nState;
    }

    /**
     * Returns this object's folder for the object types that have a touch point, otherwise an empty string.
     *
     * @return String
     *
     * @deprecated use getFolder() instead
     */
    @Deprecated
    public String getTouchpoint() {
        // The types with a touch point are 3, 4, 9 and 10, which repObjectFromType creates as
        // RepEvent, RepAction, RepActionBundle and RepEventBundle.
        switch (getType()) {
            case REPOBJECT_TYPE.EVENT:
            case REPOBJECT_TYPE.ACTION:
            case REPOBJECT_TYPE.ACTION_BUNDLE:
            case REPOBJECT_TYPE.EVENT_BUNDLE:
                return getFolder();
        }
        return "";
    }

    /**
     * Defines the location of this object in the workspace. A touch point is used as an identifier to which this object is filed.
     *
     * @param lpszTouchpoint
     *            String containing the touch point location.
     * @return String the previous folder
     *
     * @deprecated use setFolder(String) instead
     */
    @Deprecated
    public String setTouchpoint(String lpszTouchpoint) {
        return setTouchpoint(lpszTouchpoint, true);
    }

    /**
     * Defines the location of this object in the workspace. A touch point is used as an identifier to which this object is filed. Optionally sets the mod time.
     *
     * @param lpszTouchpoint
     *            String containing the touch point location.
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     * @return String the previous folder
     *
     * @deprecated use setFolder(String) instead
     */
    @Deprecated
    public String setTouchpoint(String lpszTouchpoint, boolean setModTime) {
        final String sOldTouchpoint = getFolder();
        setFolder(lpszTouchpoint, setModTime);
        return sOldTouchpoint;
    }

    /**
     * Sets this object's folder.
     *
     * @param strFolder
     *            String containing a folder name.
     */
    @Override
    public void setFolder(String strFolder) {
        setFolder(strFolder, true);
    }

    /**
     * Sets this object's folder. Optionally sets the mod time.
     *
     * @param strFolder
     *            String containing a folder name.
     * @param setModTime
     *            boolean indicating whether or not to set the mod time.
     */
    protected void setFolder(String strFolder, boolean setModTime) {
        super.setFolder(strFolder);
        if (setModTime) {
            setModificationTime();
        }
    }

    /**
     * Returns this object's current flag set.
     *
     * @return int An enumerated flag definition.
     * @see AsObject
     */
    @Deprecated
    public int getState() {
        return m_state;
    }

    /**
     * Set the state value of this object. The state value is saved and the old value is returned.
     *
     * @param nNewState
     *            Integer specifying the new state value.
     * @return int specifying the state before this call.
     * @see AsObject
     */
    @Deprecated
    public int setState(int nNewState) {
        int nWas = m_state;
        m_state = nNewState;
        return nWas;
    }

    /**
     * Sets the state to its modified counterpart, as returned by toStateModified. Returns the previous state.
     *
     * @return int Integer specifying the state before this call.
     */
    @Deprecated
    public int setStateModified() {
        return setState(toStateModified(m_state));
    }

    //
    // Start of reference methods.
    //

    /**
     * Adds the references held by this object to the given list. References should not be duplicated.
     *
     * @param kList
     *            AsObjectList
     */
    @Override
    public void getReferenceList(AsObjectList kList) {
        if (null != m_baseReference) {
            // Clones go into the list, so callers cannot change this object's references through
            // it. addUnique keeps duplicates out.
            kList.addUnique((AsReference) m_baseReference.clone());
        }
        if (m_styleSheet != null) {
            kList.addUnique((AsReference) m_styleSheet.clone());
        }
    }

    /**
     * Returns the type of object referenced by this. This is the declared type of an AsReference if the given GUID is found in this object's reference
     * list, 0 otherwise.
     *
     * @param refGUID
     *            GUID GUID of object referenced by this.
     * @return int Constant type defined in this class.
     *
     */
    public int getReferencedType(GUID refGUID) {
        // Returns 0 when the GUID is not among this object's references.
        AsReference kRef = (AsReference) getReferenceList().get(refGUID);
        if (null != kRef) {
            return kRef.getType();
        }
        return 0;
    }

    /**
     * Returns the name declared for an object referenced by this. This is the declared name of an AsReference if the given GUID is found in this object's
     * reference list, otherwise the empty string is returned.
     *
     * @param refGUID
     *            GUID
     * @return String
     */
    public String getReferencedName(GUID refGUID) {
        AsReference kRef = (AsReference) getReferenceList().get(refGUID);
        if (null != kRef) {
            return kRef.getName();
        }
        return "";
    }

    /**
     * Resolves object references against the given asset container.
     *
     * @param Expressions
     *            the asset container
     * @return boolean true if a change was made
     */
    @Override
    protected boolean fixupReferences(AsAssetContainer Expressions) {
        // Uses |= rather than || so the base and style sheet references are both fixed, even after
        // the first reports a change.
        boolean bChanges = super.fixupReferences(Expressions);
        if (null != m_baseReference) {
            bChanges |= m_baseReference.fixupReferences(Expressions);
        }
        if (m_styleSheet != null) {
            bChanges |= m_styleSheet.fixupReferences(Expressions);
        }
        return bChanges;
    }

    /**
     * Returns true if this object contains a reference to the given field. The base implementation returns false.
     *
     * @param restrictField
     *            String field name.
     * @param idEntityClass
     *            GUID
     * @return boolean
     */
    public boolean isReferencedField(String restrictField, GUID idEntityClass) {
        return false;
    }

    /**
     * Replaces references to a field name. The base implementation makes no change.
     *
     * @param invalidName
     *            String containing invalid field name
     * @param validName
     *            String containing a valid name
     * @return boolean indicating whether or not a change was made
     */
    public boolean replaceReferencedField(String invalidName, String validName) {
        return replaceReferencedField(invalidName, validName, GUID.EMPTY_GUID);
    }

    /**
     * Replaces references to a field name. The base implementation makes no change.
     *
     * @param invalidName
     *            String containing invalid field name
     * @param validName
     *            String containing a valid name
     * @param idEntityClass
     *            GUID referencer entity class id
     * @return boolean indicating whether or not a change was made
     */
    public boolean replaceReferencedField(String invalidName, String validName, GUID idEntityClass) {
        return false;
    }

    /**
     * Replaces references to the old GUID in the base asset and style sheet references.
     *
     * @param oldGUID
     *            the GUID to replace
     * @param newGUID
     *            the replacement GUID
     * @param newName
     *            the name of the replacement object
     *
     * @return boolean true if a change was made
     */
    @Override
    public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName) {
        boolean bChanges = false;

        if (null != m_baseReference) {
            // Uses |= rather than || so both references are updated, even after the first reports
            // a change.
            bChanges |= m_baseReference.replaceReferencedGUID(oldGUID, newGUID, newName);
        }

        if (null != m_styleSheet) {
            bChanges |= m_styleSheet.replaceReferencedGUID(oldGUID, newGUID, newName);
        }

        return bChanges;
    }

    public void setStyleSheet(AsReference styleSheet) {
        if (styleSheet != null) {
            // A copy is kept and its tag forced to "style-sheet", the child name fromElement looks
            // for.
            m_styleSheet = (AsReference) styleSheet.clone();
            m_styleSheet.setXmlTag("style-sheet");
        } else {
            m_styleSheet = null;
        }
    }

    public AsReference getStyleSheet() {
        // When cloneOk() is false, the stored reference itself is returned, and changes to it
        // change this object.
        return m_styleSheet == null ? null : cloneOk() ? (AsReference) m_styleSheet.clone() : m_styleSheet;
    }

    /**
     * Returns true if one or more of this object's references are references to an object for which this object is a reference. Return true if the object is
     * its own grandparent.
     *
     * @param referencer
     *            the asset container where references from objects to objects are resolved
     *
     * @return boolean true if this object has a reference to itself
     */
    public boolean isRecursive(AsAssetContainer referencer) {
        Vector<GUID> vPathList = new Vector<GUID>();
        vPathList.add(getGUID());
        return isRecursive(vPathList, referencer);
    }

    /**
     * Returns true if one or more of this object's references are references to an object for which this object is a reference. Return true if the object is
     * its own grandparent.
     *
     * @param pathList
     *            GUIDs on the current reference path
     * @param referencer
     *            the asset container where references from objects to objects are resolved
     *
     * @return boolean true if this object has a reference to itself
     */
    protected boolean isRecursive(Vector<GUID> pathList, AsAssetContainer referencer) {
        AsObjectList kReferences = getReferenceList();
        AsReference c_vRef;
        //
        // For each object in this object's reference list.
        //
        for (Iterator referencesIterator = kReferences.iterator(); referencesIterator.hasNext();) {
            c_vRef = (AsReference) referencesIterator.next();
            // If this is a legacy reference then update it from the container
            if (c_vRef.getType() == REPOBJECT_TYPE.UNDEFINED) {
                c_vRef.update(referencer.getMetaObject(c_vRef.getGUID()));
            }
            // check for cycle
            if (c_vRef.getType() == getType()) {
                if (pathList.contains(c_vRef.getGUID())) {
                    return true;
                }
                RepObject kObj = referencer.getRepObject(c_vRef.getGUID(), true);
                pathList.add(c_vRef.getGUID());
                // recurse
                if (kObj != null && !kObj.isRecursive(pathList, referencer)) {
                    pathList.remove(c_vRef.getGUID());
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return a string representation of the recursive chain, or null if no recursive chain could be found
     *
     * @param referencer
     *            the asset container where references from objects to objects are resolved
     *
     * @return String the representation of the recursive chain
     */
    public String getRecursiveChain(AsAssetContainer referencer) {
        Vector<GUID> vPathList = new Vector<GUID>();
        vPathList.add(getGUID());
        return getRecursiveChain(vPathList, referencer);
    }

    /**
     * Return a string representation of the recursive chain, or null if no recursive chain could be found
     *
     * @param pathList
     *            GUIDs on the current reference path
     * @param referencer
     *            the asset container where references from objects to objects are resolved
     *
     * @return String the representation of the recursive chain
     */
    protected String getRecursiveChain(Vector<GUID> pathList, AsAssetContainer referencer) {
        AsObjectList kReferences = getReferenceList();
        AsReference c_vRef;
        // For each object in this object's reference list.
        for (Iterator referencesIterator = kReferences.iterator(); referencesIterator.hasNext();) {
            c_vRef = (AsReference) referencesIterator.next();
            // If this is a legacy reference then update it from the container
            if (c_vRef.getType() == REPOBJECT_TYPE.UNDEFINED) {
                c_vRef.update(referencer.getMetaObject(c_vRef.getGUID()));
            }
            // resolve recursion
            if (c_vRef.getType() == getType()) {
                // Only cycles that return to the starting object produce a chain. For example, if
                // A references B and B references A, the call from A returns B's name and type,
                // then " > ", then A's: "B > A".
                if (pathList.get(0).equals(c_vRef.getGUID())) {
                    return c_vRef.getNameAndType();
                }

                // beware unwinding further
                if (pathList.contains(c_vRef.getGUID())) {
                    return null;
                }
                RepObject kObj = referencer.getRepObject(c_vRef.getGUID(), true);
                pathList.add(c_vRef.getGUID());
                // An unresolvable reference ends the chain with that reference's own name and
                // type.
                if (kObj == null) {
                    return c_vRef.getNameAndType();
                }
                String rtn = kObj.getRecursiveChain(pathList, referencer);
                if (rtn == null) {
                    pathList.remove(c_vRef.getGUID()); // not found
                } else {
                    return kObj.getNameAndType() + " > " + rtn;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the base asset or style sheet reference refers to the given GUID.
     *
     * @param refGUID
     *            GUID
     * @return boolean
     */
    @Override
    public boolean isReferenced(GUID refGUID) {
        return ((null != m_baseReference) && m_baseReference.isReferenced(refGUID)) || ((m_styleSheet != null) && m_styleSheet.isReferenced(refGUID));
    }

    //
    // Start of base asset methods.
    //

    /**
     * Sets this object's base asset to the given asset.
     *
     * @param mpBaseReference
     *            AsReference
     */
    public void setBaseAsset(AsReference mpBaseReference) {
        if (null != mpBaseReference) {
            // A copy is kept and its tag forced to "base-asset-ref", the child name fromElement
            // looks for.
            m_baseReference = (AsReference) mpBaseReference.clone();
            m_baseReference.setXmlTag("base-asset-ref");
        } else {
            m_baseReference = null;
        }
    }

    /**
     * Gets this object's base asset.
     *
     * @return AsReference
     */
    public AsReference getBaseAsset() {
        // When cloneOk() is false, the stored reference itself is returned, and changes to it
        // change this object.
        return m_baseReference == null ? null : cloneOk() ? (AsReference) m_baseReference.clone() : m_baseReference;
    }

    public boolean isDerived() {
        return null != m_baseReference;
    }

    /**
     * Returns true if this object is derived from a base asset of a known type different from its own.
     *
     * @return boolean
     */
    public boolean isResult() {
        if (isDerived()) {
            AsReference baseAsset = getBaseAsset();
            // A base of type UNDEFINED does not count. Only a known type that differs from this object's
            // own makes a result; a base of the same type makes a variant.
            return baseAsset.getType() != REPOBJECT_TYPE.UNDEFINED && baseAsset.getType() != getType();
        }
        return false;
    }

    /**
     * Returns true if this object is derived from a base asset of its own type.
     *
     * @return boolean
     */
    public boolean isVariant() {
        return isDerived() && m_baseReference.getType() == getType();
    }

    //
    // Version methods
    //

    /**
     * Sets this object's version.
     *
     */
    public void setVersion(Version version) {
        this.m_version = version;
    }

    /**
     * Whether this object should be recorded in history.
     */
    public boolean recordInHistory() {
        return m_hist_record;
    }

    /**
     * Sets whether this object should be recorded in history.
     */
    public void setRecordInHistory(boolean hist_record) {
        this.m_hist_record = hist_record;
    }

    /**
     * Gets this object's version.
     *
     * @return Version
     */
    public Version getVersion() {
        return m_version;
    }

    /**
     * Initialize internal object state.
     */
    private void initialize() {
        m_engine = ENGINE.DIRECTOR;
        m_properties = new AsProperties();
        m_state = MOD_PROJECT_ONLY;
        m_styleSheet = null;

        // Clear the base asset reference.
        setBaseAsset(null);
        setCreationTime();
        setModificationTime(m_createTime);
        setRepositoryTime((Date) null);
        // The no-argument setGUID draws a fresh GUID and stamps the modification time with the
        // current time. This replaces the copy of the creation time made just above, so the mod
        // time ends at or just after the creation time.
        setGUID();
    }

    /**
     * Clear will remove all object contents.
     */
    @Override
    public void clear() {
        // initialize() rebuilds the defaults and assigns a new GUID after super.clear(). The
        // enabled flag, the version and the history flag are not reset there and keep their
        // values.
        super.clear();
        initialize();
    }

    /**
     * Deserialize an object from the provided input stream.
     *
     * @param in
     *            the input stream
     * @return an instance of the deserialized object
     */
    public static RepObject repObjectFromStream(InputStream in) {
        DocumentBuilder parser = AsXmlUtils.getThreadLocalDOMParser();
        InputSource inputSource = new InputSource(in);
        Document doc = null;

        try {
            // A parse failure is reported and null is returned. The parser is thread-local, so
            // concurrent calls do not share one.
            doc = parser.parse(inputSource);
        } catch (Exception e) {
            FFDC.processException(e, AsObject.class.getName(), "614");
            return null;
        }

        Element objectEl = doc.getDocumentElement();
        AsAssetMetaObject mo = new AsAssetMetaObject(objectEl);
        mo.setRepObject(doc, objectEl);
        return mo.getRepObject();
    }

    /**
     * static repObject type creator
     */
    public static RepObject repObjectFromType(int objectType) {
        RepObject repObject = null;
        // Maps integer type codes to concrete classes; any other code returns null. getTouchpoint
        // relies on the same codes.
        switch (objectType) {
            case 1:
                repObject = new RepSource();
                break;
            case 2:
                repObject = new RepClass();
                break;
            case 3:
                repObject = new RepEvent();
                break;
            case 4:
                repObject = new RepAction();
                break;
            case 5:
                repObject = new RepDefinition();
                break;
            case 6:
                repObject = new RepRule();
                break;
            case 7:
                repObject = new RepFilter();
                break;
            case 8:
                repObject = new RepConstant();
                break;
            case 9:
                repObject = new RepActionBundle();
                break;
            case 10:
                repObject = new RepEventBundle();
                break;
            case 11:
                repObject = new AsTimeBasedEvent();
                break;
            case 12:
                repObject = new AsTimeBasedAction();
                break;
            case 13:
                repObject = new RepProcess();
                break;
            case 14:
                repObject = new RepChart();
                break;
            case 15:
                repObject = new RepChartCluster();
                break;
            case 16:
                repObject = new RepFile();
                break;
            case 17:
                repObject = new RepDashboardConfig();
                break;
            case 18:
                repObject = new AsTimeBasedSyntheticEvent();
                break;
            default:
                break;
        }
        return repObject;
    }

    /**
     * Make a link between a base asset and derived asset reference.
     */
    public boolean makeBase(RepObject target) {
        // Links only when this object has no base yet; otherwise nothing changes and false is
        // returned. The target becomes the base: it takes this object's engine and folder, its
        // name and description only where its own are empty, and a new GUID. Each of those setters
        // stamps the target's modification time.
        if (null == getBaseAsset()) {
            // Copy name, description, folder, and engine.
            if (target.getDescription().length() <= 0) {
                target.setDescription(getDescription());
            }
            if (target.getName().length() <= 0) {
                target.setName(getName());
            }
            target.setEngine(getEngine());
            target.setFolder(getFolder());
            target.setGUID();

            // Built after target.setGUID(), so the reference carries the target's new GUID.
            setBaseAsset(new AsReference(target));
            return true;
        }
        return false;
    }

    /**
     * Make a link between this base asset and a derived asset reference.
     *
     * @param target
     *            the derived asset
     */
    public void makeDerived(RepObject target) {
        // Copy name, description, folder, and engine.
        if (target.getDescription().length() <= 0) {
            target.setDescription(getDescription());
        }
        if (target.getName().length() <= 0) {
            target.setName(getName());
        }
        target.setBaseAsset(new AsReference(this));
        target.setEngine(getEngine());
        target.setFolder(getFolder());
        // The target gets its new GUID after the reference to this object is set. This object's
        // GUID is unchanged, so the reference stays valid.
        target.setGUID();
    }

    public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problemList) {
        int iBad;

        // Check for invalid name characters
        if ((iBad = findNameInvalid()) >= 0) {
            // Only the first invalid character found is reported, as the one-character sequence at
            // index iBad.
            problemList.addLast(new AsProblem(locale, "BEER_VALID_NAME_CHARACTER", getName().subSequence(iBad, iBad + 1)).setLocationKey("LOCATION_GENERAL"));
        }

        // The level covers every problem in the list, including any added before this call.
        return AsProblem.getWorstLevel(problemList);
    }
}
