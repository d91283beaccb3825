/*
 * Maps type codes to type names and back, and tests whether a string parameter can be read as a
 * given type. The is* checks look up a type code in typeMap and hand it to checkType, which tries
 * the matching parse and reports success instead of throwing. The paramTo* and parseToDate methods
 * then do the real conversion, so callers normally check first and convert second.
 */
package com.ibm.wbe.server.rule.func;

import java.text.ParseException;

public class Types {

	// types
	public static final int TYPE_UNKNOWN   = -1;
	
	public static final int TYPE_STR       = 0;
	public static final int TYPE_BOOL      = 1;
	public static final int TYPE_BYTE   = 2;

	public static final int TYPE_SHORT = 3;

	public static final int TYPE_CHAR = 4;

	public static final int TYPE_LONG = 5;
	public static final int TYPE_INT        = 6;
	public static final int TYPE_FLOAT     = 7;
	public static final int TYPE_DOUBLE    = 8;
	public static final int TYPE_DATETIME  = 9;
	
	public static final String STYPE_UNKNOWN    = "null";
	
	public static final String STYPE_STR        = "String";
	public static final String STYPE_BOOL       = "boolean";
	public static final String STYPE_BYTE       = "byte";
	public static final String STYPE_SHORT      = "short";
	public static final String STYPE_CHAR       = "char";
	public static final String STYPE_LONG       = "long";
	public static final String STYPE_INT        = "int";
	
	public static final String STYPE_FLOAT      = "float";
	public static final String STYPE_DOUBLE     = "double";
	public static final String STYPE_DATETIME   = "Date";
	
	// index: 0 unknown, 1 string, 2 integer, 3 real, 4 datetime, 5 boolean
	public static final int[] typeMap=new int[6];
	static {
	 // All six slots are filled, so isInteger checks against TYPE_LONG and isReal against
	 // TYPE_DOUBLE; a slot left unset would read 0, which is TYPE_STR.
	 typeMap[0]=TYPE_UNKNOWN;
	 typeMap[5]=TYPE_BOOL;
	 typeMap[4]=TYPE_DATETIME;
	 typeMap[2]=TYPE_LONG;
	 typeMap[3]=TYPE_DOUBLE;
	 typeMap[1]=TYPE_STR;
	 
	}
	/**
	 * Codes with no case, such as TYPE_UNKNOWN (-1) or anything above 9, fall to the default and
	 * come back as "null".
	 */
	public static String toString(int i) {
		
		switch (i) {
		case TYPE_STR:
			return STYPE_STR;
		case TYPE_BOOL:
			return STYPE_BOOL;
		case TYPE_BYTE:
			return STYPE_BYTE;
		case TYPE_SHORT:
			return STYPE_SHORT;
		case TYPE_CHAR:
			return STYPE_CHAR;
		case TYPE_LONG:
			return STYPE_LONG;
		case TYPE_INT:
			return STYPE_INT;
		case TYPE_FLOAT:
			return STYPE_FLOAT;
		case TYPE_DOUBLE:
			return STYPE_DOUBLE;
		case TYPE_DATETIME:
			return STYPE_DATETIME;
		default:
			return STYPE_UNKNOWN;

		}

	}
	
	/**
	 * Matching is exact and case-sensitive, so "Integer" or "string" gives TYPE_UNKNOWN just as
	 * "null" does; a null s throws NullPointerException.
	 */
	public static int toInt(String s) {
		
		if (s.equals(STYPE_UNKNOWN))
			return TYPE_UNKNOWN;
		if (s.equals(STYPE_STR))
			return TYPE_STR;
		if (s.equals(STYPE_BOOL))
			return TYPE_BOOL;
		if (s.equals(STYPE_BYTE))
			return TYPE_BYTE;
		if (s.equals(STYPE_SHORT))
			return TYPE_SHORT;
		if (s.equals(STYPE_CHAR))
			return TYPE_CHAR;
		if (s.equals(STYPE_LONG))
			return TYPE_LONG;
		if (s.equals(STYPE_INT))
			return TYPE_INT;
    if (s.equals(STYPE_FLOAT))
			return TYPE_FLOAT;
		if (s.equals(STYPE_DOUBLE))
			return TYPE_DOUBLE;
		if (s.equals(STYPE_DATETIME))
			return TYPE_DATETIME;
		return TYPE_UNKNOWN;

	}

