/*
 * Home interface clients call create on to obtain WBESecurityBean remote references.
 */
package ejbs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WBESecurityBeanHome 
	extends EJBHome
{
	public WBESecurityBean create()
		throws CreateException, RemoteException;
}
