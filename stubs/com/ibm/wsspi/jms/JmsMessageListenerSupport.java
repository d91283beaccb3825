/*
 * Stand-in for the application server's JMS message listener support: only the members this
 * project calls.
 */
package com.ibm.wsspi.jms;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * Sets an asynchronous listener on a consumer. Inside the server this goes around the Java EE
 * ban on MessageConsumer.setMessageListener; here the consumer's own method is used.
 */
public class JmsMessageListenerSupport {
    private JmsMessageListenerSupport() {
    }

    public static void setMessageListener(MessageConsumer consumer, MessageListener listener) throws JMSException {
        consumer.setMessageListener(listener);
    }
}
