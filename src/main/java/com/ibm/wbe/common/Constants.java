/*
 * Gathers string keys for configuration properties together with plain values kept beside them,
 * and nested holder classes for messaging, dispatcher messages, command queues, log messages and
 * database type codes. Nothing here runs: the interface and its classes only declare static
 * constants, so any class can implement the interface or name a nested class to read them. Most
 * keys share the dotted prefix as.director, and some are built by joining a prefix with a suffix,
 * so changing one piece changes every key assembled from it.
 */
package com.ibm.wbe.common;

public interface Constants {
	
	//property names

    public static final String RUNNING_ON_WEBSPHERE = "WebSphereApplicationServer";
	/**
	 * These three names do not use the as.director prefix that most keys below share.
	 */
	public static final String EXECUTABLE_NAME = "executableName";
	public static final String APTSOFT_INSTALL = "aptsoft.install";
	public static final String WBE_HOME = "wbe.home";
	
    /**
     * Plain file names rather than property keys; the two XML names differ only by a digit before
     * the extension.
     */
    public static final String PROP_FILENAME = "wbe_properties.xml";
    public static final String PROP_FILENAME_WBE6 = "wbe_properties6.xml";
    public static final String ENC_PROP_FILENAME = "wbe.enc.properties";
    public static final String DEFAULT_PROP_FILENAME = "aptsoft.default.properties";
    public static final String SERVER_NAME_PROP = "as.director.server.instanceName";
    public static final String DEFAULT_SYSTEM_NAME = "as.director.common.defaultSystemName";
    public static final String FILE_SEPARATOR = "as.director.common.propfileSeparator";
    public static final String BROWSER_CMD = "as.director.common.browsercmd";
    
    public static final String SCHEMA_USERNAME_PROP = "as.director.server.authentication.username";    
    /**
     * Joining this prefix with USERNAME_SUFFIX gives as.director.server.authentication.username,
     * the same text as SCHEMA_USERNAME_PROP, so the two have to change together.
     */
    public static final String AUTHENTICATION_PROP_PREFIX = "as.director.server.authentication";
    public static final String AUTHALIAS_SUFFIX = ".authalias";
    public static final String USERNAME_SUFFIX = ".username";
    public static final String PASSWORD_SUFFIX = ".password";
    
    public static final String START_CONNECTORS_EMBEDDED = "as.director.connectors.startEmbedded";
    /**
     * Held as the text TRUE rather than a boolean, so it must be compared or parsed as a string.
     */
    public static final String DEFAULT_EMBEDDED_CONNECTORS_ENABLED = "TRUE";
    public static final String START_EMBEDDED_DB_SERVER = "as.director.common.db.embeddedDB.enable";
	public static final String TCP_EVENT_RECEIVER_PORT = "as.director.server.tcp.eventReceiverPort";
    
	public static final String TCP_ACTION_WRITER_PORT = "as.director.server.tcp.actionWriterPort";
	/**
	 * The port is kept as the string 8667, not an int, so it needs parsing before use as a number.
	 */
	public static final String TCP_ACTION_WRITER_DEFAULT_PORT = "8667";
	public static final String TCP_ACTION_WRITER_DEFAULT_HOST = "localhost";

	public static final String TCP_ACTION_WRITER_HOST = "as.director.server.tcp.actionWriterHost";
	
	public static final String TCP_ACTION_WRITER_ACTIONNAMES = "as.director.server.tcp.actionWriterActionNames";

	public static final String COMPILER_DP = "as.director.server.compiledRules.classPathDirectory";
	public static final String DEFAULT_COMPILER_DP = "runtime";

	public static final String COMPILER_CP = "as.director.server.compiledRules.CP";
	/**
	 * A comma-separated list; splitting on the comma yields wbecore.jar and wbemodel.jar.
	 */
	public static final String DEFAULT_COMPILER_CP = "wbecore.jar,wbemodel.jar";

	public static final String COMPILER_SRCROOT = "as.director.server.compiledRules.srcroot";
	/**
	 * The doubled backslash is a Java escape, so the runtime value is work, rules and src joined
	 * by single backslashes.
	 */
	public static final String DEFAULT_COMPILER_SRCROOT = "work\\rules\\src";

