package com.ibm.wbe.common.jms;

/**
  * Defines JMS message property names.
  */
public class JMSMessageProperties
{
    /** A message property that can be set on an outgoing message. */
    public static final String STANDARD_MESSAGE = "StandardMessage";
    /** A message property that can be set on a message to indicate the name of the command to be performed. */
    public static final String COMMAND = "CommandName";
	/**
	 * Message property names; senders and receivers must use these exact strings.
	 */
	public static final String DURABLE = "Durable";

	public static final String CHECKPOINT	="Checkpoint";
}
