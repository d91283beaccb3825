package com.ibm.wbe.common.jms;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wsspi.jms.JmsMessageListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageFormatException;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.Topic;
import javax.jms.TopicConnection;

/**
 * A Wrapper class for JMS consumers.  This wrapper class handles all the session creation that has to be managed with a JMS consumer.
 * This class also will reconnect to the JMS server if the controlling connection was broken.      
 */
public class JMSConsumer extends JMSConnectionUser
{
    private static final Logger LOGGER = Logger.getLogger( JMSConsumer.class.getName(), "com.ibm.wbe.common.messages" );

    private MessageConsumer consumer;
    /**
     * Kept so that rebuilt consumers get the same listener again.
     */
    private MessageListener listener;
    private String messageSelector;
    private boolean noLocal;
    private String name;
    /**
     * Remembered so that a rebuild reattaches the listener the same way it was first set.
     */
    private boolean onWAS = false;
    /**
     * When set, consumers are created on this object's destination, and destination itself stays
     * null.
     */
    private JMSTemporaryObject tempQueue;
 
    /**
     * Creates a JMSConsumer object.
     * @param con A reference to the JMSConnectionManager that has the ability to reconnect to the JMS server in the event of an error.
     * @param qcon A JMS connection
     * @param qci which connection in the manager this consumer is from
     * @param queue A JMS destination object that is used to create the consumer.
     * @param trans pass to session creation.  true = new session is transacted
     * @param ack pass to session creation. Valid values are Session.AUTO_ACKNOWLEDGE, Session.CLIENT_ACKNOWLEDGE and Session.DUPS_OK_ACKNOWLEDGE 
     * @param sel A filter on incoming messages passed to the created consumer.
     * @param nol passed to the created consumer as its noLocal setting.
     * @param name  If null a plain consumer is created, otherwise a durable subscriber is created.
     * @see javax.jms.QueueConnection
     * @see com.ibm.wbe.common.jms.JMSConnectionManager
     * @see com.ibm.wbe.common.jms.JMSTemporaryObject
     */
    JMSConsumer( JMSConnectionManager con, Connection qcon, long qci, Destination queue, boolean trans, int ack, String sel, boolean nol, String name )
    {
        manager = con;
        connectionID = qci;
        destination = queue;
        transacted = trans;
        acknowledgeMode = ack;
        messageSelector = sel;
        noLocal         = nol;
        this.name = name;
        // State must not be BAD or CLOSED here, or createArtifacts builds nothing.
        currentState.set( State.INIT );
        manager.registerUser( this );
        // Construction does not throw on a JMS failure: createArtifacts logs it and asks the
        // manager to fix the connection.
        createArtifacts( qcon );
    } // constructor 
    
    JMSConsumer( JMSConnectionManager con, Connection qcon, long qci, JMSTemporaryObject tmpque, boolean trans, int ack, String sel, boolean nol, String name )
    {
        manager = con;
        connectionID = qci;
        tempQueue = tmpque;
        transacted = trans;
        acknowledgeMode = ack;
        messageSelector = sel;
        noLocal         = nol;
        this.name = name;
        currentState.set( State.INIT );
        manager.registerUser( this );
        createArtifacts( qcon );
    } // constructor 

    @Override
    boolean isTopicUser( )
    {
        return tempQueue == null ? super.isTopicUser( ) : tempQueue.isTopicUser( );
    } // isTopicUser
 
    /**
     * Sets a MessageListener for this consumer.  This method should be used for non-WebSphere messaging.
     * @param incoming A MessageListener object.
     * @see javax.jms.MessageConsumer
     */
    public void setMessageListener( MessageListener incoming )
        throws JMSException
    {
        // The listener is stored only after the consumer accepts it. onWAS keeps its previous
        // value.
        consumer.setMessageListener( incoming );
        listener = incoming;
    } // setMessageListener

    /**
     * Sets a MessageListener for this consumer.
     * @param incoming A MessageListener object.
     * @see javax.jms.MessageConsumer
     * @param onWAS  Set to true if we are using this listener on WebSphere.  Used to handle special behavior of this component on WebSphere.
     * @throws javax.jms.JMSException
     */
    public void setMessageListener( MessageListener incoming, boolean onWAS )
        throws JMSException
    {
        this.onWAS = onWAS;
        if ( onWAS == true )
        {
            JmsMessageListenerSupport.setMessageListener( consumer, incoming );
        } // if
        else
        {
            consumer.setMessageListener( incoming );
        } // else
        listener = incoming;
    } // setMessageListener

