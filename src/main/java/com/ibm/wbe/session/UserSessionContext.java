package com.ibm.wbe.session;

import com.ibm.wbe.db.DbAssetStore;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.ns.INamespace;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.utils.ICleanup;
import com.ibm.wbe.utils.UniqueID;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Context that is maintained for a user session.
 */
public class UserSessionContext implements ICleanup {

	private static final Logger m_logger =
		Logger.getLogger(UserSessionContext.class.getName(), MessageConstants.BUNDLES_CLASS_NAME);

	/** A thread-safe state table to store context states. */
	protected ConcurrentHashMap m_stateTable;

	/** user */
	protected IUser m_user;
	private String m_strCookie;

	private boolean m_isProvisional = false;
	private long m_lastActivityTime;
	private boolean m_isValid = true;

	/** This value caches the DbAssetStore associated with this session. */
	protected DbAssetStore m_assetDb = null;
	/**
	 * The key array is stored and returned without copying, so callers share one array.
	 */
	private byte[] m_key = null;

	/**
	 * UserSessionContext constructor comment.
	 */
	protected UserSessionContext() {
	}

	/**
	 * UserSessionContext.
	 */
	public UserSessionContext(IUser user, boolean isProvisional) {
		m_user = user;
		m_stateTable = new ConcurrentHashMap();

		// Each session gets a fresh UUID cookie. It is never reassigned, which is why getCookie
		// needs no lock.
		m_strCookie = UniqueID.getUUID();
		m_lastActivityTime = System.currentTimeMillis();

		m_isProvisional = isProvisional;
	}

	/**
	 * UserSessionContext.
	 */
	public UserSessionContext(IUser user) {
		this(user, false);
	}

	/**
	 * getStateTable.
	 */
	public final synchronized ConcurrentHashMap getStateTable() {
		return m_stateTable;
	}

	/**
	 * get.
	 */
	public final synchronized Object get(Object key) {
		return m_stateTable.get(key);
	}

	/**
	 * put.
	 */
	public final synchronized Object put(Object key, Object value) {
		return m_stateTable.put(key, value);
	}

	/**
	 * getUser.
	 */
	public final synchronized IUser getUser() {
		return m_user;
	}

	/**
	 * getAssetDb.
	 */
	public final synchronized DbAssetStore getAssetDb() {
		return m_assetDb;
	}

	/**
	 * setAssetDb.
	 */
	public synchronized void setAssetDb(DbAssetStore assetDb) {
		m_assetDb = assetDb;
	}

	/**
	 * onCleanup. Release all resources. This should be explicitly called before the object is destroyed.
	 */
	@Override
	public synchronized void onCleanup(EventObject event) {
		// Mark the session invalid first, so isValid() is false from the start of cleanup.
		m_isValid = false;
		// m_stateTable is null only after the no-arg constructor; get and put do not check for
		// that. The inner lock on the table blocks only code that also synchronizes on it, since
		// put() locks this object instead.
		if (m_stateTable != null) {
			// make sure no other thread is adding to the table.
			synchronized (m_stateTable) {
				String strUser = "nobody";
				if (m_user != null)
					strUser = m_user.getLoginName();

				// release all cleanable objects in the cache
				Iterator i = m_stateTable.values().iterator();
				while (i.hasNext()) {
					Object o = i.next();
					if (o instanceof ICleanup) {
						ICleanup cleanObj = (ICleanup) o;

						// A value whose cleanup throws stops the loop, so the table is not cleared
						// and the db connection is not released.
						cleanObj.onCleanup(event);
					}
				}

				// clear the cache
				m_stateTable.clear();
			}
		}

		// database connection
		if (m_assetDb != null) {
			Log.trace(m_logger, "UserSessionContext.onCleanup: Releasing db connection");
			// Dropping the reference makes a second onCleanup skip the logout.
			m_assetDb.logout();
			m_assetDb = null;
		}

		// this should not be done, every one else having a reference to the session
		// context should call onCleanup

		m_user = null;
	}

	/**
	 * purge.
	 */
	public synchronized void purge(String strPrefix) {
		if (m_stateTable != null) {
			// make sure no other thread is adding to the table.
			synchronized (m_stateTable) {

				// Matching keys are gathered first and removed afterwards. Every key must be a
				// String or the cast throws ClassCastException, and an empty prefix matches every
				// key.
				Vector purgeList = new Vector();

				Iterator i = m_stateTable.keySet().iterator();
				while (i.hasNext()) {
					String key = (String) i.next();
					if (key.startsWith(strPrefix))
						purgeList.addElement(key);
				}

				String strUser = "nobody";
				if (m_user != null)
					strUser = m_user.getLoginName();

				// release all cleanable objects in the cache
				i = purgeList.iterator();
				while (i.hasNext()) {
					String key = (String) i.next();
					Object o = m_stateTable.get(key);
					if (o instanceof ICleanup) {
						ICleanup cleanObj = (ICleanup) o;

						cleanObj.onCleanup(
							new EventObject("Explicit purge from user session"));
					}

					// The entry is removed whether or not it needed cleanup.
					m_stateTable.remove(key);
				}
			}
		}
	}

	/**
	 * getNamespace.
	 */
	public INamespace getNamespace() {
		// Returns null when no namespace was stored under this key.
		return (INamespace)get("wh.ns.namespace");
	}

	/**
	 * getCookie.
	 */
	public String getCookie() {
		return m_strCookie;
	}

	/**
	 * renew.
	 */
	public synchronized void renew() {
		m_lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * getLastActivityTime.
	 */
	public synchronized long getLastActivityTime() {
		return m_lastActivityTime;
	}

	/**
	 * isValid.
	 */
	public synchronized boolean isValid() {
		return m_isValid;
	}

	/**
	 * isProvisional.
	 */
	public synchronized boolean isProvisional() {
		return m_isProvisional;
	}

	/**
	 * setProvisional.
	 */
	public synchronized void setProvisional(boolean provisional) {
		m_isProvisional = provisional;
	}

	/**
	 * setEncryptionKey.
	 */
	public synchronized void setEncryptionKey(byte[] key) {
		m_key = key;
	}

	/**
	 * getEncryptionKey.
	 */
	public synchronized byte[] getEncryptionKey() {
		return m_key;
	}

}
