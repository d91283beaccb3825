package com.ibm.wbe.common;

import com.ibm.wbe.utils.UniqueID;

import java.io.Serializable;

/**
 * Class for handling GUID.
 *
 */
public class GUID implements Comparable, Cloneable, Serializable {
    static final long serialVersionUID = 4273672413530416629L;

    /**
     * One shared instance holding the empty value; empty() copies its value, and isEmpty()
     * compares against it.
     */
    public static final GUID EMPTY_GUID = new GUID("");

    
    private String m_GUID;
    /**
     * -1 marks the hash as not yet computed. A value whose String hash really is -1 is recomputed
     * on every call, which still gives the same result.
     */
    private int m_hashCode = -1;

    /**
     * Creates a new GUID with a random guid value.
     */
    public GUID() {
        m_GUID = UniqueID.getUUID();
    }

    /**
     * Creates a new GUID with the given value.
     * @param strGUID value associated with this GUID.
     * If GUID is null, a new empty GUID will be created.
     */
    public GUID(String strGUID) {
        // A null argument gives an empty GUID, so the value is never null.
        m_GUID = (strGUID != null ? strGUID : new String()); 
    }

    /**
     * Creates a clone of this GUID.
     * @return the cloned GUID.
     * @see java.lang.Cloneable
     */
    public Object clone() {
        try {
            // The clone shares the immutable value string and keeps any cached hash.
            GUID guid = (GUID) super.clone();
            guid.m_GUID = m_GUID;
            return guid;
        } catch (CloneNotSupportedException cns) {
            throw new IllegalStateException(cns);
        }
    }

    // javadoc from super
    public int hashCode() {
        // The hash is computed once and kept until empty() resets it. Do not empty a GUID
        // that is already in use as a hash key.
        if (m_hashCode != -1) {
            return m_hashCode;
        }
        m_hashCode = m_GUID.hashCode();
        return m_hashCode;
    }

    /**
     * Compares this GUID with another object. If obj is a string,
     * it is compared with the value of this GUID.
     * @param obj a GUID or a string
     * @return 0 if obj is the same GUID of this. <0 this GUID
     * precedes obj in lexicographic order.
     * >0 this GUID follows obj in lexicographic order.
     * @throws ClassCastException if obj is a non-string and non-GUID object.
     */
    public int compareTo(Object obj) {
        // A String with the same value compares as 0, which matches equals(Object). Any other
        // type, null included, throws ClassCastException.
        if (obj instanceof GUID) return m_GUID.compareTo(((GUID)obj).m_GUID);
        if (obj instanceof String) return m_GUID.compareTo((String)obj);
        throw new ClassCastException();
    }

    /**
     * Checks if two GUIDs contain the same value.
     * @param guid the GUID to compare with.
     * @return true if the value of this GUID and the value of the GUID
     * given as parameter are equal.
     */
    public boolean equals(GUID guid) {
        if ( guid == null ) return false;
        return m_GUID.equals( guid.m_GUID );
    }    

    /**
     * Checks if the value of this GUID equals the given string.
     * @param guid the string to compare with.
     * @return true if the value of this GUID and the string
     * given as parameter are equal.
     */
    public boolean equals(String guid) {
        // A null string returns false.
        return m_GUID.equals( guid );
    }

    /**
     * Checks if obj contains a GUID object with the same value of this object
     * or a string containing the same value of this object.
     * @param o the GUID or string to compare with.
     * @return true if obj's value and this object's value are the same.
     */
    public boolean equals(Object o) {
        // Equality with a String works in one direction only, because String.equals never accepts
        // a GUID. The hash equals the String hash of the value, so the two still land in the same
        // bucket.
        if (this == o) return true;
        if (o instanceof GUID) return m_GUID.equals(((GUID)o).m_GUID);
        if (o instanceof String) return m_GUID.equals((String)o);
        return false;
    }

    /**
     * Checks if two GUIDs contain the same value.
     * An empty GUID is equals to a null GUID.
     */
    public static boolean equals(GUID guid1, GUID guid2) {
        // A null GUID counts as equal to an empty one, and two nulls are equal through the
        // identity check.
        if ( guid1 == guid2 ) return true;
        if ( guid1 == null ) return guid2.isEmpty();
        if ( guid2 == null ) return guid1.isEmpty();
        return guid1.m_GUID.equals( guid2.m_GUID );
    }

    /**
     * Empties this GUID (String value equals to "")
     */
    public void empty() {
        m_GUID = EMPTY_GUID.m_GUID;
        m_hashCode = -1;
    }

    /**
     * Checks if this GUID is empty (String value equals to "")
     */
    public boolean isEmpty() {
        return EMPTY_GUID.equals(this);
    }

    /**
     * Returns the value contained in this GUID.
     */
    public String toString() {
        return m_GUID;
    }

    /**
     * Benchmark that times the creation of ten million random GUIDs. For example, 2000 ms gives a
     * printed speed of 5,000,000 guids/sec.
     */
    public static void main(String[] args) {
        int count = 10000000;
        long start = System.currentTimeMillis();
        for (int i=0; i<count; i++) {
            new GUID();
        }
        long end = System.currentTimeMillis();
        // If the run takes under 1 ms, the duration is 0 and the printed speed is Infinity.
        float duration = (end-start) / 1000f;
        System.out.println("Allocated " + count + " guids in " + (end-start) + " ms.  Speed: " + (count/duration) + " guids/sec.");
    }
}
