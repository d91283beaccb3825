/*
 * Carries a JMS text or object message across Java serialization by copying its body, its
 * properties and a numeric correlation ID into serializable fields, while the live message is held
 * only in a transient field. After deserialization, getMessage builds a fresh JMS message through
 * a JMSProducer's factory methods and copies the correlation ID and properties back onto it. clear
 * releases the live message and every copied value.
 */
package com.ibm.wbe.common.jms;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class SerializableMessage implements Serializable {
	private static final Logger m_logger = Logger.getLogger(SerializableMessage.class.getName(), "com.ibm.wbe.common.messages");
    static final long serialVersionUID = -36669002581984553L;
    private transient Message m_jmsMessage;
    /**
     * Filled with every property at construction. Each value must itself be serializable for
     * writeObject to succeed.
     */
    private Properties m_properties;
    private Serializable m_payload;
    /**
     * Stays 0 when the message's correlation ID is missing or not a decimal number.
     */
    private long m_correlationID; 
    //
    // maintain TextMessage or ObjectMessage serializable
    //
    public SerializableMessage(Message jmsMessage) throws JMSException {
        m_jmsMessage = jmsMessage;
        if( jmsMessage instanceof TextMessage ) {
            m_payload = ((TextMessage) jmsMessage).getText();
        }
        else if( jmsMessage instanceof ObjectMessage ) {    
            m_payload = ((ObjectMessage) jmsMessage).getObject();
        }
        else {
            // only TextMessage and ObjectMessage are supported for serializable
            throw new IllegalArgumentException(
                Log.format( m_logger, "BEER_MSG_TYPE_NOT_SUPPORTED_ERROR",
                            new Object[] { jmsMessage.getClass().getName() } ) );
        }
        //
        // get the correlation id
        try {
        	// For example, "42" gives 42, while null or "abc" throws NumberFormatException, which
        	// is logged and recorded and leaves the field 0.
        	m_correlationID = Long.valueOf(jmsMessage.getJMSCorrelationID()).longValue();
        } catch(NumberFormatException nfe) {
        	Log.severe( m_logger, "BEER_CORREL_ID_CONVERSION_ERROR",
                    new Object[] { jmsMessage.getJMSCorrelationID() } );
        	FFDC.processException(nfe, SerializableMessage.class.getName(), "69");
        }
        // get all message properties
        //
        getProperties( jmsMessage );
    }
    //
    // maintain TextMessage serializable
    //
    public SerializableMessage(TextMessage textMessage) throws JMSException {
        m_jmsMessage = textMessage; 
        m_payload = textMessage.getText();
        //
        // get the correlation id
        try {
        	m_correlationID = Long.valueOf(textMessage.getJMSCorrelationID()).longValue();
        } catch(NumberFormatException nfe) {
        	Log.severe( m_logger, "BEER_CORREL_ID_CONVERSION_ERROR",
                    new Object[] { textMessage.getJMSCorrelationID() } );
        	FFDC.processException(nfe, SerializableMessage.class.getName(), "89");
        }
        // get all message properties
        //
        getProperties( textMessage );
    }
    //
    // maintain ObjectMessage serializable
    //
    public SerializableMessage(ObjectMessage objectMessage) throws JMSException {
        m_jmsMessage = objectMessage; 
        m_payload = objectMessage.getObject();
        //
        // get the correlation id
        try {
        	m_correlationID = Long.valueOf(objectMessage.getJMSCorrelationID()).longValue();
        } catch(NumberFormatException nfe) {
        	Log.severe( m_logger, "BEER_CORREL_ID_CONVERSION_ERROR",
                    new Object[] { objectMessage.getJMSCorrelationID() } );
        	FFDC.processException(nfe, SerializableMessage.class.getName(), "110");
        }
        // get all message properties
        //
        getProperties( objectMessage );
    }
    public long getCorrelationID() {
    	return m_correlationID;
    }

    /**
     * Copies each property by name as an object, so an int property arrives as an Integer. Any
     * earlier map is replaced.
     */
    private void getProperties(Message jmsMessage) throws JMSException {
        Enumeration enumeration = jmsMessage.getPropertyNames();
        m_properties = new Properties();
        while( enumeration.hasMoreElements() ) {
            String key = (String) enumeration.nextElement();
            Object value = jmsMessage.getObjectProperty(key);
            m_properties.put(key, value);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The body is fetched here only when the constructor left the payload null, for example a
        // text message with a null body. A JMSException from that fetch becomes an IOException
        // with it as the cause.
        if( m_jmsMessage != null && m_payload == null ) {
            // get payload if its not retrieved in the constructor
            try {
                if( m_jmsMessage instanceof TextMessage ) {
                    m_payload = ((TextMessage) m_jmsMessage).getText();
                }
                else
                if( m_jmsMessage instanceof ObjectMessage ) {    
                    m_payload = ((ObjectMessage) m_jmsMessage).getObject();
                }
            }
            catch(JMSException jmse) {
                final IOException ioe = new IOException(Log.format(m_logger, "BEER_JMS_MSG_RETRIEVE_ERROR"));
                ioe.initCause( jmse );
                throw ioe;
            }
        }
        try
    	{
    		// Writes the payload, properties and correlation ID; the transient message is skipped.
    		out.defaultWriteObject();
    	}
    	catch(IOException e){e.printStackTrace(); throw e;}
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { 
    	in.defaultReadObject();
    	// Keeps a deserialized instance from reusing any message reference, so getMessage must
    	// build a new one.
    	m_jmsMessage = null;
    }
    //
    // construct a new JMS message from this message
    //
    public Message getMessage(JMSProducer producer) throws JMSException {
        // An in-memory text message with a non-null body is handed back as it is, without copying
        // the ID or properties again. An object message, or any message after deserialization, is
        // rebuilt.
        if( m_jmsMessage != null &&
            m_jmsMessage instanceof TextMessage &&
            ((TextMessage) m_jmsMessage).getText() != null ) {
            // its a text message & payload retrieved..send it
            //
            return m_jmsMessage;
        }
        // A String payload makes a text message. Anything else, including a null payload, makes an
        // object message through the producer's session.
        if( m_payload instanceof String ) {
            // text message
            m_jmsMessage = producer.createTextMessage((String) m_payload);
        }
        else {
            // object message
            m_jmsMessage = producer.createObjectMessage(m_payload);
	    }
        // For example, a correlation ID of 0, coming from a missing or non-numeric original, is
        // written back as "0".
        m_jmsMessage.setJMSCorrelationID(String.valueOf(m_correlationID));
        //
        // set all message properties
        //
        Enumeration enumeration = m_properties.keys();
        while( enumeration.hasMoreElements() ) {
            String key = (String) enumeration.nextElement();
            Object value = m_properties.get(key);
            m_jmsMessage.setObjectProperty(key, value);
        }
        return m_jmsMessage;
	}
    //
    // release resources
    //
    public void clear() {
        // If clearBody or clearProperties throws, m_jmsMessage keeps its reference, but the
        // properties and payload are still released.
        if( m_jmsMessage != null ) {
            try {
                m_jmsMessage.clearBody();
                m_jmsMessage.clearProperties();
                m_jmsMessage = null;
            } catch(JMSException ignore) {}
        }
        if( m_properties != null ) {
            m_properties.clear();
            m_properties = null;
        }
        m_payload = null;
    }
}
