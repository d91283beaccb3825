package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.db.AssetDb;
import com.ibm.wbe.db.IAsStorage;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.security.LoginContext;
import com.ibm.wbe.security.ns.DefaultLoginContext;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.Date;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

import javax.xml.soap.SOAPException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * This is the class representing a repository of assets (projects) from which a user can create actual projects in EMBE
 * 
 */
public abstract class AbstractRepository extends AsAssetContainer
{
	private static String className = AbstractRepository.class.getName();
    static private final Logger m_logger = Logger.getLogger(AbstractRepository.class.getName(), "com.ibm.wbe.model.messages");

    private static String globalInstanceName = null;
	protected static final boolean DEBUG=false;

	protected String m_password = null;
	protected String m_username	 = null;
	protected LoginContext m_loginContext = null;
	protected UserSessionContext m_userCtx =  null;
	private String m_ipAddress = null;
	/**
	 * -1 means no port was set.
	 */
	private int m_port = -1;

	private String m_instanceName = null;
	protected IAsStorage m_storage = null;
	protected boolean m_bUseRemoteRepository = false;

	private AsCheckPoint	m_checkPoint = null;
	/**
	 * Volatile, so a reader on another thread sees the checkpoint from the latest completed
	 * checkpoint load.
	 */
	private volatile AsCheckPoint	checkPointUsedDuringLoad = null;
	private String		m_label;
	private boolean 	m_bAssetInfoAvailable = false;
	
	/**
	 * Create a repository and initialize its storage
	 */
	public AbstractRepository()
	{
		// This constructor and the label and checkpoint ones report a SOAPException through FFDC
		// and still return an instance. The boolean constructors pass it on to the caller.
		try
		{
			initialize();
		}
		catch (SOAPException se)
		{
			FFDC.processException(se,className,"probe1",this);
		}
	}

	/**
	 * Create a repository and initialize its storage; use a remote or local repository
	 * @param useRemote flag indicating whether to use local or remote repository
	 */
	public AbstractRepository(boolean useRemote)
		throws SOAPException
	{
		m_bUseRemoteRepository = useRemote;
		initialize();
	}

	/**
	 * Create a repository that uses the labelled repository information
	 * @param label	label naming the versions to be used
	 **/
	public AbstractRepository(String label)
	{
		try
		{
			initialize();
		}
		catch (SOAPException se)
		{
			FFDC.processException(se,className,"probe2",this);
		}
		m_label = label;
	}

	/**
	 * Create a repository that uses the repository in the state indicated by checkPoint
	 * @param checkPoint a checkpoint representing the state of the repository to be used
	 *
	 */
	public AbstractRepository(AsCheckPoint checkPoint)
	{
		try
		{
			initialize();
		}
		catch (SOAPException se)
		{
			FFDC.processException(se,className,"probe3",this);
		}
		m_checkPoint = checkPoint;
	}

	/**
	 * Create a repository that uses the repository in the state indicated by checkPoint
	 * @param useRemote flag indicating whether to use local or remote repository
	 * @param checkPoint a checkpoint representing the state of the repository to be used
	 *
	 */
	public AbstractRepository(boolean useRemote, AsCheckPoint checkPoint)
		throws SOAPException
	{
		m_bUseRemoteRepository = useRemote;
		initialize();

		m_checkPoint = checkPoint;
	}

	/**
	 * initialize() clears label and checkpoint. Constructors that take either one must assign it
	 * after this call.
	 */
	protected void initialize()
		throws SOAPException
	{
		setXmlTag("project");

		initStorage();
		m_bAssetInfoAvailable = false;

		// The static name only affects repositories created after setInstanceName(). Without it,
		// the instance name is "Director".
		if (globalInstanceName == null)
		{
			m_instanceName = "Director";
		}
		else
		{
			m_instanceName = globalInstanceName;
		}
		m_label = null;
		m_checkPoint=null;
		m_loginContext = new DefaultLoginContext();
	}

	public static void setInstanceName(String instanceName)
	{
		globalInstanceName = instanceName;
	}

	public String getLabel()
	{
		return m_label;
	}

	/**
	 * Get the checkpoint associated with this repository instance
	 * @return checkpoint instance
	 */
	public AsCheckPoint getCheckpoint()
	{
		// Without a checkpoint of its own, the repository's current checkpoint is derived and
		// returned; neither the checkpoint nor the label is changed.
		if (m_checkPoint == null)
		{
			return deriveCheckPoint();
		}

		// Clone the checkpoint to return
		// Otherwise the caller may modify the
		// attribute of the repository
		return (AsCheckPoint) m_checkPoint.clone();
	}

	private AsCheckPoint deriveCheckPoint()
	{
		Iterator it = internalIterator();
		Date latestModifiedDate = new Date(0);

		// The checkpoint is the latest modification time among the cached meta objects. Example:
		// assets modified at times 10 and 25 give a checkpoint at 25. An empty cache leaves it at
		// Date(0).
		while (it.hasNext())
		{
			AsAssetMetaObject metaObj = (AsAssetMetaObject)it.next();

			if (latestModifiedDate.before(metaObj.getModificationTime()))
			{
				latestModifiedDate = metaObj.getModificationTime();
			}
		}

		return new AsCheckPoint(latestModifiedDate);
	}

