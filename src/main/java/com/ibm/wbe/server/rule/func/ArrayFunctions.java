/*
 * Static helpers that reduce an array to one value for rule functions: averages, sums, extremes,
 * first and last items, membership tests, joins and boolean any/all. Each method reads only its
 * arguments and keeps no state. Empty input never throws; it yields a fixed default instead, such
 * as 0, false, "", null or a Date at time 0, and the default differs between methods. Date results
 * are new objects, either clones of an element or new com.ibm.wbe.utils.Date values.
 */
package com.ibm.wbe.server.rule.func;

import java.util.Date;

public class ArrayFunctions {

	public static Date average(Date[] list) {

		long ave = 0L;
		for (int i = 0; i < list.length; i++) {
			// The offsets from the first time are summed and divided once, so the mean is floored
			// to the millisecond only at the end: times 1 and 2 give 1. An empty list gives the
			// Date at time 0.
			ave += list[i].getTime() - list[0].getTime();
		}

		// Math.floorDiv rounds toward the earlier time when the offsets are negative: times 5 and
		// 2 give offsets 0 and -3, floorDiv(-3, 2) is -2, so the result is time 3.
		return new com.ibm.wbe.utils.Date((list.length == 0) ? 0L : list[0].getTime() + Math.floorDiv(ave, list.length));
	}

	public static double average(long[] list) {

		double ave = 0.;
		for (int i = 0; i < list.length; i++) {
			// Keeps a running mean instead of a total. For 2, 4 and 9 the value goes 2, then
			// (2*1+4)/2 = 3, then (3*2+9)/3 = 5. An empty array returns 0.0.
			ave = (ave * i + list[i]) / (i + 1);
		}

		return ave;
	}
	
	
	public static double average( double[] list) {

		double ave = 0.;
		for (int i = 0; i < list.length; i++) {
			ave = (ave * i + list[i]) / (i + 1);
		}

		return ave;
	}
	
	
	// concatenate
	public static String concatenate(String[] list, String seperator) {
		StringBuffer sb = new StringBuffer();

		// An empty array returns null, unlike firstS and lastS, which return an empty string. A
		// null separator is appended as the text null.
		if (list.length > 0) {

			sb.append(list[0]);
	
			for (int i = 1; i < list.length; i++) {
				sb.append(seperator);
				sb.append(list[i]);
			}
	
			return sb.toString();
		}
		return null;
	}

	
	// count
	public static int count(Object... list) {
		// Passing an array as the only argument counts its elements, and a null array gives 0.
		if (list != null)
			return list.length;
		return 0;
	}
	
	// contain - same as isIn
	public static boolean contain(Object object, Object... list) {
		return isIn(object, list);
	}
		
	// doesNotContain - inverse isIn
	public static boolean doesNotContain(Object object, Object... list) {
		// Because isIn is false for a null object or a null list, this returns true for them.
		return !isIn(object, list);
	}
		
	// durationAcross
	public static double durationAcross(Date[] list) {

		Date lowest = null;
		Date highest = null;
		
        int iList = list.length;

        while (iList-- > 0) {
        	// Scans from the last element. The strict comparisons keep the first-seen date among
        	// equal ones, so lowest and highest are the same instance when there is one element or
        	// when every element compares equal.
        	if (lowest == null  ||  lowest.compareTo(list[iList]) > 0)
        		lowest = list[iList];
        	if (highest == null  ||  highest.compareTo(list[iList]) < 0)
        		highest = list[iList];
        }	

		// This compares references, so one element, all-equal elements or an empty list (both
		// null) return 0.0 without calling DateFunctions.duration.
		if (lowest != highest)
	        return Math.abs(DateFunctions.duration(new com.ibm.wbe.utils.Date(highest)
	        			                         , new com.ibm.wbe.utils.Date(lowest)));
	    return 0.0;
	}

	
	// find
	 public static boolean find(Date[] list, Date value) {
		 
		 for (int i = 0; i < list.length; i++) {
		 	// value must not be null. Null elements are passed to equals and never match.
		 	if (value.equals(list[i]))
	         	return true;
		 }

		 return false;
	}

	 public static boolean findD(Date[] list, Date value) {
		 return find(list, value);
	}

	 public static boolean find(long[] list, long value) {

		for (int i = 0; i < list.length; i++) {
			if (value == list[i])
				return true;
		}

		return false;
	}
	 
	 public static boolean findL(long[] list, long value) {
		return find(list, value);
	}

	public static boolean find(double[] list, double value) {

		for (int i = 0; i < list.length; i++) {
			// Uses ==, so NaN is never found and 0.0 matches -0.0.
			if (value == list[i])
				return true;
		}

		return false;
	}

	public static boolean find(String[] list, String value) {

		for (int i = 0; i < list.length; i++) {
			if (value.equals(list[i]))
				return true;
		}

		return false;
	}

