package com.ibm.wbe.server.rule.func;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class implements a series of handy static methods used when evaluating
 * whether or not a set of data is equivalent to a given criteria data or not.
 */
public class ListFunctions
{
    //
    // Public methods
    //
    
    /** 
     * Multiplies each element in a list of longs by a specified operand 
     * 
     * @param list     the list of data to be multiplied 
     * @param operand  the operand for each element
     * 
     * @return A new array with each element multiplied by the given operand.
     */
    public static long[] multiply(long[] list, long operand) 
    {
        // The clone leaves the caller's array unchanged, and a null list throws
        // NullPointerException here. Products wrap on overflow without error: Long.MAX_VALUE times
        // 2 gives -2.
        long[] result = list.clone();
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] *= operand;
        
        return result;
    }

    /** 
     * Multiplies each element in a list of doubles by a specified operand 
     * 
     * @param list     the list of data to be multiplied 
     * @param operand  the operand for each element
     * 
     * @return A new array with each element multiplied by the given operand.
     */
    public static double[] multiply(double[] list, double operand) 
    {
        // Cloning first leaves the input array untouched. Overflow gives Infinity, and a NaN
        // operand turns every element into NaN.
        double[] result = list.clone();
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] *= operand;
        
        return result;
    }

    /** 
     * Divides each element in a list of numbers by a specified operand 
     * 
     * @param list     the list of data to be divided 
     * @param operand  the operand for each element
     * 
     * @return A new array with each element divided by the given operand.
     */
    public static long[] divide(long[] list, long operand) 
    {
        // Integer division truncates toward zero, so -7 / 2 gives -3. An operand of 0 throws
        // ArithmeticException at the first element, but an empty list returns without ever
        // dividing.
        long[] result = list.clone();
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] /= operand;
        
        return result;
    }
    
    /** 
     * Divides each element in a list of doubles by a specified operand 
     * 
     * @param list     the list of data to be divided 
     * @param operand  the operand for each element
     * 
     * @return A new array with each element divided by the given operand.
     */
    public static double[] divide(double[] list, double operand) 
    {
        // Dividing by 0.0 throws nothing. Nonzero elements become positive or negative Infinity,
        // and 0.0 becomes NaN.
        double[] result = list.clone();
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] /= operand;
        
        return result;
    }
    
    /** 
     * Takes the modulo of each element in a list of numbers by a passed operand 
     * 
     * @param list     the list of data to be modulo'ed
     * @param operand  the operand for each element
     * 
     * @return A new array with each element modulo'd by the given operand.
     */
    public static long[] mod(long[] list, long operand) 
    {
        // The remainder takes the sign of the element, not of the operand: -7 % 3 gives -1 and 7 %
        // -3 gives 1. An operand of 0 throws ArithmeticException unless the list is empty.
        long[] result = list.clone();
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] %= operand;
        
        return result;
    }
    
    /** 
     * Takes the modulo of each element in a list of doubles by a passed operand 
     * 
     * @param list     the list of data to be modulo'ed
     * @param operand  the operand for each element
     * 
     * @return A new array with each element modulo'd by the given operand.
     */
    public static double[] mod(double[] list, double operand) 
    {
        // The floating remainder keeps the fraction, so 7.5 % 2 gives 1.5. An operand of 0.0
        // yields NaN rather than an exception.
        double[] result = list.clone();
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] %= operand;
        
        return result;
    }

    /** 
     * Determines if each element in a list of longs is greater than the 
     * specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than comparison,
     *         false otherwise.
     */
    public static boolean[] greaterThan(long[] list, long compare) 
    {
        // The result has the same length as the input and matches it index by index. An empty list
        // yields an empty array.
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]>compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of doubles is greater than the 
     * specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than comparison,
     *         false otherwise.
     */
    public static boolean[] greaterThan(double[] list, double compare) 
    {
        // Any comparison involving NaN is false. A NaN element or a NaN compare therefore gives
        // false here and in every other double comparison in this class.
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]>compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of Strings is greater than 
     * the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than comparison,
     *         false otherwise.
     */
    public static boolean[] greaterThan(String[] list, String compare) 
    {
        // String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zeta" sorts
        // before "alpha". A null element or a null compare throws NullPointerException.
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)>0) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of dates is greater than 
     * the specified comparison element.
     * 
     * @param list     the list of dates to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than comparison,
     *         false otherwise.
     */
    public static boolean[] greaterThan(Date[] list, Date compare) 
    {
        // Each element's own compareTo decides the order. A null element or a null compare throws
        // NullPointerException.
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)>0) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of longs is less than the 
     * specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than comparison,
     *         false otherwise.
     */
    public static boolean[] lessThan(long[] list, long compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]<compare) ? true : false;
        
        return result;
    }
    
    /** 
     * Determines if each element in a list of doubles is less than the 
     * specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than comparison,
     *         false otherwise.
     */
    public static boolean[] lessThan(double[] list, double compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]<compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of Strings is less than 
     * the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than comparison,
     *         false otherwise.
     */
    public static boolean[] lessThan(String[] list, String compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)<0) ? true : false;
        
        return result;
    }
    
    /** 
     * Determines if each element in a list of Dates is less than 
     * the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than comparison,
     *         false otherwise.
     */
    public static boolean[] lessThan(Date[] list, Date compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)<0) ? true : false;
        
        return result;
    }
    
    /** 
     * Determines if each element in a list of longs is greater than or equal to
     * the specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than equal to 
     *        comparison, false otherwise.
     */
    public static boolean[] greaterOrEqual(long[] list, long compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]>=compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of doubles is greater than or equal 
     * to the specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than equal to 
     *        comparison, false otherwise.
     */
    public static boolean[] greaterOrEqual(double[] list, double compare) 
    {
        // For a NaN element this is false, and so is lessThan for that element, so this method is
        // not the negation of lessThan.
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]>=compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of Strings is greater than or equal 
     * to the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than or equal to 
     *         comparison, false otherwise.
     */
    public static boolean[] greaterOrEqual(String[] list, String compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)>=0) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of Dates is greater than or equal 
     * to the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the greater than equal to 
     *        comparison, false otherwise.
     */
    public static boolean[] greaterOrEqual(Date[] list, Date compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)>=0) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of longs is less than or equal to the 
     * specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than equal to comparison,
     *         false otherwise.
     */
    public static boolean[] lessOrEqual(long[] list, long compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]<=compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of doubles is less than or equal to 
     * the specified comparison element 
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than equal to comparison,
     *         false otherwise.
     */
    public static boolean[] lessOrEqual(double[] list, double compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i]<=compare) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of Strings is less than or equal to 
     * the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than or equal to 
     *         comparison, false otherwise.
     */
    public static boolean[] lessOrEqual(String[] list, String compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)<=0) ? true : false;
        
        return result;
    }

    /** 
     * Determines if each element in a list of Dates is less than or equal to 
     * the specified comparison element.
     * 
     * @param list     the list of data to be compared 
     * @param compare  the operand for each element
     * 
     * @return True if each element satisfies the less than or equal to 
     *         comparison, false otherwise.
     */
    public static boolean[] lessOrEqual(Date[] list, Date compare) 
    {
        boolean[] result = new boolean[list.length];
        
        /* iterate through the list */
        for ( int i=0; i<list.length; i++ ) 
            result[i] = (list[i].compareTo(compare)<=0) ? true : false;
        
        return result;
    }

    /** 
     * Determines if a True List value is enumerated in a comma delimited String 
     * 
     * @param value  the value to be compared 
     * @param list   the list of data to be compared 
     * 
     * @return True if the value is in the list, false otherwise.
     */
    public static final boolean isOneOf( String value, String list )
    {
        // Only the list is checked. A null value is allowed and simply matches nothing.
        if ( list == null ) {
            throw new NullPointerException();
        }
        
        // StringTokenizer never returns empty tokens, so "a,,b" yields only "a" and "b", and an
        // empty list string returns false.
        StringTokenizer tokens = new StringTokenizer( list, "," );
        while ( tokens.hasMoreTokens() ) {
            // Trimming lets "a, b" match "b". Only the tokens are trimmed, so a value with leading
            // or trailing spaces never matches. An empty value matches only a token made entirely
            // of whitespace, such as the middle one in "a, ,b".
            String token = tokens.nextToken().trim();
            if ( token.equals( value ) ) {
                return true;
            }
        }
        return false;
    }

    /** 
     * Determines if a True List value is enumerated in a comma delimited String 
     * 
     * @param value  The value to be compared 
     * @param list   The list of data to be compared 
     * 
     * @return True if the value is in the list, false otherwise.
     */
    public static final boolean isOneOf( int value, String list )
    {
        if ( list == null ) {
            throw new NullPointerException();
        }
        
        StringTokenizer tokens = new StringTokenizer( list, "," );
        
        // Loop through the values parsing each and comparing.
        while ( tokens.hasMoreTokens() ) {
            // Trim before parsing, because parseInt rejects surrounding spaces.
            String token = tokens.nextToken().trim();
            // A token that is not an int throws NumberFormatException, but only if it is reached
            // before a match. Value 1 with "1, x" returns true, while value 2 throws.
            if ( value == Integer.parseInt( token ) ) {
                return true;
            }
        }
        
        return false;
    }

    /** 
     * Determines if a True List value is enumerated in a comma delimited String 
     * 
     * @param value  The value to be compared 
     * @param list   The list of data to be compared 
     * 
     * @return True if the value is in the list, false otherwise.
     */
    public static final boolean isOneOf( long value, String list )
    {
        if ( list == null ) {
            throw new NullPointerException();
        }
        
        StringTokenizer tokens = new StringTokenizer( list, "," );
        
        // Loop through the values parsing each and comparing.
        while ( tokens.hasMoreTokens() ) {
            String token = tokens.nextToken().trim();
            // The parsing rule matches the int overload, with the wider long range: "3000000000"
            // parses here but fails there.
            if ( value == Long.parseLong( token ) ) {
                return true;
            }
        }
        
        return false;
    }
    
    /** 
     * Determines if a True List value is enumerated in an array 
     * 
     * @param value  The value to be compared 
     * @param list   The list of data to be compared 
     * 
     * @return True if the value is in the list, false otherwise.
     */
    public static final boolean isOneOf( String value, String[] list ) 
    {
        // A null array, or a null element reached before a match, throws NullPointerException. A
        // null value never matches, because equals(null) is false.
        for( int i=0; i<list.length; i++ ) {
            if ( list[i].equals(value) ) {
                return true;
            }
        }
        
        return false;
    }

    /** 
     * Determines if a True List value is enumerated in an array 
     * 
     * @param value  The value to be compared 
     * @param list   The list of data to be compared 
     * 
     * @return True if the value is in the list, false otherwise.
     */
    public static final boolean isOneOf( int value, int[] list ) 
    {
        // The scan stops at the first match. An empty array returns false.
        for( int i=0; i<list.length; i++ ) {
            if ( list[i] == value ) {
                return true;
            }
        }
        
        return false;
    }

    /** 
     * Determines if a True List value is enumerated in an array
     * 
     * @param value The value to be compared 
     * @param list  The list of data to be compared 
     * 
     * @return True if the value is in the list, false otherwise.
     */
    public static final boolean isOneOf( long value, long[] list ) 
    {
        for( int i=0; i<list.length; i++ ) {
            if ( list[i] == value ) {
                return true;
            }
        }
        
        return false;
    }
    
    /** 
     * Converts a date array into a String where each date is enumerated. 
     * 
     * @param list The date array to be converted into a String
     * @param sep  The separator between enumerated dates in the String
     * 
     * @return String of the form seperating dates by sep.
     */
    public static String toString( Date[] list, String sep ) 
    {
        // The separator goes only between elements. {a, b, c} with ", " gives "a, b, c", one
        // element gives no separator, and an empty array gives "".
        StringBuffer sb = new StringBuffer();
        
        // Initialize.
        if ( list.length > 0 ) {
            // Appending an Object goes through String.valueOf, so a null date prints as "null"
            // instead of throwing.
            sb.append(list[0]).toString();
        }
        
        // Loop through the rest.
        for ( int i=1; i<list.length; i++ ) {
            sb.append(sep);
            sb.append(list[i]).toString();
        }
        
        return sb.toString();
    }
    
    /** 
     * Converts a long array into a String where each long is enumerated. 
     * 
     * @param list The long array to be converted into a String
     * @param sep  The separator between enumerated longs in the String
     * 
     * @return String of the form seperating longs by sep.
     */
    public static String toString( long[] list, String sep ) 
    {
        StringBuffer sb = new StringBuffer();
        
        // Initialize.
        if ( list.length > 0 ) {
            // For example, {3, -4} with ";" gives "3;-4".
            sb.append(Long.toString(list[0]));
        }
        
        // Loop through the rest.
        for ( int i=1; i<list.length; i++ ) {
            sb.append(sep);
            sb.append(Long.toString(list[i]));
        }
        
        return sb.toString();
    }
    
    /** 
     * Converts a double array into a String where each double is enumerated. 
     * 
     * @param list The double array to be converted into a String
     * @param sep  The separator between enumerated doubles in the String
     * 
     * @return String of the form seperating doubles by sep.
     */
    public static String toString( double[] list, String sep ) 
    {
        StringBuffer sb = new StringBuffer();
        
        // Initialize.
        if ( list.length > 0 ) {
            // Double.toString always shows a fraction, so {1, 2.5} with " " gives "1.0 2.5".
            sb.append(Double.toString(list[0]));
        }
        
        // Loop through the rest.
        for ( int i=1; i<list.length; i++ ) {
            sb.append(sep);
            sb.append(Double.toString(list[i]));
        }
        
        return sb.toString();
    }
    
    /** 
     * Converts a boolean array into a String where each boolean is enumerated. 
     * 
     * @param list The boolean array to be converted into a String
     * @param sep  The separator between enumerated booleans in the String
     * 
     * @return String of the form seperating booleans by sep.
     */
    public static String toString( boolean[] list, String sep ) 
    {
        StringBuffer sb = new StringBuffer();
        
        // Initialize.
        if ( list.length > 0 ) {
            // Booleans print as "true" or "false".
            sb.append(list[0]);
        }
        
        // Loop through the rest.
        for ( int i=1; i<list.length; i++ ) {
            sb.append(sep);
            sb.append(list[i]);
        }
        
        return sb.toString();
    }
    
    //
    // Testing
    //
    /** 
     * Exercises a selection of the list functions and prints the results. 
     * 
     * @param args Command line arguments (unused)
     */
    public final static void main( String[] args ) 
    {
        // Any exception from the calls below is caught here. It stops the remaining checks and
        // prints only its toString, with no stack trace.
        try {
            //
            // Real lists
            //
            System.out.println( "\n--------- Real list functions ---------" );
            // The int operand 2 widens to double, which selects the double overloads. mod prints
            // 1.0 0.0 1.0 and so on, alternating.
            double[] rl = {1.,2.,3.,4.,5.,6.,7.,8.,9.};
            System.out.println( 
                "mod(rl, 2) is " + toString(ListFunctions.mod(rl, 2), " ") );
            System.out.println( 
                "greaterThan(rl, 2) is " + 
                toString(ListFunctions.greaterThan(rl, 2), " ") );
            System.out.println( 
                "lessThan(rl, 2) is " + 
                toString(ListFunctions.lessThan(rl, 2), " ") );
            System.out.println( 
                "greaterOrEqual(rl, 2) is " + 
                toString(ListFunctions.greaterOrEqual(rl, 2), " ") );
            System.out.println( 
                "lessOrEqual(rl, 2) is " + 
                toString(ListFunctions.lessOrEqual(rl, 2), " ") );
            
            //
            // Strings
            //
            System.out.println( "\n--------- String list functions ---------" );
            // Against "delta", "alpha" and "beta" sort before it, "gamma" after it, and "delta" is
            // equal. greaterOrEqual therefore prints false false true true.
            String[] list = {"alpha", "beta", "gamma", "delta"};
            System.out.println( 
                "greaterOrEqual(list, \"delta\") is " + 
                toString(ListFunctions.greaterOrEqual(list, "delta"), " ") );
            System.out.println( 
                "lessOrEqual(list, \"delta\") is " + 
                toString(ListFunctions.lessOrEqual(list, "delta"), " ") );
            
            //
            // Integers
            //
            System.out.println( "\n--------- Integer list functions ---------" );
            // These calls use the long overloads. mod prints 1 0 1 0 and so on, and
            // greaterThan(il, 2) is false only for the first two elements.
            long[] il = {1,2,3,4,5,6,7,8,9};
            System.out.println( 
                "mod(il, 2) is " + 
                toString(ListFunctions.mod(il, 2), " ") );
            System.out.println( 
                "greaterThan(il, 2) is " + 
                toString(ListFunctions.greaterThan(il, 2), " ") );
            System.out.println( 
                "lessThan(il, 2) is " + 
                toString(ListFunctions.lessThan(il, 2), " ") );
            System.out.println( 
                "greaterOrEqual(il, 2) is " + 
                toString(ListFunctions.greaterOrEqual(il, 2), " ") );
            System.out.println( 
                "lessOrEqual(il, 2) is " + 
                toString(ListFunctions.lessOrEqual(il, 2), " ") );
            
            //
            // Date
            //
            System.out.println("\n--------- Date list functions ---------" );
            // The utils Date is assigned to java.util.Date, so it must extend it, and these calls
            // bind to the java.util.Date overloads.
            Date now = new com.ibm.wbe.utils.Date();
            // The offsets grow in steps of 10000000000 ms, so the fifth element equals the
            // threshold used below. greaterOrEqual gives four false then five true, and
            // lessOrEqual gives five true then four false.
            Date[] dl = { new com.ibm.wbe.utils.Date(10000000000L+now.getTime()), 
                          new com.ibm.wbe.utils.Date(20000000000L+now.getTime()), 
                          new com.ibm.wbe.utils.Date(30000000000L+now.getTime()),
                          new com.ibm.wbe.utils.Date(40000000000L+now.getTime()),
                          new com.ibm.wbe.utils.Date(50000000000L+now.getTime()), 
                          new com.ibm.wbe.utils.Date(60000000000L+now.getTime()), 
                          new com.ibm.wbe.utils.Date(70000000000L+now.getTime()), 
                          new com.ibm.wbe.utils.Date(80000000000L+now.getTime()), 
                          new com.ibm.wbe.utils.Date(90000000000L+now.getTime())} ;
            
            System.out.println( 
                "greaterOrEqual(dl, new com.ibm.wbe.utils.Date(50000000000L+b.getTime())) " +
                "is " + toString(ListFunctions.greaterOrEqual(dl, new com.ibm.wbe.utils.Date(50000000000L+now.getTime())), " ") ) ;
            
            System.out.println( 
                "lessOrEqual(dl, new com.ibm.wbe.utils.Date(50000000000L+b.getTime())) " +
                "is " + toString(ListFunctions.lessOrEqual(dl, new com.ibm.wbe.utils.Date(50000000000L+now.getTime())), " ") ) ;
            
            //
            // StringTokenizer
            //
            System.out.println("\n--------- StringTokenizer functions ---------" );
            String s = "Gensis, Exodus, Leviticus, Numbers, Deuteronomy, " + 
                       "Joshua, Judges, Ruth, 1 Samuel, 2 Samuel, 1 Kings, " +
                       "2 Kings, 1 Chronicles, 2 Chronicles, Ezra, " +
                       "Nehemiah, Esther, Job, Psalms, Proverb, " +
                       "Ecclesiastes, Song of Songs, Isiah, Jeremiah, " +
                       "Lamentations, Ezeiel, Daniel, Hosea, Joel, Amos, " +
                       "Obadiah, Jonah, Micah, Nahum, Habakkuk, Zephaniah, " +
                       "Haggai, Zechariah, Malachi, Matthew, Mark, Luke, " +
                       "John, Acts, Romans, 1 Corinthians, 2 Corinthians, " +
                       "Galatians, Ephesians, Philippians, Colossians, " +
                       "1 Thessalonian, 2 Thessalonians, 1 Thimothy, " +
                       "2 Thimothy, Titus, Philemon, Hebrews, James, 1 Peter, " +
                       "2 Peter, 1 John, 2 John, 3 John, Jude, Revelation";
            // Every token after the first starts with a space that trim removes, which is why
            // "Matthew" is found.
            String answer = isOneOf("Matthew", s) ? "" : "not ";
            System.out.println( "\"Matthew\" is " + answer + "one of {" + s + "}" );
            // Trim strips only the ends of each token and keeps inner spaces, so multi-word
            // entries like this one match.
            answer = isOneOf("Song of Songs", s) ? "" : "not ";       
            System.out.println( "\"Song of Songs\" is " + answer + "one of {" + s + "}" );
            answer = isOneOf("1 Kings", s) ? "" : "not ";         
            System.out.println( "\"1 Kings\" is " + answer + "one of {" + s + "}" );         
            // No token in this list is blank, so "" is reported as not one of the list.
            answer = isOneOf("", s) ? "" : "not ";
            System.out.println( "\"\" is " + answer + "one of {" + s + "}" );           
            // A null value is accepted and reported as not found instead of throwing.
            answer = isOneOf(null, s) ? "" : "not ";
            System.out.println( "null is " + answer + "one of {" + s + "}" );           
        }
        catch( Exception e ) {
            System.err.println("Error : " + e);
        }
    }
}