	public AsCheckPoint getCheckpointUsedDuringLoad()
	{
		return checkPointUsedDuringLoad;
	}

	protected abstract void initStorage()
			throws SOAPException;

	public void objectModified(IModificationNotify.ModificationType modType, Object modObj)
	{
	}

	public void objectModified(IModificationNotify.ModificationType modType, Object oldObj, Object newObj)
	{
	}

	public String getInstanceName()
	{
		return m_instanceName;
	}

	public void setPassword(String password)
	{
		m_password = password;
	}

	public void setUsername(String user)
	{
		m_username = user;
	}

	/**
	 * Test for Project Admin role
	 * @return true admin, false otherwise.
	 */
	public boolean userHasAdminRole()
	{
		// Always true in this class, so admin-only checks pass unless a subclass overrides this.
		return true;
	}

	/**
	 * Get the current username.
	 * @return user String
	 */
	public String getUsername()
	{
		return m_username;
	}

	public void setPort(int port)
	{
		 m_port = port;
		 // Host and port are passed on to the storage as well, so initStorage() must have created
		 // m_storage.
		 m_storage.setPort(port);
	}

	public int getPort()
	{
		return m_port;
	}

	public void setIPAddress(String ip)
	{
		m_ipAddress = ip;
		m_storage.setHost(ip);
	}

	public String getIPAddress()
	{
		return m_ipAddress;
	}

	public void setNameSpace(String nameSpace)
	{
	}


	public boolean isUnique(RepObject repObject)
	{
		AsAssetMetaObject obj;

		obj = getMetaObject(repObject.getGUID(), false);

		if (obj != null)
			return false;
		return true;
	}


	/**
	 * Populate the list with asset meta objects given a checkpoint or label
	 * @param objList object list to be populated
	 * @param label label if exists
	 * @param checkpoint checkpoint
	 */
	private void loadAvailableRecords(AsObjectList objList, String label, AsCheckPoint checkpoint)
		throws AsAuthenticationException, AsException, AsObjectLockedException
	{
		if (label != null)
		{
			m_storage.loadAvailableRecords(m_userCtx, objList, label);
		}
		else if (checkpoint != null)
		{
			m_storage.loadAvailableRecords(m_userCtx, objList, checkpoint);
			checkPointUsedDuringLoad = (AsCheckPoint) checkpoint.clone();
		}
		else
		{
			m_storage.loadAvailableRecords(m_userCtx, objList);
		}
	}

	/**
	 * list the asset meta object given a checkpoint or label
	 * @param objList object list to be populated
	 * @param label label if exists
	 * @param checkpoint checkpoint
	 */
	private void listAvailableRecords(AsObjectList objList, String label, AsCheckPoint checkpoint)
		throws AsAuthenticationException, AsException, AsObjectLockedException
	{
		if (label != null)
		{
			m_storage.listAvailableRecords(m_userCtx, objList, label);
		}
		else if (checkpoint != null)
		{
			m_storage.listAvailableRecords(m_userCtx, objList, checkpoint);
		}
		else
		{
			m_storage.listAvailableRecords(m_userCtx, objList);
		}
	}

	protected AsObjectList getXMLAssetList(boolean refresh)
	{
		// Returns null when no user session exists or listing fails. Otherwise the cache is
		// reloaded on request, or when it is empty.
		if (!isAuthenticated())
		{
			return null;
		}

		m_userCtx.renew();
		if (refresh || m_metaObjects.getCount() == 0)
		{
			if (m_metaObjects != null)
			{
				m_metaObjects.removeAll();
			}
			else
			{
				m_metaObjects = new AsObjectList();
			}

			try
			{
				listAvailableRecords(m_metaObjects, m_label, m_checkPoint);
			}
			catch (Exception e)
			{
				Log.severe(m_logger, "BEER_ASSET_LIST_RETRIEVE_ERROR");
				FFDC.processException(e,className,"probe4",this);
				return null;
			}
		}
		return m_metaObjects;
	}

	public Iterator loadXMLAssetList(String label) throws AsException
	{
		if (label == null)
		{
			throw new AsException(Log.format(m_logger,"BEER_LABEL_NULL_ERROR"));
		}

		if (!isAuthenticated())
		{
			return null;
		}

		m_userCtx.renew();
		// Label and checkpoint are mutually exclusive. The cache is dropped when leaving
		// checkpoint mode or switching to another label. Label names are compared
		// case-insensitively, so "Rel" and "REL" keep the cache.
		if (m_checkPoint != null ||
				(m_label != null && !m_label.equalsIgnoreCase(label)))
		{
			clear();
		}

		m_label = label;
		m_checkPoint = null;

		return loadXMLAssetList();
	}