	public static boolean findS(String[] list, String value) {
		return find(list, value);
	}
	
	// first
	public static boolean firstB(boolean[] list) {

		// Empty arrays give fixed defaults here and in the other first and last methods: false, 0,
		// 0.0, "" or a Date at time 0.
		if (list.length > 0) {
			return list[0];
		}
		return false;
	}
	
	public static Date firstD(Date[] list) {
		
		if (list.length > 0) {
			// Returns a clone, so the caller cannot change the array's element. An empty list gives
			// the Date at time 0 rather than null.
			return (Date) list[0].clone();
		}
		return new com.ibm.wbe.utils.Date(0L);
	}
	
	public static double firstR(double[] list) {
		
		if (list.length > 0) {
			return list[0];
		}
		return 0.0;
	}

	// first
	public static double firstR(long[] list) {
		
		if (list.length > 0) {
			return list[0];
		}
		return 0.0;
	}


	// first
	public static long firstI(long[] list) {
		
		if (list.length > 0) {
			return list[0];
		}
		return 0L;
	}
	
	// first
	public static String firstS(String[] list) {

		if (list.length > 0) {
			return list[0];
		}
		return "";
	}
	

	// isIn - same as contain
	public static boolean isIn(Object object, Object... list) {
		
		if (object != null && list != null) {
			
			for ( Object each : list) {
			
				// Requires the exact same runtime class, so Integer 1 is not found among Long 1L,
				// and a subclass instance does not match an instance of its parent class. A null
				// object, a null list or null elements never match.
				if( each != null && object.getClass() == each.getClass() && object.equals(each) )
					return true;
			}
		}
		
		return false;
	}
	
	// isNotIn - same as doesNotContain
	public static boolean isNotIn(Object object, Object... list) {
		
		return !isIn(object, list);
	}
	
	// last
	public static boolean lastB(boolean[] list) {

		if (list.length > 0) {
			return list[list.length-1];
		}
		return false;
	}
	
	public static Date lastD(Date[] list) {
		
		if (list.length > 0) {
			return (Date) list[list.length-1].clone();
		}
		return new com.ibm.wbe.utils.Date(0L);
	}
	
	public static double lastR(double[] list) {
		
		if (list.length > 0) {
			return list[list.length-1];
		}
		return 0.0;
	}


	public static double lastR(long[] list) {
		
		if (list.length > 0) {
			return list[list.length-1];
		}
		return 0.0;
	}


	public static long lastI(long[] list) {
		
		if (list.length > 0) {
			return list[list.length-1];
		}
		return 0L;
	}

	public static String lastS(String[] list) {
		
		if (list.length > 0) {
			return list[list.length-1];
		}
		return "";
	}

	//  maximum
	public static boolean maximum(boolean[] list) {

        // Acts as a logical OR over the array, and an empty array gives false.
        int ii = list.length;

        while (ii-- > 0) {
        	if (list[ii])
	        	return true;
        }
        return false;
	}
	
	
	public static Date maximum(Date[] list) {

		long max = 0L;
		int maxIdx = 0;
		
		// Empty gives a Date at time 0 and a single element gives a clone of it. Otherwise the
		// strict < keeps the earliest index among equal times, and that element is cloned so the
		// caller cannot alter the array's Date.
		if (list.length <= 0)
			return new com.ibm.wbe.utils.Date(0L);
		
		if (list.length == 1) {
			return (Date) list[0].clone();
		}
		
		max = list[0].getTime();
		
		for (int i = 1; i < list.length; i++) {
			long t = list[i].getTime();
			if (max < t) {
				max = t;
				maxIdx = i;
			}
		}
	
		return (Date) list[maxIdx].clone();
	
	}

	
	public static long maximumI(long[] list) {

		long max = 0L;
		
		// Seeding with the first element rather than 0 lets an all-negative array report its true
		// maximum: -5 and -2 give -2. Only an empty array returns 0.
		if (list.length > 0)
			max = list[0];

		for (int i = 1; i < list.length; i++) {
			long t = list[i];
			if (max < t) {
				max = t;
			}
		}
		return max;
	}
		

	 public static double maximumR(double[] list) {

			double max = 0.0;
			
			// If the first value is NaN it stays the result, since no comparison with NaN is true;
			// later NaN values are skipped.
			if (list.length > 0)
				max = list[0];

			for (int i = 1; i < list.length; i++) {
				double t = list[i];
				if (max < t) {
					max = t;
				}
			}
			return max;
		}

		
	public static double maximumR(long[] list) {
			
		// Widens the long maximum to double, so magnitudes above 2^53 may lose precision.
		return maximumI(list);
	}
			
		
	 public static String maximum(String[] list) {

			String max = "";
			
			if (list.length > 0)
				max = list[0];

			for (int i = 1; i < list.length; i++) {
				String t = list[i];
				// compareTo orders by UTF-16 code units, so uppercase sorts before lowercase: for
				// "a" and "Z" the result is "a".
				if (max.compareTo(t) < 0) {
					max = t;
				}
			}
			return max;
		}

	 
	 //  minimum
	 public static boolean minimum(boolean[] list) {

        // Acts as a logical AND, returning false at the first false. An empty array gives true.
        int ii = list.length;

        while (ii-- > 0) {
        	if (!list[ii])
	        	return false;
        }
        return true;
	}
	
