package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

/**
 * This project is the "process project".
 * <p/>
 * Essentially, it instantiates an instance of its parent class but
 * overrides the checkin and checkout methods.
 * <p/>
 * Checkins and checkouts are handled directly using this class in the
 * following ways:
 * When a checkout occurs, the meta object is marked as locked and the current
 * user is recorded as the lock holder.  When a checkin occurs this information
 * is removed.
 */
public class ProcessProject extends AsProject
{

	private static final Logger m_logger =
		Logger.getLogger(ProcessProject.class.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Lock holder recorded by checkOut until setUsername is called with a real name.
	 */
	private static final String FAKEUSERNAME = "fakeUser";
	
	private String username = FAKEUSERNAME;

	/**
	 * Locks the object in this project and returns the retrieved object
	 * from the repository.
	 * 
	 * @param guid The object to lock.
	 * @return the object that was locked, or null if it could not be retrieved.
	 * @throws AsAuthenticationException
	 * @throws AsObjectLockedException
	 * @throws AsNoSuchObjectException
	 * @throws AsException
	 */
	public RepObject checkOut(GUID guid) throws AsAuthenticationException,
		AsObjectLockedException, AsNoSuchObjectException, AsException
	{
		// get object from the repository
		RepObject doc = getRepObject(guid, true);
		// When the object cannot be retrieved, no lock is taken and the meta object is left
		// untouched.
		if (doc == null)
		{
			return(null);
		}
		
		// get the meta object of the object
		AsAssetMetaObject metaObj = getMetaObjectInternal(guid);

		// A lock held by another user refuses the checkout; the same user may check out again.
		if (metaObj.isLocked() && !metaObj.getLockHolder().equals(username))
		{
			throw new AsObjectLockedException(Log.format(m_logger,"BEER_OBJECT_LOCKED_ERROR", new Object[]{metaObj.getLockHolder()}));
		}

		// Upon checkout, the metaobject is locked and the lock holder is set to the
		// current user.
		metaObj.setLocked(true);
		// The holder is the username at checkout time; a later setUsername does not change locks
		// already taken.
		metaObj.setLockHolder(username);

		return(doc);		
	}
	

	/**
	 * Sets the current username. 
	 * The user name is used when checking out objects
	 * to set the "checked out by user".
	 * 
	 * @param p_username the username.
	 */	
	public void setUsername(String p_username)
	{
		username = p_username;
	}
	
	/**
	 * 
	 * @return the username
	 */
	public String getUsername()
	{
		return(username);
	}
			
	
	/**
	 * Saves the given object.
	 * 
	 * @param doc The object to save to the repository.
	 * @throws AsAuthenticationException
	 * @throws AsException not checked out
	 */
	public void checkIn(RepObject doc) throws AsAuthenticationException, AsException
	{
	    AsAssetMetaObject mo = getMetaObjectInternal(doc.getGUID());

	    // No meta object means the object is new to this project, so it is added directly with no
	    // lock check and no version increment.
	    if (mo == null)
	    {
	        /*
	         * This was never checked out, use a normal add
	         */
	        add(doc);
	        return;
	    }

	    /*
	     * CheckIn requires that this be already checked out
	     */
	    if (!mo.isLocked() || !mo.getLockHolder().equals(username))
	    {
	        // An object not locked by the current user is rejected before the version or stored
	        // object changes, so a failed checkin leaves the meta object as it was.
	        throw new AsException(Log.format(m_logger,
	                "BEER_OBJECT_NOT_CHECKED_OUT_ERROR"));
	    }


	    // Each successful checkin raises the version by one, e.g. 3 becomes 4, before the new
	    // object replaces the stored one.
	    mo.setVersion(mo.getVersion() + 1);
	    mo.setRepObject(doc);

	    // Mark it as unlocked
	    mo.setLocked(false);

	    // Document has been checked in. 
	    mo.setLockHolder("");
	}
	
	
	/**
	 * Removes the active lock on an object.
	 * 
	 * @param p_mo the meta object that holds the document.
	 * @return the document with the lock removed.
	 * @throws AsAuthenticationException
	 * @throws AsException
	 */	
	public RepObject unCheckOut(AsAssetMetaObject p_mo) throws AsAuthenticationException, AsException
	{
		
	    // The meta object is fetched again by GUID, so the lock is cleared on this project's own
	    // meta object rather than on the passed instance.
	    AsAssetMetaObject mo = getMetaObjectInternal(p_mo.getGUID());
		
		// get the object pointed to by this metaobject
	    RepObject doc = getRepObject(mo.getGUID(), false);

	    // Mark it as unlocked
	    mo.setLocked(false);

	    mo.setLockHolder("");
		
		return(doc);
	}
	
	
	
	/**
	 * Main program that tests the process project functionality
	 *  
	 * @param args
	 */
	public static void main(String[] args) 
	{

		boolean remote = true;
	
		ProcessProject projOrig = new ProcessProject();
		
		Repository repository = new Repository();
		
		AsProject assetProject = new AsProject();
		assetProject.setRepository(repository);
		
		try
		{
			repository.setUsername("exampleUser");
			repository.setPassword("PASSWORD_PLACEHOLDER");
			
			repository.authenticate();	
		
			AsObjectList objList = repository.getXMLAssetList(true);
			
			// Only the first asset is copied into assetProject; an empty list leaves it empty.
			if (objList.size() > 0)
			{
				RepObject obj = repository.getRepositoryObject((AsAssetMetaObject)objList.get(0));
				assetProject.add(obj);
			}
		}
		catch(Exception e)
		{
			FFDC.processException(e, ProcessProject.class.getName(), "118");
		}

		// This still runs after a failed authentication or listing, because the exception is only
		// reported.
		assetProject.getXMLAssetList(false);
		
		// projOrig reads its assets through assetProject, which is backed by the authenticated
		// repository.
		projOrig.setRepository(assetProject);
		
		projOrig.getXMLAssetList(false);
	}
	
}
