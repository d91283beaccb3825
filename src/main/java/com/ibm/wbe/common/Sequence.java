package com.ibm.wbe.common;

import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

/**
 *   Module        : EventEngine
 *   File Name     : Sequence.java
 *   Description   : Generates a sequence of numbers in a thread safe manner
 */

public class Sequence
{
    /** messages bundle */
    private final static Logger m_logger =
        Logger.getLogger(Sequence.class.getName(),
            MessageConstants.BUNDLES_CLASS_NAME);

    /** sequence number */
    private long m_sequence;

    /** constructor */
    public Sequence()
    {
        m_sequence = 0;
    } 

    /**
     * Constructor
     * @param start initial value for the sequence
     */
    public Sequence(int start)
    {
        // An int argument widens to long, so this calls setValue(long) rather than the Number or
        // Object overload.
        setValue(start);
    }

    /**
     * Sets the initial sequence value
     * @param sequence initial value
     */
    public synchronized void setValue(Number sequence)
    {
        m_sequence = sequence.longValue();
    }

    /**
     * Sets the initial sequence value
     * @param sequence long value
     */
    public synchronized void setValue(long sequence)
    {
        m_sequence = sequence;
    }

    /**
     * Sets the initial sequence value
     * @param sequence initial value
     * @throws IllegalArgumentException if the object is not of type Number
     * type
     */
    public synchronized void setValue(Object sequence)
    {
        // Overload resolution reaches this only when the argument's compile-time type is not a
        // Number, a Number subtype or a numeric primitive. It sets a Number and rejects any other value.
        if (!(sequence instanceof Number))
        {
            throw new IllegalArgumentException( Log.format(m_logger, MessageConstants.BEER0308E));
        }
        m_sequence = ((Number) sequence).longValue();
    }

    /**
     * Gets the current sequence value
     * @return current value of the sequence
     */
    public synchronized long getValue()
    {
        return m_sequence;
    }

    /**
     * Gets the next sequence value
     * @return next value of the sequence
     */
    public synchronized long next()
    {
        // Increment comes before return, so a new Sequence gives 1 on its first next() and
        // Sequence(5) gives 6. Each instance synchronizes all access, so concurrent callers never
        // receive the same value from it.
        m_sequence++;
        return m_sequence;
    }
}