    /**
     * Receives a message from this consumer.  This method will wait indefinitely for a message to come in.
     * @throws javax.jms.JMSException
     * @see javax.jms.MessageConsumer
     * @return the next message in the consumer.
     */
    public Message receive()
        throws JMSException
    {
        // Lock order is controlLock, then the manager's connection-in-use lock; close and the
        // other receive methods take them in the same order.
        controlLock.lock( );
        manager.acquireConnectionInUseLock( );
        
        try
        {
            // A closed consumer or a pending close gives null, not an exception.
            if ( ( currentState.get( ) == State.CLOSED ) || closeRequested.get( ) == true )
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "Receive not processed since producer is closed or about to be closed" );
                } // if
                return null;
            } // if
            // is the connection started
            if ( currentState.get( ) == State.STARTED )
            {
                return consumer.receive( );
            } // if
            else
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "Receive not processed since connection could not be started" );
                } // if
                return null;
            } // else
        } // try
        catch ( Exception e )
        {
            // close() closes the consumer under a running receive to wake it; that is the
            // pending close, not a broken connection.
            if ( closeRequested.get( ) )
            {
                return null;
            } // if
            FFDC.processException( e, JMSConsumer.class.getName( ), "40" );

            // Format and invalid-destination errors are rethrown as they are, without a reconnect.
            if ( ( e instanceof MessageFormatException ) || ( e instanceof InvalidDestinationException ) )
            {
                throw (JMSException)e;
            } // if

			// Otherwise the connection is repaired, and the receive is retried once if this
			// consumer ended up STARTED and no close was requested. A failure in the retry
			// propagates.
			manager.fixConnection( isTopicUser( ), connectionID );
            if ( ( currentState.get( ) == State.STARTED ) && !closeRequested.get( ) )
            {
                return consumer.receive( );
            } // if
            else
            {
                if ( e instanceof JMSException )
                {
                    throw (JMSException)e;
                } // if
                // Non-JMS exceptions are wrapped with the original as the linked exception.
                JMSException je = new JMSException( Log.format( LOGGER, "BEER0354", new Object[] { e } ) );
                je.setLinkedException( e );
                throw je;
            } // else
        } // catch
        finally
        {
            manager.releaseConnectionInUseLock( );
            controlLock.unlock( );
        }//finally
    } // receive

    /**
     * Receives a message from this consumer.  This method will only wait a set number of milliseconds.
     * @param timeoutValue method will wait timeoutValue milliseconds for a response and then allow the method to return.
     * @see javax.jms.MessageConsumer
     * @throws javax.jms.JMSException
     * @return the next message in the consumer.
     */
    public Message receive( long timeoutValue )
        throws JMSException
    {
        controlLock.lock( );
        manager.acquireConnectionInUseLock( );
        
        try
        {
            if ( ( currentState.get( ) == State.CLOSED ) || closeRequested.get( ) == true )
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "Receive not processed since producer is closed or about to be closed" );
                } // if
                return null;
            } // if
            // is the connection started
            if ( currentState.get( ) == State.STARTED )
            {
                return consumer.receive( timeoutValue );
            } // if
            else
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "Receive not processed since connection could not be started" );
                } // if
                return null;
            } // else
        } // try
        catch( Exception e )
        {
            if ( closeRequested.get( ) )
            {
                return null;
            } // if
            FFDC.processException( e, JMSConsumer.class.getName( ), "71" );

            if ( ( e instanceof MessageFormatException ) || ( e instanceof InvalidDestinationException ) )
            {
                throw (JMSException)e;
            } // if
		 

			manager.fixConnection( isTopicUser( ), connectionID );
            if ( ( currentState.get( ) == State.STARTED ) && !closeRequested.get( ) )
            {
                return consumer.receive( timeoutValue );
            } // if
            else
            {
                if ( e instanceof JMSException )
                {
                    throw (JMSException)e;
                } // if
                JMSException je = new JMSException( Log.format( LOGGER, "BEER0354", new Object[] { e } ) );
                je.setLinkedException( e );
                throw je;
            } // else
        } // catch
        finally
        {
            manager.releaseConnectionInUseLock( );
            controlLock.unlock( );
        }//finally
    } // receive

    /**
     * Receives a message from this consumer.  This method will return a message or null immediately.
     * @see javax.jms.MessageConsumer
     * @throws javax.jms.JMSException
     * @return the next message in the consumer.
     */
    public Message receiveNoWait( )
        throws JMSException
    {
        controlLock.lock( );
        manager.acquireConnectionInUseLock( );
        
        try
        {
            if ( ( currentState.get( ) == State.CLOSED ) || closeRequested.get( ) == true )
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "Receive not processed since producer is closed or about to be closed" );
                } // if
                return null;
            } // if
            // is the connection started
            if ( currentState.get( ) == State.STARTED )
            {
                return consumer.receiveNoWait( );
            }  // if 
            else
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "Receive not processed since connection could not be started" );
                } // if
                return null;
            } // else
        } // try
        catch( Exception e )
        {
            if ( closeRequested.get( ) )
            {
                return null;
            } // if
            FFDC.processException( e, JMSConsumer.class.getName( ), "102" );

            if ( ( e instanceof MessageFormatException ) || ( e instanceof InvalidDestinationException ) )
            {
                throw (JMSException)e;
            }

			manager.fixConnection( isTopicUser( ), connectionID );
            if ( ( currentState.get( ) == State.STARTED ) && !closeRequested.get( ) )
            {
                return consumer.receiveNoWait( );
            } // if
            else
            {
                if ( e instanceof JMSException )
                {
                    throw (JMSException)e;
                } // if
                JMSException je = new JMSException( Log.format( LOGGER, "BEER0354", new Object[] { e } ) );
                je.setLinkedException( e );
                throw je;
            } // else
        } // catch
        finally
        {
            manager.releaseConnectionInUseLock( );
            controlLock.unlock( );
        }//finally
    } // receiveNoWait

    /**
     * Closes all the resources associated with the consumer.  Does not close the connection.
     * @see javax.jms.Session
     * @see javax.jms.MessageConsumer
     */
    public void close( )
    {
        // Set before waiting for controlLock, so a receive that is already running will not retry
        // after a connection fix.
        closeRequested.set( true );
        // Closing the consumer first makes a receive that is blocked while holding controlLock
        // return, so the locks below can be taken.
        MessageConsumer waiting = consumer;
        if ( waiting != null )
        {
            try
            {
                waiting.close( );
            } // try
            catch( JMSException e )
            {
                if ( LOGGER.isLoggable( Level.FINEST ) )
                {
                    Log.trace( LOGGER, "JMSException caught while closing consumer: " + e + ", linked exception: " + e.getLinkedException( ) );
                } // if
            } // catch
        } // if
        controlLock.lock( );
        manager.acquireConnectionInUseLock( );
        
        try
        {
            try
            {
                if ( consumer != null )
                {
                    consumer.close( );
                } // if
            } // try
            finally
            {
                if ( session != null )
                {
                    session.close( );
                } // if
            } // finally
        } // try
        catch( JMSException e )
        {
            FFDC.processException( e, JMSConsumer.class.getName( ), "149" );

            if ( LOGGER.isLoggable( Level.FINEST ) )
            {
                Log.trace( LOGGER, "JMSException caught while closing consumer/session: " + e + ", linked exception: " + e.getLinkedException( ) );
            } // if
        } // catch
        finally
        {
			// The consumer always ends CLOSED and deregistered, even when closing the JMS objects
			// failed.
			consumer        = null;
		    session         = null;
			currentState.set( State.CLOSED );
			manager.removeUser( this );
			controlLock.unlock( );
		    manager.releaseConnectionInUseLock( );
        }//finally
    } // close

	// If this is called the underlying connection has been started
	void connectionStarted( )
	{
		currentState.set( State.STARTED );
	} // connectionStarted

    /**
     * Drops the consumer and session but keeps listener, selector, name and destinations for
     * rebuildArtifacts. Receives return null while the state is RESTARTING.
     */
    void closeArtifactsForRebuild( )
    {
        try
        {
			if ( consumer != null )
			{
				consumer.close( );
			} // if
			if ( session != null )
			{
				session.close( );
			} // if
        } // try
        catch( JMSException e )
        {
            FFDC.processException( e, JMSConsumer.class.getName( ), "187" );

            if ( LOGGER.isLoggable( Level.FINEST ) )
            {
				Log.trace( LOGGER, "JMSException caught while closing consumer/session: " + e + ", linked exception: " + e.getLinkedException( ) );
            } // if
        } // catch
        finally
        {
			consumer        = null;
			session         = null;
			currentState.set( State.RESTARTING );
        }//finally
    } // closeArtifactsForRebuild( )
    
    /**
     * Unlike close(), this neither deregisters from the manager nor sets closeRequested.
     */
    void closeArtifactsForClose( )
    {
        try
        {
			if ( consumer != null )
			{
			    consumer.close( );
			} // if
			if ( session != null )
			{
			    session.close( );
			} // if
        } // try
        catch( JMSException e )
        {
            FFDC.processException( e, JMSConsumer.class.getName( ), "212" );

            if ( LOGGER.isLoggable( Level.FINEST ) )
            {
                Log.trace( LOGGER, "JMSException caught while closing consumer/session: " + e + ", linked exception: " + e.getLinkedException( ) );
            } // if
        } // catch
        finally
        {
            consumer        = null;
            session         = null;
			currentState.set( State.CLOSED );
        }//finally
    } // closeArtifactsForClose( )

    /**
     * BAD is what badConnection reports, and it stops createArtifacts from building anything.
     */
    void closeArtifactsForMaxRetries( )
    {
        try
        {
			if ( consumer != null )
			{
				consumer.close( );
			} // if
			if ( session != null )
			{
				session.close( );
			} // if
        } // try
        catch( JMSException e )
        {
            FFDC.processException( e, JMSConsumer.class.getName( ), "237" );

            if ( LOGGER.isLoggable( Level.FINEST ) )
            {
				Log.trace( LOGGER, "JMSException caught while closing consumer/session: " + e + ", linked exception: " + e.getLinkedException( ) );
            } // if
        } // catch
        finally
        {
			consumer        = null;
			session         = null;
			currentState.set( State.BAD );
        }//finally
    } // closeArtifactsForMaxRetries( )

    /**
     * Unlike createArtifacts, JMS errors propagate to the caller. con must be a QueueConnection or
     * a TopicConnection. The state reaches only PREPARED; receives need connectionStarted first.
     */
    void rebuildArtifacts( Connection con, long conID ) throws JMSException
    {
		// Updated first, so a later fixConnection call names the new connection.
		connectionID = conID;

        if ( takesQueueSession( con, tempQueue ) )
        {
		    session = ((QueueConnection)con).createQueueSession( transacted, acknowledgeMode );
        } // if
        else
        {
            session = ((TopicConnection)con).createTopicSession( transacted, acknowledgeMode );
        } // else

		// A non-null name requires destination to be a Topic; the temporary queue is not used on
		// this path.
		if ( name != null )
		{
			consumer = session.createDurableSubscriber( (Topic)destination, name, messageSelector, noLocal );
		} // if
		else
		{
            Destination theDest = tempQueue == null ? destination : tempQueue.destination;

            consumer = session.createConsumer( theDest, messageSelector, noLocal );
		} // else
		// Reattaches the listener that setMessageListener stored, so rebuilt consumers keep
		// delivering to it.
		if ( listener != null )
		{
            if ( onWAS == true )
            {
			    JmsMessageListenerSupport.setMessageListener( consumer, listener );
            } // if
            else
            {
			    consumer.setMessageListener( listener );
            } // else
		} // if
		currentState.set( State.PREPARED );
    } // rebuildArtifacts

    /**
     * Errors are not thrown here: they are reported, and the manager is asked to fix the
     * connection. The state is set only on success.
     */
    private void createArtifacts( Connection con )
    {
        try
        {
            if ( ( currentState.get( ) == State.BAD ) || ( currentState.get( ) == State.CLOSED ) )
            {
                return;
            } // if

            if ( takesQueueSession( con, tempQueue ) )
            {
                session = ((QueueConnection)con).createQueueSession( transacted, acknowledgeMode );
            } // if
            else
            {
                session = ((TopicConnection)con).createTopicSession( transacted, acknowledgeMode );
            } // else

            // A durable subscriber is created only when a name was given, and destination must
            // then be a Topic.
            if ( name != null )
            {
                consumer = session.createDurableSubscriber( (Topic)destination, name, messageSelector, noLocal );
            } // if
            else
            {
                Destination theDest = tempQueue == null ? destination : tempQueue.destination;
                consumer = session.createConsumer( theDest, messageSelector, noLocal );
		    } // else
            if ( listener != null )
            {
                if ( onWAS == true )
                {
                    JmsMessageListenerSupport.setMessageListener( consumer, listener );
                } // if
                else
                {
                    consumer.setMessageListener( listener );
                } // else
            }  // if
            currentState.set( State.PREPARED );
        } // try
        catch( JMSException e )
        {
            FFDC.processException( e, JMSConsumer.class.getName( ), "427" );

            if ( LOGGER.isLoggable( Level.FINEST ) )
            {
                Log.trace( LOGGER, "JMSException caught while creating consumer: " + e+ ", linked exception: " + e.getLinkedException( ) );
            } // if
			
			manager.fixConnection( isTopicUser( ), connectionID );
        } // catch
    } // createArtifacts

	// Used to indicate that the connection went bad while trying to initialize consumers
	public boolean badConnection( )
	{
		return currentState.get( ) == State.BAD;
	} // badConnection
	
} // JMSConsumer