	public static final String COMPILER_TGTROOT = "as.director.server.compiledRules.tgtroot";
	public static final String DEFAULT_COMPILER_TGTROOT = "work\\rules\\classes";

	public static final String COMPILER_PKG = "as.director.server.compiledRules.pkg";
	/**
	 * A dotted package name, not a property key.
	 */
	public static final String DEFAULT_COMPILER_PKG = "com.ibm.wbe.server.rule.comp";
	
	public static final String COMPILER_CLEAN = "as.rule.compiler.srcclean";
	public static final String DEFAULT_COMPILER_CLEAN = "yes";
	
	/**
	 * Holds a fully qualified class name rather than a property key, though it sits among the
	 * compiler keys.
	 */
	public static final String COMPILER_CLASSCOMP = "com.ibm.wbe.server.rule.compiler.AntClassCompiler";
   
	public static final String MAX_STREAM_LENGTH_PROPERTY = "as.server.maxStreamLength";
    /**
     * The only int among the top-level values; everything else at this level is a String.
     */
    public static final int MAX_STREAM_LENGTH_DEFAULT = 256;
    
    public static final String CLONE_OK_PROPERTY = "as.director.clone";
       
	/**
	 * A resource bundle base name in dotted form, not a property key.
	 */
	public static final String ENTERPRISE_RESOURCE_BUNDLE = "com.ibm.wbe.enterprise.enterprise";
	public static final String GRID_ENABLED="wbe.IsGridEnabled";
    public static final String WBE_PLUGIN_BASENAME = "com.ibm.wbe.ui.eventstudio";
    
    /**
     * Holds dotted as.director.server.jms property names first, then plain DEFAULT_ values, then
     * message keys and command strings.
     */
    public static final class JMSProperties {
        public final static String TOPIC_CONNECTION_FACTORY_BINDING_NAME =
            "as.director.server.jms.topicfactory";
        public final static String QUEUE_CONNECTION_FACTORY_BINDING_NAME =
            "as.director.server.jms.queuefactory";

        public final static String PROVIDER_URL =
            "as.director.server.jms.store.url";
        public final static String INITIAL_CONTEXT_FACTORY =
            "as.director.server.jms.jndi.ctxfactory";
        /**
         * Has no trailing dot; adding USERNAME_SUFFIX gives as.director.server.jms.username, and
         * AUTHALIAS_SUFFIX gives as.director.server.jms.authalias.
         */
        public final static String JMS_AUTH_PROP_PREFIX =
        		"as.director.server.jms"; 
        
        public final static String  COMMAND_TOPIC_NAME =
            "as.director.server.jms.commandTopic";
        public final static String  EVENT_DELETION_TOPIC_NAME =
            "as.director.server.jms.eventDeletionTopic";
        public final static String  ACTION_TOPIC_NAME =
            "as.director.server.jms.actionTopic";
		public final static String  DURABLE_ACTION_TOPIC_NAME =
				"as.director.server.jms.actionTopicDurable";
		public final static String  EVENT_DESTINATION_NAME =
		    "as.director.server.jms.eventDestination";
		public final static String  DURABLE_EVENT_DESTINATION_NAME =
		    "as.director.server.jms.eventDestinationDurable";
		public final static String  SLAVE_TOPIC_NAME =
		    "as.director.server.jms.ruleProcessorTopic";
		//history module properties
		public static String  HISTORY_MODULE_DESTINATION_NAME =
		    "as.director.server.history.jms.destination.name";
		public final static String STORE_TYPE =
		    "as.director.server.jms.store.type";


        /**
         * The DEFAULT_ constants from here on hold bare names and class names, not dotted keys.
         */
        public final static String  DEFAULT_TOPIC_CONNECTION_FACTORY_BINDING_NAME =
            "TopicConnectionFactory";
        
        public final static String  DEFAULT_QUEUE_CONNECTION_FACTORY_BINDING_NAME =
            "QueueConnectionFactory";
      
        
        public final static String  DEFAULT_INITIAL_CONTEXT_FACTORY =
            "com.sun.jndi.fscontext.RefFSContextFactory";
        
