package com.ibm.wbe.security;

import java.rmi.RemoteException;

/**
 * Role checks on the caller. A passing check returns normally, and a refusal is reported only
 * through RemoteException, never a return value.
 */
public interface ISecurityEJB {

    /**
     * Checks the role of the caller with respect WBEUser role.
     * @throws RemoteException if caller doesn't pass the check
     */
	public void checkRoleWBEUser() throws RemoteException;
	
	 /**
     * Checks the role of the caller with respect WBEAdmin role.
     * @throws RemoteException if caller doesn't pass the check
     */
	public void checkRoleWBEAdmin() throws RemoteException;
	
	/**
     * Checks the role of the caller with respect WBEDashboardUser role.
     * @throws RemoteException if caller doesn't pass the check
     */
	public void checkRoleWBEDashboardUser() throws RemoteException;
}
