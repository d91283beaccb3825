package com.ibm.wbe.security;

/**
 * Class for message constants of the security package.
 *
 */
public class MessageConstants {
    
    
    /**
    * Name of the class file that will contain the AS messages
    */
    public static final String BUNDLES_CLASS_NAME = "com.ibm.wbe.security.messages";
    
    /**
    * Invalid Session Error
    */
    public static final String BEER2601E = "BEER_INVALID_SESSION_ERROR";
    
    
    /**
    * Method Not Implemented Error
    */
    public static final String BEER2602E = "BEER_METHOD_NOT_IMPLEMENTED_ERROR";
    
    
    /**
    * Member Must Not Be Null Error
    */
    public static final String BEER2603E = "BEER_MEMBER_NULL_ERROR";
    
    
    /**
    * Group Must Not Be Null Error
    */
    public static final String BEER2604E = "BEER_GROUP_NULL_ERROR";
    
    
    /**
    * User Access Denied Error
    */
    public static final String BEER2605E = "BEER_USER_ACCESS_DENIED_ERROR";
    
    
    /**
    * User Is Not An Admin Error
    */
    public static final String BEER2606E = "BEER_USER_NOT_ADMIN_ERROR";
    
    
    /**
    * Unrecognized Authentication Mode Error
    */
    public static final String BEER2607E = "BEER_UNRECOGNISED_AUTH_MODE_ERROR";
    
    
    /**
     * Informational Message - Authentication Mode
     */
     public static final String BEER2608I = "BEER_AUTHENTICATION_MODE";
     
    
    /**
     * Informational Message - WBEUsers Group
     */
    public static final String BEER2609I = "BEER_WBE_USER_GROUP";
    
    
    /**
     * Informational Message - WBEAdmins Group
     */
    public static final String BEER2610I = "BEER_WBE_ADMIN_GROUP";
    
    
    /**
     * Warning Message - Security Disabled
     */
    public static final String BEER2611W = "BEER_SECURITY_DISABLED";
    
    
    /**
     * Warning Message - Authenticating User
     */
    public static final String BEER2612W = "BEER_AUTHENTICATING_USER";
    
    
    /**
     * Informational Message - Login Manager - Provisional Access
     */
    public static final String BEER2613I = "BEER_GRANTING_PROVISIONAL_ACCESS";
    
    
    /**
     * Provisional Session Access Denied Error
     */
    public static final String BEER2614E = "BEER_PROVISIONAL_SESSION_DENIED_ERROR";
    
    
    /**
     * Provisional Session Context Not Found Error
     */
    public static final String BEER2615E = "BEER_PROVISIONAL_SESSION_CTX_NOT_FOUND_ERROR";
    
    
    /**
     * Session Context Not Provisional Error
     */
    public static final String BEER2616E = "BEER_SESSION_CTX_NOT_PROVISIONAL_ERROR";
    
    
    /**
     * Informational Message - Login Manager - Provisional Session Login
     */
    public static final String BEER2617I = "BEER_PROVISIONAL_SESSION_LOGIN";
    
    
    /**
     * Informational Message - Ignoring Invalid Session
     */
    public static final String BEER2618I = "BEER_IGNORE_INVALID_SESSION";
    
    
    /**
     * Active Directory Authentication Server Not Set Error
     */
    public static final String BEER2619E = "BEER_ACTIVE_DIR_AUTH_SERVER_NOT_SET_ERROR";
    
    
    /**
     * Informational Message - AD Authentication Hosts
     */
    public static final String BEER2620I = "BEER_ACTIVE_DIRECTORY_HOSTS";
    
    
    /**
     * Active Directory Name Context Not Set Error
     */
    public static final String BEER2621E = "BEER_ACTIVE_DIR_NAME_CTX_NOT_SET_ERROR";
    
    
    /**
     * Informational Message - AD Name Context
     */
    public static final String BEER2622I = "BEER_ACTIVE_DIR_NAME_CTX";
    
    
    /**
     * Active Directory Keystore Not Set Error
     */
    public static final String BEER2623E = "BEER_ACTIVE_DIR_KEY_STORE_NOT_SET_ERROR";
    
    
    /**
     * Informational Message - AD SSL
     */
    public static final String BEER2624I = "BEER_ACTIVE_DIR_SSL_ENABLED";
    
    
    
    /**
     * Invalid User Information Error
     */
    public static final String BEER2625E = "BEER_INVALID_USER_INFO_ERROR";
    
    
    /**
     * Informational Message - User Authenticated
     */
    public static final String BEER2626I = "BEER_USER_AUTHENTICATED";
    
    
    /**
     * Active Directory Authentication Error
     */
    public static final String BEER2627E = "BEER_ACTIVE_DIR_AUTH_ERROR";
    
    
    /**
     * User Authentication Failed Error
     */
    public static final String BEER2628E = "BEER_USER_AUTH_FAILED";
    
    
    /**
     * Active Directory Group Membership Error
     */
    public static final String BEER2629E = "BEER_ACTIVE_DIR_GROUP_MEMBERSHIP_ERROR";
    
    
    /**
     * No Hosts Available Error
     */
    public static final String BEER2630E = "BEER_NO_HOSTS_AVAILABLE_ERROR";
    
    
    /**
     * Users Load Error
     */
    public static final String BEER2631E = "BEER_USERS_LOAD_ERROR";
    
    
    /**
     * User Group Load Error
     */
    public static final String BEER2632E = "BEER_USER_GROUP_LOAD_ERROR";
    
    
    /**
     * Group Load Error
     */
    public static final String BEER2633E = "BEER_GROUP_LOAD_ERROR";
    
    
    /**
     * LDAP Authentication Server Not Set Error
     */
    public static final String BEER2634E = "BEER_LDAP_AUTH_SERVER_NOT_SET_ERROR";
    
    
    /**
     * Informational Message - LDAP Authentication Hosts
     */
    public static final String BEER2635I = "BEER_LDAP_AUTHENTICATION_HOSTS";
    
    
    /**
     * Informational Message - LDAP Name Context
     */
    public static final String BEER2636I = "BEER_LDAP_NAME_CTX";
    
    
    /**
     * LDAP Authentication Error
     */
    public static final String BEER2637E = "BEER_LDAP_AUTH_ERROR";
    
    
    /**
     * LDAP Membership Structure Error
     */
    public static final String BEER2638E = "BEER_LDAP_MEM_STRUCT_ERROR";
    
    
    /**
     * App Server Role Check Warning
     */
    public static final String BEER2639W = "BEER_APPSRV_ROLE_CHECK_WARN";
    
    
    /**
     * App Server Callback Error
     */
    public static final String BEER2640E = "BEER_APPSRV_CALLBACK_ERROR";
    
    
    /**
     * App Server Callback Warning
     */
    public static final String BEER2641W = "BEER_APPSRV_CALLBACK_WARN";
    
    /**
     * App Server Callback Info
     */
    public static final String BEER2642I = "BEER_APPSRV_CALLBACK_INFO";
}