	public static boolean isBoolean(final String param) {

		return checkType(param,typeMap[5]);
	}

	public static boolean isInteger(final String param) {
		// Integer here means the long range, so "3000000000" passes even though it would overflow
		// an int.
		return checkType(param,typeMap[2]);
	}

	public static boolean isReal(final String param) {
		return checkType(param,typeMap[3]);
	}

	public static boolean isString(final String param) {

		return checkType(param,typeMap[1]);
	}

	public static boolean isDateTime(final String param) {
		return checkType(param,typeMap[4]);
	}

	
	public static java.util.Date parseToDate(final String param)throws ParseException
	 {
		 return new com.ibm.wbe.utils.Date(param);
 
	 } 

	public static boolean paramToBoolean(final String param) {
		
			// Any text other than "true" in some letter case gives false, so this never rejects
			// input; for example "yes" becomes false.
			return Boolean.valueOf(param).booleanValue();

	}

	public static double paramToReal(final String param) {

			// Throws NumberFormatException on text that isReal would reject.
			return Double.parseDouble(param);

	}

	public static long paramToInteger(final String param) {

			// Throws NumberFormatException on text that isInteger would reject.
			return Long.parseLong(param);
	}

	public static String paramToString(final String param) {

			return param;
	}

	public static boolean checkType(final String param, int type) {


		// A null param fails for every type, including string and unknown, which otherwise accept
		// anything.
		if (param==null)
			return false;
		
		switch (type) {

		
		case TYPE_BOOL:
			// Only the words true and false pass, in any letter case; "1" and "yes" fail.
			return param.equalsIgnoreCase("true") || param.equalsIgnoreCase("false");
		case TYPE_BYTE:
			// Only values from -128 to 127 pass, so "200" fails.
			try {
				Byte.parseByte(param);
			return true;
		     }catch (Exception ex) {
			   return false;
		      }
		case TYPE_SHORT:
			try {
				Short.parseShort(param);
			return true;
		     }catch (Exception ex) {
			   return false;
		      }
			
		case TYPE_CHAR:
			// Length counts UTF-16 units, so a character outside the basic plane, which takes two
			// units, fails.
			if (param.length() == 1)
				return true;

			else
				return false;
			
		case TYPE_LONG:
			try {
				
				Long.parseLong(param);
			return true;
		    }catch (Exception ex) {
			   return false;
		    }
			
		case TYPE_INT:
			try {
				Integer.parseInt(param);
			return true;
		    }catch (Exception ex) {
			   return false;
		    }
		case TYPE_FLOAT:
			try {
				// Values beyond float range parse to Infinity rather than failing, so "1e50"
				// passes, as do "NaN" and a trailing "f".
				Float.parseFloat(param);
			return true;
		   }catch (Exception ex) {
			   return false;
		   }
		case TYPE_DOUBLE:
			try {
				Double.parseDouble(param);
			return true;
		   }catch (Exception ex) {
			   return false;
		   }

		case TYPE_DATETIME:
			try {
				// Passes only if the Date constructor does not throw; any exception counts as a
				// failure.
				new com.ibm.wbe.utils.Date(param);
			return true;
		}catch (Exception ex) {
			   return false;
		   }
		// String and unknown accept any non-null text, and so does any code outside the known set.
		case TYPE_STR:
			return true;
		case TYPE_UNKNOWN:
			return true;
		default:
			// should not happen
			return true;

		}

	}
}
