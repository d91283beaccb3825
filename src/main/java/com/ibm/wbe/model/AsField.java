package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * An AS field.
 * 
 */
public abstract class AsField extends AsObject
{
    //-------------------------------------------------------------
    // Statics
    //-------------------------------------------------------------
    /**
     * RDBMS type strings.  This provides a translation table in order to figure out 
     * what sort of field a particular RDBMS field (database column) might map onto.
     */
    protected static final String RDBMS_COLUMN_INTEGER = "INTEGER";
    protected static final String RDBMS_COLUMN_BIGINT = "BIGINT";
    protected static final String RDBMS_COLUMN_BINARY = "BINARY";
    protected static final String RDBMS_COLUMN_BIT = "BIT";
    protected static final String RDBMS_COLUMN_BPCHAR = "BPCHAR";
    protected static final String RDBMS_COLUMN_CHAR = "CHAR";
    protected static final String RDBMS_COLUMN_CHAR_FOR_BIT_DATA = "CHAR() FOR BIT DATA";
    protected static final String RDBMS_COLUMN_CLOB = "CLOB";
    protected static final String RDBMS_COLUMN_COUNTER = "COUNTER";
    protected static final String RDBMS_COLUMN_CURRENCY = "CURRENCY";
    protected static final String RDBMS_COLUMN_DOUBLE_PRECISION = "DOUBLE PRECISION";
    protected static final String RDBMS_COLUMN_IMAGE = "IMAGE";
    protected static final String RDBMS_COLUMN_INT4 = "INT4";
    protected static final String RDBMS_COLUMN_INT_IDENTITY = "INT IDENTITY";
    protected static final String RDBMS_COLUMN_LONGBINARY = "LONGBINARY";
    protected static final String RDBMS_COLUMN_LONGCHAR = "LONGCHAR";
    protected static final String RDBMS_COLUMN_MONEY = "MONEY";
    protected static final String RDBMS_COLUMN_NCHAR = "NCHAR";
    protected static final String RDBMS_COLUMN_NTEXT = "NTEXT";
    protected static final String RDBMS_COLUMN_NUMBER = "NUMBER";
    protected static final String RDBMS_COLUMN_NUMERIC = "NUMERIC";
    protected static final String RDBMS_COLUMN_NVARCHAR = "NVARCHAR";
    protected static final String RDBMS_COLUMN_NVARCHAR2 = "NVARCHAR2";
    protected static final String RDBMS_COLUMN_REAL = "REAL";
    protected static final String RDBMS_COLUMN_SDO_GEOMETRY = "SDO_GEOMETRY";
    protected static final String RDBMS_COLUMN_SMALLDATETIME = "SMALLDATETIME";
    protected static final String RDBMS_COLUMN_SMALLINT = "SMALLINT";
    protected static final String RDBMS_COLUMN_SMALLMONEY = "SMALLMONEY";
    protected static final String RDBMS_COLUMN_SYSNAME = "SYSNAME";
    protected static final String RDBMS_COLUMN_TEXT = "TEXT";
    protected static final String RDBMS_COLUMN_TIMESTAMP = "TIMESTAMP";
    protected static final String RDBMS_COLUMN_TINYINT = "TINYINT";
    protected static final String RDBMS_COLUMN_UNIQUEIDENTIFIER = "UNIQUEIDENTIFIER";
    protected static final String RDBMS_COLUMN_UNSIGNEDSHORT = "UNSIGNEDSHORT";
    protected static final String RDBMS_COLUMN_VARBINARY = "VARBINARY";
    protected static final String RDBMS_COLUMN_VARCHAR = "VARCHAR";
    protected static final String RDBMS_COLUMN_VARCHAR2 = "VARCHAR2";
    protected static final String RDBMS_COLUMN_XMLTYPE = "XMLTYPE";
    
    /**
     * XSD type strings.  This provides a translation table in order to figure out what sort
     * of field a particular XSD type might map onto.
     */
    protected static final String XSD_PRIMITIVE_ANYSIMPLETYPE = "anySimpleType";
    protected static final String XSD_PRIMITIVE_ANYTYPE = "anyType";
    protected static final String XSD_PRIMITIVE_ANYURI = "anyURI";
    protected static final String XSD_PRIMITIVE_BASE64BINARY = "base64Binary";
    protected static final String XSD_PRIMITIVE_BOOLEAN = "boolean";
    protected static final String XSD_PRIMITIVE_DATE = "date";
    protected static final String XSD_PRIMITIVE_DATETIME = "dateTime";
    protected static final String XSD_PRIMITIVE_DECIMAL = "decimal";
    protected static final String XSD_PRIMITIVE_DOUBLE = "double";
    protected static final String XSD_PRIMITIVE_DURATION = "duration";
    protected static final String XSD_PRIMITIVE_FLOAT = "float";
    protected static final String XSD_PRIMITIVE_GDAY = "gDay";
    protected static final String XSD_PRIMITIVE_GMONTH = "gMonth";
    protected static final String XSD_PRIMITIVE_GMONTHDAY = "gMonthDay";
    protected static final String XSD_PRIMITIVE_GYEAR = "gYear";
    protected static final String XSD_PRIMITIVE_GYEARMONTH = "gYearMonth";
    protected static final String XSD_PRIMITIVE_HEXBINARY = "hexBinary";
    protected static final String XSD_PRIMITIVE_NOTATION = "NOTATION";
    protected static final String XSD_PRIMITIVE_QNAME = "QName";
    protected static final String XSD_PRIMITIVE_STRING = "string";
    protected static final String XSD_PRIMITIVE_TIME = "time";

