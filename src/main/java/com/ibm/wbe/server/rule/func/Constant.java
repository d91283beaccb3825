package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.logger.Log;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Holds one literal value. Only the field matching the eval type is set and the others keep their
 * defaults. evaluate is always true, and evaluateValue returns this instance.
 */
public class Constant extends AbstractExpression {

	private static final Logger logger = Logger.getLogger(Constant.class.getName(),
			"com.ibm.wbe.server.runtime.messages"); //$NON-NLS-1$

	private static final Logger enterpriseLogger = Logger.getLogger(Constant.class.getName()
			+ "_", "com.ibm.wbe.enterprise.enterprise"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ERR_TYPE = "rule.Constant.ERR_TYPE"; //$NON-NLS-1$

	private String m_strValue;
	private boolean m_boolValue;
	private byte m_byteValue;
	private short m_shortValue;
	private char m_charValue;
	private long m_longValue;
	private int m_intValue;
	private float m_floatValue;
	private double m_dblValue;
	private Date m_dtValue;

	/**
	 * These instances are shared by every instanceOf(boolean) call, so setId on one changes it for
	 * all holders.
	 */
	private static final Constant BOOL_TRUE = new Constant(true);
	private static final Constant BOOL_FALSE = new Constant(false);

	private Constant() {
	}


	// type codes: 0 string, 1 bool, 2 byte, 3 short, 4 char, 5 long,
	// 6 int, 7 float, 8 double, 9 date/time
	private Constant(String strValue, int type) throws RuleException
	{
		setEvalType(type);
		try {
			switch (type) {
			case 0:
				// Backslashes are doubled before quotes are escaped. In the other order the
				// backslash added before a quote would itself be doubled. For example, a"b\
				// becomes a\"b\\.
				m_strValue = StringFunctions.replaceAll(
										StringFunctions.replaceAll(strValue, "\\", "\\\\"), "\"", "\\\"");
				break;
			case 1:
				// Any text other than "true" (in any case) gives false. This never throws.
				m_boolValue = Boolean.valueOf(strValue).booleanValue();
				break;
			case 2:
				m_byteValue = Byte.parseByte(strValue);
				break;
			case 3:
				m_shortValue = Short.parseShort(strValue);
				break;
			case 4:
				// Only the first character is kept. An empty string throws, and the throw is
				// wrapped below.
				m_charValue = strValue.charAt(0);
				break;
			case 5:
				m_longValue = Long.parseLong(strValue);
				break;
			case 6:
				m_intValue = Integer.parseInt(strValue);
				break;
			case 7:
				m_floatValue = Float.parseFloat(strValue);
				break;
			case 8:
				m_dblValue = Double.parseDouble(strValue);
				break;
			case 9:
				m_dtValue = new com.ibm.wbe.utils.Date(strValue);
				break;
			default:
				// An unknown code only logs. No exception is thrown, every field stays default,
				// and toString reports "unknown type".
				Log.severe(enterpriseLogger, ERR_TYPE, new Object[] { Integer.toString(type) });
			} // switch
		} // try
		catch (Exception e) {
			// Any parse failure, including null input, becomes a RuleException carrying the type,
			// the input and the cause.
			throw new RuleException(Log.format(logger, "BEER2704",
				new Object[] { Types.toString(type), strValue, e }));
		}
	}

	private Constant(String strValue) {
		setEvalType(Types.TYPE_STR);
		// Stored as given, without the escaping that the typed constructor applies.
		m_strValue = strValue;
	}

	private Constant(boolean boolValue) {
		setEvalType(Types.TYPE_BOOL);
		m_boolValue = boolValue;
	}

	private Constant(byte byteValue) {
		setEvalType(Types.TYPE_BYTE);
		m_byteValue = byteValue;
	}

	private Constant(short shortValue) {
		setEvalType(Types.TYPE_SHORT);
		m_shortValue = shortValue;
	}

	private Constant(char charValue) {
		setEvalType(Types.TYPE_CHAR);
		m_charValue = charValue;
	}

	private Constant(int intValue) {
		// TYPE_INT is 6 and TYPE_LONG is 5, the reverse of the field order.
		setEvalType(Types.TYPE_INT);
		m_intValue = intValue;
	}

	private Constant(long longValue) {
		setEvalType(Types.TYPE_LONG);
		m_longValue = longValue;
	}

	private Constant(float floatValue) {
		setEvalType(Types.TYPE_FLOAT);
		m_floatValue = floatValue;
	}

	private Constant(double dblValue) {
		setEvalType(Types.TYPE_DOUBLE);
		m_dblValue = dblValue;
	}

	private Constant(Date dtValue) {
		setEvalType(Types.TYPE_DATETIME);
		m_dtValue = dtValue;
	}

	public static Constant instanceOf(String strValue) {
		return new Constant(strValue);
	}

	public static Constant instanceOf(boolean boolValue) {
		if( boolValue )
			return BOOL_TRUE;
		return BOOL_FALSE;
	}

	public static Constant instanceOf(byte byteValue) {
		return new Constant(byteValue);
	}

	public static Constant instanceOf(short shortValue) {
		return new Constant(shortValue);
	}

	public static Constant instanceOf(char charValue) {
		return new Constant(charValue);
	}

	public static Constant instanceOf(int intValue) {
		return new Constant(intValue);
	}

	public static Constant instanceOf(long longValue) {
		return new Constant(longValue);
	}

	public static Constant instanceOf(float floatValue) {
		return new Constant(floatValue);
	}

	public static Constant instanceOf(double dblValue) {
		return new Constant(dblValue);
	}

	public static Constant instanceOf(Date dtValue) {
		return new Constant(dtValue);
	}

	public static Constant instanceOf(String value, int type) throws RuleException {
		return new Constant(value, type);
	}

	/**
	 * Creates and initializes an instance of a <code>Constant</code> using the
	 * object's value as initial value of the new instance.
	 * <p>
	 * The type of the object determines the type of the new instance and the
	 * value of the object the value of the new instance.
	 * 
	 * @param o The instance of an object representing the initial value of this
	 *          rule expression.
	 * 
	 * @return The <code>Constant</code> with the initial value.
	 * 
	 * @throws com.ibm.wbe.common.RuleException The object is null or its type
	 *           is not supported.
	 */
	public static Constant instanceOf(Object o) throws RuleException {
		// Maps by runtime class. A Date subclass is also taken as a date. Any other type, such as
		// BigDecimal, is rejected.
		if (o == null) {
			throw new RuleException(Log.format(logger, "BEER2702")); //$NON-NLS-1$
		} else if (o instanceof String) {
			return new Constant(o.toString());
		} else if (o instanceof Boolean) {
			Boolean bObj = (Boolean) o;
			return new Constant(bObj.booleanValue());
		} else if (o instanceof Byte) {
			Byte bObj = (Byte) o;
			return new Constant(bObj.byteValue());
		} else if (o instanceof Short) {
			Short sObj = (Short) o;
			return new Constant(sObj.shortValue());
		} else if (o instanceof Character) {
			Character cObj = (Character) o;
			return new Constant(cObj.charValue());
		} else if (o instanceof Integer) {
			Integer intObj = (Integer) o;
			return new Constant(intObj.intValue());
		} else if (o instanceof Long) {
			Long longObj = (Long) o;
			return new Constant(longObj.longValue());
		} else if (o instanceof Float) {
			Float floatObj = (Float) o;
			return new Constant(floatObj.floatValue());
		} else if (o instanceof Double) {
			Double doubleObj = (Double) o;
			return new Constant(doubleObj.doubleValue());
		} else if (o instanceof Date) {
			Date dateObj = (Date) o;
			return new Constant(dateObj);
		} else { // cannot deal with it
			throw new RuleException(Log.format(logger, "BEER2703",
					new Object[] { o.getClass() }));
		}
	}


	public String strValue() {
		return m_strValue;
	}

	public boolean boolValue() {
		return m_boolValue;
	}

	public byte byteValue() {
		return m_byteValue;
	}

	public short shortValue() {
		return m_shortValue;
	}

	public char charValue() {
		return m_charValue;
	}

	public int intValue() {
		return m_intValue;
	}

	public long longValue() {
		return m_longValue;
	}

	public float floatValue() {
		return m_floatValue;
	}

	public double dblValue() {
		return m_dblValue;
	}

	public Date dtValue() {
		return m_dtValue;
	}

	public boolean evaluate(Object o) throws RuleException {
		return true;
	}

	public Constant evaluateValue(Object o) throws RuleException {
		return this;
	}

	/**
	 * Gets the string representation of this expression.
	 * <p>
	 * 
	 * @return The string representation of this expression.
	 */
	public String toString() {
		switch (getEvalType()) {

		case Types.TYPE_STR:
			// Returns the stored text without quotes. A type-0 value built from (String, int)
			// shows its escape characters here.
			return m_strValue;
		case Types.TYPE_BOOL:
			return "" + m_boolValue; //$NON-NLS-1$
		case Types.TYPE_BYTE:
			return "" + m_byteValue; //$NON-NLS-1$
		case Types.TYPE_SHORT:
			return "" + m_shortValue; //$NON-NLS-1$
		case Types.TYPE_CHAR:
			return "'" + m_charValue + "'"; //$NON-NLS-2$ //$NON-NLS-1$
		case Types.TYPE_LONG:
			return "" + m_longValue; //$NON-NLS-1$
		case Types.TYPE_INT:
			return "" + m_intValue; //$NON-NLS-1$
		case Types.TYPE_FLOAT:
			return "" + m_floatValue; //$NON-NLS-1$
		case Types.TYPE_DOUBLE:
			return "" + m_dblValue; //$NON-NLS-1$
		case Types.TYPE_DATETIME:
			return "" + m_dtValue; //$NON-NLS-1$
		}

		return "unknown type"; //$NON-NLS-1$
	}

	public String toSyntax(String pad) {
		switch (getEvalType()) {
		case Types.TYPE_STR:
			// Wraps the stored text in quotes. Only the (String, int) constructor has escaped it.
			return "\"" + m_strValue + "\""; //$NON-NLS-2$ //$NON-NLS-1$
		case Types.TYPE_BOOL:
			return "" + m_boolValue; //$NON-NLS-1$
		case Types.TYPE_BYTE:
			return "" + m_byteValue; //$NON-NLS-1$
		case Types.TYPE_SHORT:
			return "" + m_shortValue; //$NON-NLS-1$
		case Types.TYPE_CHAR:
			return "'" + m_charValue + "'"; //$NON-NLS-2$ //$NON-NLS-1$
		case Types.TYPE_LONG:
			// The L suffix keeps the value a long literal.
			return "" + m_longValue + "L"; //$NON-NLS-1$
		case Types.TYPE_INT:
			return "" + m_intValue; //$NON-NLS-1$
		case Types.TYPE_FLOAT:
			// The f suffix keeps the value a float literal.
			return "" + m_floatValue + "f"; //$NON-NLS-1$
		case Types.TYPE_DOUBLE:
			return "" + m_dblValue; //$NON-NLS-1$
		case Types.TYPE_DATETIME:
			// A date is emitted as epoch milliseconds in a long literal, for example 1000L.
			return m_dtValue.getTime() + "L"; //$NON-NLS-1$
		}
		// An unknown type produces a message string instead of throwing.
		return "cannot compile constant: type " + getEvalType(); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.wbe.server.rule.func.IExpression#getVariableName()
	 */
	public String getVariableName()
	{
		return null;
	}
}