     public static Date minimum(Date[] list) {
	
		long min = 0L;
		int minIdx = 0;
		
		if (list.length <= 0)
			return new com.ibm.wbe.utils.Date(0L);
		
		if (list.length == 1) {
			return (Date) list[0].clone();
		}
		
		min = list[0].getTime();
		for (int i = 1; i < list.length; i++) {
			long t = list[i].getTime();
			if (min > t) {
				min = t;
				minIdx = i;
			}
		}
	
		return (Date) list[minIdx].clone();
	}
	
	
	public static long minimumI(long[] list) {
	
		long min = 0L;
		
		if (list.length > 0)
			min = list[0];

		for (int i = 1; i < list.length; i++) {
			long t = list[i];
			if (min > t) {
				min = t;
			}
		}
		return min;
	}
	
	
	public static double minimumR(double[] list) {

		double min = 0.0;
		
		if (list.length > 0)
			min = list[0];

		for (int i = 1; i < list.length; i++) {
			double t = list[i];
			if (min > t) {
				min = t;
			}
		}
		return min;
	}


	public static double minimumR(long[] list) {

		return minimumI(list);
	}
		
	
	public static String minimum(String[] list) {

		String min = "";
		
		if (list.length > 0)
			min = list[0];

		for (int i = 1; i < list.length; i++) {
			String t = list[i];
			if (min.compareTo(t) > 0) {
				min = t;
			}
		}
		return min;
	}
	
	

	
	
	public static long sum(long[] list) {

		long sum = 0L;
		for (int i = 0; i < list.length; i++) {
			// Overflow wraps silently: Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
			sum += list[i];
		}
		return sum;
	}
	
	
	public static double sum(double[] list) {
		double sum = 0.;
		for (int i = 0; i < list.length; i++) {
			sum += list[i];
		}
		return sum;
	}
	

	
	public static String toString( String[] array) {
		
		if( array == null )
			return null;
		
		StringBuffer sb = new StringBuffer("{");
		
		for ( int i = 0; i < array.length; i++ )
			sb.append("\"").append(array[i]).append("\", ");
		// Each item is written quoted and followed by a separator, and the last separator is cut
		// just after its closing quote. For a and b the buffer holds {"a", "b", and becomes {"a",
		// "b"}. With no items there is no match and the result is {}. A null item prints as
		// "null".
		int i = sb.lastIndexOf("\", ");
		if( i > 0 )
			sb.setLength(i+1);
		sb.append("}");
		return sb.toString();
	}


	
	// toString
	public static String toString(Date[] list, String sep) {

		StringBuffer sb = new StringBuffer();

		// Uses each Date's own toString text, and an empty array gives an empty string.
		if (list.length > 0) {

			sb.append(list[0]).toString();
			
			for (int i = 1; i < list.length; i++) {
				sb.append(sep);
				sb.append(list[i]).toString();
		  	}
		}

		return sb.toString();
	}


	// toString
	public static String toString(long[] list, String sep) {

		StringBuffer sb = new StringBuffer();

		if (list.length > 0)
			sb.append(Long.toString(list[0]));
		
		for (int i = 1; i < list.length; i++) {
			sb.append(sep);
			sb.append(Long.toString(list[i]));
		}

		return sb.toString();
	}

	//toString
	public static String toString(double[] list, String sep) {

		StringBuffer sb = new StringBuffer();

		if (list.length > 0)
			sb.append(Double.toString(list[0]));

		for (int i = 1; i < list.length; i++) {
			sb.append(sep);
			sb.append(Double.toString(list[i]));
		}

		return sb.toString();
	}

	// toString
	public static String toString(boolean[] list, String sep) {

		StringBuffer sb = new StringBuffer();

		if (list.length > 0)
			sb.append(list[0]);

		for (int i = 1; i < list.length; i++) {
			sb.append(sep);
			sb.append(list[i]);
		}

		return sb.toString();
	}


	public static boolean any(boolean[] array) {
		
		for( int i = 0; i < array.length; i++ ) {
			if( array[i] )
				return true;
		}
	
		return false;
	}
	
	public static boolean select(boolean[] array) {
		
		return any(array);
	}
	
	
	/**
	 * An empty array gives true, while any gives false for it.
	 */
	public static boolean all(boolean[] array) {
		
		for( int i = 0; i < array.length; i++ ) {
			if( !array[i] )
				return false;
		}
	
		return true;
	}

	
public static final void main(String[] args) {
		
	}
	
	
}
