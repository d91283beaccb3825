package com.ibm.wbe.common;

/**
 *   Module        : Common
 *   File Name     : MessageConstants.java
 *   Description   : Provide access to messages constants
 */


public class MessageConstants
{
    /**
     * Every constant below is a key into this resource bundle, not the message text itself.
     * Loggers pass this bundle name to Logger.getLogger so that Log can look the keys up. Changing
     * a constant's value means renaming the matching bundle key too, or the lookup no longer finds
     * its text. From BEER0344E on, the keys are the bare message number; the earlier keys use a
     * descriptive name. Some callers use the key text directly instead of the constant. StreamID
     * passes literals equal to BEER0310E and BEER0311E and names this bundle by a literal string,
     * so renaming a value here does not reach those call sites. BEER0309E is logged with the
     * property name as its one argument, and BEER0310E with the maximum stream length. These are
     * public static final String constants, so they are inlined into every class compiled against
     * them, and a changed value needs those classes recompiled.
     */
    public static final String BUNDLES_CLASS_NAME = "com.ibm.wbe.common.messages";

    /** Repository load start message */
    public static final String BEER0301I =
        "BEER_ENT_REP_PROJECT_LOCATION";
    /** Repository load error BEER0302E message */
    public static final String BEER0302E =
        "BEER_ENT_REP_DEF_REP_LOAD_ERROR";
    /** BEER0303E message */
    public static final String BEER0303E =
        "BEER_ENT_REP_PROJECT_FILE_LOAD_ERROR";
    /** BEER0304W message */
    public static final String BEER0304W =
        "BEER_ENT_REP_CHANGE_NOTIFY_FAILED";

    /**
     * BEER0305E message
     *  Failed to clone the object
     */
    public static final String BEER0305E =
        "BEER_OBJECT_CLONE_ERROR";

    /**
     * BEER0306E message
     *  Compare operator not supported for this data type
     */
    public static final String BEER0306E =
        "BEER_GUID_COMPARE_TYPE_ERROR";

    /**
     * BEER0307E message
     * Unable to clone the GUID object in the collection
     */
    public static final String BEER0307E =
        "BEER_GUID_OBJECT_CLONE_ERROR";

    /**
     * BEER0308E message
     * The Sequence setValue method only supports Number class values
     */
    public static final String BEER0308E =
        "BEER_SEQUENCE_TYPE_SUPPORT_ERROR";

    /**
     * BEER0309E message
     * Failed to parse the stream id length property
     */
    public static final String BEER0309E =
        "BEER_STREAM_ID_PROPERTY_PARSE_ERROR";

    /**
     * BEER0310E message
     * Stream ID exceeds the maximum allowed length
     */
    public static final String BEER0310E =
        "BEER_STREAM_ID_MAX_LENGTH_ERROR";

    /**
     * BEER0311E message
     * A non-null empty string was passed as a stream id
     */
    public static final String BEER0311E =
        "BEER_STREAM_ID_EMPTY_STRING_ERROR";

    /**
     * BEER0312E message
     * Failed to load the TopicConnectionFactory
     */
    public static final String BEER0312E =
        "BEER_ADMIN_OBJECT_FACTORY_TCF_LOAD_ERROR";

    /**
     * BEER0313E message
     * Failed to load the QueueConnectionFactory
     */
    public static final String BEER0313E =
        "BEER_ADMIN_OBJECT_FACTORY_QCF_LOAD_ERROR";

    /**
     * BEER0314E message
     * Failed to create a TopicConnection
     */
    public static final String BEER0314E =
        "BEER_TOPIC_CONNECTION_CREATE_ERROR";

    /**
     * BEER0315E message
     * Failed to create a QueueConnection
     */
    public static final String BEER0315E =
        "BEER_QUEUE_CONNECTION_CREATE_ERROR";

