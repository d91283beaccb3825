package ejbs;

import com.ibm.wbe.security.ISecurityEJB;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Bean implementation class for the session bean WBESecurityBean. Each check asks the container
 * whether the caller is in the role: a caller in it passes, any other is refused with
 * RemoteException. The role names are the group names the roles give, as the request path of
 * AppServerAuthentication asks for them.
 */
public class WBESecurityBeanBean implements SessionBean, ISecurityEJB
{
	private SessionContext mySessionCtx;

	public void setSessionContext(SessionContext ctx)
	{
		mySessionCtx = ctx;
	}

	/**
	 * No-argument create, paired with WBESecurityBeanHome.create().
	 */
	public void ejbCreate()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbRemove()
	{
	}

	public void checkRoleWBEUser() throws RemoteException
	{
		checkRole("WBEUsers");
	}

	public void checkRoleWBEAdmin() throws RemoteException
	{
		checkRole("WBEAdmins");
	}

	public void checkRoleWBEDashboardUser() throws RemoteException
	{
		checkRole("WBEDashboardUsers");
	}

	private void checkRole(String role) throws RemoteException
	{
		if (!mySessionCtx.isCallerInRole(role))
		{
			throw new RemoteException("The caller is not in the role " + role);
		}
	}
}
