package com.ibm.wbe.common.jms;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.AuthenticationAliasHelper;
import com.ibm.wbe.utils.WhGlobalResources;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Keeps at most one topic connection and one queue connection per instance. Each is built on first
 * need and shared by every producer, consumer and temporary object made through it. A broken
 * connection is rebuilt in place by fixConnection, and its users' artifacts are rebuilt on the new
 * one.
 */
public class JMSConnectionManager {
	
	private static final Logger LOGGER                  = Logger.getLogger (JMSConnectionManager.class.getName (),
                                                                              "com.ibm.wbe.common.messages");
	
	// JMS connection properties
	private static final String MAX_RETRY_TIME_PROP     = "as.director.server.jms.connection.max.retry.time";
	private static final String MAX_RETRY_ATTEMPTS_PROP = "as.director.server.jms.connection.max.retry.attempts";
	/**
	 * -1 turns off the attempt limit and leaves maxRetryTime in charge (see retryAllowed). The
	 * field is static, so one value applies to every instance, including those made with explicit
	 * settings.
	 */
	private static int          maxRetries              = -1;
	/**
	 * In seconds. A negative value together with maxRetries of at most 0 means retry without end.
	 */
	private static int          maxRetryTime            = 120;
    private static JMSConnectionManager sharedInstance;
    
    /**
     * This flag is read and written only inside synchronized static methods.
     */
    private static boolean initialized = false;
    /**
     * Shared by every instance made through newInstance (). Nothing changes it after
     * initialization.
     */
    private static ConfigurationInfo defaultConfigInfo = new ConfigurationInfo ();
    private ConfigurationInfo configInfo = null;
    
    // Factories
    private TopicConnectionFactory topicConnectionFactory = null;
    private QueueConnectionFactory queueConnectionFactory = null;
    // Connections
    private TopicConnection topicConnection = null;
    private QueueConnection queueConnection = null;
    // State management
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock ();
    /**
     * The read lock is held while artifacts are built and by users while they work with a
     * connection (see acquireConnectionInUseLock). The write lock is taken by start, close,
     * listener install and fixConnection, which replace or close connections. The two creation
     * locks are always taken inside the read lock, never the other way round.
     */
    private ReentrantLock topicConnectionCreationLock = new ReentrantLock ();
    private ReentrantLock queueConnectionCreationLock = new ReentrantLock ();
    /**
     * Set by startConnections and never cleared. Builders check it to start connections they
     * create afterwards.
     */
    private AtomicBoolean started = new AtomicBoolean ();
    /**
     * Once set, every create method throws IllegalStateException.
     */
    private AtomicBoolean closed  = new AtomicBoolean ();
    // Managed objects
    private List<JMSConnectionUser> users = new ArrayList<JMSConnectionUser> ();
    /**
     * Temporary objects are kept so close and fixConnection can close and rebuild them with their
     * connection.
     */
    private List<JMSTemporaryObject> tempQueues = new ArrayList<JMSTemporaryObject> ();
    private List<JMSTemporaryObject> tempTopics = new ArrayList<JMSTemporaryObject> ();
    // Fix connection management
    private AtomicInteger topicConnRetryCount = new AtomicInteger ();
    private AtomicInteger queueConnRetryCount = new AtomicInteger ();
    /**
     * Shared by the topic and queue builds, so each built connection gets its own ID.
     */
    private AtomicLong connectionIDIndex = new AtomicLong ();
    /**
     * This is replaced on every build. fixConnection acts only on a report carrying the current
     * value.
     */
    private long topicConnectionID = 0;
    /**
     * Starts at -99, which the counter (starting at 0 and counting up) never hands out, so no
     * report matches the queue before it is built.
     */
    private long queueConnectionID = -99;
    
