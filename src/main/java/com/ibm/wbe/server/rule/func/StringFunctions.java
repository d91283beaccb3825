/*
 * Static helpers that rule expressions call for string work, mostly thin wrappers over
 * java.lang.String methods. Null handling differs by method: most throw a RuleException built from
 * the shared message bundle when the main string is null; equals and equalsIgnoreCase compare
 * nulls without failing; regionMatches, startsWith, endsWith and contains return false;
 * toLowerCase and toUpperCase pass null through. Index and null-argument exceptions from String
 * are rethrown as RuleException, usually with the original message appended. The two number
 * concatenations go through toString(double), so whole numbers print without ".0".
 */
package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

public class StringFunctions {
	
	/**
	 * Log.format looks its message keys up in this bundle and fills in the argument name, so each
	 * null-argument error names the parameter that was null.
	 */
	private static final Logger logger = Logger.getLogger(StringFunctions.class.getName(),
			"com.ibm.wbe.server.runtime.messages");

	//==============================================================
	//	String functions
	//==============================================================
	
	public static String toLowerCase( String str ) { 
		if ( str == null ) return null; 
		return str.toLowerCase(); 
	}
	
	public static String toUpperCase( String str ) { 
		if ( str == null ) return null; 
		return str.toUpperCase(); 
	}
	
	// whole numbers are printed without a fractional part
	static protected String toString( double number ) {
		// Math.round gives the nearest long, and comparing it back to the double keeps only exact
		// whole numbers: 3.0 rounds to 3, 3 == 3.0, so "3" is returned; 2.5 rounds to 3, 3 != 2.5,
		// so "2.5" is returned. NaN rounds to 0, which never equals NaN, so it prints as "NaN".
		long integer = Math.round( number );
		if ( integer == number ) return String.valueOf( integer );
		return String.valueOf( number );
	}

	public static char charAt(String str, int index )
	throws RuleException { 
		if( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		// An index below 0 or at or past the length makes String.charAt throw; it is rethrown as a
		// RuleException carrying the original message.
		try {
			return str.charAt(index);
		} catch (IndexOutOfBoundsException exc) {
			throw new RuleException("Error processing rule: "+exc.getMessage());
		}
	}

	public static int length( String str )
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		return str.length(); 
	}

	public static boolean empty(String str)
	throws RuleException {
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		return str.length() == 0;
	}
	
	public static boolean notEmpty(String str)
	throws RuleException {
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		return str.length() != 0;
	}

	public static boolean equals( String s1, String s2 ) {
		// The reference check covers both arguments being null. If only one is null, the non-null
		// side's equals(null) gives false.
		if ( s1==s2 ) return true;
		if ( s1 != null ) {
			return s1.equals( s2 );
		} else if ( s2 != null ) {
			return s2.equals( s1 );
		} else {
			return true;
		}
	}
	
	public static boolean notEquals( String s1, String s2 ) { 
		return !equals( s1, s2 ); 
	}
	
	/**
	 * Same null rules as equals, but letters are compared without regard to case, so "ABC" and
	 * "abc" match.
	 */
	public static boolean equalsIgnoreCase( String s1, String s2 ) {
		if ( s1==s2 ) return true;
		if ( s1 != null ) {
			return s1.equalsIgnoreCase( s2 );
		} else if ( s2 != null ) {
			return s2.equalsIgnoreCase( s1 );
		} else {
			return true;
		}
	}
	
	public static boolean notEqualsIgnoreCase( String s1, String s2 ) { 
		return !equalsIgnoreCase( s1, s2 ); 
	}

