package com.ibm.wbe.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * representation of a Version identifier made up of period seperated segments. For example
 * "2.2.0.1" with 4 segments 2,2,0, and 1.
 *
 */
public class Version implements Comparable {

    private static Version m_thisVersion = null;
    static {
        try {
            String v = null;
            Properties versionProperties = new Properties();
            // Looked up next to this class in its package. A missing resource, a missing property
            // or a read error falls back to the dated default.
            InputStream input = new Version().getClass().getResourceAsStream( "version.properties" );
            if (input != null) {
                try {
                    versionProperties.load( input );
                } finally {
                    input.close();
                }
                v = versionProperties.getProperty("version");
            }

            m_thisVersion = (v == null) ? new Version() : new Version( v );

        } catch(IOException xx) {
            m_thisVersion = new Version();
        }
    }


    /**
     * version in string format
     */
    private String m_version;

    /**
     * segments of version
     *
     */
    private int[] m_segments;

    /**
     * Constructor
     */
    protected Version() {
        // The default text is "0.0-yyyyMMdd_HHmm". It splits into four segments: 0, 0, the date
        // digits and the time digits.
        this( "0.0" + new SimpleDateFormat( "-yyyyMMdd_HHmm" ).format( new java.util.Date() ) );
    }

    /**
     * Constructor
     *
     * @param a_version version in string format.
     */
    public Version( String a_version ) {
        m_version = a_version;
        m_segments = null;
    }

    /**
     * cloner - delegates to constructor
     *
     * @return cloned object
     */
    @Override
    public Object clone() {
        return new Version( m_version );
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( Object o ) {
        // This version reports as smaller than anything that is not a Version, null included.
        return (o instanceof Version) ? compareTo( (Version) o ) : -1;
    }

    /**
     * compare to another version.
     *
     * @param a_version version to compare to.
     * @return negative int if this version is smaller, zero if same, positive if this is newer.
     */
    public int compareTo( Version a_version ) {
        int result = 0;

        // Null and empty versions equal each other and are smaller than any non-empty version.
        if (a_version == null || a_version.isEmpty() || isEmpty()) {
            if (!isEmpty()) {
                result = 1;
            } else if (a_version != null && !a_version.isEmpty()) {
                result = -1;
            }

        } else {

            int[] thisSegments = getSegments();
            int[] thatSegments = a_version.getSegments();

            result = compare( thisSegments, thatSegments, Math.min( thisSegments.length, thatSegments.length ) );

            if (result == 0) {

                if (thisSegments.length > thatSegments.length) {
                    result = (isTrailingZero( thisSegments, thatSegments.length )) ? 0 : 1;
                } else if (thisSegments.length < thatSegments.length) {
                    result = (isTrailingZero( thatSegments, thisSegments.length )) ? 0 : -1;
                } else {
                    result = 0;
                }
            }
        }

        return result;
    }

    /**
     * compare the two segment arrays.
     *
     * @param a_segments1 - First set of segments to compare
     * @param a_segments2 - second set of segments to compare
     * @param a_length - length to compare to
     * @return difference if any, 0 if the same
     */
    protected static int compare( int[] a_segments1, int[] a_segments2, int a_length ) {
        int result = 0;
        int ii = 0;

        for (ii = 0; ii < a_length; ii++) {
            // Segments are never negative, since '-' acts as a separator, so this subtraction
            // cannot overflow. The first differing pair decides.
            if ((result = a_segments1[ii] - a_segments2[ii]) != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * true if the same
     *
     * @param a_version - Version to compare with
     * @return true if equals false otherwise
     */
    @SuppressWarnings("unused")
    public boolean equals( Version a_version ) {
        return compareTo( a_version ) == 0;
    }

    /**
     * compare equals to Object
     *
     * @param a_object - Object to compare with
     * @return true if equals false otherwise
     */
    @Override
    public boolean equals( Object a_object ) {
        return compareTo( a_object ) == 0;
    }

    /**
     * hash code consistent with equals: trailing zero segments are ignored.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        if (isEmpty()) {
            return 0;
        }
        int[] segments = getSegments();
        int length = segments.length;
        while (length > 0 && segments[length - 1] == 0) {
            length--;
        }
        int hash = 1;
        for (int ii = 0; ii < length; ii++) {
            hash = 31 * hash + segments[ii];
        }
        return hash;
    }

    /**
     * Method getSegment
     *
     * @param a_i
     * @return a int.
     */
    @SuppressWarnings("unused")
    public int getSegment( int a_i ) {
        return getSegments()[a_i];
    }

    /**
     * Method getSegmentCount
     *
     * @return a int.
     */
    @SuppressWarnings("unused")
    public int getSegmentCount() {
        return getSegments().length;
    }

    /**
     * extract the segments from the version
     *
     * @return the segments
     */
    protected synchronized int[] getSegments() {
        if (m_segments == null && m_version != null) {
            String[] segments = m_version.split( "[^0-9]" );

            int count = 0;
            for (String segment : segments) {
                if (!segment.isEmpty()) {
                    count++;
                }
            }

            m_segments = new int[count];

            for (int ii = segments.length; ii-- > 0;) {
                if (!segments[ii].isEmpty()) {
                    m_segments[--count] = Integer.valueOf( segments[ii] );
                }
            }
        }

        return m_segments;
    }

    /**
     * Method getThisVersion - returns the version of this build.
     *
     * @return the version as a Version
     */
    @SuppressWarnings("unused")
    public static Version getThisVersion() {
        return m_thisVersion;
    }

    /**
     * Method isEmpty - test to see if this version is empty
     *
     * @return true if Version is empty
     */
    public boolean isEmpty() {
        return (m_version == null || m_version.isEmpty());
    }

    /**
     * determine if all segments after a certain pivot are trailing zero.
     *
     * @param a_segments - the segments to test
     * @param a_iStart - start at index 'iStart'
     * @return true if only trailing zeros
     */
    protected static boolean isTrailingZero( int[] a_segments, int a_iStart ) {
        int ii = a_iStart;
        for (; ii < a_segments.length; ii++) {
            if (a_segments[ii] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * determine if the two versions match taking trailing zeros into account.
     *
     * @param a_version - version to test with
     * @return true if they match taking trailing zeros into account
     *
     * examples: '1.2.3' == '1.2.3.0' = true. '1.2.3' == '1.2.3' == true. '1.2.3' <> '1.2.3.1' =
     * false. '1.2.3' <> '1.2.4' = false. '' <> '1.2.3' = false.
     */
    public boolean match( Version a_version ) {
        // A null or empty argument matches anything, even an empty version.
        if (a_version == null || a_version.isEmpty()) {
            return true;
        }

        if (isEmpty()) {
            return false;
        }

        int[] thisSegments = getSegments();
        int[] thatSegments = a_version.getSegments();

        int result;

        result = compare( thisSegments, thatSegments, Math.min( thisSegments.length, thatSegments.length ) );

        if (result != 0) {
            return false;
        }

        if (thatSegments.length > thisSegments.length) {
            return isTrailingZero( thatSegments, thisSegments.length );
        }

        return result == 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return m_version;
    }

    /**
     * main - prints the difference and the two versions you compared.
     *
     * @param a_args - if you pass a value in pretend you installed a product that version is
     *            checked against this implementations version.
     */
    public static void main( String[] a_args ) {
        Version version = (a_args.length > 0) ? new Version( a_args[0] ) : new Version();
        int result = version.compareTo( getThisVersion() );

        System.out.println( String.valueOf( result ) + " = " + version.toString()
                + ".compareTo( " + getThisVersion().toString() + ")" );
    }
}
