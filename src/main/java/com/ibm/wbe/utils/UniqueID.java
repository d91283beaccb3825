/*
 * Builds 32-hex-digit identifiers from the current time in milliseconds, a counter seeded at
 * random and masked to 24 bits on use, and a node string also drawn at random once per class load.
 * The static block sets up the random source, node string and counter, then creates the shared
 * instance that getUUID calls. nextUUID reads only these statics, so every instance draws on the
 * same counter, and ids made within one millisecond differ only through it.
 */
package com.ibm.wbe.utils;

import java.io.FileWriter;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates time based unique identifiers as strings of 32 hexadecimal
 * characters.
 */
public class UniqueID {

    /**
     * Character digits
     */
    final static char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F' };

    /**
     * Shared instance
     */
    private static UniqueID m_instance;

    /**
     * Secure Random
     */
    private static Random secureRandom;

    /**
     * Node string
     */
    private static String m_nodestr;

    /**
     * Clock sequence
     */
    private static AtomicInteger m_clockSequence;

    /**
     * static initialize
     */
    static {
        // If getInstance throws, for example because the algorithm is unavailable, the node and
        // the counter seed come from java.util.Random instead.
        try {
            secureRandom = SecureRandom.getInstance("SHA1PRNG"); //$NON-NLS-1$
        } catch (Exception e) {
            secureRandom = new Random();
        }

        long node = getNodeValue();
        int charPos = 10;
        char m_nodeChars[] = new char[charPos];
        int i;
        // Writes the low 40 bits of node as 10 hex digits, filling the array from the end so the
        // most significant digit comes first.
        for (i = 0; i < 10; i++) {
            m_nodeChars[--charPos] = digits[((int) (node & 0xfL))];
            node >>>= 4;
        }
        m_nodestr = new String(m_nodeChars);

        m_clockSequence = new AtomicInteger(getClockSequence());
        // Must stay last: the constructor calls nextUUID, which reads m_nodestr and
        // m_clockSequence, so both must be set before it runs.
        m_instance = new UniqueID();
    }

    /**
     * get node value
     *
     * @return long node value
     */
    private static long getNodeValue() {
        long node = 0;
        long nodeValue = 0;
        // getBitsValue(x, 47, 47) keeps the low 47 bits. Starting from 0 forces at least one draw,
        // and drawing repeats while those bits are all zero.
        while (((node = getBitsValue(nodeValue, 47, 47)) == 0)) {
            nodeValue = secureRandom.nextLong();
        }
        return node | 0x800000000000L;
    }

    /**
     * get clock sequence
     *
     * @return int
     */
    private static int getClockSequence() {
        return secureRandom.nextInt(0x1000000);
    }

    /**
     * UID string
     */
    private String m_uid;

    /**
     * Default constructor
     */
    public UniqueID() {
        m_uid = nextUUID();
    }

    /**
     * get next UUID
     *
     * @return String uuid
     */
    public String nextUUID() {

        /**
         * Time values of UUID
         */

        long time = System.currentTimeMillis();
        long timestamp = time;
        // Milliseconds times 10000 gives the time in units of 100 ns; a fixed offset, split over
        // two constants, is then added.
        timestamp *= 10000;
        timestamp += 0x01B21DD200000000L;
        timestamp += 0x13814000;
        // Splits the 64-bit timestamp into bits 0–31, 32–47 and 48–63; the OR with 0x1000 then
        // sets bit 12 of the top group.
        long timeLow = (timestamp << 32) >>> 32;
        long timeMid = (timestamp << 16) >>> 48;
        long timeHi = (timestamp >>> 48) | 0x1000;

        /**
         * Clock sequence
         */
        int clockSequence = m_clockSequence.getAndIncrement() & 0x00FFFFFF;
        long clockSeqLow = (clockSequence << 52) >>> 52;
        long clockSeqHi = ((clockSequence << 44) >>> 52) | 0x800;

        /**
         * Final unique ID
         */
        char buf[] = new char[32];
        int charPos = 22;
        final int radix = 16;
        final long mask = radix - 1;
        final int shift = 4;
        int i;

        // Layout, filled backwards: node in positions 22–31, timeHi in 18–21, timeMid in 14–17,
        // timeLow in 6–13, three digits of clockSeqHi in 3–5 and three of clockSeqLow in 0–2,
        // leaving charPos at 0.
        m_nodestr.getChars(0, 10, buf, charPos);

        for (i = 0; i < 4; i++) {
            buf[--charPos] = digits[(int) (timeHi & mask)];
            timeHi >>>= shift;
        }
        for (i = 0; i < 4; i++) {
            buf[--charPos] = digits[(int) (timeMid & mask)];
            timeMid >>>= shift;
        }
        for (i = 0; i < 8; i++) {
            buf[--charPos] = digits[(int) (timeLow & mask)];
            timeLow >>>= shift;
        }

        buf[--charPos] = digits[(int) (clockSeqHi & mask)];
        clockSeqHi >>>= shift;
        buf[--charPos] = digits[(int) (clockSeqHi & mask)];
        clockSeqHi >>>= shift;
        buf[--charPos] = digits[(int) (clockSeqHi & mask)];

        buf[--charPos] = digits[(int) (clockSeqLow & mask)];
        clockSeqLow >>>= shift;
        buf[--charPos] = digits[(int) (clockSeqLow & mask)];
        clockSeqLow >>>= shift;
        buf[--charPos] = digits[(int) (clockSeqLow & mask)];

        return new String(buf, charPos, 32 - charPos);
    }

    /**
     * Get bits value
     *
     * @param value
     * @param startBit
     * @param bitLen
     * @return long
     */
    private static final long getBitsValue(long value, int startBit, int bitLen) {
        // Shifting left by 64 - startBit drops the bits from startBit up, then the unsigned right
        // shift by 64 - bitLen keeps bitLen bits; with 47 and 47 that is the low 47 bits.
        return (value << (64 - startBit) >>> (64 - bitLen));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return m_uid;
    }

    /**
     * get UUID
     *
     * @return String
     */
    public static String getUUID() {
        return m_instance.nextUUID();
    }

    /**
     * Measures generation speed and writes the generated ids to a file
     *
     * @param args
     */
    public static void main(String[] args) {
        int count = 500000;
        String[] uids = new String[count];

        FileWriter fWriter = null;

        try {

            uids[0] = getUUID();
            long start = System.currentTimeMillis();
            for (int i = 1; i < count; i++) {
                uids[i] = getUUID();
            }
            long end = System.currentTimeMillis();

            // If the timed loop finishes within one millisecond, end - start is 0 and the double
            // division prints Infinity instead of throwing.
            System.out.println("Created: " //$NON-NLS-1$
                    + count
                    + " guids in " //$NON-NLS-1$
                    + (end - start)
                    + "ms.  guids/sec: " //$NON-NLS-1$
                    + (count / ((end - start) / 1000.0)));

            // Creates or overwrites guid_test.txt in the working directory and writes one id per
            // line.
            fWriter = new FileWriter("guid_test.txt"); //$NON-NLS-1$

            for (int i = 0; i < count; i++) {
                fWriter.write(uids[i]);
                fWriter.write("\n"); //$NON-NLS-1$
            }

            if (fWriter != null) {
                fWriter.flush();
                fWriter.close();
            }

        } catch (Exception e) {
            System.out.println("Exception detected" + e.getMessage()); //$NON-NLS-1$
            e.printStackTrace();
        }
    }

}