	public Iterator loadXMLAssetList(AsCheckPoint checkPoint) throws AsException
	{
		if (checkPoint == null)
		{
			throw new AsException(Log.format(m_logger,"BEER_CHECKPOINT_NULL_ERROR"));
		}

		if (!isAuthenticated())
		{
			return null;
		}

		m_userCtx.renew();
		// The cache is dropped when leaving label mode, or when the new checkpoint compares
		// unequal to the current one.
		if (m_label != null ||
				(m_checkPoint != null && checkPoint.compareTo(m_checkPoint) != 0))
		{
			clear();
		}

		m_checkPoint = checkPoint;
		m_label = null;

		return loadXMLAssetList();
	}

	public Iterator loadXMLAssetList() throws AsException
	{
		if (!isAuthenticated())
		{
			return null;
		}

		m_userCtx.renew();
		if (m_metaObjects != null)
		{
			resetAssetList();
		}
		else
		{
			m_metaObjects = new AsObjectList();
		}
		try
		{
			loadAvailableRecords(m_metaObjects, m_label, m_checkPoint);
		}
		catch (AsException e)
		{
			Log.severe(m_logger,"BEER_CONTENT_LOAD_ERROR");
			FFDC.processException(e,className,"probe5",this);
			throw e;
		}
		catch (Exception e)
		{
			Log.severe(m_logger,"BEER_CONTENT_LOAD_ERROR");
			FFDC.processException(e,className,"probe6",this);
			throw new AsException(e);
		}
		return new AsIterator(m_metaObjects);
	}

	public void toElement(Document doc, Element parent)
	{
		super.toElement(doc, parent);

		// Sections are written in this order, which is not ascending type order. Reordering the
		// calls changes the XML layout.
		dumpRepObjects(doc, parent, 1, "sources");
		dumpRepObjects(doc, parent, 4, "action-objects");
		dumpRepObjects(doc, parent, 3, "event-objects");
		dumpRepObjects(doc, parent, 2, "classes");
		dumpRepObjects(doc, parent, 5, "definitions");
		dumpRepObjects(doc, parent, 7, "filters");
		dumpRepObjects(doc, parent, 6, "rules");
		dumpRepObjects(doc, parent, 8, "named-constants");
		dumpRepObjects(doc, parent, 9, "action-bundles");
		dumpRepObjects(doc, parent, 10, "event-bundles");
		dumpRepObjects(doc, parent, 13, "processes");
		dumpRepObjects(doc, parent, 16, "files");
		dumpRepObjects(doc, parent, 14, "charts");
		dumpRepObjects(doc, parent, 15, "chart-clusters");
		dumpRepObjects(doc, parent, 17, "dashboard-configs");
	}

	/**
	 * Synchronize the cached asset meta objects with the storage according to the
	 * current label/checkpoint: changed entries are updated, vanished ones removed
	 * and new ones appended.
	 * @returns true if there are updates available, false otherwise
	 */
	public boolean updateXMLAssetList()
	{
		AsObjectList objList = new AsObjectList();

		boolean listUpdated = false;
		if (!isAuthenticated())
		{
			return false;
		}
		m_userCtx.renew();

		ListIterator curListIt = m_metaObjects.listIterator();

		// If we have nothing in the m_metaObjects then we
		// must do a full list retrieval
		//
		if (!curListIt.hasNext())
		{
			getXMLAssetList(true);
			return (m_metaObjects.getCount() != 0);
		}

		// Get all asset meta objects according to the current labels/checkpoints.
		try
		{
			listAvailableRecords(objList, m_label, m_checkPoint);
		}
		catch (AsException e)
		{
			// Message number 1000 is the only one that triggers re-authentication and exactly one
			// retry. Every other error ends the update with false.
			if (e.getMessageNumber() == 1000 && reAuthenticate())
			{
				try
				{
					listAvailableRecords(objList, m_label, m_checkPoint);
				}
				catch (AsException ex)
				{
					Log.severe(m_logger,"BEER_CONTENT_UPDATE_ERROR");
					FFDC.processException(ex,className,"probe7",this);
					return false;
				}
			}
			else
			{
				Log.severe(m_logger,"BEER_CONTENT_UPDATE_ERROR");
				FFDC.processException(e,className,"probe8",this);
				return false;
			}
		}

		boolean found = false;
		AsAssetMetaObject newObj = null;
		ListIterator newListIt = null;
		AsAssetMetaObject metaObj = null;
		while (curListIt.hasNext())
		{
			metaObj = (AsAssetMetaObject) curListIt.next();

			newListIt = objList.listIterator();
			found = false;
			while (newListIt.hasNext())
			{
				newObj = (AsAssetMetaObject) newListIt.next();
				if (newObj.getGUID().equals(metaObj.getGUID()))
				{
					found = true;

					if (!newObj.getModificationTime().equals(
										 metaObj.getModificationTime()))
					{
						metaObj.copy(newObj);
						listUpdated = true;
					}
					else
					{
						// If the update still refers to the same
						// version, the only thing that can change
						// is the associated state of locking
						//
						if (metaObj.isLocked() != newObj.isLocked())
						{
							metaObj.setLocked(newObj.isLocked());
							listUpdated = true;
						}

						if (!metaObj.getLockHolder().equals(newObj.getLockHolder()))
						{
							metaObj.setLockHolder(newObj.getLockHolder());
							listUpdated = true;
						}
					}
					// now remove the newly obtained object
					// we will add all remaining objects
					// at the end of processing
					objList.remove(newListIt.previousIndex());
					break;
				} // if
			} // while new list objects

			// this is now a dangling object
			// it no longer refers to any
			// existing object ==> remove from list
			// (by GUID, as curListIt is a snapshot whose indexes
			// no longer fit once an object is removed)
			if (!found)
			{
				m_metaObjects.remove(metaObj.getGUID());
				listUpdated = true;
			}
		} // while current objects

		// Now add the remaining objects
		//
		newListIt = objList.listIterator();
		if (newListIt.hasNext())
		{
			listUpdated = true;
			while (newListIt.hasNext())
			{
				newObj =(AsAssetMetaObject) newListIt.next();
				m_metaObjects.add(newObj);
			}
		}
		m_bAssetInfoAvailable = true;
		return listUpdated;
	}



