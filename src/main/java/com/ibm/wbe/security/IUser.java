/*
 * Contract for a user account: password, login name, string-keyed attributes, and an untyped
 * Vector of groups.
 */
package com.ibm.wbe.security;

import com.ibm.wbe.base.AttributeSchemaException;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.utils.ItemNotFoundException;

import java.util.Vector;

public interface IUser {

    public String getPassword();
    
    public void setPassword(String password);
    
    public String getValue(String strAttribute);
    
    public Vector getGroupList();
    
    public void setGroupList( Vector groupList );
    
    /**
     * Unlike getValue, writing an attribute can fail with schema, lookup or general exceptions.
     */
    public void setValue(String strAttribute, String strValue) throws AttributeSchemaException, ItemNotFoundException, AsException;
    
    public String getName();
    
    public String getLoginName();
    
	public void setLoginName(String loginName);
}
