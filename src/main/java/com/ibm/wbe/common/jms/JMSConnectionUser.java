package com.ibm.wbe.common.jms;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * Base for wrappers whose session is built on a managed connection and can be closed and rebuilt
 * on a new connection ID.
 */
abstract class JMSConnectionUser
{
    protected JMSConnectionManager manager;
    
    protected enum State { INIT, PREPARED, STARTED, RESTARTING, STOPPING, STOPPED, CLOSING, CLOSED, BAD };
    protected ReentrantLock controlLock;
    protected AtomicReference<State> currentState;
    /**
     * Set before controlLock is taken, so work already holding the lock can see that a close is
     * pending.
     */
    protected AtomicBoolean closeRequested;
    
    protected Session session;
    protected Destination destination;
    protected boolean transacted;
    protected int acknowledgeMode;
    protected long connectionID;
    
    JMSConnectionUser()
    {
        controlLock     = new ReentrantLock( );
        currentState    = new AtomicReference<>( );
        closeRequested  = new AtomicBoolean( );
    } // constructor
    
    abstract void closeArtifactsForRebuild();
    abstract void closeArtifactsForMaxRetries();
    abstract void closeArtifactsForClose();
    abstract void rebuildArtifacts( Connection con, long conID ) throws JMSException;
    abstract void connectionStarted();

    /**
     * A user with no destination counts as a queue user; users built on a temporary object take
     * its kind instead.
     */
    boolean isTopicUser()
    {
        if ( destination == null )
        {
            return false;
        } // if
        else
        {
            return destination instanceof Topic;
        } // else
    } // isTopicUser

    /**
     * A provider's connection may be both a QueueConnection and a TopicConnection, so the
     * destination (a temporary object's, for a user built on one) decides the kind of session.
     */
    boolean takesQueueSession( Connection con, JMSTemporaryObject temp )
    {
        return ( con instanceof QueueConnection ) && !( ( temp == null ? destination : temp.destination ) instanceof Topic );
    } // takesQueueSession
}