	/**
	 * Clear both the label and checkpoint and releases the
	 *  meta objects of the repository.
	 */
	public void clear()
	{
		resetAssetList();
		m_checkPoint = null;
		m_label = null;
	}

	/**
	 * Reset the list of assets and make it ready
	 * to receive a new list.
	 */
	public void resetAssetList()
	{
		m_metaObjects.removeAll();
		m_bAssetInfoAvailable = false;
	}

	/**
	 * Add all the repository objects of the list to the repository.
	 */
	public void addAll(AsObjectList list)
		throws AsAuthenticationException, AsException
	{
		checkAndRenewAuthentication();

		// GUIDs may already exist in the storage (e.g. when copying or importing),
		// so use the next version numbers known to the storage to avoid collisions.
		HashMap<String, Integer> versions = m_storage.getNextVersionNumbers(null);
		for (Object obj : list)
		{
			RepObject repObj = (RepObject) obj;
			Integer newVersion = versions.get(repObj.getGUID().toString());
			if (newVersion == null)
			{
				newVersion = 1;
			}
			add(repObj, newVersion);
		}
	}

	/**
	 * Adds a RepObj to the repository
	 * @param repObject the RepObj to be added
	 * @exception AsException if the object has no name, is a duplicate or cannot be stored
	 **/
	public void add(RepObject repObject)
					   throws AsAuthenticationException, AsException
	{
		add(repObject, null);
	}

	/**
	 * Adds a RepObj to the repository
	 * @param repObject the RepObj to be added
	 * @param versionToAssign version to set on the new asset, or null to keep the default
	 * @exception AsException if the object has no name, is a duplicate or cannot be stored
	 */
	private void add(RepObject repObject, Integer versionToAssign)
		throws AsAuthenticationException, AsException
	{
		checkAndRenewAuthentication();

		// Check that the name is not null
		//
		if (repObject.getName() == null || repObject.getName().length() == 0)
			throw new AsException(Log.format(m_logger,"BEER_REP_OBJECT_NAME_ERROR"));

		// Uniqueness is checked against the cached list only, not against storage.
		if (!isUnique(repObject))
			throw new AsException(Log.format(m_logger,"BEER_REP_OBJECT_DUPLICATE_ERROR"));

		// Give subclasses a hook into creation
		//
		extendRepObjOnAdd(repObject);

		AsAssetMetaObject metaObject = new AsAssetMetaObject(repObject);
		metaObject.setXmlTag(repObject.getXmlTag());
		if (versionToAssign != null)
		{
			// With null, the version set by the AsAssetMetaObject constructor is kept.
			metaObject.setVersion(versionToAssign);
		}
		try
		{
			m_storage.insert(m_userCtx, metaObject);
		}
		catch (AsException e)
		{
			if (e.getMessageNumber() == 1000 && reAuthenticate())
			{
				m_storage.insert(m_userCtx, metaObject);
			}
			else
			{
				Log.severe(m_logger,"BEER_ASSET_ADD_ERROR");
				FFDC.processException(e,className,"probe9",this);
				throw e;
			}
		}
		m_metaObjects.add(metaObject);
	}

	/**
	 * This method allows a user to extend the basic add before the RepObj
	 * has been inserted into the repository
	 */
	protected void extendRepObjOnAdd(RepObject repObject)
	{
		return;
	}

	public void checkIn(RepObject repObject)
		throws AsAuthenticationException, AsException
	{
		replace(repObject);
	}

	public void replace(RepObject repObject)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();

		AsAssetMetaObject metaObj = getMetaObject(repObject.getGUID(), false);

		// An object whose GUID is not cached is stored as a new asset instead of a new version.
		if (metaObj == null)
		{
			add(repObject);
			return;
		}

		// Subclasses may reject the update here,
		// e.g. when the asset is locked
		//
		checkAssetLocking(repObject, metaObj);

		// The version is bumped on the cached meta object before the storage update. If the update
		// fails, it goes back to the old value. Example: version 3 is sent as 4, and a failed
		// update restores 3.
		int currentVersion = metaObj.getVersion();
		int newVersion = currentVersion + 1;

