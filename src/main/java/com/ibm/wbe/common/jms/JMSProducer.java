/*
 * Wraps one JMS MessageProducer and its session so that a send is refused unless the wrapper is
 * STARTED and no close has been requested, while the session and producer can be torn down and
 * rebuilt on a new connection mid-life. Every public send overload funnels into the private
 * sendMessage, which holds controlLock and the manager's connection-in-use lock for the whole
 * send. On an unexpected failure, sendMessage asks the manager to fix the connection and tries the
 * send once more. The overridden hooks move the state: the closeArtifactsFor methods null the
 * session and producer and set RESTARTING, CLOSED or BAD, rebuildArtifacts builds new ones and
 * sets PREPARED, and connectionStarted sets STARTED. The target is either a fixed destination or
 * the one held by a JMSTemporaryObject, read afresh at each build.
 */
package com.ibm.wbe.common.jms;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;

////////////////////////////////////////////////////////////////////////////////////////////////////
//This class serves as a wrapper class for its JMS analog. The wrapper class does the following:
//1. It enforces state:
//   -- session is closed, if this is requested
//   -- connection is started
//   -- busy lock is acquired
//2. It allows for close and recreate in the middle of a busy state
//
//The following state is maintained:
//1. Destination
//2. producer.
////////////////////////////////////////////////////////////////////////////////////////////////////
public class JMSProducer extends JMSConnectionUser {
    private static final Logger LOGGER = Logger.getLogger(JMSProducer.class.getName(), 
                                                          "com.ibm.wbe.common.messages");
  
    //Default for immediate retry setting is true.
    private static final boolean IMMEDIATE_RETRY = true;
    
    /**
     * Null from any close until the next build; sends only reach it once the state is STARTED.
     */
    private MessageProducer producer;
    /**
     * Set only by the temporary-destination constructor, for queues and topics alike; when
     * non-null, its current destination and its queue-or-topic kind are used instead of the
     * inherited destination.
     */
    private JMSTemporaryObject tempQueue;
    /**
     * Kept so that rebuilt producers get the same delivery mode again; null until set.
     */
    private Integer deliveryMode;

    //create producer for the given destination
    JMSProducer(JMSConnectionManager manager, Connection connection, long connectionID,
            Destination destination, boolean transacted, int acknowledgeMode) {
        this.manager = manager;
        this.destination = destination;
        this.transacted = transacted;
        this.acknowledgeMode = acknowledgeMode;
        this.connectionID = connectionID;

        // Stays INIT until createArtifacts succeeds, and sends are refused until connectionStarted
        // moves it to STARTED.
        currentState.set(State.INIT);

        // Registration comes before createArtifacts, so this user is already known to the manager
        // if building fails and createArtifacts asks for a repair.
        manager.registerUser(this);

        createArtifacts(connection);
    }
    
    //create producer for a temporary queue
    JMSProducer(JMSConnectionManager manager, Connection connection, long connectionID,
            JMSTemporaryObject tempQueue, boolean transacted, int acknowledgeMode) {
        this.manager = manager;
        // The inherited destination field stays null here; each build reads the temporary object's
        // destination instead.
        this.tempQueue = tempQueue;
        this.transacted = transacted;
        this.acknowledgeMode = acknowledgeMode;
        this.connectionID = connectionID;

        currentState.set(State.INIT);

        manager.registerUser(this);

        createArtifacts(connection);
    }

    @Override
    boolean isTopicUser() {
        // A producer on a temporary destination takes its kind from the temporary object, which
        // keeps it even while that object's destination is null.
        return (tempQueue == null) ? super.isTopicUser() : tempQueue.isTopicUser();
    }

    public void sendMessage(Message message) throws JMSException {
        // IMMEDIATE_RETRY (true) is passed as the defaults flag, so the zero mode, priority and
        // time-to-live are ignored. The producer's own settings apply, including any set through
        // setDeliveryMode.
        sendMessage(message, 0, 0, 0, null, IMMEDIATE_RETRY);
    }
    
    public void sendMessage(Message message, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        // Passing false selects the explicit-values send, so these three values go straight to
        // producer.send.
        sendMessage(message, deliveryMode, priority, timeToLive, null, false);
    }
    
    public void sendMessage(Destination dest, Message message) throws JMSException {
        // With defaults true, these -99 values never reach the provider. For example,
        // sendMessage(replyTo, msg) becomes producer.send(replyTo, msg) with the producer's own
        // settings.
        int BAD_DELIVERY_MODE = -99;
        int BAD_PRIORITY = -99;
        int BAD_TIME_TO_LIVE = -99;
        
        sendMessage(message, BAD_DELIVERY_MODE, BAD_PRIORITY, BAD_TIME_TO_LIVE, dest, IMMEDIATE_RETRY);
    }
    
    public void sendMessage(Destination dest, Message message, int deliveryMode, int priority, 
            long timeToLive) throws JMSException {
        sendMessage(message, deliveryMode, priority, timeToLive, dest, false);
    }