    // The derived built-in data types
    protected static final String XSD_BUILTIN_BYTE = "byte";
    protected static final String XSD_BUILTIN_ENTITIES = "ENTITIES";
    protected static final String XSD_BUILTIN_ENTITY = "ENTITY";
    protected static final String XSD_BUILTIN_ID = "ID";
    protected static final String XSD_BUILTIN_IDREF = "IDREF";
    protected static final String XSD_BUILTIN_IDREFS = "IDREFS";
    protected static final String XSD_BUILTIN_INT = "int";
    protected static final String XSD_BUILTIN_INTEGER = "integer";
    protected static final String XSD_BUILTIN_LANGUAGE = "language";
    protected static final String XSD_BUILTIN_LONG = "long";
    protected static final String XSD_BUILTIN_NAME = "Name";
    protected static final String XSD_BUILTIN_NCNAME = "NCName";
    protected static final String XSD_BUILTIN_NEGATIVEINTEGER = "negativeInteger";
    protected static final String XSD_BUILTIN_NMTOKEN = "NMTOKEN";
    protected static final String XSD_BUILTIN_NMTOKENS = "NMTOKENS";
    protected static final String XSD_BUILTIN_NONNEGATIVEINTEGER = "nonNegativeInteger";
    protected static final String XSD_BUILTIN_NONPOSITIVEINTEGER = "nonPositiveInteger";
    protected static final String XSD_BUILTIN_NORMALIZEDSTRING = "normalizedString";
    protected static final String XSD_BUILTIN_POSITIVEINTEGER = "positiveInteger";
    protected static final String XSD_BUILTIN_SHORT = "short";
    protected static final String XSD_BUILTIN_TOKEN = "token";
    protected static final String XSD_BUILTIN_UNSIGNEDBYTE = "unsignedByte";
    protected static final String XSD_BUILTIN_UNSIGNEDINT = "unsignedInt";
    protected static final String XSD_BUILTIN_UNSIGNEDLONG = "unsignedLong";
    protected static final String XSD_BUILTIN_UNSIGNEDSHORT = "unsignedShort";
    
    /**
     * Generic Java datatypes.
     */
    protected static final String JAVA_PRIMITIVE_BOOLEAN = "boolean";
    protected static final String JAVA_CLASS_BOOLEAN = "java.lang.Boolean";
    protected static final String JAVA_PRIMITIVE_INTEGER = "int";
    protected static final String JAVA_CLASS_INTEGER = "java.lang.Integer";
    protected static final String JAVA_CLASS_BIGINTEGER = "java.math.BigInteger";
    protected static final String JAVA_PRIMITIVE_SHORT = "short";
    protected static final String JAVA_CLASS_SHORT = "java.lang.Short";
    protected static final String JAVA_PRIMITIVE_LONG = "long";
    protected static final String JAVA_CLASS_LONG = "java.lang.Long";
    protected static final String JAVA_CLASS_BIGDECIMAL = "java.math.BigDecimal";
    protected static final String JAVA_CLASS_DATE = "java.util.Date";
    protected static final String JAVA_PRIMITIVE_DOUBLE = "double";
    protected static final String JAVA_CLASS_DOUBLE = "java.lang.Double";
    protected static final String JAVA_PRIMITIVE_FLOAT = "float";
    protected static final String JAVA_CLASS_FLOAT = "java.lang.Float";
    protected static final String JAVA_PRIMITIVE_CHAR = "char";
    protected static final String JAVA_CLASS_CHAR = "java.lang.Character";
    protected static final String JAVA_PRIMITIVE_BYTE = "byte";
    protected static final String JAVA_CLASS_BYTE = "java.lang.Byte";
    protected static final String JAVA_CLASS_STRING = "java.lang.String";

    /**
     * Logger for the model package.
     */
    private static final Logger m_logger = Logger.getLogger(AsField.class.getName(), "com.ibm.wbe.model.messages");

    /**
     * The As field delimiter character. 
     */
    public static final char FIELD_DELIMITER = '.';

    /**
     * The prefix delimiter used in subscripts
     */
    public static final char SUBSCRIPT_PREFIX = '[';

    /**
     * The suffix delimiter used in subscripts.
     */
    public static final char SUBSCRIPT_SUFFIX = ']';

    /**
     * String form of subscript delimiter sequence.
     */
    public static final String SUBSCRIPT_DELIMITER = String.valueOf(SUBSCRIPT_SUFFIX) + String.valueOf(FIELD_DELIMITER);

    /**
     * String forms of the field data types, indexed by data type.
     */
    public static final String[] FieldDataTypeStrings = 
    { 
    "Unspecified", "String", "Integer", "Real", "DateTime", "Boolean" 
    };

    /**
     * The field data types.
     */
    public static final int UNSPECIFIED = 0;
    public static final int STRING = 1;
    public static final int INTEGER = 2;
    public static final int REAL = 3;
    public static final int DATETIME = 4;
    public static final int BOOLEAN = 5;

    /**
     * Q field type.
     */
    public static final int Q_FIELD_TYPE = 6;

    //-------------------------------------------------------------
    // Attributes
    //-------------------------------------------------------------
    /**
     * The reference to the source the field emulates.
     */
    private AsReference m_sourceRef = null;

    /**
     * The application specific data type of the field.
     */
    private int m_dataType;
    /**
     * The application specific group for mapping this field with other fields.
     */
    private int m_mappedGroup = 0;
    /**
     * The external type of the field.
     */
    private String m_externalType;
    /**
     * The mapping expression between this field and which it will map.
     */
    private String m_mappings = null;

    //-------------------------------------------------------------
    // Construction/destruction
    //-------------------------------------------------------------
    /**
     * Construct an As field with undefined type.
     */
    public AsField()
    {
        super();
        // The data type is set explicitly even though 0 is already UNSPECIFIED.
        setDataType(UNSPECIFIED);
    }

    /**
     * Construct an As field with the given name and type.
     * 
     * @param name
     *          name of field
     * @param fieldType
     *          application type of field
     */
    public AsField(String name, int fieldType)
    {
        super();
        setName(name);
        setDataType(fieldType);
    }