    /**
     * BEER0316E message
     * Failed to load the admin object factory
     */
    public static final String BEER0316E =
        "BEER_ADMIN_OBJECT_FACTORY_LOAD_ERROR";

    /**
     * BEER0317E message
     * Failed to obtain the initial JNDI context
     */
    public static final String BEER0317E =
        "BEER_JNDI_LOOKUP_INITIAL_CTX_ERROR";

    /**
     * BEER0318E message
     * Failed to lookup the object from the context
     */
    public static final String BEER0318E =
        "BEER_JNDI_LOOKUP_OBJECT_FAILED";

    /**
     * BEER0319E message
     * The command queue listener already exists. Unable to create another instance
     */
    public static final String BEER0319E =
        "BEER_CMD_Q_LISTENER_EXISTS_ERROR";

    /**
     * BEER0320E message
     * Command queue listener is not running
     */
    public static final String BEER0320E =
        "BEER_CMD_Q_LISTENER_NOT_RUNNING_ERROR";

    /**
     * BEER0321E message
     * The process(recieve) operation on the command queue failed
     */
    public static final String BEER0321E =
        "BEER_CMD_Q_LISTENER_JMS_RECEIVE_ERROR";

    /**
     * BEER0322I message
     * Command Queue listener stopped
     */
    public static final String BEER0322I =
        "BEER_CMD_Q_LISTENER_STOPPED";

    /**
     * BEER0323E message
     * The system received a JMS message type which is not supported
     */
    public static final String BEER0323E =
        "BEER_MESSAGE_NOT_SUPPORTED_ERROR";

    /**
     * BEER0324E message
     * Unexpected state encountered while waiting for the command queue listener to respond to a
     * request
     */
    public static final String BEER0324E =
        "BEER_CMD_Q_LISTENER_STATE_ERROR";

    /**
     * BEER0325E message
     * The message retrieved from the JMS provider is invalid
     */
    public static final String BEER0325E =
        "BEER_MESSAGE_INVALID_ERROR";

    /**
     * BEER0326E message
     * Recoverable message reload failed
     */
    public static final String BEER0326E =
        "BEER_REP_MESSAGE_RELOAD_ERROR";

    /**
     * BEER0327E message
     * Unable to retireve the message command
     */
    public static final String BEER0327E =
        "BEER_MSG_CMD_RETRIEVE_ERROR";

    /**
     * BEER0328E message
     * Unable to retrieve the initial property
     */
    public static final String BEER0328E =
        "BEER_MSG_PROP_RETRIEVE_ERROR";

    /**
     * BEER0329I message
     * Command Queue Listener is Stopping
     */
    public static final String BEER0329I =
        "BEER_CMD_Q_LISTENER_STOPPING";

    /**
     * BEER0330E message
     * Command queue listener unable to stop
     */
    public static final String BEER0330E =
        "BEER_CMD_Q_LISTENER_STOP_ERROR";

    /**
     * BEER0331E message
     * Unable to retrieve the checkpoint
     */
    public static final String BEER0331E =
        "BEER_CHECK_POINT_RETRIEVE_ERROR";

    /**
     * BEER0332E message
     * Failed to parse the checkpoint value
     */
    public static final String BEER0332E =
        "BEER_CHECK_POINT_PARSE_ERROR";

    /**
     * BEER0333I message
     * Operation not supported with the embedded JMS provider. Unable to stopthe command queue listener
     */
    public static final String BEER0333I =
        "BEER_EMBEDDED_JMS_PROVIDER_NOT_SUPPORTED";

    /**
     * BEER0334E message
     * error reading as properties file
     */
    public static final String BEER0334E =
        "BEER_PROPERTIES_FILE_READ_ERROR";

    /**
     * BEER0335E message
     * error starting the JMS connection
     */
    public static final String BEER0335E =
        "BEER_JMS_CONNECTION_START_ERROR";

    /**
     * BEER0336E message
     * MessageType not supported
     */
    public static final String BEER0336E =
        "BEER_MSG_TYPE_NOT_SUPPORTED_ERROR";

