package com.ibm.wbe.common;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 *   Description : Default stream hash generator 
 */
public class StreamHashGenerator implements Serializable, Cloneable
{
    static final long serialVersionUID = -1709741228936863653L;

	/** the CRC 32 table */
	private static int[] m_crcTable;

	/** the Ethernet CRC 32 key */
	private static int CRC_KEY_ETHERNET = 0x04C11DB7;

	/** the default no stream id string */
	private static final String DEFAULT_NOSTREAM_STRING = "NoStream";

    /** create the CRC table */
    static
	{
        // Builds the 256-entry lookup table for an MSB-first CRC-32 with the Ethernet polynomial.
        // Each entry starts as its index shifted into the top byte, then takes eight shift steps,
        // XORing the key whenever the top bit was set before the shift.
        m_crcTable = new int[256];
        for( int iTable = 0; iTable < m_crcTable.length; iTable++)
		{
            int value = iTable << 24;
            for( int iByte = 0; iByte < 8; iByte++)
			{
                // The top bit of an int is its sign bit, so a negative value means a 1 is about to
                // be shifted out.
                boolean isTop = (value < 0);
                value <<= 1;
                if( isTop) {
                    value ^= CRC_KEY_ETHERNET;
                }
            }
            m_crcTable[iTable] = value;
        }
    }

    /**
    *   generate the hashcode for the given guid
    *   @param id the stream string
    *   @return hashcode the hash code
    */

	public static int generatehashCode(String id) 
	{
        int crcCode = 0;
        try
        {
            // Get the bytes
            byte[] idBytes = id.getBytes("UTF-8");
            int length = idBytes.length;
            // calculate the code
            for( int iID = 0; iID < length; iID++)
            {
                short s = (short) (0xFF & idBytes[iID]);
                // Feeds one byte. The 0xFF mask maps negative bytes to 0..255 so they index the
                // table correctly; that value is XORed with the top byte of the running code.
                crcCode = (crcCode << 8) ^ m_crcTable[((crcCode >> 24) & 0xFF) ^ s];
            }
            //pad the last int byte
            for( int iID = length; (iID % 4) != 0; iID++)
            {
                // Pads the input with zero bytes up to a multiple of four: 5 bytes get 3 more, 8
                // bytes get none.
                crcCode = (crcCode << 8) ^ m_crcTable[((crcCode >> 24) & 0xFF) ^ 0];
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            //swallow
        }
        // Java guarantees UTF-8 support, so the catch is not reached in practice; if it were, the
        // result would be 0.
        return crcCode;
	}

    /**
     * Get the default no stream string
     * @return the no stream string
     */
    public static String GetNoStreamString()
    {
        return DEFAULT_NOSTREAM_STRING;
    }

	 /**
    *   Calculate the index in the given array of the given hashCode
    *   @param hashcode the given hashcode
    *   @param arraySize the size of the target array
	*/
	public static int getHashIndex(int hashcode, int arraySize)
	{
		// The remainder's magnitude is below arraySize, so Math.abs cannot overflow. For a
		// positive arraySize the result is 0..arraySize-1; for example, hashcode -7 with size 4
		// gives 3. A size of 0 throws ArithmeticException.
		return Math.abs(hashcode % arraySize);
	}

	/**
    *   Calculate the index in the given array of the given hashcode of the string
    *   @param hashstr the string to hash
    *   @param arraySize the size of the target array
	 */
	public static int GetHashIndex(String hashstr, int arraySize)
	{
		return getHashIndex(generatehashCode(hashstr), arraySize);
	}
}