        public final static String  DEFAULT_PROVIDER_URL =
            "file:///c:/temp";
        
        public final static String  DEFAULT_STORE_TYPE =
            "jndi";
        
        public final static String  DEFAULT_COMMAND_TOPIC_NAME =
            "commandTopic";
        
        public final static String  DEFAULT_EVENT_DESTINATION_NAME =
            "eventDestination";
        
        public final static String  DEFAULT_ACTION_TOPIC_NAME =
            "actionTopic";
        
		public final static String  DEFAULT_DURABLE_EVENT_DESTINATION_NAME =
		    "durableEventDestination";

		public final static String  DEFAULT_DURABLE_ACTION_TOPIC_NAME =
				"durableActionTopic";

		public final static String  DEFAULT_HISTORY_MODULE_DESTINATION_NAME =
		    "historyModuleDestination";
		
		//error messages
		public static final String TP_MATCH = "service.jms.AdapterEventMonitor.TP_MATCH";
		/**
		 * Message keys under service.jms, separate from the property keys above.
		 */
		public static final String ERR_PROCESS_EVT = "service.jms.ERR_PROCESS_EVT";
		public static final String ERR_GET_ADMIN_OBJ = "service.jms.ERR_GET_ADMIN_OBJ";
		public static final String ERR_FATAL = "service.jms.ERR_FATAL";
		public static final String ERR_JMS_EXCEPTION = "service.jms.ERR_JMS_EXCEPTION";

		/**
		 * Every value in this group begins with NEW_ except TESTER_RESET.
		 */
		public static final String CONSOLE_INFO = "NEW_CONSOLE_INFO";
		public static final String TOUCHPOINT = "NEW_TOUCHPOINT";
		public static final String MODULES = "NEW_MODULES";
		public static final String RULES = "NEW_RULES";
		public static final String CLOCK_EVENTS = "NEW_CLOCK_EVENTS";
		public static final String RELOAD = "NEW_RELOAD";
		public static final String SHUTDOWN = "NEW_SHUTDOWN";
		public static final String ABOUT = "NEW_ABOUT";
		public static final String LOGS = "NEW_LOGS";
		public static final String TESTER_RESET = "TESTER_RESET";
		

        
    }    

    /**
     * Property names plus two int codes, EVENT_PROCESSED 1 and EVENT_MOVED 2, which are the only
     * distinct values a reader can tell apart here.
     */
    public static class DispatcherMessages {
        public static final String MESSAGE_NEW_ENGINE_IDX_PROPERTY = "NewEngineIdx";
        public static final String FIRST_SLAVE_IDX_PROPERTY = "FirstSlave";
        public static final String LAST_SLAVE_IDX_PROPERTY = "LastSlave";
        public static final String TOTAL_SLAVES_PROPERTY = "TotalSlaves";
    	public static final String SILVER_BULLET = "SilverBullet";
        public static final String MESSAGE_TYPE_PROPERTY = "DeleteMsgType";
        
        public static final int EVENT_PROCESSED = 1;
        public static final int EVENT_MOVED     = 2;
        
        
    }
    
    public final static class StatusMsgs {
    }


    /**
     * Short property names with no dotted prefix, unlike the configuration keys.
     */
    public static final class CommandQueueProperties {
        public static final String TARGET_CLIENT_PROPERTY = "TargetClient";
        public static final String SOURCE_CLIENT_PROPERTY = "SourceClient";
        public static final String COMMAND = "Command";
        public static final String CONSOLE_UUID = "ConsoleUUID";
        public static final String COMMAND_LISTENER_UNIQUE_ID =  "CommandListenerUniqueID";
    }
    
    public final static class LogMessages {
        /**
         * A dotted message key in the same form as the service.jms message keys.
         */
        public final static String STATE_TRANSITION = "rule.engine.STATE_TRANSITION";
    }
    
    /**
     * Int codes where -1 marks an error, 0 an unknown type, and 1 through 4 the known database
     * kinds.
     */
    public final static class DBType {
        public final static int Error  = -1;
        public final static int Unknown = 0;
        public final static int DB2    = 1;
        public final static int Oracle = 2;
        public final static int MSSQL  = 3;
    	public final static int Derby  = 4;

    }

}
