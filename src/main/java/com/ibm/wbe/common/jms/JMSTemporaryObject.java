/*
 * Creates and owns a temporary queue or topic together with the session it was made in, and builds
 * both again on a new connection through the same state hooks that JMSProducer overrides. The
 * queue-or-topic choice is fixed at construction in isQueue, and every build casts the connection
 * to match that choice. A JMSProducer built for a temporary destination reads this object's
 * destination field each time it builds its producer. It therefore targets whatever this object
 * holds at that moment, which is null between a close and a rebuild.
 */
package com.ibm.wbe.common.jms;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TopicConnection;

////////////////////////////////////////////////////////////////////////////////////////////////////
// This class serves as a wrapper class for its JMS analog. The wrapper class does the following:
// 1. It enforces state:
// -- session is closed, if this is requested
// -- connection is started
// 2. It allows for close and recreate of the temporary destination
//
// The following state is maintained:
// 1. Destination
////////////////////////////////////////////////////////////////////////////////////////////////////
public class JMSTemporaryObject extends JMSConnectionUser {
    private static final Logger LOGGER = Logger.getLogger(JMSTemporaryObject.class.getName(),
                                                          "com.ibm.wbe.common.messages");
    
    /**
     * Set from the manager's choice, as a provider's connection may be both a QueueConnection and
     * a TopicConnection.
     */
    private boolean isQueue;

    JMSTemporaryObject(JMSConnectionManager manager, Connection connection, 
            long connectionID, boolean transacted, int acknowledgeMode, boolean isQueue) {
        this.manager = manager;
        this.isQueue = isQueue;
        this.transacted = transacted;
        this.acknowledgeMode = acknowledgeMode;
        this.connectionID = connectionID;
        
        currentState.set(State.INIT);
        
        // Registration comes before building, so the manager already knows this user if
        // createArtifacts asks it to fix the connection.
        manager.registerUser(this);

        createArtifacts(connection);
    }    
    
    public void delete() throws JMSException {
        // Needs a built object. Between a close and a rebuild, destination is null, which is not a
        // TemporaryQueue, so the topic branch is taken.
        if (destination instanceof TemporaryQueue) {
            ((TemporaryQueue) destination).delete();
        } else {
            ((TemporaryTopic) destination).delete();
        }
    }

    /**
     * Takes only the manager's lock, not controlLock. The result is null between a close and a
     * rebuild, and each rebuild returns a new temporary destination.
     */
    public Destination getUnderlyingJSMObject() {
        manager.acquireConnectionInUseLock();
        try {
            return destination;
        } finally {
            manager.releaseConnectionInUseLock();
        }
    }

    /**
     * The kind it was made as, since the destination is null between a close and the rebuild.
     */
    @Override
    boolean isTopicUser() {
        return !isQueue;
    }

    @Override
    void connectionStarted() {
        currentState.set(State.STARTED);
    }

    /**
     * This object has no producer of its own, so only the session is closed. The destination
     * reference is dropped as well, and a rebuild creates a new temporary destination rather than
     * reusing the old one.
     */
    @Override
    void closeArtifactsForRebuild() {
        try {
            if (session != null) {
                session.close();
            }
        } catch (JMSException e) {
            FFDC.processException(e, JMSTemporaryObject.class.getName(), "94");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing session for temporary object: " + e + ", linked exception: " + e.getLinkedException());
            }
        } finally {
            destination = null;
            session = null;

            // Until connectionStarted sets STARTED again, the state shows the object is being
            // rebuilt.
            currentState.set(State.RESTARTING);
        }
    }

    @Override
    void closeArtifactsForClose() {
        try {
            if (session != null) {
                session.close();
            }
        } catch (JMSException e) {
            FFDC.processException(e, JMSTemporaryObject.class.getName(), "118");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing session for temporary object: " + e + ", linked exception: " + e.getLinkedException());
            }
        } finally {
            destination = null;
            session = null;
            currentState.set(State.CLOSED);
        }
    }

    @Override
    void closeArtifactsForMaxRetries() {
        try {
            if (session != null) {
                session.close();
            }
        } catch (JMSException e) {
            FFDC.processException(e, JMSTemporaryObject.class.getName(), "142");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing session for temporary object: " + e + ", linked exception: " + e.getLinkedException());
            }
        } finally {
            destination = null;
            session = null;
            
            // BAD marks an object given up on; no rebuild is started from this method.
            currentState.set(State.BAD);
        }
    }

    @Override
    void rebuildArtifacts(Connection newConnection, long newID) throws JMSException {
        // The ID is updated first, so a later fixConnection from this object names the new
        // connection.
        connectionID = newID;
        if (isQueue) {
            QueueConnection con = (QueueConnection) newConnection;
            session = con.createQueueSession(transacted, acknowledgeMode);
            // The session is created first because the temporary destination is made through it;
            // the same order applies in the topic branch.
            destination = session.createTemporaryQueue();
        }
        else {
            TopicConnection con = (TopicConnection) newConnection;
            session = con.createTopicSession(transacted, acknowledgeMode);
            destination = session.createTemporaryTopic();
        }
        currentState.set(State.PREPARED);
    }

    /**
     * Builds the session, then the destination. A failure is not thrown; instead the manager is
     * asked to repair this user's connection, identified by its kind and ID.
     */
    private void createArtifacts(Connection connection) {
        try {
            if (isQueue) {
                QueueConnection con = (QueueConnection) connection;
                session = con.createQueueSession(transacted, acknowledgeMode);
                destination = session.createTemporaryQueue();
            }
            else {
                TopicConnection con = (TopicConnection) connection;
                session = con.createTopicSession(transacted, acknowledgeMode);
                destination = session.createTemporaryTopic();
            }
        }
        catch (JMSException e) {
            FFDC.processException(e, JMSTemporaryObject.class.getName(), "167");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while creating temporary queue: " + e + ", linked exception: " + e.getLinkedException());
            }
            
            manager.fixConnection(isTopicUser(), connectionID);
        }
    }
}