    //-------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------
    /**
     * Try to evaluate the type of a field string.
     * 
     * @param asField
     *          The field string.
     * @return One of the enumerated As fields.
     */
    public static int autoDataType(String asField)
    {
        // A null argument throws here. An empty or blank string skips every test and gives STRING.
        asField = asField.trim();
        if( asField.length() > 0 )
        {
            // "TRUE" and "False" count as BOOLEAN too, because the comparison ignores case.
            if( asField.compareToIgnoreCase( "true" ) == 0 || asField.compareToIgnoreCase( "false" ) == 0 )
            {
                return BOOLEAN;
            }
            
            try
            {
                // Long is tried before Double so that whole numbers come out as INTEGER. A whole
                // number too big for a long fails here, parses as a Double and gives REAL.
                new Long( asField );
                return INTEGER;
            }
            catch( Exception e )
            {
                try
                {
                    // Double parsing also accepts forms like "1e3", "NaN" and "Infinity", so these
                    // give REAL.
                    new Double( asField );
                    return REAL;
                }
                catch( Exception e1 )
                {
                    if( stringStartsWithDate( asField ))
                    {
                        // A bare date such as "2001-04-01" is exactly 10 characters. Longer
                        // strings need a ' ' or 'T' at index 10, or they fall through to STRING.
                        if( asField.length() == 10 )
                        {
                            // Date-only string
                            return DATETIME;
                        }
                        // Other expected formats: yyyy-mm-ddXhh:mn:ss(tzd), yyyy-mm-dd hh:mn:ss.fff(tzd)
                        else if( asField.length() > 10
                        		&& ( asField.charAt( 10 ) == ' ' || asField.charAt( 10 ) == 'T' ))
                        {
                        	// The time part starts at index 11, just past the date and its
                        	// separator. Whatever the time doesn't consume must be empty or a time
                        	// zone designator. For example, "2001-04-01T10:20:30.5+07:00" leaves
                        	// "+07:00" and gives DATETIME, but "2001-04-01 10:20 x" leaves " x"
                        	// and gives STRING.
                        	int timeStringLength = leadingTimeStringLength( asField.substring( 11 ));
                        	if( timeStringLength > 0
                        			&& stringIsTZDOrEmpty( asField.substring( 11 + timeStringLength )))
                        	{
                                return DATETIME;                       		
                        	}
                            // No other trailing characters are expected.
                            return STRING;                      	
                        }
                    }                                    
                }
            }
        }
        // Return default
        return STRING;
    }

    /* (non-Javadoc)
     * @see com.ibm.wbe.model.AsObject#clear()
     */
    public void clear()
    {
        super.clear();
        m_mappedGroup = 0;
        m_mappings = null;
        m_sourceRef = null;
        setDataType(UNSPECIFIED);
        // Setting "" or null gives the same result, because getExternalType() reports both as "".
        setExternalType("");
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        AsField otherField = (AsField) super.clone();

        otherField.m_mappedGroup = m_mappedGroup;
        otherField.m_mappings = m_mappings;
        // The source reference is cloned so the two fields never share it. The mappings String can
        // be shared because Strings are immutable.
        otherField.m_sourceRef = (m_sourceRef == null) ? null : (AsReference) m_sourceRef.clone();
        otherField.setDataType(getDataType());
        otherField.setExternalType(getExternalType());

        return otherField;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object that)
    {
        // Name and external type compare ignoring case, so "Qty" and "QTY" are equal.
        // getExternalType() never returns null.
        return 
            that instanceof AsField
            && getName().equalsIgnoreCase(((AsField) that).getName())
            && getExternalType().equalsIgnoreCase(((AsField) that).getExternalType())
            && getDataType() == ((AsField) that).getDataType();
    }

    /**
     * Convert the field type to a literal.
     * 
     * @param fieldType
     *          The field type
     * @return The string version of the field type.
     */
    public static String fieldTypeToString(int fieldType)
    {
        // Valid indexes are UNSPECIFIED through BOOLEAN (0 to 5). Q_FIELD_TYPE (6) or a negative
        // value throws ArrayIndexOutOfBoundsException.
        return FieldDataTypeStrings[fieldType];
    }

    /**
     * Round a real field value to an integer string.  Other values are returned unchanged.
     * 
     * @param value
     *          The field value.
     * @return The integer string, or the value itself if it is not real.
     */
    public static String fieldValueToInteger(String value)
    {
        if (value == null)
        {
            return value;
        }
        // Strings already classed as INTEGER, and non-numeric strings, are returned as passed,
        // untrimmed.
        if (autoDataType(value) != REAL)
        {
            return value;
        }
        // Math.round rounds half up: "2.5" gives "3" and "-2.5" gives "-2". "1e3" gives "1000".
        // "NaN" gives "0", and values beyond the long range clamp to Long.MAX_VALUE or
        // Long.MIN_VALUE.
        long l = Math.round(Double.parseDouble(value));
        return Long.toString(l);
    }

