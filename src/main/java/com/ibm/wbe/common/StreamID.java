package com.ibm.wbe.common;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.UniqueID;
import com.ibm.wbe.utils.WhGlobalResources;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *   Module        : Common
 *   File Name     : StreamID.java
 *
 *   Description   : StreamID definition
 */

public class StreamID implements Serializable, Cloneable
{
	private static final Logger m_logger =
		Logger.getLogger(StreamID.class.getName(), "com.ibm.wbe.common.messages");

	/**
	 * Read once at class load, so raising the log level later does not enable the empty-id
	 * diagnostic in getStreamID.
	 */
	private static boolean m_debug = m_logger.isLoggable(Level.FINEST);

    static final long serialVersionUID = -1709741228936863653L;

	/** the nostream constant */
	public static final StreamID NOSTREAM;

	/** maximum length allowed for the stream */
	public static int m_maxStreamLength;

	/** static initializers */
	static {
		// the maximum stream length
		String stringValue =
			WhGlobalResources.getProperty(
				"as.server.maxStreamLength",
				Integer.toString(256)).trim();

		// parse the property
		try {
			// The property is read once at class load. A value that is not a number logs BEER0309E
			// and falls back to 256.
			m_maxStreamLength = Integer.valueOf(stringValue).intValue();
		} catch (NumberFormatException nfe) {
			Log.severe(
				m_logger,
				MessageConstants.BEER0309E,
				new Object[] { "as.server.maxStreamLength" });
			FFDC.processException(nfe, StreamID.class.getName(), "74");
			m_maxStreamLength = 256;
		}

		// Must stay after the length setup, because the private constructor checks the id against
		// m_maxStreamLength.
		NOSTREAM = new StreamID(StreamHashGenerator.GetNoStreamString());
	}

	/** cached has value */
	private int m_hashCode;

	/** the stream identifier */
	private String m_id;

	/** public constructor which creates a unique stream id */
	public StreamID()
	{
		super();
		// Generated unique ids skip the length check that the private constructor applies.
		m_id = new UniqueID().toString();
		m_hashCode = StreamHashGenerator.generatehashCode(m_id);
	}

	/**
	 * private constructor which sets the value of the stream identifier
	 * @param streamID - stream identifier
	 */
	private StreamID(String streamID)
	{
		super();

		// check to see the length does not exceed the limit
		if (streamID.length() > m_maxStreamLength)
		{
			// The limit is inclusive and counts chars, not bytes: with the default 256, ids of up
			// to 256 characters are accepted.
			throw new IllegalArgumentException(
				Log.format(m_logger, "BEER_STREAM_ID_MAX_LENGTH_ERROR", new Object[] { Integer.valueOf(m_maxStreamLength) }));
		}

		m_id = streamID;
		m_hashCode = StreamHashGenerator.generatehashCode(m_id);
	}

	/**
	 * Gets an instance of a stream id for the string given by value. The
	 * valueOf method is provided to support efficiencies which may be achieved
	 * if the representation of the stream id is specialised in future. If the
	 * stream id is empty, the no stream id is returned.
	 * 
	 * @param streamID - string representation of the stream id
	 * @returns StreamId for streamID
	 */
	public static final StreamID getStreamID(String streamID)
	{
		// check if the stream is valid
		if ((streamID == null) || (streamID.length() == 0))
		{
			// if the stream id was flagged as an empty string then we want to generate
			// a diagnostic message because it may indicate a problem however, note
			// that we might not find this unless we're running in debug mode
			if (m_debug && (streamID != null))
			{
				// Only an empty string gets this diagnostic, not null, and only when FINEST
				// logging was enabled at class load. Both cases still return NOSTREAM.
				String msg = Log.warning(m_logger, "BEER_STREAM_ID_EMPTY_STRING_ERROR");
				Exception e = new Exception(msg);
				FFDC.processException(e, StreamID.class.getName(), "111");
			}
			// null or empty - return default instance
			return NOSTREAM;
		}
		else
		{
			// create an instance of the stream
			return new StreamID(streamID);
		}
	}

	/** 
	 * realisation of abstract base class method
	 * @return clone of this streamID
	 */
	public Object clone()
	{
		try
		{
			// super.clone also copies m_hashCode, so the clone keeps the cached hash.
			StreamID streamID = (StreamID) super.clone();
			// overwrite the stream ID from the clone from what is effectively a
			// shallow copy: the underlying String is immutable and this is the
			// main part of the object
			streamID.m_id = m_id;
			return streamID;
		}
		catch (CloneNotSupportedException cns)
		{
			throw new IllegalStateException(Log.format(m_logger, MessageConstants.BEER0305E));
		}
	}

	/**
	* Calculate the hash code of the StreamId
	* @return the cached hash code
	*/
	public int hashCode()
	{
		// Computed once in the constructor from m_id by the CRC hash, so equal ids always have
		// equal hashes.
		return m_hashCode;
	}

    /**
    *   Calculate the index in the given array for this stream ID
    *   @param arraySize the size of the target array
	*/
	public int getHashIndex(int arraySize)
	{
		return StreamHashGenerator.getHashIndex(hashCode(), arraySize);
	}

	/**
	 * Determines whether this StreamID equals another StreamID
	 * @param obj - the annoying java object that we have to do instanceof on
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (obj instanceof StreamID)
		{
			// The cached hashes are compared first, as a cheap reject before the string
			// comparison.
			return ((m_hashCode == ((StreamID)obj).m_hashCode) && m_id.equals(((StreamID)obj).m_id));
		}
		else if (obj instanceof String)
        {
            // A plain String with the same text also compares equal, so
            // getStreamID("x").equals("x") is true.
            return m_id.equals((String) obj);
        }
        else
        {
            return false;
        }
	}

	/**
	 * Determines whether this StreamID equals the emtpy stream id
	 * @return false if the not the empty stream id otherwise true
	 */
	public boolean isEmpty()
	{
		// Any StreamID whose text equals the no-stream string counts as empty, not only the
		// NOSTREAM instance itself.
		return NOSTREAM.equals(this);
	}

	/**
	 * Determines whether the StreamID in the parameter passed in equals the emtpy stream id
	 * @param strStreamId the stream id string that needs to be checked whether its 
	 * 		the EMPTY stream id
	 * @return false if the not the empty stream id otherwise true
	 */
	public static boolean isEmpty(StreamID strStreamId )
	{
		// A null argument returns false.
		return NOSTREAM.equals(strStreamId);
	}
        
    /**
     * calculate the index code of the StreamId
     * @param arraySize the size of the array
     * @return integer index
     */
    public int indexCode( int arraySize)
    {
        // Gives the same result as getHashIndex: the remainder's magnitude stays below arraySize,
        // so the value is 0..arraySize-1 for positive sizes.
        return Math.abs( hashCode() % arraySize);
    }

	/**
	 * Return a string representation of the stream id
	 */
	public String toString()
	{
		return m_id;
	}
}