    // Exception level logging listener
    private LoggingExceptionListener logExceptionListener = null;
    
    
    public synchronized static JMSConnectionManager newInstance () throws JMSException {
        if (!initialized) {
            initializeDefaults ();
        }
        
        return new JMSConnectionManager (defaultConfigInfo);
    }
    
    
    /**
     * Defaults are still initialized here because the retry limits are static and come only from
     * there. The given values replace only the JNDI and credential settings. Both factories are
     * looked up in the constructor, so bad settings fail here.
     */
    public synchronized static JMSConnectionManager newInstance (String initialCtxFactory,
                                                                String providerURL,
                                                                String topicConnBindName,
                                                                String queueConnBindName,
                                                                String username,
                                                                String password) throws JMSException {
        // Ensure that default values have been initialized
        if (!initialized) {
            initializeDefaults ();
        }
        
        ConfigurationInfo info = new ConfigurationInfo ();
        info.intialContextFactory = initialCtxFactory;
        info.providerURL = providerURL;
        info.topicConnectionFactoryJNDIName = topicConnBindName;
        info.queueConnectionFactoryJNDIName = queueConnBindName;
        info.username = username;
        info.password = password;
        
        return new JMSConnectionManager (info);
    }
    
    
    /**
     * The instance is created on first call and kept. If newInstance throws, the field stays null
     * and the next call tries again.
     */
    public synchronized static JMSConnectionManager getSharedInstance () throws JMSException {
        if (sharedInstance == null) {
            sharedInstance = newInstance ();
        }
        
        return sharedInstance;
    }
    
    
    /**
     * Tests whether a JMS topic connection could be acquired using the
     * default configuration info.
     * 
     *  @return true if a JMS connection can be acquired, false otherwise
     *  @throws JMSSecurityException if there was a JMSSecurityException when
     *  attempting to create a topic connection
     */
    public synchronized static boolean tryGettingAConnection () throws JMSSecurityException {
        try {
            JMSConnectionManager man = newInstance ();
            // The connection is built but never started; a throwaway manager is enough to prove it
            // works. If the build fails, close is skipped, since no connection was created.
            man.buildTopicConnection ();
            man.close ();
            return true;
        }
        catch (JMSSecurityException e) {
            // Security failures are recorded and rethrown, so bad credentials are told apart from
            // an unreachable provider, which returns false. This catch must stay ahead of the
            // JMSException one, as JMSSecurityException is a subclass of it.
            FFDC.processException (e, JMSConnectionManager.class.getName (), "200");
            throw e;
        }
        catch (JMSException e) {
            // ignore. this indicates that we cannot get/build a connection
            return false;
        }
    }
    
    
    /**
     * Both factories are looked up here, so a bad JNDI setting fails at construction. A null JNDI
     * name leaves that factory null. The manager still serves the other kind, and building a
     * connection of the missing kind throws BEER0355 or BEER0356.
     */
    private JMSConnectionManager (ConfigurationInfo info) throws JMSException {
        configInfo = info;
        topicConnectionFactory = getTopicConnectionFactory ();
        queueConnectionFactory = getQueueConnectionFactory ();
    }
    
    
    /**
     * Reads JNDI settings, credentials and retry limits from global properties into the shared
     * defaults. It runs only from synchronized static methods, which keeps the static fields
     * consistent.
     */
    private static void initializeDefaults () throws JMSException {
        String prop = WhGlobalResources.getProperty("as.director.server.jms.topicfactory", "TopicConnectionFactory");
        defaultConfigInfo.topicConnectionFactoryJNDIName = prop;
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "JMSProducerFactory TopicConnectionFactory JNDI name: " + prop);
        }

        prop = WhGlobalResources.getProperty("as.director.server.jms.queuefactory", "QueueConnectionFactory");
        defaultConfigInfo.queueConnectionFactoryJNDIName = prop;
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "JMSProducerFactory QueueConnectionFactory JNDI name: " + prop);
        }

        prop = WhGlobalResources.getProperty("as.director.server.jms.store.url", "file:///c:/temp");
        defaultConfigInfo.providerURL = prop;
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "JMSProducerFactory providerURL: " + prop);
        }

        prop = WhGlobalResources.getProperty("as.director.server.jms.jndi.ctxfactory", "com.sun.jndi.fscontext.RefFSContextFactory");
        defaultConfigInfo.intialContextFactory = prop;
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "JMSProducerFactory intiialContextFactory name: " + prop);
        }

        AuthenticationAliasHelper helper = AuthenticationAliasHelper.getInstance();
        PasswordAuthentication jmsCredentials = helper.resolveCredentials("as.director.server.jms");
        defaultConfigInfo.username = AuthenticationAliasHelper.safeExtractUsername (jmsCredentials);
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "JMSProducerFactory username: " + defaultConfigInfo.username);
        }
        defaultConfigInfo.password = AuthenticationAliasHelper.safeExtractPassword (jmsCredentials);
        if (LOGGER.isLoggable(Level.FINEST)) {
            // Only whether a password is set is traced, so the password itself never reaches the
            // trace log.
            Log.trace(LOGGER, "JMSProducerFactory password not null: " + (defaultConfigInfo.password != null));
        }

        // The default -1 disables the attempt count, leaving the 120 s time limit.
        prop = WhGlobalResources.getProperty(MAX_RETRY_ATTEMPTS_PROP, "-1");
        // parseInt throws NumberFormatException on a non-numeric value. It is unchecked, so it
        // passes through newInstance, and initialized stays false.
        maxRetries = Integer.parseInt(prop);
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "Max retries: " + prop);
        }

        prop = WhGlobalResources.getProperty(MAX_RETRY_TIME_PROP, "120");
        // The retry time is in seconds and is compared against whole elapsed seconds in
        // retryAllowed.
        maxRetryTime = Integer.parseInt(prop);
        if (LOGGER.isLoggable(Level.FINEST)) {
            Log.trace(LOGGER, "Max retry time: " + prop);
        }

        // initialized is set last, so a failure partway makes the next newInstance read every
        // property again. Fields already written keep their new values until then.
        initialized = true;
    }
    
    
    /**
     * Immediately sends a message with the given text to the given destination name
     * (looked up using JNDI) with the given QoS and msg properties. This call is
     * blocking, and any JMSExceptions will be propagated up.
     * 
     * @param text      - the msg text
     * @param destName  - JNDI name of the destination
     * @param persistent - QoS; true = persistent
     * @param messageProperties - map of message properties, could be null
     * @throws JMSException if the lookup or the send fails
     */
    public void sendTextMessage (String text, String destName, boolean persistent, Map<String, Object> messageProperties) throws JMSException {
        Destination dest = (Destination)jndiLookup (destName, "Destination");
        sendTextMessage (text, dest, persistent, messageProperties);
    }
    
    
    /**
     * Immediately sends a message with the given text to the given destination
     * with the given QoS and msg properties. This call is
     * blocking, and any JMSExceptions will be propagated up.
     * 
     * @param text      - the msg text
     * @param dest      - the destination
     * @param persistent - QoS; true = persistent
     * @param messageProperties - map of message properties, could be null
     * @throws JMSException if the send fails
     */
    public void sendTextMessage (String text, Destination dest, boolean persistent, Map<String, Object> messageProperties) throws JMSException {
        // Each call uses a connection of its own, separate from the shared topic and queue
        // connections, and closes it before returning. The connection is never started, since JMS
        // lets a stopped connection send and start governs only delivery to consumers.
        Connection conn = null;
        Session session = null;
        MessageProducer producer = null;
        
        try {
            // Anything that is not a Topic, null included, takes the queue path. Credentials are
            // passed only when both username and password are non-empty.
            if (dest instanceof Topic) {
                // The factory is null when its JNDI name was null at construction.
                if (this.topicConnectionFactory == null)
                    throw new JMSException (Log.format(LOGGER, "BEER0355"));
                
                // topic destination
                if (configInfo.username != null && configInfo.username.length () > 0 &&
                    configInfo.password != null && configInfo.password.length () > 0)
                    conn = topicConnectionFactory.createTopicConnection (configInfo.username, configInfo.password);
                else
                    conn = topicConnectionFactory.createTopicConnection ();
                session = ((TopicConnection)conn).createTopicSession (false, Session.AUTO_ACKNOWLEDGE);
            }
            else {
                if (this.queueConnectionFactory == null)
                    throw new JMSException (Log.format(LOGGER, "BEER0356"));
                
                // assume this is a queue
                if (configInfo.username != null && configInfo.username.length () > 0 &&
                    configInfo.password != null && configInfo.password.length () > 0)
                    conn = queueConnectionFactory.createQueueConnection (configInfo.username, configInfo.password);
                else
                    conn = queueConnectionFactory.createQueueConnection ();
                session = ((QueueConnection)conn).createQueueSession (false, Session.AUTO_ACKNOWLEDGE);
            }
            
            producer = session.createProducer (dest);
            
            if (persistent) {
                producer.setDeliveryMode (DeliveryMode.PERSISTENT);
            }
            else {
                producer.setDeliveryMode (DeliveryMode.NON_PERSISTENT);
            }
            
            TextMessage tm = session.createTextMessage (text);
            // A null map sends the message without properties. setObjectProperty accepts only
            // boxed primitives and String, and other values throw.
            if (messageProperties != null) {
                for (String s : messageProperties.keySet()) {
                    tm.setObjectProperty (s, messageProperties.get (s));
                }
            }
            
            producer.send (tm);
        }
        finally {
            try {
                try {
                    if (producer != null)
                        producer.close ();
                    if (session != null)
                        session.close ();
                }
                finally {
                    if (conn != null)
                        conn.close ();
                }
            }
            catch (JMSException e) {
                // Close failures are recorded, not thrown. A message that was sent is then not
                // reported as failed, and an exception from the send is not replaced.
                FFDC.processException (e, JMSConnectionManager.class.getName (), "335");
            }
        }
    }
    
    
    /**
     * A new InitialContext is made from configInfo on every call. type is used only in the error
     * message.
     */
    public Object jndiLookup (String name, String type) throws JMSException {
        // Hashtable rejects null values. intialContextFactory and providerURL must be non-null
        // here, and so must password whenever username is non-empty.
        Hashtable<String, String> env = new Hashtable<String, String> ();
        env.put (Context.INITIAL_CONTEXT_FACTORY, configInfo.intialContextFactory);
        env.put (Context.PROVIDER_URL, configInfo.providerURL);
        
        if (configInfo.username != null && configInfo.username.length () > 0) {
            env.put (Context.SECURITY_PRINCIPAL, configInfo.username);
            env.put (Context.SECURITY_CREDENTIALS, configInfo.password);
        }
            
        try {
            Context ctx = new InitialContext (env);
            try {
                return ctx.lookup (name);
            }
            finally {
                try {
                    ctx.close ();
                }
                catch (NamingException e) { }
            }
        }
        catch (NamingException e) {
            // The NamingException is kept as the linked exception so callers can reach the naming
            // cause.
            JMSException je = new JMSException (Log.format (LOGGER, "BEER0357", type, name, e));
            je.setLinkedException (e);
            throw je;
        }
    }
    
    
    /**
     * Creates a producer for the specified destination. The destination will be
     * looked up through JNDI, and can be a topic or queue. If the destination
     * is a topic a {@link JMSProducer#send(javax.jms.TextMessage) TextMessage}
     * sent through the producer will be published to the topic. If
     * the destination is a queue a {@link JMSProducer#send(javax.jms.TextMessage)
     * TextMessage} sent through the producer will be enqueued.
     */
    public JMSProducer createProducer (String destName) throws JMSException {
        return createNewProducer (destName, false, Session.AUTO_ACKNOWLEDGE, null);
    }
    
    
    /**
     * Creates a producer for the specified destination. The destination will be
     * looked up through JNDI, and can be a topic or queue. If the destination
     * is a topic a {@link JMSProducer#send(javax.jms.TextMessage) TextMessage}
     * sent through the producer will be published to the topic. If
     * the destination is a queue a {@link JMSProducer#send(javax.jms.TextMessage)
     * TextMessage} sent through the producer will be enqueued.
     */
    public JMSProducer createProducer (String destName, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (destName, transacted, acknowledgeMode, null);
    }
    
    
    /**
     * Creates a producer for the specified temporary queue. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the produer will be enqueued on the temporary queue.
     */
    public JMSProducer createProducer (JMSTemporaryObject tempQueue) throws JMSException {
        return createNewProducer (tempQueue, false, Session.AUTO_ACKNOWLEDGE);
    }
    
    
    /**
     * Creates a producer for the specified temporary queue. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the produer will be enqueued on the temporary queue.
     */
    public JMSProducer createProducer (JMSTemporaryObject tempQueue, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (tempQueue, transacted, acknowledgeMode);
    }
    
    
    /**
     * Creates a producer for the specified topic. The topic will be
     * looked up through JNDI. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the publisher will be published to the topic.
     */
    public JMSProducer createTopicPublisher (String topicName) throws JMSException {
        return createNewProducer (topicName, false, Session.AUTO_ACKNOWLEDGE, Boolean.TRUE);
    }
    
    
    /**
     * Creates a producer for the specified topic. The topic will be
     * looked up through JNDI. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the publisher will be published to the topic.
     */
    public JMSProducer createTopicPublisher (String topicName, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (topicName, transacted, acknowledgeMode, Boolean.TRUE);
    }
    
    
    /**
     * Creates a producer for the specified queue. The queue will be
     * looked up through JNDI. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the sender will be enqueued.
     */
    public JMSProducer createQueueSender (String queueName) throws JMSException {
        return createNewProducer (queueName, false, Session.AUTO_ACKNOWLEDGE, Boolean.FALSE);
    }
    
    
    /**
     * Creates a producer for the specified queue. The queue will be
     * looked up through JNDI. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the sender will be enqueued.
     */
    public JMSProducer createQueueSender (String queueName, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (queueName, transacted, acknowledgeMode, Boolean.FALSE);
    }
    
    
    /**
     * Creates a producer for the specified destination. If the destination
     * is a topic a {@link JMSProducer#send(javax.jms.TextMessage) TextMessage}
     * sent through the producer will be published to the topic. If
     * the destination is a queue a {@link JMSProducer#send(javax.jms.TextMessage)
     * TextMessage} sent through the producer will be enqueued.
     */
    public JMSProducer createProducer (Destination dest) throws JMSException {
        return createNewProducer (dest, false, Session.AUTO_ACKNOWLEDGE, null);
    }
    
    
    /**
     * Creates a producer for the specified destination. If the destination
     * is a topic a {@link JMSProducer#send(javax.jms.TextMessage) TextMessage}
     * sent through the producer will be published to the topic. If
     * the destination is a queue a {@link JMSProducer#send(javax.jms.TextMessage)
     * TextMessage} sent through the producer will be enqueued.
     */
    public JMSProducer createProducer (Destination dest, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (dest, transacted, acknowledgeMode, null);
    }
    
    
    /**
     * Creates a producer for the specified topic. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the publisher will be published to the topic.
     */
    public JMSProducer createTopicPublisher (Topic topic) throws JMSException {
        return createNewProducer (topic, false, Session.AUTO_ACKNOWLEDGE, Boolean.TRUE);
    }
    
    
    /**
     * Creates a producer for the specified topic. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the publisher will be published to the topic.
     */
    public JMSProducer createTopicPublisher (Topic topic, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (topic, transacted, acknowledgeMode, Boolean.TRUE);
    }
    
    
    /**
     * Creates a producer for the specified queue. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the sender will be enqueued.
     */
    public JMSProducer createQueueSender (Queue queue) throws JMSException {
        return createNewProducer (queue, false, Session.AUTO_ACKNOWLEDGE, Boolean.FALSE);
    }
    
    
    /**
     * Creates a producer for the specified queue. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the sender will be enqueued.
     */
    public JMSProducer createQueueSender (Queue queue, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (queue, transacted, acknowledgeMode, Boolean.FALSE);
    }
    
    
    /**
     * Creates a producer for the specified temporary queue. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the sender will be enqueued.
     */
    public JMSProducer createQueueSender (JMSTemporaryObject tempQueue) throws JMSException {
        return createNewProducer (tempQueue, false, Session.AUTO_ACKNOWLEDGE);
    }
    
    
    /**
     * Creates a producer for the specified temporary queue. A{@link
     * JMSProducer#send(javax.jms.TextMessage) TextMessage} sent through
     * the sender will be enqueued.
     */
    public JMSProducer createQueueSender (JMSTemporaryObject tempQueue, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewProducer (tempQueue, transacted, acknowledgeMode);
    }
    
    
    /**
     * Creates a consumer for the specified destination looked up through JNDI.
     * If the right
     * {@link ConfigurationInfo#queueConnectionFactoryJNDIName queue connection
     * factory} or {@link ConfigurationInfo#topicConnectionFactoryJNDIName topic
     * connection factory} are not supplied this method will throw a JMSException.
     * 
     * @param destName - the JNDI name of a javax.jms.Queue or javax.jms.Topic
     */
    public JMSConsumer createConsumer (String destName) throws JMSException {
        return createNewConsumer (destName, false, Session.AUTO_ACKNOWLEDGE, null, false, null);
    }
    
    
    /**
     * Creates a consumer for the specified destination looked up through JNDI.
     * If the right
     * {@link ConfigurationInfo#queueConnectionFactoryJNDIName queue connection
     * factory} or {@link ConfigurationInfo#topicConnectionFactoryJNDIName topic
     * connection factory} are not supplied this method will throw a JMSException.
     * 
     * @param destName  - the JNDI name of a javax.jms.Queue or javax.jms.Topic
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createConsumer (String destName, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewConsumer (destName, transacted, acknowledgeMode, null, false, null);
    }
    
    
    /**
     * Creates a consumer for the specified destination looked up through JNDI.
     * If the right
     * {@link ConfigurationInfo#queueConnectionFactoryJNDIName queue connection
     * factory} or {@link ConfigurationInfo#topicConnectionFactoryJNDIName topic
     * connection factory} are not supplied this method will throw a JMSException.
     * 
     * @param destName       - the JNDI name of a javax.jms.Queue or javax.jms.Topic
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     */
    public JMSConsumer createConsumer (String destName, String messageSelector, boolean noLocal) throws JMSException {
        return createNewConsumer (destName, false, Session.AUTO_ACKNOWLEDGE, messageSelector, noLocal, null);
    }
    
    
    /**
     * Creates a consumer for the specified destination looked up through JNDI.
     * If the right
     * {@link ConfigurationInfo#queueConnectionFactoryJNDIName queue connection
     * factory} or {@link ConfigurationInfo#topicConnectionFactoryJNDIName topic
     * connection factory} are not supplied this method will throw a JMSException.
     * 
     * @param destName       - the JNDI name of a javax.jms.Queue or javax.jms.Topic
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createConsumer (String destName,
                                       String messageSelector,
                                       boolean noLocal,
                                       boolean transacted,
                                       int acknowledgeMode) throws JMSException {
        return createNewConsumer (destName, transacted, acknowledgeMode, messageSelector, noLocal, null);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue or topic.
     */
    public JMSConsumer createConsumer (JMSTemporaryObject tempobj) throws JMSException {
        return createNewConsumer (tempobj, false, Session.AUTO_ACKNOWLEDGE, null, false);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue or topic.
     * 
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createConsumer (JMSTemporaryObject tempQueue, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewConsumer (tempQueue, transacted, acknowledgeMode, null, false);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue or topic.
     * 
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     */
    public JMSConsumer createConsumer (JMSTemporaryObject tempQueue, String messageSelector, boolean noLocal) throws JMSException {
        return createNewConsumer (tempQueue, false, Session.AUTO_ACKNOWLEDGE, messageSelector, noLocal);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue or topic.
     * 
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createConsumer (JMSTemporaryObject tempQueue,
                                       String messageSelector,
                                       boolean noLocal,
                                       boolean transacted,
                                       int acknowledgeMode) throws JMSException {
        return createNewConsumer (tempQueue, transacted, acknowledgeMode, messageSelector, noLocal);
    }
    
    
    /**
     * Creates a consumer for the specified topic. If the destination
     * is not a {@link Topic javax.jms.Topic} a JMSException will be thrown.
     * If the topic connection is not already instantiated and a topic connection
     * factory is not supplied this method will throw a JMSException.
     * 
     * @param topicName - the JNDI name of the javax.jms.Topic
     */
    public JMSConsumer createTopicConsumer (String topicName) throws JMSException {
        return createNewConsumer (topicName, false, Session.AUTO_ACKNOWLEDGE, null, false, Boolean.TRUE);
    }
    
    
    /**
     * Creates a consumer for the specified topic. If the destination
     * is not a {@link Topic javax.jms.Topic} a JMSException will be thrown.
     * If the topic connection is not already instantiated and a topic connection
     * factory is not supplied this method will throw a JMSException.
     * 
     * @param topicName - the JNDI name of the javax.jms.Topic
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createTopicConsumer (String topicName, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewConsumer (topicName, transacted, acknowledgeMode, null, false, Boolean.TRUE);
    }
    
    
    /**
     * Creates a consumer for the specified topic. If the destination
     * is not a {@link Topic javax.jms.Topic} a JMSException will be thrown.
     * If the topic connection is not already instantiated and a topic connection
     * factory is not supplied this method will throw a JMSException.
     * 
     * @param topicName      - the JNDI name of the javax.jms.Topic
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createTopicConsumer (String topicName,
                                            String messageSelector,
                                            boolean noLocal,
                                            boolean transacted,
                                            int acknowledgeMode) throws JMSException {
        return createNewConsumer (topicName, transacted, acknowledgeMode, messageSelector, noLocal, Boolean.TRUE);
    }
    
    
    /**
     * Creates a consumer for the specified queue. If the destination
     * is not a {@link Queue javax.jms.Queue} a JMSException will be thrown.
     * If the queue connection is not already instantiated and a queue connection
     * factory is not supplied this method will throw a JMSException.
     * 
     * @param queueName - the JNDI name of the javax.jms.Queue
     */
    public JMSConsumer createQueueConsumer (String queueName) throws JMSException {
        return createNewConsumer (queueName, false, Session.AUTO_ACKNOWLEDGE, null, false, Boolean.FALSE);
    }
    
    
    /**
     * Creates a consumer for the specified queue. If the destination
     * is not a {@link Queue javax.jms.Queue} a JMSException will be thrown.
     * If the queue connection is not already instantiated and a queue connection
     * factory is not supplied this method will throw a JMSException.
     * 
     * @param queueName - the JNDI name of the javax.jms.Queue
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createQueueConsumer (String queueName, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewConsumer (queueName, transacted, acknowledgeMode, null, false, Boolean.FALSE);
    }
    
    
    /**
     * Creates a consumer for the specified queue. If the destination
     * is not a {@link Queue javax.jms.Queue} a JMSException will be thrown.
     * If the queue connection is not already instantiated and a queue connection
     * factory is not supplied this method will throw a JMSException.
     * 
     * @param queueName - the JNDI name of the javax.jms.Queue
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createQueueConsumer (String queueName, 
                                            String messageSelector,
                                            boolean noLocal,
                                            boolean transacted,
                                            int acknowledgeMode) throws JMSException {
        return createNewConsumer (queueName, transacted, acknowledgeMode, messageSelector, noLocal, Boolean.FALSE);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue.
     */
    public JMSConsumer createQueueConsumer (JMSTemporaryObject tempQueue) throws JMSException {
        return createNewConsumer (tempQueue, false, Session.AUTO_ACKNOWLEDGE, null, false);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue.
     * 
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createQueueConsumer (JMSTemporaryObject tempQueue, boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewConsumer (tempQueue, transacted, acknowledgeMode, null, false);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue.
     * 
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     */
    public JMSConsumer createQueueConsumer (JMSTemporaryObject tempQueue, String messageSelector, boolean noLocal) throws JMSException {
        return createNewConsumer (tempQueue, false, Session.AUTO_ACKNOWLEDGE, messageSelector, noLocal);
    }
    
    
    /**
     * Creates a consumer for the specified temporary queue.
     * 
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createQueueConsumer (JMSTemporaryObject tempQueue,
                                            String messageSelector,
                                            boolean noLocal,
                                            boolean transacted,
                                            int acknowledgeMode) throws JMSException {
        return createNewConsumer (tempQueue, transacted, acknowledgeMode, messageSelector, noLocal);
    }
    
    
    /**
     * Creates a durable consumer for the specified JNDI named topic. If the
     * durable name is null, empty or contains "##" this method will throw a
     * JMSException.
     * 
     * @param topicName - the JNDI name of the javax.jms.Topic
     * @param name      - the durable subscriber name, cannot be null or an empty string
     */
    public JMSConsumer createDurableTopicConsumer (String topicName, String name) throws JMSException {
        return createDurableTopicConsumer (topicName, name, false, Session.AUTO_ACKNOWLEDGE);
    }
    
    
    /**
     * Creates a durable consumer for the specified JNDI named topic. If the
     * durable name is null, empty or contains "##" this method will throw a
     * JMSException.
     * 
     * @param topicName - the JNDI name of the javax.jms.Topic
     * @param name      - the durable subscriber name, cannot be null or an empty string
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     */
    public JMSConsumer createDurableTopicConsumer (String topicName, String name, String messageSelector, boolean noLocal) throws JMSException {
        return createDurableTopicConsumer (topicName, name, false, Session.AUTO_ACKNOWLEDGE, messageSelector, noLocal);
    }
    
    
    /**
     * Creates a durable consumer for the specified JNDI named topic. If the
     * durable name is null, empty or contains "##" this method will throw a
     * JMSException.
     * 
     * @param topicName - the JNDI name of the javax.jms.Topic
     * @param name      - the durable subscriber name, cannot be null or an empty string
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     */
    public JMSConsumer createDurableTopicConsumer (String topicName, String name, boolean transacted, int acknowledgeMode) throws JMSException {
        return createDurableTopicConsumer (topicName, name, transacted, acknowledgeMode, null, false);
    }
    
    
    /**
     * Creates a durable consumer for the specified JNDI named topic. If the
     * durable name is null, empty or contains "##" this method will throw a
     * JMSException.
     * 
     * @param topicName - the JNDI name of the javax.jms.Topic
     * @param name      - the durable subscriber name, cannot be null or an empty string
     * @param transacted - indicates whether the consumer's session is transacted
     * @param acknowledgeMode - the acknowledge mode of the consumer's session
     * @param messageSelector - message selector used to filter messages, may be null
     * @param noLocal        - the noLocal flag passed to the consumer
     */
    public JMSConsumer createDurableTopicConsumer (String topicName,
                                                   String name,
                                                   boolean transacted,
                                                   int acknowledgeMode,
                                                   String messageSelector,
                                                   boolean noLocal) throws JMSException {
        return createNewDurableTopicConsumer (topicName, name, transacted, acknowledgeMode, messageSelector, noLocal); 
    }
    
    
    /**
     * Creates a new temporary queue
     * using the queue connection. If the queue connection is not yet built
     * and a queue connection factory has not been supplied
     * this method will throw a JMSException.
     */
    public JMSTemporaryObject createTemporaryQueue () throws JMSException {
        return createNewTemporaryObject (true, false, Session.AUTO_ACKNOWLEDGE);
    }
    
    
    /**
     * Creates a new temporary queue
     * using the queue connection. If the queue connection is not yet built
     * and a queue connection factory has not been supplied
     * this method will throw a JMSException.
     * 
     * @param transacted - indicates whether the session is transacted
     * @param acknowledgeMode - the acknowledge mode of the session
     */
    public JMSTemporaryObject createTemporaryQueue (boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewTemporaryObject (true, transacted, acknowledgeMode);
    }
    
    
    /**
     * Creates a new temporary topic
     * using the topic connection. If the topic connection is not yet built
     * and a topic connection factory has not been supplied
     * this method will throw a JMSException.
     */
    public JMSTemporaryObject createTemporaryTopic () throws JMSException {
        return createNewTemporaryObject (false, false, Session.AUTO_ACKNOWLEDGE);
    }
    
    
    /**
     * Creates a new temporary topic
     * using the topic connection. If the topic connection is not yet built
     * and a topic connection factory has not been supplied
     * this method will throw a JMSException.
     * 
     * @param transacted - indicates whether the session is transacted
     * @param acknowledgeMode - the acknowledge mode of the session
     */
    public JMSTemporaryObject createTemporaryTopic (boolean transacted, int acknowledgeMode) throws JMSException {
        return createNewTemporaryObject (false, transacted, acknowledgeMode);
    }
    
    
    /**
     * Installs a LoggingExceptionListener on the existing connections and on
     * any connection built afterwards. One exception listener is shared by
     * all users of this connection manager.
     * 
     * @throws JMSException if the listener cannot be set on a connection
     */
    public void useLoggingExceptionListener () throws JMSException {
        // lock everything
        lock.writeLock ().lock ();
        
        // The write lock means no build runs meanwhile. A connection either exists now and gets
        // the listener here, or is built later and picks it up in buildTopicConnection or
        // buildQueueConnection. Each call installs a new listener object in place of the previous
        // one.
        try {
            logExceptionListener = new LoggingExceptionListener ();
            
            if (topicConnection != null) {
                topicConnection.setExceptionListener (logExceptionListener);
            }
            if (queueConnection != null) {
                queueConnection.setExceptionListener (logExceptionListener);
            }
        }
        finally {
            lock.writeLock ().unlock ();
        }
    }
    
    
    /**
     * Starts whichever connections exist and tells the users of each kind. No producer, consumer
     * or temporary object can be built meanwhile, since building needs the read lock.
     */
    public void startConnections () throws JMSException {
        // lock out other operations
        lock.writeLock ().lock ();
        
        try {
            if (topicConnection != null) {
                try {
                    topicConnection.start ();
                    
                    // notify users about the connection being started
                    for (JMSConnectionUser user : users) {
                        if (user.isTopicUser ()) {
                            user.connectionStarted ();
                        }
                    }
                }
                catch (JMSException e) {
                    // complete rebuild should solve this
                    fixConnection (true, topicConnectionID);
                }
            }
            if (queueConnection != null) {
                try {
                    queueConnection.start ();
                    
                    // notify users about the connection being started
                    for (JMSConnectionUser user : users) {
                        if (!user.isTopicUser ()) {
                            user.connectionStarted ();
                        }
                    }
                }
                catch (JMSException e) {
                    // complete rebuild should solve this
                    fixConnection (false, queueConnectionID);
                }
            }
        }
        finally {
            // started is set even when a start failed, so connections built afterwards are started
            // by their builders.
            started.set (true);
            lock.writeLock ().unlock ();
        }
    }
    
    
    public void initTopicConnection () throws JMSException {
        // we use the read lock here since we can be called by a consumer/producer
        // building its artifacts, which will either hold or release this lock
        // before returning to the user from whichever method was used to build the
        // consumer/producer
        lock.readLock ().lock ();
        
        try {
            // Several threads may hold the read lock at once. This lock makes the null check and
            // the build one step, so only one topic connection is ever built.
            topicConnectionCreationLock.lock ();
            
            try {
                if (topicConnection == null) {
                    buildTopicConnection ();
                    // Once startConnections has run, a connection built later is started at once,
                    // so it behaves like the ones that existed then.
                    if (started.get ()) {
                        topicConnection.start ();
                    }
                }
            }
            finally {
                topicConnectionCreationLock.unlock ();
            }
        }
        finally {
            lock.readLock ().unlock ();
        }
    }
    
    
    public void initQueueConnection () throws JMSException {
        // we use the read lock here since we can be called by a consumer/producer
        // building its artifacts, which will either hold or release this lock
        // before returning to the user from whichever method was used to build the
        // consumer/producer
        lock.readLock ().lock ();
        
        try {
            queueConnectionCreationLock.lock ();
            
            try {
                if (queueConnection == null) {
                    buildQueueConnection ();
                    if (started.get ()) {
                        queueConnection.start ();
                    }
                }
            }
            finally {
                queueConnectionCreationLock.unlock ();
            }
        }
        finally {
            lock.readLock ().unlock ();
        }
    }
    
    
    /**
     * A second call returns at once, and the return still runs the finally, which only clears
     * state again. Afterwards every create method throws java.lang.IllegalStateException, which is
     * unchecked and not a JMSException.
     */
    public void close () {
        // lock out all other operations
        lock.writeLock ().lock ();
        
        try {
            if (closed.get ()) {
                return;
            }
            
            // close managed artifacts, users first
            for (JMSConnectionUser user : users) {
                // Users are closed before the connections, so their sessions close while the
                // connection still exists.
                user.closeArtifactsForClose ();
            }
            for (JMSTemporaryObject queue : tempQueues) {
                queue.closeArtifactsForClose ();
            }
            for (JMSTemporaryObject topic : tempTopics) {
                topic.closeArtifactsForClose ();
            }
            
            // then connections
            if (topicConnection != null) {
                // Close failures are ignored. The fields are nulled in finally either way, so a
                // connection that failed to close is never handed out again.
                try {
                    topicConnection.close ();
                }
                catch (Exception e) { }
            }
            if (queueConnection != null) {
                try {
                    queueConnection.close ();
                }
                catch (Exception e) { }
            }
        }
        finally {
            // just in case the connections don't close properly, we
            // reset them
            topicConnection = null;
            queueConnection = null;
            logExceptionListener = null;
            
            // clear the users
            users.clear ();
            tempQueues.clear ();
            tempTopics.clear ();
            
            // then mark closed
            closed.set (true);
            
            // make sure we release the lock
            lock.writeLock ().unlock ();
        }
    }
    
    
    private JMSProducer createNewProducer (Destination dest, boolean transacted, int acknowledgeMode, Boolean topicRequired) throws JMSException {
        return createNewProducer (dest, null, transacted, acknowledgeMode, topicRequired);
    }
    
    
    private JMSProducer createNewProducer (String destName, boolean transacted, int acknowledgeMode, Boolean topicRequired) throws JMSException {
        return createNewProducer (null, destName, transacted, acknowledgeMode, topicRequired);
    }
    
    
    /**
     * All producer creators for named or given destinations end here. destination wins over
     * destName, and destName is looked up only when destination is null.
     */
    private JMSProducer createNewProducer (Destination destination, String destName, boolean transacted, int acknowledgeMode, Boolean topicRequired) throws JMSException {
        if (closed.get ()) {
            throw new IllegalStateException (Log.format (LOGGER, "BEER0344"));
        }
        
        // topicRequired null accepts either kind. TRUE accepts only a topic and FALSE only a
        // queue. For example, FALSE gives topicAllowed false and queueAllowed true.
        boolean topicAllowed = topicRequired == null || (topicRequired != null && topicRequired == true);
        boolean queueAllowed = topicRequired == null || (topicRequired != null && topicRequired == false);
        
        // The lookup runs before the read lock is taken, so a slow naming service does not hold up
        // a waiting fixConnection or close.
        Object destObj = destination;
        if (destObj == null) {
            if (destName != null) {
                destObj = jndiLookup (destName, "Destination");
            }
        }
        
        // hold the lock until the producer is built
        lock.readLock ().lock ();
        
        try {
            // destObj is null when neither destination nor destName was given, or the name
            // resolved to null. The producer then has no fixed destination, and topicRequired
            // alone picks the connection. With topicRequired null no connection can be chosen, and
            // IllegalArgumentException is thrown.
            if (destObj == null) {
                // no destination was resolved, topicRequired decides
                // which connection the producer uses
                if (topicRequired != null && topicRequired == true) {
                    // create new topic connection if necessary
                    topicConnectionCreationLock.lock ();
                    try {
                        if (topicConnection == null) {
                            this.buildTopicConnection ();
                            if (started.get ()) {
                                topicConnection.start ();
                            }
                        }
                    }
                    finally {
                        topicConnectionCreationLock.unlock ();
                    }
                    
                    // The ID passed with the connection is the value fixConnection compares
                    // against.
                    JMSProducer producer = new JMSProducer (this,
                                                            topicConnection,
                                                            topicConnectionID,
                                                            (Destination)destObj,
                                                            transacted,
                                                            acknowledgeMode);
                    // startConnections notified only the users that existed at the time, so one
                    // made afterwards is told here.
                    if (started.get ()) {
                        producer.connectionStarted ();
                    }
                    
                    return producer;
                }
                else if (topicRequired != null && topicRequired == false) {
                    // create new queue connection if necessary
                    queueConnectionCreationLock.lock ();
                    try {
                        if (queueConnection == null) {
                            this.buildQueueConnection ();
                            if (started.get ()) {
                                queueConnection.start ();
                            }
                        }
                    }
                    finally {
                        queueConnectionCreationLock.unlock ();
                    }
                    
                    JMSProducer producer = new JMSProducer (this,
                                                            queueConnection,
                                                            queueConnectionID,
                                                            (Destination)destObj,
                                                            transacted,
                                                            acknowledgeMode);
                    if (started.get ()) {
                        producer.connectionStarted ();
                    }
                    
                    return producer;
                }
                // else, fall through to exception below
                
                throw new IllegalArgumentException (Log.format(LOGGER, "BEER0348"));
            }
            
            // else there is actually a destination object to work with
            // check each case and use the appropriate connection where possible
            if (destObj instanceof Topic && topicAllowed) {
                // create new topic connection if necessary
                topicConnectionCreationLock.lock ();
                try {
                    // Several threads can hold the read lock at once, so the creation lock keeps
                    // them from building two topic connections, and the null check has to stay
                    // inside it. topicConnection is read again after the creation lock is
                    // released. That is sound because replacing it in fixConnection needs the
                    // write lock, which cannot be granted while this thread holds the read lock.
                    if (topicConnection == null) {
                        this.buildTopicConnection ();
                        if (started.get ()) {
                            topicConnection.start ();
                        }
                    }
                }
                finally {
                    topicConnectionCreationLock.unlock ();
                }
                
                // use topic connection
                JMSProducer producer = new JMSProducer (this,
                                                        topicConnection,
                                                        topicConnectionID,
                                                        (Destination)destObj,
                                                        transacted,
                                                        acknowledgeMode);
                if (started.get ()) {
                    producer.connectionStarted ();
                }
                
                return producer;
            }
            else if (destObj instanceof Queue && queueAllowed) {
                // create new queue connection if necessary
                queueConnectionCreationLock.lock ();
                try {
                    if (queueConnection == null) {
                        this.buildQueueConnection ();
                        if (started.get ()) {
                            queueConnection.start ();
                        }
                    }
                }
                finally {
                    queueConnectionCreationLock.unlock ();
                }
                
                JMSProducer producer = new JMSProducer (this,
                                                        queueConnection,
                                                        queueConnectionID,
                                                        (Destination)destObj,
                                                        transacted,
                                                        acknowledgeMode);
                if (started.get ()) {
                    producer.connectionStarted ();
                }
                
                return producer;
            }
            // else the destination found is not appropriate
        }
        finally {
            lock.readLock ().unlock ();
        }
        
        // if the destination object could not be handled throw an exception
        // at this point
        String expected = Destination.class.getName ();
        // This point is reached only with a resolved object of the wrong kind, so destObj is not
        // null. expected names the type the caller asked for and is used in the message.
        if (topicRequired != null) {
            if (topicRequired) {
                expected = Topic.class.getName ();
            }
            else {
                expected = Queue.class.getName ();
            }
        }
        throw new JMSException (Log.format(LOGGER, "BEER0347", destName, expected, destObj.getClass ().getName ()));
    }
    
    
    /**
     * A temporary topic's producer is built on the topic connection, made with the topic, so it is
     * repaired with it; any other on the queue connection.
     */
    private JMSProducer createNewProducer (JMSTemporaryObject tempQueue, boolean transacted, int acknowledgeMode) throws JMSException {        
        if (closed.get ()) {
            throw new IllegalStateException (Log.format (LOGGER, "BEER0344"));
        }
        
        
        // hold the lock until the producer is built
        lock.readLock ().lock ();
        
        try {
            // create new queue connection if necessary
            queueConnectionCreationLock.lock ();
            try {
                if (queueConnection == null && !tempQueue.isTopicUser ()) {
                    this.buildQueueConnection ();
                    if (started.get ()) {
                        queueConnection.start ();
                    }
                }
            }
            finally {
                queueConnectionCreationLock.unlock ();
            }
            
            JMSProducer producer = new JMSProducer (this,
                                                    tempQueue.isTopicUser () ? topicConnection : queueConnection,
                                                    tempQueue.isTopicUser () ? topicConnectionID : queueConnectionID,
                                                    tempQueue,
                                                    transacted,
                                                    acknowledgeMode);
            if (started.get ()) {
                producer.connectionStarted ();
            }
            
            return producer;
        }
        finally {
            lock.readLock ().unlock ();
        }
    }
    
    
    /**
     * Lookup failures come out of jndiLookup as JMSException. An object of the wrong kind gives
     * BEER0347 after the read lock is released.
     */
    private JMSConsumer createNewConsumer (String destName, 
                                           boolean transacted,
                                           int acknowledgeMode,
                                           String messageSelector,
                                           boolean noLocal,
                                           Boolean topicRequired) throws JMSException {
        if (closed.get ()) {
            throw new IllegalStateException (Log.format (LOGGER, "BEER0345"));
        }
        
        boolean topicAllowed = topicRequired == null || (topicRequired != null && topicRequired == true);
        boolean queueAllowed = topicRequired == null || (topicRequired != null && topicRequired == false);
        
        Object obj = jndiLookup (destName, "Destination");
        
        // hold the lock until the consumer is built
        lock.readLock ().lock ();
        
        try {
            if (obj instanceof Topic && topicAllowed) {
                // create new topic connection if necessary
                topicConnectionCreationLock.lock ();
                try {
                    if (topicConnection == null) {
                        this.buildTopicConnection ();
                        if (started.get ()) {
                            topicConnection.start ();
                        }
                    }
                }
                finally {
                    topicConnectionCreationLock.unlock ();
                }
                
                JMSConsumer consumer = new JMSConsumer (this,
                                                        topicConnection,
                                                        topicConnectionID,
                                                        (Destination)obj,
                                                        transacted,
                                                        acknowledgeMode,
                                                        messageSelector,
                                                        noLocal,
                                                        null);
                if (started.get ()) {
                    consumer.connectionStarted ();
                }
                
                return consumer;
            }
            else if (obj instanceof Queue && queueAllowed) {
                // create new queue connection if necessary
                queueConnectionCreationLock.lock ();
                try {
                    if (queueConnection == null) {
                        this.buildQueueConnection ();
                        if (started.get ()) {
                            queueConnection.start ();
                        }
                    }
                }
                finally {
                    queueConnectionCreationLock.unlock ();
                }
                
                JMSConsumer consumer = new JMSConsumer (this,
                                                        queueConnection,
                                                        queueConnectionID,
                                                        (Destination)obj,
                                                        transacted,
                                                        acknowledgeMode,
                                                        messageSelector,
                                                        noLocal,
                                                        null);
                if (started.get ()) {
                    consumer.connectionStarted ();
                }
                
                return consumer;
            }
            
            // else, fall through to the exception below
        }
        finally {
            lock.readLock ().unlock ();
        }
        
        String expected = Destination.class.getName ();
        if (topicRequired != null) {
            if (topicRequired) {
                expected = Topic.class.getName ();
            }
            else {
                expected = Queue.class.getName ();
            }
        }
        throw new JMSException (Log.format(LOGGER, "BEER0347", destName, expected, obj.getClass ().getName ()));
    }
    
    
    private JMSConsumer createNewConsumer (JMSTemporaryObject tempobj,
                                           boolean transacted,
                                           int acknowledgeMode,
                                           String messageSelector,
                                           boolean noLocal) throws JMSException {
        if (closed.get ()) {
            throw new IllegalStateException (Log.format (LOGGER, "BEER0345"));
        }
        
        // hold the lock until the consumer is built
        lock.readLock ().lock ();
        JMSConsumer consumer = null;
        try {
            // Any destination that is not a Queue goes to the topic connection.
            if (tempobj.destination instanceof Queue) {
                // create new queue connection if necessary
                queueConnectionCreationLock.lock ();
                try {
                    if (queueConnection == null) {
                        this.buildQueueConnection ();
                        if (started.get ()) {
                            queueConnection.start ();
                        }
                    }
                }
                finally {
                    queueConnectionCreationLock.unlock ();
                }
                
                consumer = new JMSConsumer (this,
                                            queueConnection,
                                            queueConnectionID,
                                            tempobj,
                                            transacted,
                                            acknowledgeMode,
                                            messageSelector,
                                            noLocal,
                                            null);                                                
            }
            else {
                // create new topic connection if necessary
                topicConnectionCreationLock.lock ();
                try {
                    if (topicConnection == null) {
                        this.buildTopicConnection ();
                        if (started.get ()) {
                            topicConnection.start ();
                        }
                    }
                }
                finally {
                    topicConnectionCreationLock.unlock ();
                }
                
                consumer = new JMSConsumer (this,
                                            topicConnection,
                                            topicConnectionID,
                                            tempobj,
                                            transacted,
                                            acknowledgeMode,
                                            messageSelector,
                                            noLocal,
                                            null);
            }
            
            if (started.get () && consumer != null) {
                consumer.connectionStarted ();
            }
            
            return consumer;
        }
        finally {
            // always release the lock
            lock.readLock ().unlock ();
        }
    }    
    
    
    private JMSConsumer createNewDurableTopicConsumer (String topicName,
                                                       String name,
                                                       boolean transacted,
                                                       int acknowledgeMode,
                                                       String messageSelector,
                                                       boolean noLocal) throws JMSException {
        // The name is checked before the closed check and before any lookup, so a bad name fails
        // even on a closed manager.
        if (name == null || "".equals (name) || name.contains ("##")) {
            throw new JMSException (Log.format(LOGGER, "BEER0349", name));
        }
        
        if (closed.get ()) {
            throw new IllegalStateException (Log.format (LOGGER, "BEER0345"));
        }
        
        Object obj = jndiLookup (topicName, "Topic");
        
        // hold the lock until the consumer is built
        lock.readLock ().lock ();
        
        try {
            if (obj instanceof Topic) {
                // create new topic connection if necessary
                topicConnectionCreationLock.lock ();
                try {
                    if (topicConnection == null) {
                        this.buildTopicConnection ();
                        if (started.get ()) {
                            topicConnection.start ();
                        }
                    }
                }
                finally {
                    topicConnectionCreationLock.unlock ();
                }
                
                // The subscription name goes in the last argument; non-durable consumers pass null
                // there.
                JMSConsumer consumer = new JMSConsumer (this,
                                                        topicConnection,
                                                        topicConnectionID,
                                                        (Destination)obj,
                                                        transacted,
                                                        acknowledgeMode,
                                                        messageSelector,
                                                        noLocal,
                                                        name);
                
                if (started.get ()) {
                    consumer.connectionStarted ();
                }
                
                return consumer;
            }
        }
        finally {
            lock.readLock ().unlock ();
        }
        
        throw new JMSException (Log.format(LOGGER, "BEER0347", topicName, Topic.class.getName (), obj.getClass ().getName ()));
    }


    private JMSTemporaryObject createNewTemporaryObject (boolean isqueue, boolean transacted, int acknowledgeMode) throws JMSException {
        if (closed.get ()) {
            throw new IllegalStateException (Log.format (LOGGER, "BEER0346"));
        }
        
        // hold the lock until the temporary object is built
        lock.readLock ().lock ();
        
        JMSTemporaryObject obj;
        try {
            if (isqueue) {
                // create new queue connection if necessary
                queueConnectionCreationLock.lock ();
                try {
                    if (queueConnection == null) {
                        this.buildQueueConnection ();
                        if (started.get ()) {
                            queueConnection.start ();
                        }
                    }
                }
                finally {
                    queueConnectionCreationLock.unlock ();
                }
                
                obj = new JMSTemporaryObject (this, queueConnection, queueConnectionID, transacted, acknowledgeMode, true);
                // Several readers may add at once, hence the list's own monitor. close and the
                // queue branch of fixConnection walk this list.
                synchronized (tempQueues) {
                    tempQueues.add (obj);
                }
            }
            else {
                // create new topic connection if necessary
                topicConnectionCreationLock.lock ();
                try {
                    if (topicConnection == null) {
                        this.buildTopicConnection ();
                        if (started.get ()) {
                            topicConnection.start ();
                        }
                    }
                }
                finally {
                    topicConnectionCreationLock.unlock ();
                }
                
                obj = new JMSTemporaryObject (this, topicConnection, topicConnectionID, transacted, acknowledgeMode, false);
                // The topic branch of fixConnection walks this list to close and rebuild temporary
                // topics.
                synchronized (tempTopics) {
                    tempTopics.add (obj);
                }
            }
        }
        finally {
            lock.readLock ().unlock ();
        }
        
        return obj;
    }
    
    
    /**
     * Acquires the in-use (read) lock, preventing the fix connection method
     * from closing and rebuilding connections while it is held.
     */
    void acquireConnectionInUseLock () {
        // Each call needs exactly one release. A fixConnection call made in between gives the hold
        // up and takes it back before returning, so the caller still releases once afterwards.
        lock.readLock ().lock ();
    }
    
    
    /**
     * Releases the in-use (read) lock, allowing the fix connection method
     * to close and rebuild connections.
     */
    void releaseConnectionInUseLock () {
        lock.readLock ().unlock ();
    }
    
    
    /**
     * Closes and rebuilds the topic or queue connection identified by the
     * given connection ID, together with the artifacts of its users. Retries
     * are limited by maxRetries or maxRetryTime. Callers that do not hold the
     * write lock must hold the in-use read lock, which is released while the
     * fix runs and taken again before returning.
     * 
     * @param isTopicConnection true to fix the topic connection, false for the queue connection
     * @param connectionID      the ID of the connection the caller found broken
     */
    void fixConnection (boolean isTopicConnection, long connectionID) {
        // A caller holding only the in-use read lock gives it up before taking the write lock,
        // because ReentrantReadWriteLock never lets a read holder upgrade. The caller must hold
        // the read lock exactly once at this point. A second hold by the same thread stays
        // counted, and the write lock below then waits forever.
        boolean callerHeldWriteLock = lock.isWriteLockedByCurrentThread ();
        if (!callerHeldWriteLock) {
            // release the in-use read lock before taking the write lock
            lock.readLock ().unlock ();
            lock.writeLock ().lock ();
        }
        
        boolean ok = false;
        
        try {
            // startTime is taken once per call, so in time mode the limit covers the whole loop,
            // pauses and failed builds included.
            long startTime = System.currentTimeMillis ();
            // Every build assigns a new ID, so this check makes repeated reports harmless. A user
            // that saw the old connection fail and calls in after another thread already rebuilt
            // it matches nothing and returns without a second rebuild. An ID that belongs to the
            // other kind of connection is ignored the same way.
            if (isTopicConnection && connectionID == topicConnectionID) {
                // fix the topic connection
                while (!ok && retryAllowed (topicConnRetryCount, startTime)) {
                    // A fresh cycle does not pause before its first attempt. The count is reset
                    // only on success. A call that follows an exhausted time limit therefore
                    // starts with a nonzero count and pauses 1 s first.
                    if (topicConnRetryCount.get () != 0) {
                        if (LOGGER.isLoggable (Level.FINEST)) {
                            Log.trace (LOGGER, "Pausing for 1 sec before rebuilding topic connection");
                        }
                        // wait 1 second between retries to rebuild the connection
                        try {
                            Thread.sleep (1000);
                        }
                        catch (InterruptedException e) {
                            // interrupted, just move on
                        }
                    }
    
                    // Each attempt first closes the artifacts of the topic users and temporary
                    // topics, so their sessions go down while the connection they belong to is
                    // still open. This repeats on every attempt, including for artifacts whose
                    // rebuild just failed.
                    if (LOGGER.isLoggable (Level.FINEST)) {
                        Log.trace (LOGGER, "Rebuilding topic connection");
                    }
                    
                    // notify users about the rebuild
                    for (JMSConnectionUser user : users) {
                        if (user.isTopicUser ()) {
                            user.closeArtifactsForRebuild ();
                        }
                    }
                    for (JMSTemporaryObject topic : tempTopics) {
                        topic.closeArtifactsForRebuild ();
                    }
                    
                    // rebuild the connection and its users artifacts
                    try {
                        // If close or build throws, topicConnection and topicConnectionID still
                        // name the old connection, and the next attempt closes it again. JMS lets
                        // close be called on an already closed connection without effect.
                        topicConnection.close ();
                        this.buildTopicConnection ();
                        // don't bother with builds here as they will check for the existence
                        // of an existing connection and therefore end up deadlocking this
                        // fix connection method
                        // Temporary topics come first, so their users are rebuilt on the new ones.
                        for (JMSTemporaryObject topic : tempTopics) {
                            topic.rebuildArtifacts (topicConnection, topicConnectionID);
                        }
                        for (JMSConnectionUser user : users) {
                            // Artifacts are rebuilt on the new connection before it is started, so
                            // delivery begins only once every consumer is attached again.
                            // connectionStarted follows the start, in the same order
                            // startConnections uses.
                            if (user.isTopicUser ()) {
                                user.rebuildArtifacts (topicConnection, topicConnectionID);
                            }
                        }
                        // start the connection
                        topicConnection.start ();
                        // notify artifacts that the connection has been started
                        for (JMSConnectionUser user : users) {
                            if (user.isTopicUser ()) {
                                user.connectionStarted ();
                            }
                        }
                        for (JMSTemporaryObject topic : tempTopics) {
                            topic.connectionStarted ();
                        }
                        
                        // if there are no exceptions set ok
                        ok = true;
                        // reset retry count
                        topicConnRetryCount.set (0);
                    }
                    catch (Exception e) {
                        // Any exception, runtime ones included, counts as one failed attempt. The
                        // loop then pauses and repeats the close, rebuild and start, all while
                        // holding the write lock.
                        if (LOGGER.isLoggable (Level.FINEST)) {
                            Log.trace (LOGGER, "Exception fixing connection: " + e);
                        }
                        
                        // increment retry count
                        topicConnRetryCount.incrementAndGet ();
                    }
                }
                
                // notify managed classes that they need to close as max retries has been hit
                if (topicConnRetryCount.get () == maxRetries) {
                    // This runs only when the count has reached maxRetries exactly. For example,
                    // with maxRetries 3, attempts run at counts 0, 1 and 2, and the third failure
                    // leaves 3. With the default -1 the count never equals it, so users are not
                    // closed here in time mode. The count is not reset afterwards, so later calls
                    // for this connection make no attempt and close the users again.
                    for (JMSConnectionUser user : users) {
                        if (user.isTopicUser ()) {
                            user.closeArtifactsForMaxRetries ();
                        }
                    }
                    
                    if (LOGGER.isLoggable (Level.FINEST)) {
                        Log.trace (LOGGER, "Max retries hit attempting to fix topic connection");
                    }
                }
            }
            else if (!isTopicConnection && connectionID == queueConnectionID) {
                // fix the queue connection
                while (!ok && retryAllowed (queueConnRetryCount, startTime)) {
                    // Same pause rule as the topic branch; the queue count is kept apart from the
                    // topic count.
                    if (queueConnRetryCount.get () != 0) {
                        if (LOGGER.isLoggable (Level.FINEST)) {
                            Log.trace (LOGGER, "Pausing for 1 sec before rebuilding queue connection");
                        }
                        // wait 1 second between retries to rebuild the connection
                        try {
                            Thread.sleep (1000);
                        }
                        catch (InterruptedException e) {
                            // interrupted, just move on
                        }
                    }
                    
                    if (LOGGER.isLoggable (Level.FINEST)) {
                        Log.trace (LOGGER, "Rebuilding queue connection");
                    }
                    
                    // notify artifacts to close previous incarnations
                    for (JMSConnectionUser user : users) {
                        if (!user.isTopicUser ()) {
                            user.closeArtifactsForRebuild ();
                        }
                    }
                    for (JMSTemporaryObject queue : tempQueues) {
                        queue.closeArtifactsForRebuild ();
                    }
                    
                    // close/rebuild connection and associated artifacts
                    try {
                        // On failure the old queue connection and its ID stay in place, and the
                        // next attempt closes it again.
                        queueConnection.close ();
                        this.buildQueueConnection ();
                        // don't call build methods here, as they check for existing
                        // connections and thus will get held up on this rebuild
                        // method      
                        for (JMSTemporaryObject queue : tempQueues) {
                            queue.rebuildArtifacts (queueConnection, queueConnectionID);
                        }
                        for (JMSConnectionUser user : users) {
                            if (!user.isTopicUser ()) {
                                user.rebuildArtifacts (queueConnection, queueConnectionID);
                            }
                        }
                        // start the connection
                        queueConnection.start ();
                        // notify artifacts that the connection has been started
                        for (JMSTemporaryObject queue : tempQueues) {
                            queue.connectionStarted ();
                        }
                        for (JMSConnectionUser user : users) {
                            if (!user.isTopicUser ()) {
                                user.connectionStarted ();
                            }
                        }
                        
                        ok = true;
                        queueConnRetryCount.set (0);
                    }
                    catch (Exception e) {
                        if (LOGGER.isLoggable (Level.FINEST)) {
                            // A JMSException keeps the provider's cause as a linked exception,
                            // which its toString does not show.
                            if (e instanceof JMSException) {
                                Log.trace (LOGGER, "Exception fixing connection: " + e + " , linked exception: " + ((JMSException)e).getLinkedException ());
                            }
                            else {
                                Log.trace (LOGGER, "Exception fixing connection: " + e);
                            }
                        }
                        
                        queueConnRetryCount.incrementAndGet ();
                    }
                }
                
                // notify managed classes that they need to close as max retries has been hit
                if (queueConnRetryCount.get () == maxRetries) {
                    // Same rule as the topic branch: this is reached only when the queue count
                    // equals maxRetries.
                    for (JMSConnectionUser user : users) {
                        if (!user.isTopicUser ()) {
                            user.closeArtifactsForMaxRetries ();
                        }
                    }
                    
                    if (LOGGER.isLoggable (Level.FINEST)) {
                        Log.trace (LOGGER, "Max retries hit attempting to fix queue connection");
                    }
                }
            }
            // else, connection manager is trying to fix a different connection, do nothing
        }
        finally {
            // reset state so managed classes doing the new fix or finishing up from
            // the fix can resume
            if (!callerHeldWriteLock) {
                lock.readLock ().lock ();
                // The read lock was taken just above while the write lock was still held, which is
                // the downgrade ReentrantReadWriteLock permits. Releasing the write lock first would
                // let another writer in before the caller has its read lock back. A caller that came
                // in with the write lock keeps it and releases it itself.
                lock.writeLock ().unlock ();
            }
        }
    }
    
    
    void removeUser (JMSConnectionUser user) {
        synchronized (users) {
            users.remove (user);
        }
    }
    
    
    void registerUser (JMSConnectionUser user) {
        synchronized (users) {
            users.add (user);
        }
    }
    
    
    /**
     * If maxRetries is greater than 0 this method will return true
     * while count's current value is less than maxRetries.<p>
     * 
     * Otherwise, if maxRetryTime is not negative this method will return
     * true while the seconds elapsed since startTime are less than
     * maxRetryTime.<p>
     * 
     * If maxRetries is not greater than 0 and maxRetryTime is negative
     * this method will return true.
     * 
     * @param count     AtomicInteger holding retry count
     * @param startTime the time the retry attempts began
     * @return true if another retry is allowed
     */
    private boolean retryAllowed (AtomicInteger count, long startTime) {
        long currentTime = System.currentTimeMillis ();
        
        // Count mode wins whenever maxRetries is positive, and maxRetryTime is then ignored.
        if (maxRetries > 0) {
            return count.get () < maxRetries;
        }
        else if (maxRetryTime >= 0) {
            // Elapsed time is counted in whole seconds by integer division. 119 999 ms gives 119,
            // still below the default 120, while 120 000 ms gives 120 and stops. With a 1 s pause
            // between attempts the default allows roughly 120 attempts. A maxRetryTime of 0 allows
            // none at all.
            return ((currentTime - startTime) / 1000) < maxRetryTime;
        }
        else {
            // With maxRetries at most 0 and maxRetryTime negative, attempts repeat until one
            // succeeds, and the write lock is held the whole time.
            return true;
        }
    }
    
    
    /**
     * Every caller holds the topic creation lock under the read lock, or the write lock, except
     * tryGettingAConnection, whose instance is never shared. Credentials are passed only when both
     * username and password are non-empty; otherwise the factory's default identity is used.
     */
    private void buildTopicConnection () throws JMSException {
        if (this.topicConnectionFactory == null)
            throw new JMSException (Log.format(LOGGER, "BEER0355"));
        if (configInfo.username != null && configInfo.username.length () > 0 &&
            configInfo.password != null && configInfo.password.length () > 0)
            topicConnection = topicConnectionFactory.createTopicConnection (configInfo.username, configInfo.password);
        else
            topicConnection = topicConnectionFactory.createTopicConnection ();
        
        if (logExceptionListener != null) {
            topicConnection.setExceptionListener (logExceptionListener);
        }
        
        // The ID is assigned last, only after the connection exists, so a failed build leaves the
        // old connection and ID in place. One counter serves both kinds, so no two built
        // connections share an ID.
        topicConnectionID = connectionIDIndex.getAndIncrement ();
    }
    
    
    private void buildQueueConnection () throws JMSException {
        if (this.queueConnectionFactory == null)
            throw new JMSException (Log.format(LOGGER, "BEER0356"));
        if (configInfo.username != null && configInfo.username.length () > 0 &&
            configInfo.password != null && configInfo.password.length () > 0)
            queueConnection = queueConnectionFactory.createQueueConnection (configInfo.username, configInfo.password);
        else
            queueConnection = queueConnectionFactory.createQueueConnection ();
        
        if (logExceptionListener != null) {
            queueConnection.setExceptionListener (logExceptionListener);
        }
        
        // Same ordering as for the topic connection: the new ID is given only after the connection
        // is made.
        queueConnectionID = connectionIDIndex.getAndIncrement ();
    }
    
    
    /**
     * A null JNDI name gives null, not an error. A name bound to something other than a
     * TopicConnectionFactory throws BEER0347.
     */
    private TopicConnectionFactory getTopicConnectionFactory () throws JMSException {
        if (configInfo.topicConnectionFactoryJNDIName == null) {
            if (LOGGER.isLoggable (Level.FINEST)) {
                Log.trace (LOGGER, "TopicConnectionFactory JNDI name is null. Cannot create factory");
            }
                
            return null;
        }
        
        Object obj = jndiLookup (configInfo.topicConnectionFactoryJNDIName, "TopicConnectionFactory");
        if (obj instanceof TopicConnectionFactory) {
            return (TopicConnectionFactory)obj;
        }
        else {
            throw new JMSException (Log.format(LOGGER, "BEER0347", configInfo.topicConnectionFactoryJNDIName, TopicConnectionFactory.class.getName(), obj.getClass ().getName ()));
        }
    }
    
    
    private QueueConnectionFactory getQueueConnectionFactory () throws JMSException {
        if (configInfo.queueConnectionFactoryJNDIName == null) {
            if (LOGGER.isLoggable (Level.FINEST)) {
                Log.trace (LOGGER, "QueueConnectionFactory JNDI name is null. Cannot create factory");
            }

            return null;
        }
        
        Object obj = jndiLookup (configInfo.queueConnectionFactoryJNDIName, "QueueConnectionFactory");
        if (obj instanceof QueueConnectionFactory) {
            return (QueueConnectionFactory)obj;
        }
        else {
            throw new JMSException (Log.format(LOGGER, "BEER0347", configInfo.queueConnectionFactoryJNDIName, QueueConnectionFactory.class.getName(), obj.getClass ().getName ()));
        }
    }
    
    
    /**
     * A null factory JNDI name leaves that kind of connection unavailable. Credentials are used
     * for connections only when both are non-empty.
     */
    private static class ConfigurationInfo {
        private String topicConnectionFactoryJNDIName;
        private String queueConnectionFactoryJNDIName;
        private String providerURL;
        private String intialContextFactory;
        private String username = null;
        private String password;
    }
    
    
    /**
     * Only records the failure in FFDC and the trace; it neither rebuilds the connection nor tells
     * users.
     */
    private static class LoggingExceptionListener implements ExceptionListener {
        public void onException (JMSException e) {
            FFDC.processException (e, LoggingExceptionListener.class.getName (), "1681");
            
            if (LOGGER.isLoggable (Level.FINEST)) {
                // The linked exception is traced separately because JMSException's own text does
                // not include it.
                Log.trace (LOGGER, "LoggingExceptionListener onException with exception: " + e + " (linked exception: " + e.getLinkedException () + ")");
            }
        }
    }
}