    /**
     * fixupReferences.
     * 
     * @see com.ibm.wbe.model.AsObject#fixupReferences(AsAssetContainer)
     * @param externalContainer
     * @return boolean
     */
    protected boolean fixupReferences(AsAssetContainer externalContainer)
    {
        boolean fixupResult = super.fixupReferences(externalContainer);
        if (m_sourceRef != null)
        {
            // The |= still evaluates the right-hand side after the superclass returns true, so the
            // source reference is always fixed up too.
            fixupResult |= m_sourceRef.fixupReferences(externalContainer);
        }
        return fixupResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.wbe.model.AsObject#fromElement(org.w3c.dom.Element)
     */
    public int fromElement(Element domElement)
    {
        int status = super.fromElement(domElement);
        // A missing attribute comes back from DOM as "", so the data type becomes UNSPECIFIED and
        // the external type "".
        setDataType(domElement.getAttribute("data-type"));
        setExternalType(domElement.getAttribute("external-type"));

        // A stored -1 is treated as absent and leaves the current group unchanged, even though
        // toElement() writes -1 because it is nonzero.
        int temp = AsXmlUtils.getIntAttribute(domElement, "mapped-group");
        if (temp != -1)
        {
            m_mappedGroup = temp;
        }

        // Get the expression.
        Element expressionElement = AsXmlUtils.getFirstChild(domElement, "expression");
        // A missing expression or reference child leaves the existing mappings or source reference
        // in place rather than clearing them.
        if (expressionElement != null)
        {
            setMappings(AsXmlUtils.getTextNodeValue(expressionElement));
        }

        // Get the source reference.
        expressionElement = AsXmlUtils.getFirstChild(domElement, "reference");
        if (expressionElement != null)
        {
            m_sourceRef = new AsReference();
            // Status bits from the reference are OR-ed into the field's own status.
            status |= m_sourceRef.fromElement(expressionElement);
        }
        return status;
    }

    /**
     * Get the string version of the field's type.
     * 
     * @return string of the field's type
     */
    public String getDataTypeString()
    {
        return fieldTypeToString(m_dataType);
    }

    /**
     * 
     * @return int data type
     */
    public int getDataType()
    {
        return m_dataType;
    }

    /**
     * Return the default value.
     * 
     * @return Default value.
     */
    public String getEmptyValue()
    {
        return getEmptyValue(getDataType());
    }

    /**
     * Return the default value.
     * 
     * @param fieldType
     *          The field type to return a default value.
     * 
     * @return Default value.
     */
    public String getEmptyValue(int fieldType)
    {
        switch (fieldType)
        {
            case INTEGER :
                return "0"; // $NON-NLS-1$
            case REAL :
                return "0.0"; // $NON-NLS-1$
            case BOOLEAN :
                return "false"; // $NON-NLS-1$
            case DATETIME :
                // A fresh current time is built on each call, so two calls can return different
                // strings.
                Date now = new Date();
                return now.toString();
            // STRING, UNSPECIFIED and unknown types all default to "".
            default :
                break;
        }

        // Unknown type, return an empty string.
        return ""; //$NON-NLS-1$
    }

    /**
     * getExternaltype.
     * 
     * @return String external type
     */
    public String getExternalType()
    {
        // Null is reported as "", so callers can call length() and equalsIgnoreCase() on the
        // result.
        if (m_externalType != null)
        {
            return m_externalType;
        }

        return ""; // $NON-NLS-1$
    }

    /**
     * Get the name of the field.
     * 
     * @return The name of the field.
     */
    public String getFieldName()
    {
        // This goes to the superclass directly. Routing it through this.getName() would recurse,
        // because getName() calls back here.
        return super.getName();
    }

    /**
     * getMappedGroup.
     * 
     * @return int mapping group
     */
    public int getMappedGroup()
    {
        return m_mappedGroup;
    }

    /**
     * Return the mappings of the field.
     * 
     * @return String The mappings of the field.
     */
    public String getMappings()
    {
        return m_mappings;
    }

    /**
     * Gets the name of the field.
     *
     * @return The name of the field.
     */
    public String getName()
    {
        return getFieldName();
    }

    /**
     * Get the name of the primitive As field.
     * 
     * @return The name.
     */
    public static String getPrimitiveName()
    {
        // The primitive name is the single character "_".
        return String.valueOf('_');
    }

    /**
     * getReferenceList.
     * 
     * @see com.ibm.wbe.model.AsObject#getReferenceList(AsObjectList)
     * @param list
     */
    public void getReferenceList(AsObjectList list)
    {
        super.getReferenceList(list);
        if (m_sourceRef != null)
        {
            m_sourceRef.getReferenceList(list);
        }
    }

    /**
     * Get the reference to the source the field emulates.
     * 
     * @return The reference or <b>null</b> if there isn't one.
     */
    public AsReference getSourceReference()
    {
        return m_sourceRef;
    }

    /**
     * Return whether the passed in data type is compatible with this field.
     * 
     * @param dataType
     *          The data type to check.
     * @return Whether the field type is compatible.
     */
    public boolean isCompatibleDataType(int dataType)
    {
        return isCompatibleDataType(dataType, getDataType());
    }

    /**
     * Return whether the from field type is compatible with the to field type.
     * 
     * @param fromDataType
     *          The data type of the field from which to check for compatibility.
     * @param toDataType
     *          The data type of the field to check for compatibility.
     * 
     * @return Whether the from field type is compatible with the to field type.
     */
    public static boolean isCompatibleDataType(int fromDataType, int toDataType)
    {
        switch (toDataType)
        {
            // Every type converts to STRING, including UNSPECIFIED.
            case STRING :
                return true;
            // The cases fall through on purpose. INTEGER accepts REAL here, then picks up INTEGER
            // in the REAL case. REAL accepts INTEGER, and both end at the equality test below. So
            // numeric types accept each other, DATETIME and BOOLEAN accept only themselves, and
            // reordering these cases changes the result.
            case INTEGER :
                if (fromDataType == REAL)
                    return true;
                // Fall through
            case REAL :
                if (fromDataType == INTEGER)
                    return true;
                // Fall through
            case DATETIME :
                // Fall through
            case BOOLEAN :
                return toDataType == fromDataType;
            // A target of UNSPECIFIED is never compatible, even with UNSPECIFIED itself.
            case UNSPECIFIED :
                // fall through.
            default :
                // Nothing is compatible with an unspecified or unknown type.
                break;
        }

        return false;
    }

    /**
     * Return whether the field type is valid.
     * 
     * @return Whether the field type is valid.
     */
    public boolean isDataType()
    {
        return getDataType() != UNSPECIFIED;
    }

    /**
     * isExternalType.
     * 
     * @return boolean is external type
     */
    public boolean isExternalType()
    {
        String externaltype = getExternalType();
        return (externaltype.length() > 0);
    }

    /**
     * isMappings.
     * 
     * @return boolean is mappings
     */
    protected boolean isMappings()
    {
        return m_mappings != null && m_mappings.length() > 0;
    }

    /**
     * Return whether the field's name is the primitive name and no other.
     * 
     * @param name
     *          Name of field.
     * @return Whether the field's in it's primitive form.
     */
    public static boolean isPrimitiveName(String name)
    {
        // A null name throws here.
        return name.equals(getPrimitiveName());
    }

    /**
     * Return whether the field's name is the primitive name and no other.
     * 
     * @return Whether the field's in it's primitive form.
     */
    public boolean isPrimitiveName()
    {
        return isPrimitiveName(getFieldName());
    }

    /**
     * Return whether the given GUID is referenced by this object or its children.
     */
    public boolean isReferenced(GUID guid)
    {
        // Refer to the super class implementation.
        return super.isReferenced(guid) || (m_sourceRef != null && m_sourceRef.isReferenced(guid));
    }

    /**
     * Replace referenced GUID, merging if appropriate.  Change name if appropriate.
     * @param oldGUID The existing GUID.
     * @param replacementGUID The new GUID.
     * @param nameOfNewGUID  The name of the new GUID - to replace the existing name.  It is null if not changing the name.
     * @return True if one or more replacements occurred
     */
    public boolean replaceReferencedGUID(GUID oldGUID, GUID replacementGUID, String nameOfNewGUID)
    {
        // replace and merge as appropriate.
        boolean result = super.replaceReferencedGUID(oldGUID, replacementGUID, nameOfNewGUID);
        // Update the source reference.
        if (m_sourceRef != null)
        {
            // As in fixupReferences(), |= makes sure the source reference is always updated.
            result |= m_sourceRef.replaceReferencedGUID(oldGUID, replacementGUID, nameOfNewGUID);
        }
        return result;
    }

    /**
     * Set the data type from its string form.
     * 
     * @param fieldType
     *          The string form of the data type to give field.
     */
    public void setDataType(String fieldType)
    {
        setDataType(stringToFieldType(fieldType));
    }

    /**
     * Return the old type of the field.
     * 
     * @param newType
     *          The new type of the field.
     * 
     * @return The old type.
     */
    public int setDataType(int newType)
    {
        int oldType = m_dataType;
        // No range check is made. A value outside 0 to 5 is stored, but getDataTypeString() will
        // throw later.
        m_dataType = newType;
        return oldType;
    }

    /**
     * setExternalType.
     * 
     * @param externalType
     */
    public void setExternalType(String externalType)
    {
        m_externalType = externalType;
    }

    /**
     * Set the name of the field.
     * 
     * @param fieldName
     *          The name of the field.
     */
    public void setFieldName(String fieldName)
    {
        // setName() calls here, so this must stay on the superclass to avoid recursion.
        super.setName(fieldName);
    }

    /**
     * Set the attributes of this field based on the attributes of the passed in field.
     * 
     * @param copy
     *          The field to copy the attributes from.
     */
    public void setFrom(AsField copy)
    {
        // A null copy does nothing. Mappings, mapped group and source reference aren't copied.
        if (copy != null)
        {
            setDataType(copy.getDataType());
            setDescription(copy.getDescription());
            setExternalType(copy.getExternalType());
            setName(copy.getName());
        }
    }

    /**
     * Return an indication of whether the mapped group changed.
     * 
     * @param mappedGroup
     *          The group for mapping this field.
     * @return whether the mapped group changed.
     */
    public boolean setMappedGroup(int mappedGroup)
    {
        // The new group is always stored. The result only reports whether it differs.
        boolean changed = mappedGroup != m_mappedGroup;

        m_mappedGroup = mappedGroup;

        return changed;
    }

    /**
     * Set the mappings of the field.
     * 
     * @param mappings
     *          The mappings of the field.
     * @return whether the mappings changed.
     */
    public boolean setMappings(String mappings)
    {
        // Two nulls, or the same String instance, mean no change.
        if (mappings == m_mappings)
        {
            return false;
        }
        // The change test uses the untrimmed argument, so " a " against a stored "a" reports a
        // change even though the stored value stays "a".
        boolean changed = mappings == null || m_mappings == null || !mappings.equals(m_mappings);
        m_mappings = mappings == null ? null : mappings.trim();

        return changed;
    }

    /**
     * Set the name of the field.
     * 
     * @return True if name is set, false otherwise.
     * 
     * @see com.ibm.wbe.model.AsObject#setName(java.lang.String)
     */
    public boolean setName(String name)
    {
        setFieldName(name);
        // This always reports true, whatever the superclass setter does.
        return true;
    }

    /**
     * Set the name of the field to the primitive name.
     */
    public void setPrimitiveName()
    {
        setFieldName(getPrimitiveName());
    }

    /**
     * Set the reference to the source the field emulates.
     */
    public void setSourceReference(AsReference sourceRef)
    {
        // A null reference, or one whose GUID reports empty, is stored as null. Otherwise a clone
        // is kept, so later changes by the caller don't reach this field.
        m_sourceRef = (sourceRef == null || sourceRef.getGUID().isEmpty()) ? null : (AsReference) sourceRef.clone();
    }

    /**
     * Return the proper field type for the type string.
     * 
     * @param fieldString
     *          The field type's string representation.
     * 
     * @return The field type as an integer.
     */
    public static int stringToFieldType(String fieldString)
    {
        if (fieldString != null && fieldString.length() > 0)
        {
            // Pick the candidate by its first character, then compare the whole string.
            switch (fieldString.charAt(0))
            {
                case 'B' : if (fieldString.equals(FieldDataTypeStrings[BOOLEAN])) return BOOLEAN; break;
                case 'D' : if (fieldString.equals(FieldDataTypeStrings[DATETIME])) return DATETIME; break;
                case 'I' : if (fieldString.equals(FieldDataTypeStrings[INTEGER])) return INTEGER; break;
                case 'R' : if (fieldString.equals(FieldDataTypeStrings[REAL])) return REAL; break;
                case 'S' : if (fieldString.equals(FieldDataTypeStrings[STRING])) return STRING; break;
                // stringToFieldType() expects the exact, case-sensitive forms from
                // FieldDataTypeStrings, which toElement() writes, so a saved type reads back as
                // itself. "Unspecified", "boolean" or a null or empty string all give UNSPECIFIED.
                default : break;        
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Convert object to DOM representation.
     * 
     * @see com.ibm.wbe.model.AsObject#toElement(Document,Element)
     * @param doc
     * @param element
     */
    public void toElement(Document doc, Element element)
    {
        super.toElement(doc, element);
        // An empty external type is omitted. fromElement() reads a missing attribute back as "".
        if (isExternalType())
        {
            AsXmlUtils.setAttribute(element, "external-type", getExternalType());
        }
        AsXmlUtils.setAttribute(element, "data-type", fieldTypeToString(getDataType()));
        // Zero is the default, so it is left out and read back as 0.
        if (m_mappedGroup != 0)
        {
            AsXmlUtils.setAttribute(element, "mapped-group", m_mappedGroup);
        }

        String mappings = getMappings();
        if (mappings != null && mappings.length() > 0)
        {
            // Create an element for the expression & save the field
            Element mapExpressionElement = doc.createElement("expression");
            element.appendChild(mapExpressionElement);
            Text mappingsVal = AsXmlUtils.createTextNode(doc, mappings);
            mapExpressionElement.appendChild(mappingsVal);
        }

        if (m_sourceRef != null)
        {
            // fromElement() looks only for a child named "reference", so the tag used here must
            // match for the source reference to read back.
            Element refEl = doc.createElement(m_sourceRef.getXmlTag());
            m_sourceRef.toElement(doc, refEl);
            element.appendChild(refEl);
        }

    }

    /**
     * Return a string representation of the field's type 
     * 
     * @param fieldType
     *          The field type
     * @return The string version of the field type.
     */
    public static String toTypeString(int fieldType)
    {
        switch (fieldType)
        {
            case UNSPECIFIED :
                return LOCALISER.getString("FIELDTYPE_UNSPECIFIED");
            case STRING :
                return LOCALISER.getString("FIELDTYPE_STRING");
            case INTEGER :
                return LOCALISER.getString("FIELDTYPE_INTEGER");
            case REAL :
                return LOCALISER.getString("FIELDTYPE_REAL");
            case DATETIME :
                return LOCALISER.getString("FIELDTYPE_DATETIME");
            case BOOLEAN :
                return LOCALISER.getString("FIELDTYPE_BOOLEAN");
            default :
                break;    
        }
        // Unknown types fall back to the unspecified text rather than failing.
        return LOCALISER.getString("FIELDTYPE_UNSPECIFIED"); // $NON-NLS-1$
    }

    /**
     * Function to determine if the given string begins with a valid date.
     */
    private static boolean stringStartsWithDate(String s)
    {
        // date is yyyy-mm-dd (2001-04-01 = 10 chars).
        return s != null && s.length() >= 10 && Character.isDigit(s.charAt(0)) && Character.isDigit(s.charAt(1)) && Character.isDigit(s.charAt(2)) && Character.isDigit(s.charAt(3)) && s.charAt(4) == '-' && Character.isDigit(s.charAt(5)) && Character.isDigit(s.charAt(6)) && s.charAt(7) == '-' && Character.isDigit(s.charAt(8)) && Character.isDigit(s.charAt(9));
    }

    /**
     * Function to determine the length of the leading time in the string.  Leading time is either
     * hh:mm (5) or hh:mm:ss (8) or hh:mm:ss.ssss ( e.g. 10 for one decimal, 12 for 3, etc.).
     * @param s The string
     * @return The length of the time, 0 if there is no valid time portion or if passed a null String
     */
    private static int leadingTimeStringLength(String s)
    {
        int timeStringLength = 0;
        if( s != null )
        {
        	int l = s.length();
        	// Hours, minutes and seconds are checked for digits only, not for range, so "99:99"
        	// counts as a time.
        	if( l >= 5 )
        	{
        		if( Character.isDigit( s.charAt( 0 )) && Character.isDigit( s.charAt( 1 ))
        				&& s.charAt( 2 ) == ':'
        				&& Character.isDigit( s.charAt( 3 )) && Character.isDigit( s.charAt( 4 )))
        		{
                    timeStringLength = 5;
            		if( l >= 8 )
            		{
            			if( s.charAt( 5 ) == ':'
            					&& Character.isDigit( s.charAt( 6 )) && Character.isDigit( s.charAt( 7 )))
            			{
                            timeStringLength = 8;
                    		if( l >= 10 )
                    		{
                    			if( s.charAt( 8 ) == '.' )
                    			{
                                    // This counts the fraction digits, starting at index 9, just
                                    // after the dot. For "10:20:30.123", three digits take the
                                    // count from 8 to 11.
                                    while( 1 + timeStringLength < l
                                    		&& Character.isDigit( s.charAt( 1 + timeStringLength )))
                                	{
                                		timeStringLength++;
                                	} 
                            		// The dot is part of the time only when at least one digit
                            		// follows it, and then it adds 1. So "10:20:30.123" gives 12.
                            		// "10:20:30.Z" stays at 8 and leaves ".Z" for the zone check,
                            		// which rejects it.
                            		if( timeStringLength != 8 )
                        			{
                            			timeStringLength++;
                        			}
                    			}
                    		}
            			}
    				}
        		}
        	}
        }
    	
    	return timeStringLength;
    }

    /**
     * Function to determine if the given string, which follows a validly formatted date/time portion,
     * is empty or corresponds to the time zone designator of the date/time string.
     * Examples of valid TZDs are Z, +07:00 and -0530.
     * @param s The string
     * @return Whether the string is valid TZD or empty
     */
    private static boolean stringIsTZDOrEmpty(String s)
    {
    	boolean b = false;
    	if( s == null )
    	{
    		// Defensive
    		b = true;
    	}
    	else
    	{
	    	int l = s.length();
	    	if( l == 0 )
	    	{
	    		// Date/time-only string
	    		b = true;
	    	}
	    	else if( l == 1 && s.charAt( 0 ) == 'Z' )
	    	{
				// TZD Z
	    		b = true;
	    	}
	    	else if( l >= 3 && ( s.charAt( 0 ) == '+' || s.charAt( 0 ) == '-' )
					&& Character.isDigit( s.charAt( 1 )) && Character.isDigit( s.charAt( 2 )))
					{
						if( l == 3 )
						{
							// TZD + or - hh
							b = true;
						}
						else
						{
			    			int d = 3;
			    			// The colon between zone hours and minutes is optional. "+07:00" and
			    			// "-0530" both reach the two-digit minute check.
			    			if( s.charAt( d ) == ':' )
			    			{
			    				d++;
			    			}
		    				// Exactly two minute digits must end the string. "+07:0" and "+07:000"
		    				// are rejected, and so is a lowercase 'z' above.
		    				if( l - d == 2
		    						&& Character.isDigit( s.charAt( d ))
			    					&& Character.isDigit( s.charAt( d + 1 )))
		    				{
		    					// TZD + or -(:)mm
		    					b = true;
			    			}
						}
					}
    	}
    	return b;
    }

    /**
     * Extract the container from a container field name subscript string, with the name of the container
     * field subscripted in the container of given subscript.
     * @param containerFieldSubscript
     * @return The name portion of the container, or null if passed a null string
     */
    public static String extractContainerName(String containerFieldSubscript)
    {
    	String containerName = containerFieldSubscript;
    	if( containerFieldSubscript != null )
    	{
	    	// A '[' takes precedence over a '.'. "a[2].b" and "a.b" both give "a", "x.y[1].z"
	    	// gives "x.y", and a name with neither delimiter gives "".
	    	int iField = containerFieldSubscript.indexOf(SUBSCRIPT_PREFIX);
	    	if( iField < 0 )
	    	{
	    		// Not as a subscript of an array
	    		iField = containerFieldSubscript.indexOf(FIELD_DELIMITER);
	    	}
	    	containerName = iField < 0 ? "" : containerFieldSubscript.substring(0, iField);    		
    	}

    	return containerName; 
    }

    /**
     * Extract the field name from a container field name string, for what may be a field subscripted in a container
     * of given subscript.
     * @param containerFieldSubscript
     * @return The name portion of the field, or null if passed a null string
     */
    public static String extractFieldName(String containerFieldSubscript)
    {
    	String fieldName = containerFieldSubscript;
    	if( containerFieldSubscript != null )
    	{
    		int iSuffix = containerFieldSubscript.lastIndexOf(SUBSCRIPT_SUFFIX);
    		// The search for '.' starts after the last ']', so dots inside a subscript are
    		// skipped. "a[2].b" and "a.b.c" give "b" and "b.c". "abc" comes back whole, and "a[2]"
    		// with no field gives "".
    		int iField = containerFieldSubscript.indexOf(FIELD_DELIMITER, iSuffix + 1);
    		// Requiring iField > 0 means a leading dot doesn't split the name, so ".b" comes back
    		// unchanged.
    		fieldName = iField > 0 ? 
    				containerFieldSubscript.substring(iField + 1)
    				: (iSuffix < 0 ? containerFieldSubscript : "");    		    		
    	}

    	return fieldName; 
    }

    /**
     * Extract the subscript string from a container field name string, for what may be a field subscripted in a container
     * of given subscript.
     * @param containerFieldSubscript
     * @return The subscript portion of the field, or null if passed a null string
     */
    public static String extractSubscript(String containerFieldSubscript)
    {
    	String subscript = containerFieldSubscript;
    	if( containerFieldSubscript != null )
    	{
	    	int iPrefix = containerFieldSubscript.indexOf(SUBSCRIPT_PREFIX);
	    	// A '[' at index 0 has no container in front of it and gives "". "a[2].b" gives "2",
	    	// and "a[]" gives "" because the ']' then sits at index 0.
	    	subscript = iPrefix <= 0 ? "" : containerFieldSubscript.substring(iPrefix + 1);    		

	        int iSuffix = subscript.indexOf(SUBSCRIPT_SUFFIX);
	        subscript = iSuffix <= 0 ? "" : subscript.substring(0, iSuffix);    		
    	}

    	return subscript; 
    }

    /**
     * Convert an RDBMS type to an AS field type.
     * 
     * @param rdbmsString The RDBMS type to convert
     * @return The AS field type
     */
    public static int rdbmsToFieldType(String rdbmsString)
    {
    	int fieldType = UNSPECIFIED;
    	
    	if( rdbmsString != null )
    	{    	
			// Boolean
			if( RDBMS_COLUMN_BIT.equalsIgnoreCase(rdbmsString))
			{
	    		fieldType = BOOLEAN;
			}
			// Date/time
			else if( RDBMS_COLUMN_TIMESTAMP.equalsIgnoreCase(rdbmsString))
			{
	    		fieldType = DATETIME;
			}
			// Integral types
			else if( RDBMS_COLUMN_BIGINT.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_INTEGER.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_COUNTER.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_INT_IDENTITY.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_INT4.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_NUMBER.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_SMALLINT.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_TINYINT.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_UNSIGNEDSHORT.equalsIgnoreCase(rdbmsString)
					)
			{
	    		fieldType = INTEGER;
			}
			// Decimal types
			else if( RDBMS_COLUMN_CURRENCY.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_DOUBLE_PRECISION.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_MONEY.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_NUMERIC.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_REAL.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_SMALLMONEY.equalsIgnoreCase(rdbmsString)
					)
			{
	    		fieldType = REAL;
			}
			// String types
			else if( RDBMS_COLUMN_BPCHAR.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_CHAR.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_CLOB.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_LONGCHAR.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_NCHAR.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_NTEXT.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_NVARCHAR.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_NVARCHAR2.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_SYSNAME.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_TEXT.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_UNIQUEIDENTIFIER.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_VARCHAR.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_VARCHAR2.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_XMLTYPE.equalsIgnoreCase(rdbmsString)
					)
			{
				fieldType = STRING;
			}
			// Binary types (leave unspecified)
			else if( RDBMS_COLUMN_BINARY.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_CHAR_FOR_BIT_DATA.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_IMAGE.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_LONGBINARY.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_SDO_GEOMETRY.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_SMALLDATETIME.equalsIgnoreCase(rdbmsString)
					|| RDBMS_COLUMN_VARBINARY.equalsIgnoreCase(rdbmsString)
					)
			{
				fieldType = UNSPECIFIED;
			}
			else
			{
	    		// Matching ignores case but must be exact, so a column type with a size such as
	    		// "VARCHAR(20)" lands here and stays UNSPECIFIED. A null type returns UNSPECIFIED
	    		// without tracing.
	    		Log.trace(m_logger, "AsField.rdbmsToFieldType(" + rdbmsString + ") unknown");
			}
    	}
    	
    	return fieldType;
    }

    /**
     * Convert an XSD type to an AS field type.
     * 
     * @param xsdType The assumed local name (i.e. after ':'s removed ) of the XSD type to convert
     * @return The AS field type
     */
    public static int xsdToFieldType(String xsdType)
    {
    	int fieldType = UNSPECIFIED;

    	if( xsdType != null )
    	{    	
    		// The assert runs only when assertions are enabled. Without it, a prefixed name such
    		// as "xs:int" matches nothing and gives UNSPECIFIED.
    		assert( xsdType.indexOf( ':' ) < 0 ) : "get local part before call";
    		
			// Boolean
    		if( XSD_PRIMITIVE_BOOLEAN.equals( xsdType ))
			{
	    		fieldType = BOOLEAN;
			}
			else if( XSD_PRIMITIVE_DATE.equals( xsdType )
					|| XSD_PRIMITIVE_DATETIME.equals( xsdType )
					|| XSD_PRIMITIVE_GMONTHDAY.equals( xsdType )
					|| XSD_PRIMITIVE_GYEARMONTH.equals( xsdType )
					|| XSD_PRIMITIVE_TIME.equals( xsdType )
					)
			{
	    		fieldType = DATETIME;
			}
			// Integral types (g types first)
			else if( XSD_PRIMITIVE_GDAY.equals( xsdType )
					|| XSD_PRIMITIVE_GMONTH.equals( xsdType )
					|| XSD_PRIMITIVE_GYEAR.equals( xsdType )
					|| XSD_BUILTIN_BYTE.equals( xsdType )
					|| XSD_BUILTIN_INT.equals( xsdType )
					|| XSD_BUILTIN_INTEGER.equals( xsdType )
					|| XSD_BUILTIN_LONG.equals( xsdType )
					|| XSD_BUILTIN_NEGATIVEINTEGER.equals( xsdType )
					|| XSD_BUILTIN_NONNEGATIVEINTEGER.equals( xsdType )
					|| XSD_BUILTIN_NONPOSITIVEINTEGER.equals( xsdType )
					|| XSD_BUILTIN_POSITIVEINTEGER.equals( xsdType )
					|| XSD_BUILTIN_SHORT.equals( xsdType )
					|| XSD_BUILTIN_UNSIGNEDBYTE.equals( xsdType )
					|| XSD_BUILTIN_UNSIGNEDINT.equals( xsdType )
					|| XSD_BUILTIN_UNSIGNEDLONG.equals( xsdType )
					|| XSD_BUILTIN_UNSIGNEDSHORT.equals( xsdType )
					)
			{
	    		fieldType = INTEGER;
			}
			// Decimal types
			else if( XSD_PRIMITIVE_DECIMAL.equals( xsdType )
					|| XSD_PRIMITIVE_DOUBLE.equals( xsdType )
					|| XSD_PRIMITIVE_FLOAT.equals( xsdType )
					)
			{
	    		fieldType = REAL;
			}
			// String types
			else if( XSD_BUILTIN_ENTITIES.equals( xsdType )
					|| "ENTITY".equals( xsdType )
					|| XSD_BUILTIN_ID.equals( xsdType )
					|| "IDREF".equals( xsdType )
					|| "IDREFS".equals( xsdType )
					|| XSD_BUILTIN_LANGUAGE.equals( xsdType )
					|| XSD_BUILTIN_NAME.equals( xsdType )
					|| XSD_BUILTIN_NCNAME.equals( xsdType )
					|| XSD_BUILTIN_NMTOKEN.equals( xsdType )
					|| XSD_BUILTIN_NMTOKENS.equals( xsdType )
					|| XSD_BUILTIN_NORMALIZEDSTRING.equals( xsdType )
					|| XSD_BUILTIN_TOKEN.equals( xsdType )
					|| XSD_PRIMITIVE_ANYURI.equals( xsdType )
					|| XSD_PRIMITIVE_DURATION.equals( xsdType ) 
					|| XSD_PRIMITIVE_HEXBINARY.equals( xsdType ) 
					|| XSD_PRIMITIVE_NOTATION.equals( xsdType )                                        
					|| XSD_PRIMITIVE_QNAME.equals( xsdType )
					|| XSD_PRIMITIVE_STRING.equals( xsdType )

					)
			{
				fieldType = STRING;
			}
			else
			{
	    		// Unlisted types, such as base64Binary, anyType and anySimpleType, are traced and
	    		// stay UNSPECIFIED. Matching is case-sensitive.
	    		Log.trace(m_logger, "AsField.xsdToFieldType(" + xsdType + ") unknown");
			}
    	}
    	
    	return fieldType;
    }

    /**
     * Convert a Java type to an AS field type.
     * @param javaType The name of the Java type to convert
     * @return The AS field type.  Unknown types give UNSPECIFIED.
     */
    public static int javaToFieldType(String javaType)
    {
    	int fieldType = UNSPECIFIED;

    	// Names must be the primitive keyword or the fully qualified class name; "Integer" alone
    	// gives UNSPECIFIED. Unlike the RDBMS and XSD conversions, unknown names aren't traced.
    	if( javaType != null )
    	{    	
			// Boolean
    		if( JAVA_PRIMITIVE_BOOLEAN.equals( javaType )
    				|| JAVA_CLASS_BOOLEAN.equals( javaType ))
			{
	    		fieldType = BOOLEAN;
			}
			else if( JAVA_CLASS_DATE.equals( javaType ))
			{
	    		fieldType = DATETIME;
			}
			// Integral types
			else if( JAVA_PRIMITIVE_INTEGER.equals( javaType )
					|| JAVA_CLASS_INTEGER.equals( javaType )
					|| JAVA_CLASS_BIGINTEGER.equals( javaType )
					|| JAVA_PRIMITIVE_LONG.equals( javaType )
					|| JAVA_CLASS_LONG.equals( javaType )
					|| JAVA_PRIMITIVE_SHORT.equals( javaType )
					|| JAVA_CLASS_SHORT.equals( javaType )
					|| JAVA_PRIMITIVE_BYTE.equals( javaType )
					|| JAVA_CLASS_BYTE.equals( javaType )
					)
			{
	    		fieldType = INTEGER;
			}
			// Decimal types
			else if( JAVA_PRIMITIVE_DOUBLE.equals( javaType )
					|| JAVA_CLASS_DOUBLE.equals( javaType )
					|| JAVA_PRIMITIVE_FLOAT.equals( javaType )
					|| JAVA_CLASS_FLOAT.equals( javaType )
					|| JAVA_CLASS_BIGDECIMAL.equals( javaType )
					)
			{
	    		fieldType = REAL;
			}
			// String types
			else if( JAVA_CLASS_STRING.equals( javaType )
					|| JAVA_PRIMITIVE_CHAR.equals( javaType )
					|| JAVA_CLASS_CHAR.equals( javaType )
					)
			{
				fieldType = STRING;
			}
    	}
    	
    	return fieldType;
    }
}