    /**
     * BEER0337E message
     * Error converting corelation id
     */
    public static final String BEER0337E =
        "BEER_CORREL_ID_CONVERSION_ERROR";

    /**
     * BEER0338E message
     * Error extracting message from the JMS message
     */
    public static final String BEER0338E =
        "BEER_JMS_MSG_RETRIEVE_ERROR";

    /**
     * BEER0339E message
     * Fatal error encountered when verifying the product license
     */
    public static final String BEER0339E =
            "BEER_LICMAN_FATAL_VERIFY_ERROR";

    /**
     * BEER0340W message
     * The activation code is expired
     */
    public static final String BEER0340W =
            "BEER_LICMAN_WARN_ECF_EXPIRED";

    /**
     * BEER0341W message
     * The product trial has expired
     */
    public static final String BEER0341W =
            "BEER_LICMAN_WARN_TRIAL_EXPIRED";

    /**
     * BEER0342I message
     * The product trial expires in x days
     */
    public static final String BEER0342I =
            "BEER_LICMAN_INFO_TRIAL_DAYS_REMAINING";

    /**
     * BEER0343E message
     * Error received from License Manager Framework
     */
    public static final String BEER0343E =
            "BEER_LICMAN_ERROR_FRAMEWORK";

    /**
     * BEER0344E message
     * Encoding not supported
     */
    public static final String BEER0344E =
        "BEER0344";

    /**
     * BEER0345E message
     * Invalid response from rule server
     */
    public static final String BEER0345E =
        "BEER0345";

    /**
     * BEER0346E message
     * Error casting object to the expected type
     */
    public static final String BEER0346E =
        "BEER0346";

    /**
     * BEER0347E message
     * Error retrieving value from rule response
     */
    public static final String BEER0347E =
        "BEER0347";

    /**
     * BEER0348E message
     * Expiry method not supported
     */
    public static final String BEER0348E =
        "BEER0348";

    /**
     * BEER0349E message
     * Field name not specified when attempting to set an object value
     */
    public static final String BEER0349E =
        "BEER0349";

    /**
     * BEER0350E message
     * Error deleting element from collection
     */
    public static final String BEER0350E =
        "BEER0350";

    /**
     * BEER0351E message
     * Error configuring the RIA rule server
     */
    public static final String BEER0351E =
        "BEER0351";

    /**
     * BEER0352E message
     * No fieldname specified
     */
    public static final String BEER0352E =
        "BEER0352";

    /**
     * BEER0353E message
     * Field name not a String type or not specified when attempting to get an object value
     */
    public static final String BEER0353E =
        "BEER0353";

    /**
     * BEER0354E message
     * Parameter is not a String type
     */
    static public final String BEER0354E =
        "BEER0354";

    /**
     * BEER0355E message
     * Error occurred while retrieving value from attribute
     */
    public static final String BEER0355E =
        "BEER0355";

    /**BEER0356E message
    * Error invoking rule server
    */
    public static final String BEER0356E =
        "BEER0356";

    /**BEER0357E message
    * Failed to add an element to the collection
    */
    public static final String BEER0357E =
        "BEER0357";

    /**
     * BEER0358E message
     * The JRules repository specified was not found.
     */
    public static final String BEER0358E =
        "BEER_JRULES_JMX_REPOSITORY_NOT_FOUND";

    /**
     * BEER0359E message
     * The RuleApp specified was not found.
     */
    public static final String BEER0359E =
        "BEER_RULEAPP_NOT_FOUND";

    /**
     * BEER0360E message
     * The ruleset specified was not found.
     */
    public static final String BEER0360E =
        "BEER_RULESET_NOT_FOUND";

    /**
     * BEER0361E message
     * Internal error happened with the rules server.
     */
    public static final String BEER0361E =
        "BEER_INTERNAL_RULES_SERVER_ERROR";


}