	public static int compareTo( String str, String anotherString )
	throws RuleException { 
		if ( str == null ) 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try {
			// The result is negative, zero or positive as str sorts before, equal to or after
			// anotherString. A null anotherString makes String.compareTo throw a
			// NullPointerException, which is turned into a RuleException naming that argument.
			return str.compareTo( anotherString ); 
		} catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"anotherString"})+exc.getMessage()); 
		}
	}

	public static int compareTo( String str, Object o )
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try { 
			// A non-String argument fails the cast and is reported under its own message key with
			// the exception. A null o passes the cast and then fails inside compareTo, which is
			// reported as a null argument.
			return str.compareTo( (String) o );
		} catch( ClassCastException exc ) {
			throw new RuleException(Log.format(logger, "BEER2958", new Object[]{exc})); 
		} catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"o"})); 
		}
	}

	public static int compareToIgnoreCase( String str, String anotherString ) 
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try { 
			return str.compareToIgnoreCase( anotherString );
		} catch( NullPointerException exc ) {
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"anotherString"})); 
		}
	}

	public static boolean regionMatches( String str, int toffset, String other, int ooffset, int len )
	throws RuleException { 
		// A null on either side returns false instead of failing. Offsets or a length that run
		// past either string make String.regionMatches return false, not throw.
		if(str == null || other == null) return false;
		try { 
			return str.regionMatches( toffset, other, ooffset, len );
		} catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"other"})+exc.getMessage()); 
		}
	}

	public static boolean regionMatches( boolean ignoreCase, String str, int toffset, String other, int ooffset, int len )
	throws RuleException { 
		if(str == null || other == null) return false;
		try {
			return str.regionMatches( ignoreCase, toffset, other, ooffset, len );
		} catch( NullPointerException exc ) {
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"other"})+exc.getMessage()); 
		}
	}
	
	/**
	 * Because startsWith returns false for a null string or prefix, this returns true in those
	 * cases.
	 */
	public static boolean doesNotStartWith(String string, String prefix)  throws RuleException{
		return !startsWith(string, prefix);
	}

	public static boolean startsWith( String str, String prefix, int toffset )
	throws RuleException { 
		if(str == null|| prefix == null) return false;
		try {
			// A negative toffset, or one past the end of str, gives false from String.startsWith
			// rather than an exception.
			return str.startsWith( prefix, toffset ); 
		} catch( NullPointerException exc ) {
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"prefix"})+exc.getMessage()); 
		}
	}

	public static boolean startsWith( String str, String prefix )
	throws RuleException { 
		if(str == null || prefix == null) return false;
		try { 
			return str.startsWith( prefix );
		} catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"prefix"})+exc.getMessage()); 
		} 
	}
	
	public static boolean doesNotEndWith(String string, String suffix)  throws RuleException{
		// endsWith returns false on null, so this returns true when either argument is null.
		return !endsWith(string, suffix);
	}

	public static boolean endsWith( String str, String suffix )
	throws RuleException { 
		if(str == null|| suffix == null) return false;
		try {
			return str.endsWith( suffix );
		} catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"suffix"})+exc.getMessage()); 
		} 
	}

	public static int indexOf( String str, int ch )
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		// Returns -1 when the character does not occur.
		return str.indexOf(ch);
	}

	public static int indexOf( String str, int ch, int fromIndex)
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		return str.indexOf(ch, fromIndex);
	}

	public static int lastIndexOf( String str, int ch )
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		return str.lastIndexOf(ch);
	}

	public static int lastIndexOf(String str, int ch, int fromIndex)
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		return str.lastIndexOf(ch,fromIndex);
	}

	public static boolean contains(String str, String subStr) throws RuleException {
		if(str == null || subStr == null) return false;
		try{
			// An empty subStr is found at index 0, so it counts as contained in any non-null
			// string.
			return (str.indexOf(subStr) >=0);
		}catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"subStr"})+exc.getMessage()); 
		} 
	}
	
	public static boolean doesNotContain(String string, String substring)  throws RuleException{
		// contains returns false on null, so this returns true when either argument is null.
		return !contains(string, substring);
	}
	
	public static int indexOf( String str, String subStr )
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			return str.indexOf(subStr);
		}catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"subStr"})+exc.getMessage());
		} 
	}

	public static int indexOf( String str, String subStr, int fromIndex)
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			return str.indexOf(subStr, fromIndex);
		}catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"subStr"})+exc.getMessage());
		} 
	}

	public static int lastIndexOf( String str, String subStr )
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			return str.lastIndexOf(subStr);
		}catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"subStr"})+exc.getMessage());
		} 
	}

	public static int lastIndexOf(String str, String subStr, int fromIndex)
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			return str.lastIndexOf(subStr,fromIndex);
		}catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"subStr"})+exc.getMessage());
		} 
	}

	public static String substring(String str, int beginIndex)
	throws RuleException {
		if(str == null) 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			// A beginIndex below 0 or above the length throws inside String.substring; beginIndex
			// equal to the length yields an empty string.
			return str.substring(beginIndex);		
		}catch( IndexOutOfBoundsException exc ) { 
			throw new RuleException("In substring(String str, int beginIndex), beginIndex is out of bounds: "+exc.getMessage()); 
		} 
	}

	public static String substring(String str, int beginIndex, int endIndex)
	throws RuleException {
		if(str == null) 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			// Fails if beginIndex is negative, endIndex is past the length, or beginIndex is
			// greater than endIndex; the range is end-exclusive, so substring("abcd", 1, 3) is
			// "bc".
			return str.substring(beginIndex, endIndex);		
		}catch( IndexOutOfBoundsException exc ) { 
			throw new RuleException("In substring(String str, int beginIndex, int endIndex), beginIndex or endIndex is out of bounds: "+exc.getMessage()); 
		} 
	}

	public static String concat(String str, String other)
	throws RuleException {
		if(str == null) 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		try{
			// A null other makes String.concat throw; that is reported as a null other.
			return str.concat(other);		
		}catch( NullPointerException exc ) { 
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"other"})+exc.getMessage()); 
		}
	}

	/**
	 * Produce a string where the other string has been concatenated to the end of
	 * the number converted with toString, returning the resulting string.
	 */
	public static String concatNumberString(double number, String string)
	throws RuleException { 
		// For example number 5.0 and "x" give "5x", while 1.5 and "x" give "1.5x". A null string
		// fails in concat.
		return StringFunctions.concat(toString(number), string); 
	}

	/**
	 * Produce a string where the other number, converted with toString(), has been
	 * concatenated to the end of string, returning the resulting string.
	 */
	public static String concatStringNumber(String string, double number)
	throws RuleException { 
		// A null string is rejected by concat's own null check on its first argument.
		return StringFunctions.concat(string, toString(number)); 
	}

	/**
	 * Returns a new string resulting from replacing all occurrences of oldChar in this string
	 * with newChar.
	 */
	public static String replace(String str, char oldChar, char newChar)
	throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		// Every occurrence of oldChar is changed, not only the first.
		return str.replace(oldChar, newChar);		
	}
	
	/**
	 * Returns a new string resulting from replacing all occurrences of from in this string
	 * with to. 
	 */
	public static String replaceAll(String str, String from, String to) {

		// from is matched as literal text, not as a regular expression.
		StringBuffer sb = new StringBuffer();

		int i = 0;
		int j = -1;
		int fl = from.length();
		// an empty search string would never advance the loop
		if (fl == 0) {
			return str;
		}
		// Scanning resumes just past each match, so matches never overlap. For "aXbXc" with from
		// "X" and to "-": j=1 adds "a-" and i=2, j=3 adds "b-" and i=4, then no match remains.
		while((j = str.indexOf(from, i)) >= 0) {
			sb.append(str.substring(i, j));
			sb.append(to);
			i = j + fl;
		}

		// The tail after the last match, here "c", is added, giving "a-b-c"; with no match at all
		// the whole of str is copied.
		sb.append(str.substring(i));

		return sb.toString();
	}
	

	/**
	 * Returns the copy of the specified string with leading and trailing whitespace removed.
	 * If there is no whitespace at either the beginning or end of the string str, str is returned.
	 */
	public static String trim(String str) throws RuleException { 
		if ( str == null )
			throw new RuleException(Log.format(logger, "BEER2995", new Object[]{"str"}));
		// String.trim removes leading and trailing characters at or below the space character.
		return(str.trim());
	}

	// ---------------------------------------------------------------------------
	// Utility test driver
	// ---------------------------------------------------------------------------

	public static final void main(String[] args) {
		// Prints ListFunctions.isOneOf results for sample string and int arrays; any exception is
		// printed to standard error instead of being propagated.
		try {

			System.out.println("\n--------- string list functions ---------");
			String[] list1str = { "alpha", "beta", "gamma" };

			System.out.println("beta is in list (alpha,beta,gamma) : "+ListFunctions.isOneOf("beta", list1str));
			System.out.println("gama is in list (alpha,beta,gamma) : "+ListFunctions.isOneOf("gama", list1str));
			System.out.println("gamma is in list (alpha,beta,gamma) : "+ListFunctions.isOneOf("gamma", list1str));

			System.out.println("\n--------- int list functions ---------");

			int[] list1int = { 1, 2, 3 };

			System.out.println("5 is in list (1,2,3) : "+ListFunctions.isOneOf(5, list1int));
			System.out.println("2 is in list (1,2,3) : "+ListFunctions.isOneOf(2, list1int));
			
		} catch (Exception exc) { 
			System.err.println( "Error : " + exc );
		}
	}
}