		metaObj.setVersion(newVersion);
		metaObj.setRepObject(repObject);

		try
		{
			m_storage.update(m_userCtx, metaObj);
		}
		catch (AsException e)
		{
			if (e.getMessageNumber() == 1000 && reAuthenticate())
			{
				try
				{
					m_storage.update(m_userCtx, metaObj);
				}
				catch (AsException e2)
				{
					FFDC.processException(e2,className,"probe9.1",this);
					metaObj.setVersion(currentVersion);
					throw e2;
				}
			}
			else
			{
				metaObj.setVersion(currentVersion);
				Log.severe(m_logger,"BEER_ASSET_CHECK_IN_ERROR");
				FFDC.processException(e,className,"probe10",this);
				throw e;
			}
		}
	}

	/**
	 * This method is invoked before an existing asset is replaced.
	 * @param repObject the new content of the asset
	 * @param metaObj Asset meta object that is about
	 * to be updated by the current connected user.
	 * @throws AsException
	 */
	protected void checkAssetLocking(RepObject repObject, AsAssetMetaObject metaObj)
		throws AsException
	{
	}

	public RepObject unCheckOut(GUID guid)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();

		AsAssetMetaObject metaObj = getMetaObject(guid, true);
		if (metaObj == null)
		{
			throw new AsNoSuchObjectException(Log.format(m_logger, "BEER_OBJECT_NOT_FOUND", new Object[] { guid.toString() }));
		}

		return unCheckOut(metaObj);
	}

	public RepObject unCheckOut(AsAssetMetaObject metaObject)
		throws AsAuthenticationException, AsException
	{
		m_userCtx.renew();
		if (!userHasAdminRole())
		{
			if (metaObject.isLocked() == true &&
					metaObject.getLockHolder().equals(getUsername()) &&
					metaObject.getRepObject() != null &&
					metaObject.getRepObject().getState() != 8)
			{
				// No action is taken in this case
			}
		}

		try
		{
			m_storage.unlock(m_userCtx, metaObject);
		}
		catch (AsException e)
		{
			if (e.getMessageNumber() == 1000 && reAuthenticate())
			{
				m_storage.unlock(m_userCtx, metaObject);
			}
			else
			{
				Log.severe(m_logger,"BEER_ASSET_UNCHECKOUT_ERROR");
				FFDC.processException(e,className,"probe11",this);
				throw e;
			}
		}

		// Reload the object from the storage so that it
		// reflects the current version
		//
		getRepositoryObject(metaObject, true);

		return metaObject.getRepObject();
	}

	public RepObject checkOut(GUID guid)
		throws AsAuthenticationException, AsObjectLockedException, AsNoSuchObjectException, AsException
	{
		validateAuthentication();
		m_userCtx.renew();

		// Checkout works only on the current version. It is refused while the repository is bound
		// to a label or a checkpoint.
		if (m_checkPoint != null || m_label != null)
		{
			throw new AsUnsupportedOperationException(Log.format(m_logger, "BEER_CHECKOUT_UNSUPPORTED_ERROR"));
		}

		AsAssetMetaObject metaObj = getMetaObject(guid, true);

		if (metaObj == null)
		{
			throw new AsNoSuchObjectException(Log.format(m_logger, "BEER_OBJECT_NOT_FOUND", new Object[] { guid.toString() }));
		}

		// A lock held by the same user does not block checkout, so the same user can check out
		// again.
		if (metaObj.isLocked() == true &&
				!metaObj.getLockHolder().equals(getUsername()))
		{
			throw new AsObjectLockedException(Log.format(m_logger,"BEER_OBJECT_LOCKED_ERROR", new Object[]{metaObj.getLockHolder()}));
		}

		try
		{
			return checkoutInternal(metaObj);
		}
		catch (AsException e)
		{
			// Message number 1001 is reported as a lock conflict. The meta object is read again
			// first so the message names the current lock holder.
			if (e.getMessageNumber() == 1001)
			{
				AsAssetMetaObject refreshedObj = getMetaObject(guid, true);
				if (refreshedObj != null)
				{
					metaObj = refreshedObj;
				}
				throw new AsObjectLockedException(Log.format(m_logger,"BEER_OBJECT_LOCKED_ERROR", new Object[]{metaObj.getLockHolder()}));
			}
			else
			{
				Log.severe(m_logger,"BEER_ASSET_CHECKOUT_ERROR");
				FFDC.processException(e,className,"probe12",this);
				throw e;
			}
		}
	}

	protected RepObject checkoutInternal(AsAssetMetaObject metaObj)
		throws AsAuthenticationException, AsException
	{
		try
		{
			m_storage.get(m_userCtx, metaObj, true, false);
		}
		catch (AsAuthenticationException e)
		{
			if (e.getMessageNumber() == 1000)
			{
				if (reAuthenticate())
				{
					m_storage.get(m_userCtx, metaObj, true, false);
				}
				else
				{
					throw e;
				}
			}
			else
			{
				throw e;
			}
		}
		catch (AsException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			String msg = Log.severe(m_logger,"BEER_UNEXPECTED_ERROR");
			FFDC.processException(e,className,"probe13",this);
			throw new AsException(msg, e);
		}

		return metaObj.getRepObject();
	}


	/**
	 * Get an internal iterator over all the metaobjects in the repository
	 * @return the <code>Iterator</code> object
	 */
	protected Iterator internalIterator()
	{
		return m_metaObjects.iterator();
	}

	public RepObject getRepositoryObject(AsAssetMetaObject metaObject)
		throws AsAuthenticationException, AsException
	{
		return getRepositoryObject(metaObject, false);
	}

	/**
	 * Get the top-level repository object from a given asset meta object. If necessary,
	 * load the RepObject first from the storage.
	 * @param metaObject Asset meta object to be refreshed or retrieved.
	 * @param refresh True if to be refreshed, false otherwise.
	 * @return RepObject instance or null if there is none
	 *
	 */
	public RepObject getRepositoryObject(AsAssetMetaObject metaObject,
			boolean refresh	)
		throws AsAuthenticationException, AsException
	{
		// A meta object of type UNDEFINED gives null unless a refresh is requested.
		if  (metaObject == null || ((!refresh) && (metaObject.getType() == AsGuidObject.REPOBJECT_TYPE.UNDEFINED)))
		{
			return null;
		}

		if (!refresh)
		{
			// Lazy load: a meta object whose RepObject has not been fetched yet is read from
			// storage once. Afterwards the cached RepObject is returned.
			return (metaObject.getRepObject() == null) ?
				// Load this recursively
				getRepositoryObject(metaObject, true) :
				// else
				metaObject.getRepObject();
		}

		// Refresh selected get out of the storage !!!
		try
		{
			m_storage.get(m_userCtx, metaObject, false, false);
		}
		catch (AsException e)
		{
			if (e.getMessageNumber() == 1000 && reAuthenticate())
			{
				m_storage.get(m_userCtx, metaObject, false, false);
			}
			else
			{
				Log.severe(m_logger,"BEER_ASSET_RETRIEVE_ERROR");
				FFDC.processException(e,className,"probe14",this);
				throw e;
			}
		}
		return metaObject.getRepObject();
	}

	public boolean load(AsProject project)
	{
		return project.load(this);
	}

	public boolean load(String filename)
				throws FileNotFoundException
	{
		AsProject project = new AsProject(filename);

		return load(project);
	}

	public boolean load()
	{
		try
		{
			if (loadXMLAssetList() != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			FFDC.processException(e,className,"probe15",this);
		}
		return false;
	}

	public RepObject get(GUID guid)
		throws AsAuthenticationException, AsException
	{
		AsAssetMetaObject metaObj = (AsAssetMetaObject) m_metaObjects.get(guid);
		return getRepositoryObject(metaObj, false);
	}

	/**
	 * This method will get another copy of the asset using the input GUID. It replaces the original asset in the
	 * list if it still exists in storage. If it refers to an asset that does not exist any more in the storage,
	 * then the original one is simply removed.
	 * @param guid asset GUID to be used as key for retrieval.
	 */
	public void refreshAssetByGUID(GUID guid)
		throws AsAuthenticationException, AsException
	{
		if (m_label != null)
		{
			// Refresh is only supported in the current version
			throw new UnsupportedOperationException();
		}

		// This guy should be removed in any case
		//
		m_metaObjects.remove(guid);

		AsAssetMetaObject targetMO = new AsAssetMetaObject();
		targetMO.setGUID(guid);
		boolean assetFound = m_storage.get(m_userCtx, targetMO, false, true);

		if (assetFound)
		{
			// Add the asset instead
			//
			m_metaObjects.add(targetMO);
		}
	}

	/**
	 * This method will get another copy of the asset using the input name. It replaces the original asset in the
	 * list if it still exists in storage. If it refers to an asset that does not exist any more in the storage,
	 * then the original one is simply removed.
	 * @param name asset name to be used as key for retrieval.
	 * @param type asset type to be used as key for retrieval.
	 */
	public void refreshAssetByName(String name, int type)
		throws AsAuthenticationException, AsException
	{
		if (m_label != null)
		{
			// Refresh is only supported in the current version
			throw new UnsupportedOperationException();
		}

		AsAssetMetaObject obj = getMetaObject(type, name);

		// Several cached entries can share a type and name. All of them are removed before the
		// storage result is added.
		while (obj != null)
		{
			m_metaObjects.remove(obj.getGUID());
			obj = getMetaObject(type, name);
		}

		AsObjectList readAssets = new AsObjectList();

		// Storage may return more than one asset for a name and type. All of them are added.
		boolean assetFound = m_storage.get(m_userCtx, name, type, false, true, readAssets);

		if (assetFound)
		{
			Iterator it = readAssets.iterator();
			AsAssetMetaObject newAsset = null;

			while (it.hasNext())
			{
				newAsset = (AsAssetMetaObject) it.next();
				m_metaObjects.add(newAsset);
			}
		}
	}

	public AsAssetMetaObject getMetaObject(GUID guid, boolean update)
	{
		// Lookup is in the cache only. A GUID that is not cached gives null without asking
		// storage.
		AsAssetMetaObject metaObj = (AsAssetMetaObject) m_metaObjects.get(guid);

		if (metaObj == null)
		{
			return null;
		}

		// Refresh this obj from the storage
		//
		if (update)
		{
			// With update set, the cached entry is refreshed in place. An AsException, or a failed
			// retry after re-authentication, yields null, so callers treat the object as not
			// found.
			try
			{
				m_storage.get(m_userCtx, metaObj, false, false);
			}
			catch (AsAuthenticationException e)
			{
				if (e.getMessageNumber() == 1000)
				{
					if (reAuthenticate())
					{
						try
						{
							m_storage.get(m_userCtx, metaObj, false, false);
						}
						catch (Exception e2)
						{
							Log.severe(m_logger,"BEER_OBJECT_LOAD_AUTH_ERROR");
							FFDC.processException(e2,className,"probe16",this);
							return null;
						}
					}
					else
					{
						Log.severe(m_logger,"BEER_OBJECT_LOAD_AUTH_ERROR");
						return null;
					}
				}
				else
				{
					Log.severe(m_logger,"BEER_OBJECT_LOAD_ERROR");
					return null;
				}
			}
			catch (AsException e)
			{
				Log.severe(m_logger,"BEER_OBJECT_LOAD_ERROR");
				FFDC.processException(e,className,"probe17",this);
				return null;
			}
		}
		return metaObj;
	}

	public boolean labelledWith(String label)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();
		return m_storage.checkLabelExistence(m_userCtx, label);
	}

	public List<String> getLabels()
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();
		return m_storage.listLabels(m_userCtx);
	}

	/**
	 * Label all metaobjects in the current repository
	 * @param label label to be placed on all current versions of all objects
	 * @param overwriteExisting boolean indicating whether an existing label
	 * of that name may be overwritten
	 */
	public void label(String label, boolean overwriteExisting)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();
		m_userCtx.renew();

		// An empty cache cannot be labelled. The label covers only the cached meta objects.
		if (m_metaObjects.size() == 0)
		{
			throw new AsException(Log.format(m_logger,"BEER_CANT_LABEL_EMPTY_REPOS"));
		}

		m_storage.label(m_userCtx, m_metaObjects, label, overwriteExisting);
	}

	public void removeLabel(String label)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();
		if (!m_storage.checkLabelExistence(m_userCtx, label))
		{
			throw new AsException(Log.format(m_logger,"BEER_LABEL_NULL_ERROR"));
		}
		m_storage.removeLabel(m_userCtx, label);
	}

	public void removeAllLabels()
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();
		m_storage.removeAllLabels(m_userCtx);
	}

	public void revert(String label)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		m_userCtx.renew();
		if (!m_storage.checkLabelExistence(m_userCtx, label))
		{
			String message = Log.format(m_logger, "BEER_CANNOT_REVERT_TO_INVALID_LABEL", new Object[]{label});
			throw new AsException(message);
		}
		m_storage.revert(m_userCtx, label);
		// The metaobject attributes must be refreshed as well
		//
		getXMLAssetList(true);
	}

	public void remove(GUID guid)
		throws AsAuthenticationException, AsNoSuchObjectException, AsObjectLockedException, AsException
	{
		removeInternal(guid, true);
	}

	protected void removeInternal(GUID guid, boolean updateXMLAssets)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();

		// The meta object is refreshed from storage before the lock check, so the check sees the
		// current lock state.
		AsAssetMetaObject metaObject = getMetaObject(guid, true);

		if (metaObject == null)
		{
			throw new AsNoSuchObjectException(Log.format(m_logger, "BEER_OBJECT_NOT_FOUND", new Object[] { guid.toString() }));
		}

		checkRemoveLocking(metaObject);

		AsAssetMetaObject deleteObject = new AsAssetMetaObject();
		deleteObject.setGUID(metaObject.getGUID());

		try
		{
			removeAssetFromStorage(metaObject);
		}
		catch (AsAuthenticationException e)
		{
			if (e.getMessageNumber() == 1000)
			{
				if (reAuthenticate())
				{
					try
					{
						removeAssetFromStorage(metaObject);
					}
					catch (Exception e2)
					{
						String msg = Log.severe(m_logger,"BEER_UNEXPECTED_ERROR");
						FFDC.processException(e2,className,"probe18",this);
						throw new AsException(msg, e2);
					}
				}
				else
				{
					throw e;
				}
			}
			else
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			String msg = Log.severe(m_logger,"BEER_UNEXPECTED_ERROR");
			FFDC.processException(e,className,"probe19",this);
			throw new AsException(msg, e);
		}

		// removeAll passes false and reloads once at the end. Single removals reload the cache
		// here.
		if (updateXMLAssets)
		{
			// The metaobjects attribute must be refreshed as well
			getXMLAssetList(true);
		}
	}

	protected abstract void removeAssetFromStorage(AsAssetMetaObject metaObject)
		throws AsAuthenticationException, AsException;

	public void removeAll(boolean allVersions)
		throws AsAuthenticationException, AsException
	{
		 removeAll(allVersions, false);
	}

	public void removeAll(boolean allVersions, boolean retainCharts)
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();
		m_userCtx.renew();

		// Iterate and remove the top level items in the
		// xml asset list
		//
		m_logger.entering(className,"removeAll");

		if (!allVersions)
		{
			// removeInternal is called with false so the list being iterated is not reloaded
			// mid-loop. The single reload happens after the loop.
			Iterator iter = m_metaObjects.iterator();

			while (iter.hasNext())
			{
				AsMetaObject theObj = (AsMetaObject) iter.next();
				if (retainCharts == false)
				{
					GUID theGUID = theObj.getGUID();
					removeInternal(theGUID, false);
				}
				else
				{
					// Type 14 are charts
					if (theObj.getType() != AsGuidObject.REPOBJECT_TYPE.CHART)
					{
						GUID theGUID = theObj.getGUID();
						removeInternal(theGUID, false);
					}
				}
			}
		}
		else
		{
			m_storage.removeAllAssetsAllVersions(m_userCtx);
		}

		getXMLAssetList(true);

		m_logger.exiting(className,"removeAll");
	}

	/**
	 * Cleanup orphaned checked in versions of
	 * assets. This is valid only for repositories where there may be more than one asset version.
	 * @throws AsException
	 */
	protected void cleanupOrphanedVersions()
		throws AsAuthenticationException, AsException
	{
		validateAuthentication();
		m_userCtx.renew();
		m_storage.removeOrphanedAssetVersions(m_userCtx);
	}

	protected void checkRemoveLocking(AsAssetMetaObject metaObject)
		throws AsObjectLockedException
	{
	}

	/**
	 * Method for checking repository consistency
	 * Note: Has the tacit assumption that the internal object traversal order is preserved
	 */
	public boolean equals(Repository leftRepos)
	{
		Iterator it = internalIterator();
		int rep1Count = 0;

		while (it.hasNext())
		{
			rep1Count++;
			it.next();
		}

		int rep2Count = 0;
		it = leftRepos.internalIterator();

		while (it.hasNext())
		{
			rep2Count++;
			it.next();
		}

		if (rep2Count != rep1Count)
			return false;

		it = internalIterator();

		while (it.hasNext())
		{
			AsAssetMetaObject metaObj1 = (AsAssetMetaObject) it.next();
			AsAssetMetaObject metaObj2 = leftRepos.getMetaObject(metaObj1.getGUID(), false);

			if (metaObj2 == null)
				return false;

			if (!metaObj1.equals(metaObj2))
				return false;
		}
		return true;
	}

	/**
	 * Generate a text information about the repository for display
	 * @return the information string
	 */
	public String getRepositoryInfo()
	{
		StringBuffer retSB = new StringBuffer();

		if (m_storage instanceof AssetDb)
		{
			AssetDb assetDb = (AssetDb) m_storage;
			retSB.append(Log.format(m_logger,"BEER_REPOSITORY_HOST_NAME", new Object[] { assetDb.getDbHostName() }));

			// A port of -1 means none was set, and the default-port message is shown.
			if (assetDb.getPort() !=  -1)
			{
				retSB.append(Log.format(m_logger,"BEER_REPOSITORY_PORT", new Object[] { assetDb.getPort() }));
			}
			else
			{
				retSB.append(Log.format(m_logger,"BEER_REPOSITORY_PORT_DEFAULT"));
			}
			retSB.append(Log.format(m_logger,"BEER_REPOSITORY_INSTANCE", new Object[] { assetDb.getDbInstanceName() }));
			retSB.append(Log.format(m_logger,"BEER_REPOSITORY_CLASS", new Object[] { assetDb.getDbClassName() }));
		}

		retSB.append(Log.format(m_logger,"BEER_REPOSITORY_USERNAME", new Object[] { m_username }));
		retSB.append(Log.format(m_logger,"BEER_REPOSITORY_CHECKPOINT", new Object[] { getCheckpoint().toString() }));
		return retSB.toString();
	}

	public LoginContext getLoginContext()
	{
		return m_loginContext;
	}

	public void setLoginContext(LoginContext context)
	{
		m_loginContext = context;
	}

	protected boolean reAuthenticate()
	{
		// Always true in this class, so each retry path runs its single retry.
		return true;
	}

	protected void checkAndRenewAuthentication()
		throws AsAuthenticationException
	{
		m_userCtx.renew();
		validateAuthentication();
	}

	protected void validateAuthentication()
		throws AsAuthenticationException
	{
		if (!isAuthenticated())
		{
			throw new AsAuthenticationException(Log.format(m_logger, "BEER_USER_NOT_AUTHENTICATED_ERROR"));
		}
	}

	public boolean isAuthenticated()
	{
		// Authentication here means only that a user session context exists.
		return (m_userCtx != null);
	}

}