    public void close() {
        // Set before waiting for the locks. Any send that checks the flag afterwards refuses,
        // including the retry inside a send that is failing.
        closeRequested.set(true);
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            // The nested finally still closes the session when closing the producer throws.
            try {
                if (producer != null) {
                    producer.close();
                }
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        } catch (JMSException e) {
            // Close failures are recorded and traced but not thrown; the finally still marks the
            // wrapper CLOSED.
            FFDC.processException(e, JMSProducer.class.getName(), "156");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing producer: " + e + ", linked exception: " + e.getLinkedException());
            }
        }
        finally {
            producer = null;
            session = null;
            currentState.set(State.CLOSED);
            // Deregisters from the manager, undoing the constructor's registerUser.
            manager.removeUser(this);
            controlLock.unlock();
            manager.releaseConnectionInUseLock();
        }
    }

    public Message createMessage() throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            // The message factories need a live session, which is null after close and between
            // closeArtifactsForRebuild and rebuildArtifacts. Each factory holds the same two locks
            // as a send.
            return session.createMessage();
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public BytesMessage createBytesMessage() throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createBytesMessage();
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public MapMessage createMapMessage() throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createMapMessage();
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public ObjectMessage createObjectMessage() throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createObjectMessage();
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public ObjectMessage createObjectMessage(Serializable ser) throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createObjectMessage(ser);
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public StreamMessage createStreamMessage() throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createStreamMessage();
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public TextMessage createTextMessage() throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createTextMessage();
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    /**
     * SerializableMessage.getMessage builds its text messages through this method and its object
     * messages through createObjectMessage(Serializable).
     */
    public TextMessage createTextMessage(String text) throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            return session.createTextMessage(text);
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    public void setDeliveryMode(int persistentType) throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        try {
            // Between a teardown and a rebuild, producer is null. The value is still stored so
            // that rebuildArtifacts applies it to the new producer.
            if (producer != null) {
                producer.setDeliveryMode(persistentType);
            }
            deliveryMode = persistentType;
        } finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }

    @Override
    void connectionStarted() {
        // STARTED is the only state in which sendMessage will send.
        currentState.set(State.STARTED);
    }

    /**
     * Unlike close, this takes no locks, leaves closeRequested alone and keeps the manager
     * registration, so a later rebuildArtifacts can bring the same wrapper back.
     */
    @Override
    void closeArtifactsForRebuild() { 
        try {
            if (producer != null) {
                producer.close();
            }
            if (session != null) {
                session.close();
            }
        } catch (JMSException e) {
            FFDC.processException(e, JMSProducer.class.getName(), "277");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing producer/session: " + e + ", linked exception: " + e.getLinkedException());
            }
        }
        finally {
            producer = null;
            session = null;
            // RESTARTING makes sendMessage refuse with the not-started error until a rebuild and
            // connectionStarted have both run.
            currentState.set(State.RESTARTING);
        }
    }  

    @Override
    void closeArtifactsForClose() {
        try {
            if (producer != null) {
                producer.close();
            }
            if (session != null) {
                session.close();
            }
        } catch (JMSException e) {
            FFDC.processException(e, JMSProducer.class.getName(), "297");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing producer/session: " + e + ", linked exception: " + e.getLinkedException());
            }
        }
        finally {
            producer = null;
            session = null;
            // Unlike close(), this leaves closeRequested false and the registration in place.
            // Sends are still refused because the state is CLOSED, and createArtifacts skips a
            // CLOSED wrapper.
            currentState.set(State.CLOSED);
        }
    }

    @Override
    void closeArtifactsForMaxRetries() {
        try {
            if (producer != null) {
                producer.close();
            }
            if (session != null) {
                session.close();
            }
        } catch (JMSException e) {
            FFDC.processException(e, JMSProducer.class.getName(), "304");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while closing producer/session: " + e + ", linked exception: " + e.getLinkedException());
            }
        }
        finally {
            producer = null;
            session = null;
            // BAD is not STARTED, so sends get the not-started error, and createArtifacts will not
            // build a BAD wrapper.
            currentState.set(State.BAD);
        }
    }

    /**
     * Failures propagate to the caller here, whereas createArtifacts catches them and asks for a
     * repair instead.
     */
    @Override
    void rebuildArtifacts(Connection connection, long newID) throws JMSException {
      // The new ID is the one that later fixConnection calls from createArtifacts or sendMessage
      // report.
      connectionID = newID;
      if(takesQueueSession(connection, tempQueue)) {
          session = ((QueueConnection)connection).createQueueSession(transacted, acknowledgeMode);
      } else {
          session = ((TopicConnection)connection).createTopicSession(transacted, acknowledgeMode);
      }

      // The temporary object's destination is read now, so the new producer targets whatever
      // destination that object holds at this moment; that object's own rebuild replaces it with a
      // new one.
      Destination theDest = (tempQueue == null) ? destination : tempQueue.destination;
      producer = session.createProducer(theDest);
      // Sets again the delivery mode that setDeliveryMode stored, so rebuilt producers keep it.
      if (deliveryMode != null) {
          producer.setDeliveryMode(deliveryMode);
      }
      // PREPARED, not STARTED, so sends stay refused until connectionStarted runs.
      currentState.set(State.PREPARED);
    }

    private void createArtifacts(Connection connection) {
        try {
            // A wrapper that is already BAD or CLOSED is not built.
            if (currentState.get() == State.BAD || currentState.get() == State.CLOSED) {
                return;
            }

            if (takesQueueSession(connection, tempQueue)) {
                session = ((QueueConnection) connection).createQueueSession(transacted, acknowledgeMode);
            }
            else {
                session = ((TopicConnection) connection).createTopicSession(transacted, acknowledgeMode);
            }

            Destination theDest = (tempQueue == null) ? destination : tempQueue.destination;
            producer = session.createProducer(theDest);
            currentState.set(State.PREPARED);
        }
        catch (JMSException e) {
            FFDC.processException(e, JMSProducer.class.getName(), "398");
            if (LOGGER.isLoggable(Level.FINEST)) {
                Log.trace(LOGGER, "JMSException caught while creating producer: " + e + ", linked exception: " + e.getLinkedException());
            }
            
            // The failure is not thrown. The manager is asked to repair the connection, identified
            // by this user's kind and connection ID, and this method leaves the state unchanged.
            manager.fixConnection(isTopicUser(), connectionID);
        }
    }

    /**
     * defaults chooses between sending with the producer's own mode, priority and time-to-live and
     * the explicit-values overload. A non-null userDest replaces the producer's destination for
     * this one message.
     */
    private void sendMessage(Message message, int deliveryMode, int priority, long timeToLive, Destination userDest, boolean defaults) throws JMSException {
        controlLock.lock();
        manager.acquireConnectionInUseLock();
        // Marks the three refusals thrown below so that the catch rethrows them without repairing
        // the connection.
        boolean stateError = false;
        try {
            if (currentState.get() == State.CLOSED || closeRequested.get()) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    Log.trace(LOGGER, "Message could not be sent because producer is closed or about to be closed");
                }
                JMSException je = new JMSException(Log.format(LOGGER, "BEER0350"));
                stateError = true;
                throw je;
            }
            // Any state other than STARTED, such as INIT, PREPARED, RESTARTING or BAD, fails here;
            // CLOSED was already caught above.
            if (currentState.get() != State.STARTED) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    Log.trace(LOGGER, "Message could not be sent because connection was not started");
                }
                JMSException je = new JMSException(Log.format(LOGGER, "BEER0351"));
                stateError = true;
                throw je;
            }

            // A per-call destination alone is enough, as for a producer built with a null
            // destination.
            if (tempQueue == null && destination == null && userDest == null) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    Log.trace(LOGGER, "Message could not be sent because no destination was specified");
                }
                JMSException je = new JMSException(Log.format(LOGGER, "BEER0352"));
                stateError = true;
                throw je;
            }

            if (defaults) {
                if (userDest != null) {
                    producer.send(userDest, message);
                } else {
                    producer.send(message);
                }
            }
            else {
                if (userDest != null) {
                    producer.send(userDest, message, deliveryMode, priority, timeToLive);
                } else {
                    producer.send(message, deliveryMode, priority, timeToLive);
                }
            }
        }
        catch (Exception e) {
            // Every failure is recorded before the method decides whether to retry, the refusals
            // included.
            FFDC.processException(e, JMSProducer.class.getName(), "118");
            // Format errors, destination errors and the three refusals are all JMSExceptions, and
            // are rethrown as they are with no repair or retry.
            if (e instanceof MessageFormatException || e instanceof InvalidDestinationException || stateError) {
                throw (JMSException) e;
            }

            // repair the connection and retry the send once
            manager.fixConnection(isTopicUser(), connectionID);
            // The retry happens only if the repair left this wrapper STARTED with no close
            // requested. producer is read afresh, so a replaced producer is used. An exception
            // from the retry leaves the method directly, so there is at most one retry, and the
            // finally still releases both locks.
            if (currentState.get() == State.STARTED && !closeRequested.get()) {
                if (defaults) {
                    if (userDest != null) {
                        producer.send(userDest, message);
                    }
                    else {
                        producer.send(message);
                    }
                }
                else {
                    if (userDest != null) {
                        producer.send(userDest, message, deliveryMode, priority, timeToLive);
                    }
                    else {
                        producer.send(message, deliveryMode, priority, timeToLive);
                    }
                }
            }
            else {
                // Without a retry the original failure surfaces: a JMSException as it is, and
                // anything else, such as a runtime exception, wrapped with BEER0353 and linked.
                if (e instanceof JMSException) {
                    throw (JMSException) e;
                }
                JMSException je = new JMSException(Log.format(LOGGER, "BEER0353", new Object[] { e }));
                je.setLinkedException(e);
                throw je;
            }
        }
        finally {
            manager.releaseConnectionInUseLock();
            controlLock.unlock();
        }
    }
}
