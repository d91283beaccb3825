package com.ibm.wbe.server.rule.func;

/**
 * This class implements a series of math utilities.
 */
public class MathFunctions 
{
    //
    // Public methods
    //

    /** 
     * Determines the absolute value of the parameter value 
     * 
     * @param value input value 
     * 
     * @return the absolute value of value, as given by Math.abs.
     */
    public static final long abs( long value ) 
    {
        // Long.MIN_VALUE has no positive long counterpart, so Math.abs returns Long.MIN_VALUE
        // itself, still negative.
        return Math.abs( value );
    }
    
    /** 
     * Determines the absolute value of the parameter value 
     * 
     * @param value input value 
     * 
     * @return the absolute value of value, as given by Math.abs.
     */
    public static final double abs( double value ) 
    {
        // -0.0 becomes 0.0, and NaN stays NaN.
        return Math.abs( value );
    }

    /** 
     * Determines the maximum value of the passed parameters value1 and value2.
     * 
     * @param value1 value to be compared to value2 
     * @param value2 value to be compared to value1 
     * 
     * @return the maximum of value1 and value2.
     */
    public static final long max( long value1, long value2 ) 
    {
        return Math.max( value1, value2 );
    }

    /** 
     * Determines the maximum value of the passed parameters value and values.
     * 
     * @param value  value to be compared to values
     * @param values values to be compared to value
     * 
     * @return the maximum value between value and each value in values
     */
    public static final double max( double value, double ... values ) 
    {
        // With no extra values the first value comes back unchanged. A NaN among values is skipped
        // because > is false for it, but a NaN first value is never replaced. Ties keep the
        // earlier value, so max(-0.0, 0.0) is -0.0.
        for (double aValue : values) {
            if (aValue > value) {
                value = aValue;
            }
        }
        
        return value;
    }

    /** 
     * Determines the minimum value of the passed parameters value1 and value2.
     * 
     * @param value1 value to be compared to value2
     * @param value2 value to be compared to value1
     * 
     * @return the minimum of value1 and value2.
     */
    public static final long min( long value1, long value2 ) 
    {
        return Math.min( value1, value2 );
    }

    /** 
     * Determines the minimum value of the passed parameters value and values.
     * 
     * @param value  value to be compared to values 
     * @param values values to be compared to value 
     * 
     * @return the minimum value between value and each value in values.
     */
    public static final double min( double value, double ... values ) 
    {
        for (double aValue : values) {
            if (aValue < value) {
                value = aValue;
            }
        }
        
        return value;
    }

    /** 
     * Determines the average value of the passed parameters value1 and value2.
     * 
     * @param value1 value in the average
     * @param value2 value in the average
     * 
     * @return the average of value1 and value2, rounded to the nearest long.
     */
    public static final long avg( long value1, long value2 ) 
    {
        // Halves round upward, so avg(1, 2) gives 2 but avg(-1, -2) gives -1. The halves are
        // summed apart from the low bits, so the result is exact and never overflows.
        return ( value1 >> 1 ) + ( value2 >> 1 ) + ( ( ( value1 & 1 ) + ( value2 & 1 ) + 1 ) >> 1 );
    }

    /** 
     * Determines the average value of the passed parameter value and values.
     * 
     * @param value  value in the average
     * @param values values in the average
     * 
     * @return the average of value and values.
     */
    public static final double avg( double value, double ... values ) 
    {
        for (double aValue : values) {
            value += aValue;
        }

        // The divisor counts the first value too: avg(1, 2, 3, 6) is 12 / 4 = 3. The running sum
        // can reach Infinity before the division.
        return value / (values.length + 1);
    }

    /**
     * Both bounds are excluded: with bounds 1 and 3, only values strictly between pass. If minimum
     * exceeds maximum every call is false, and any NaN argument gives false.
     */
    public static boolean betweenEE( double number, double minimum, double maximum )
    {
        return ( number > minimum  &&  number < maximum );
    }

    /**
     * Only maximum is included: with bounds 1 and 3, 3 is true and 1 is false.
     */
    public static boolean betweenEI( double number, double minimum, double maximum )
    {
        return ( number > minimum  &&  number <= maximum );
    }

    /**
     * Only minimum is included: with bounds 1 and 3, 1 is true and 3 is false.
     */
    public static boolean betweenIE( double number, double minimum, double maximum )
    {
        return ( number >= minimum  &&  number < maximum );
    }

    /**
     * Both bounds are included. With equal bounds, only that one value passes.
     */
    public static boolean betweenII( double number, double minimum, double maximum )
    {
        return ( number >= minimum  &&  number <= maximum );
    }

    /**
     * These long versions mirror the double ones, with no NaN case and no precision loss.
     */
    public static boolean betweenEE( long number, long minimum, long maximum )
    {
        return ( number > minimum  &&  number < maximum );
    }

    public static boolean betweenEI( long number, long minimum, long maximum )
    {
        return ( number > minimum  &&  number <= maximum );
    }

    public static boolean betweenIE( long number, long minimum, long maximum )
    {
        return ( number >= minimum  &&  number < maximum );
    }

    public static boolean betweenII( long number, long minimum, long maximum )
    {
        return ( number >= minimum  &&  number <= maximum );
    }
}
