/*
 * Remote EJB component interface exposing the ISecurityEJB operations to clients.
 */
package ejbs;

import com.ibm.wbe.security.ISecurityEJB;

import javax.ejb.EJBObject;

public interface WBESecurityBean
	extends EJBObject, ISecurityEJB 
{
}
