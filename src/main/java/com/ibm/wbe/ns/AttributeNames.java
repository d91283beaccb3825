package com.ibm.wbe.ns;

/**
 * virtual attributes and real attribute names
 *
 */
public class AttributeNames
{
    /**
     * The wh-prefixed names are directory attribute names; getAttributeFromXml maps the XML_*
     * short names onto EDIT_LOCK, ASSET_TYPE and VERSION.
     */
    public static final String ACI_TEMPLATE = "whAciTemplate";
    public static final String CONTACT_INFO = "whContactInfo";
    public static final String EDIT_LOCK = "whEditLock";
    public static final String MODIFY_OP = "whOperationMod";
    public static final String ADD_OP = "whOperationAdd";
    public static final String DELETE_OP = "whOperationDelete";
    public static final String DISPLAY_ORDER = "whDisplayOrder";
    public static final String END_DATE = "whEndDate";
    public static final String START_DATE = "whStartDate";
    public static final String PARTNER_APP = "whPartnerApplication";
    public static final String ORIG_PROJ = "whAssetOrigProject";
    public static final String TECHNOLOGY = "whTechnology";
    public static final String VERTICAL = "whVertical";
    public static final String REFERENCE = "whReference";
    public static final String ASSET_IPR = "whIntellectualPropertyRight";
    public static final String ASSET_INTENT = "whAssetIntent";
    public static final String ASSET_BENEFIT = "whAssetBenefit";
    public static final String ASSET_STATE = "whAssetState";
    public static final String FUNC_TYPE = "whFunctionalType";
    public static final String ASSET_TYPE = "whAssetType";
    public static final String CONTENT_LEN = "whContentLength";
    public static final String MIMETYPE = "whMimeType";
    public static final String OTYPE = "whObjectType";
    public static final String ANY = "whAny";
    public static final String CURRENT_VERSION = "whCurrentVersion";
    public static final String VERSION = "whVersion";
    public static final String ENCODING = "whContentEncoding";
    /**
     * Java class name
     */
    public static final String JAVA_CLASSNAME = "javaClassName";
    /**
     * Asset author Commmon Name
     */
    public static final String AUTHOR = "authorCn";
    /**
     * keywords
     */
    public static final String KEYWORDS = "keyWords";
    /**
     * People group members
     */
    public static final String MEMBER = "uniqueMember";
    /**
     * Person Email address
     */
    public static final String MAIL = "mail";
    /**
     * Unique User Identifier
     */
    public static final String UID = "uid";
    /**
     * Organization
     */
    public static final String ORG = "o";

    /**
     * Common Name
     */
    public static final String COMMON_NAME = "cn";
    /**
     * Given Name
     */
    public static final String FIRST_NAME = "givenname";
    /**
     * Last (Surname) Name
     */
    public static final String LAST_NAME = "sn";

    /**
     * Object class
     */

    public static final String OBJECT_CLASS = "objectclass";

    /**
     * getAttributeFromXml maps the XML "name" attribute to this one, so an entry's name is held in
     * "ou".
     */
    public static final String ORG_UNIT = "ou";

    public static final String OID = "oid";
    /**
     * Object owner
     */
    public static final String OWNER = "owner";
    /**
     * a URL
     */
    public static final String URL = "url";
    /**
     * description
     */
    public static final String DESCR = "description";
    /**
     * Creation timestamp
     */
    public static final String CREATED_TIME = "createTimestamp";
    /**
     * Creator subject name
     */
    public static final String CREATED_BY = "creatorsName";
    /**
     * Modify timestamp
     */
    public static final String MODIFIED_TIME = "modifytimestamp";
    /**
     * Modifier subject name
     */
    public static final String MODIFIED_BY = "modifiersname";

    /**
     * These XML short names are only valid inside the XML form; convert them with
     * getAttributeFromXml before using them as directory attributes.
     */
    public static final String XML_NAME = "name";
    public static final String XML_TYPE = "type";
    public static final String XML_LOCK = "lock";
    public static final String XML_VERSION = "version";
    public static final String ACI = "aci";

    /**
     * The operational attributes
     */
    public static final String[] OperAttrList =
    { "creatorsName", "createTimestamp", "modifiersname", "modifytimestamp" };
    /**
     * The reference attributes within an entry
     */
    public static final String[] RefAttrList =
    { "creatorsName", "modifiersname", "uniqueMember" };
    /**
     * The user attributes
     */
    public static final String[] UserAttrList =
    { "uniqueMember", "modifiersname", "creatorsName" };

    /**
     * the time attributes
     */
    public static final String[] TimeAttrList =
    { "createTimestamp", "modifytimestamp" };

    /**
     * check if the specified attribute is an operational attribute within
     * the namespace
     *
     * @param attrName the name of the attribute to check
     */
    public static boolean isOperationalAttribute( String attrName )
    {
        // The match ignores case, so "CreatorsName" and "creatorsname" both count. A null attrName
        // throws NullPointerException.
        for ( int i = 0; i < OperAttrList.length; i++ )
        {
            if ( attrName.equalsIgnoreCase( OperAttrList[i] ) )
                return true;
        }
        return false;
    }
    /**
     * check if the specified attribute is a user attribute within
     * the namespace
     *
     * @param attrName the name of the attribute to check
     */
    public static boolean isUserAttribute( String attrName )
    {
        // UserAttrList holds the same names as RefAttrList in another order; only membership
        // matters, so the order has no effect.
        for ( int i = 0; i < UserAttrList.length; i++ )
        {
            if ( attrName.equalsIgnoreCase( UserAttrList[i] ) )
                return true;
        }
        return false;
    }
    /**
     * check if the specified attribute is an time attribute within
     * the namespace
     *
     * @param attrName the name of the attribute to check
     */
    public static boolean isTimeAttribute( String attrName )
    {
        for ( int i = 0; i < TimeAttrList.length; i++ )
        {
            if ( attrName.equalsIgnoreCase( TimeAttrList[i] ) )
                return true;
        }
        return false;
    }

    /**
     * check if the specified attribute is an reference attribute within
     * the namespace
     *
     * @param attrName the name of the attribute to check
     */
    public static boolean isReferenceAttribute( String attrName )
    {
        // One name can fall in several lists: creatorsName is operational, user and reference, so
        // these checks are not mutually exclusive.
        for ( int i = 0; i < RefAttrList.length; i++ )
        {
            if ( attrName.equalsIgnoreCase( RefAttrList[i] ) )
                return true;
        }
        return false;
    }

    /**
     * The comparison is case-sensitive, so "Lock" is returned unchanged. Any name other than the
     * four XML names, including null, is returned as given.
     */
    public static String getAttributeFromXml( String strXmlAttr )
    {
        // convert from xml (internal) attributes to the real names
        if ( AttributeNames.XML_LOCK.equals( strXmlAttr ) )
            strXmlAttr = AttributeNames.EDIT_LOCK;
        else if ( AttributeNames.XML_NAME.equals( strXmlAttr ) )
            strXmlAttr = AttributeNames.ORG_UNIT;
        else if ( AttributeNames.XML_TYPE.equals( strXmlAttr ) )
            strXmlAttr = AttributeNames.ASSET_TYPE;
        else if ( AttributeNames.XML_VERSION.equals( strXmlAttr ) )
            strXmlAttr = AttributeNames.VERSION;
        return strXmlAttr;
    }

}
