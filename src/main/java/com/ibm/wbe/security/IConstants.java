/*
 * Shared constants for the security package, also inheriting ICategory and IAction. They cover
 * permission strings of the form Category:Action, column names for the user, group and permission
 * tables, and two false flags for test mode and verbose tracing.
 */
package com.ibm.wbe.security;

import com.ibm.wbe.types.IAction;
import com.ibm.wbe.types.ICategory;

public interface IConstants
    extends ICategory, IAction
{

    /**
     * As a final static false it is a compile-time constant, inlined into every class that reads
     * it.
     */
    public final static boolean SM_TEST = false;
    /**
     * Separator used in the permission strings below, as in Resource, colon, Create for
     * RESOURCE_CREATE.
     */
    public final static String colon = ":";

    /**
     * Held as a String rather than a number, so comparisons must use equals.
     */
    public static final String SUPER_ACCESS = "0";
    public final static String RESOURCE_CREATE = "Resource:Create";
    public final static String RESOURCE_AUTHORIZE = "Resource:Authorize";
    public final static String RESOURCE_LIST = "Resource:List";
    public final static String RESOURCE_DELETE = "Resource:Delete";
    public final static String ARTIFACT_CREATE = "Artifact:Create";
    public final static String ARTIFACT_LIST = "Artifact:List";
    public final static String ARTIFACT_DELETE = "Artifact:Delete";
    public final static String PACKAGE_CREATE = "Package:Create";
    public final static String PACKAGE_DELETE = "Package:Delete";
    public final static String PACKAGE_LIST = "Package:List";
    public final static String USER_CREATE = "User:Create";
    public final static String USER_DELETE = "User:Delete";
    public final static String GROUP_LIST = "Group:List";
    public final static String GROUP_DELETE = "Group:Delete";
    public final static String GROUP_AUTHORIZE = "Group:Authorize";
    public final static String USER_LIST = "User:List";
    public final static String GROUP_REMOVE_USER = "Group:RemoveUser";
    public final static String GROUP_ADD_USER = "Group:AddUser";
    public final static String AUTHORIZATION_LIST = "Authorization:List";
    public final static String ENGAGEMENT_CREATE = "Engagement:Create";
    public final static String ENGAGEMENT_LIST = "Engagement:List";
    public final static String ENGAGEMENT_DELETE = "Engagement:Delete";
    public final static String L_RESFILE_PREFIX = "sec_res_";

    // User Table
    public final static String USER_LOGIN = "login_name";
    public final static String USER_PASSWORD = "password";
    public final static String USER_ID = "user_id";
    public final static String USER_FNAME = "fname";
    public final static String USER_LNAME = "lname";
    public final static String USER_PRACTICE = "practice";
    public final static String USER_DEFAULT_GROUP = "default_group";

    //VERBOSE: get more traces...
    public final static boolean VERBOSE = false;

    // Group Table
    public final static String GROUP_ID = "group_id";
    public final static String GROUP_NAME = "group_name";
    public final static String GROUP_ACCESS_LEVEL = "access_level";

    // Permission Table
    public final static String PERMISSION_ID = "permission_id";
    /**
     * Same value as USER_ID, so both constants name the same column.
     */
    public final static String PERMISSION_USER_ID = "user_id";
    public final static String PERMISSION_TYPE = "permission_type";
    /**
     * Same value as GROUP_ID, so both constants name the same column.
     */
    public final static String PERMISSION_GROUP_ID = "group_id";
    public final static String PERMISSION_RES_ID = "resource_id";
}
