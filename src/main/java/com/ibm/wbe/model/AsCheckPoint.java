package com.ibm.wbe.model;

import com.ibm.wbe.utils.Date;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;

/**
 * This is a wrapper around a Timestamp. Ordering, equality and hash code all delegate to m_ts.
 */
public class AsCheckPoint implements Cloneable, Comparable, Serializable
{
	static final long serialVersionUID = -1664766262387136185L;

	Timestamp m_ts = null;
	
	
	/**
	 * AsCheckPoint default constuctor
	 */
	public AsCheckPoint() {
		m_ts = new Date().getSQLTimestamp();
	}

	 /**
	  * AsCheckPoint constructor.
	  */
	public AsCheckPoint(String s) throws ParseException {

		try {
			// Timestamp.valueOf accepts only the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. Any other
			// text goes to the Date parser, which may throw ParseException.
			m_ts = Timestamp.valueOf(s);
		} catch (IllegalArgumentException iae){
			// fall back to the date parser for other formats
			m_ts = new Date(s).getSQLTimestamp();
		}

	}
	
	/**
	  * AsCheckPoint constructor.
	  */
	public AsCheckPoint(java.util.Date d) {

		m_ts = new Date(d).getSQLTimestamp();		
	}
	
	/**
	* AsCheckPoint constructor.
	*/
	public AsCheckPoint(Date d) {
	
		m_ts = d.getSQLTimestamp();		
	}
	
	/**
	* toString method.
	* returns <code>String</code> form of checkpoint.
	*/
	public String toString() {
		return m_ts.toString();
	}

	/**
	 * toGMTString function
	 * 
	 * Converts the checkpoint to a GMT timezone.
	 * return <code>String</code> form of checkpoint.
	 */
	public String toGMTString() {
		Date d = new Date(m_ts.getTime(), 0 /* GMT */);
		return d.toJDBCString();
	}

	public Object clone() {
		AsCheckPoint cp;
		try {
			cp = (AsCheckPoint)super.clone();
			// Timestamp is mutable, so the clone gets its own copy.
			cp.m_ts = m_ts != null ? (Timestamp)m_ts.clone() : null;
		} catch (CloneNotSupportedException e) {
			return null;
		}
		return cp;
	}

	public int compareTo (Object src) {
		// Throws ClassCastException if src is not an AsCheckPoint.
		return m_ts.compareTo(((AsCheckPoint)src).m_ts);
	}
	
	/**
	 * equals method.
	 * @param obj java.lang.Object
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AsCheckPoint))
			return (false);
		else if (this == obj)
			return true;
		return m_ts.equals(((AsCheckPoint)obj).m_ts);
	}
   
	/**
	 * Update the checkpoint with the new date.
	 *
	 */
	public void update(Date nd) {
		m_ts = nd.getSQLTimestamp();
	}
	
		/**
  	 * hashcode method.
	 */
	public int hashCode() {
		return m_ts.hashCode();
	}
}
