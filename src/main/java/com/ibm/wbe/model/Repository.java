package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.db.DbAssetStore;
import com.ibm.wbe.db.SoapAssetStore;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.security.LoginManager;
import com.ibm.wbe.security.ns.UserImpl;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.Date;

import java.util.logging.Logger;

import javax.xml.soap.SOAPException;

/**
 * This represents the repository; this can be the underlying database, a document tree or any other kind of
 * persistent storage.
 * <p>
 * 
 * This concrete implementation uses a {@link DbAssetStore}, or a {@link SoapAssetStore} for a remote
 * repository, to store and retrieve project assets.
 * <p>The name of the repository can be accessed using the setName()/getName() methods, which are inherited from {@link AbstractRepository}.
 */

public class Repository extends AbstractRepository
{
  /**
   * Fixed serialization version for this class.
   */
  private static final long serialVersionUID = 1L;


  //=========================================================
  // STATIC CLASS VARIABLES
  //=========================================================

  private static String className=Repository.class.getName();


  //=========================================================
  // STATIC LOKALE-DEPENDENT VARIABLES
  //=========================================================

  private static final Logger m_logger = Logger.getLogger(Repository.className,"com.ibm.wbe.server.runtime.messages");

  //=========================================================
  // CONSTRUCTORS
  //=========================================================

  
  /**
   * Construct a repository.
   */
  public Repository()
  {
    super();
    m_logger.entering(className,"Repository");

    m_logger.exiting(className,"Repository");
  }
  
  public Repository(boolean useRemote) throws SOAPException
  {
    super(useRemote);
    
    m_logger.entering(className,"Repository(boolean useRemote)",Boolean.valueOf(useRemote));

    m_logger.exiting(className,"Repository(boolean useRemote)");
  }

    
  /**
    * Contruct a <code>Repository</code> which is related to a store with the given name.
    *
    * @param label is the name of the repository context. In case of a database-based storage, it may refer to the database name.
    */
  public Repository(String label)
  {
    super(label);

    m_logger.entering(className,"Repository(String label)",label);

    m_logger.exiting(className,"Repository(String label)");
  }

  /**
   * Contruct a <code>Repository for checkpoints</code> which relates to a database store with the given Checkpoint.
   * 
   * @param  checkPoint The checkpoint that describes the repository to read.
   * @see    AsCheckPoint
   */
  public Repository(AsCheckPoint checkPoint)
  {
    super(checkPoint);
    m_logger.entering(className,"Repository(AsCheckPoint checkPoint)",checkPoint);

    m_logger.exiting(className,"Repository(AsCheckPoint checkPoint)");
  }
  
  
  /**
   * Contruct a <code>Repository for checkpoints</code> which relates to a store with the given Checkpoint.
   * 
   * @param  useRemote Whether a remote repository is used.
   * @param  checkPoint The checkpoint that describes the repository to read.
   * @see    AsCheckPoint
   */
  public Repository(boolean useRemote, AsCheckPoint checkPoint) throws SOAPException
  {
    super(useRemote, checkPoint);
    m_logger.entering(className,"Repository(boolean useRemote, AsCheckPoint checkPoint)",new Object[]{Boolean.valueOf(useRemote), checkPoint});

    m_logger.exiting(className,"Repository(boolean useRemote, AsCheckPoint checkPoint)");
  }
  

  //-------------------------------------------------------
  // Initialize the storage to an underlying data type....
  //-------------------------------------------------------

  public void initStorage() throws SOAPException
  {
    m_logger.entering(className,"initStorage");

    // The remote flag selects a SOAP-backed store; otherwise a database store is used.
    if (m_bUseRemoteRepository)
      m_storage=new SoapAssetStore();
    else
      m_storage=new DbAssetStore();

    m_logger.exiting(className,"initStorage");
  }

  //----------------------------------------------------------
  public UserSessionContext authenticate()  throws AsAuthenticationException, AsException
  {
    m_logger.entering(className,"authenticate");

    // Only a local repository checks credentials through the LoginManager. A remote one builds a
    // user context from the raw credentials and leaves checking to the store.
    if (!m_bUseRemoteRepository)
    {
      try {
          m_userCtx =  LoginManager.getLoginManager().login(m_username, m_password, m_loginContext);
      } catch (Exception e) {
          // Every login failure is logged and rethrown as an authentication exception wrapping the
          // cause.
          Log.info(m_logger,"BEER_LOGIN_ERROR");
          FFDC.processException(e,className, "probe1", this);
          throw new AsAuthenticationException(e);
      }
    }
    else
    {
      UserImpl usr = new UserImpl();
      usr.setLoginName(m_username);
      usr.setPassword(m_password);
      m_userCtx = new UserSessionContext(usr);
    }

    // Any previous store session is ended before the store is logged in with the new context.
    m_storage.logout();
    m_storage.login(m_userCtx);

    m_logger.exiting(className,"authenticate",m_userCtx);
    return m_userCtx;
  }

  public void logout()
  {
    m_logger.entering(className,"logout");

    // The store is logged out first; the LoginManager session only exists for a local repository.
    m_storage.logout();
    if (!m_bUseRemoteRepository)
    {
      try {
        LoginManager.getLoginManager().logout(m_userCtx);
      } catch (AsException whe){
        Log.trace(m_logger,"Caught exception while logging out.");
        FFDC.processException(whe, className, "probe3", this);
      }
    }

    m_logger.exiting(className,"logout");
  }


  public void registerAuthentication(UserSessionContext usc) throws Exception
  {
    m_logger.entering(className,"registerAuthentication",usc);

    // Store principal ID
    m_userCtx=usc;

    // Same order as in authenticate: drop the old store session, then log in with the supplied
    // context.
    m_storage.logout();
    m_storage.login(m_userCtx);

    m_logger.exiting(className,"registerAuthentication");
  }

  //-------------------------------------------------------

  protected boolean reAuthenticate()
  {
    m_logger.entering(className,"reAuthenticate");

    try 
    {
      // Only an already authenticated session is renewed; otherwise false is returned without
      // logging in.
      if (!isAuthenticated())
      {
        return false;
      }
      else
      { 
        authenticate();
      }
    } catch (AsException whe){
      Log.severe(m_logger,"BEER_USER_REAUTHENTICATE_ERROR");
      FFDC.processException(whe, className, "probe2", this);
      return false;
    }

    m_logger.exiting(className,"reAuthenticate");
    return true;
  }

  //-------------------------------------------------------

  protected void checkAssetLocking(RepObject repObject,AsAssetMetaObject metaObj) throws AsException
  {
    m_logger.entering(className,"checkAssetLocking","...");

    // An asset must be locked, and locked by the current user, before it may be changed.
    if(!metaObj.isLocked()){
      throw new AsException(Log.format(m_logger,"BEER_OBJECT_NOT_CHECKED_OUT_ERROR"));
    }

    // the lock holder is only compared, never set, so the metaobject does not become dirty
    if(!metaObj.getLockHolder().equals(getUsername()))
    {
      throw new AsException(Log.format(m_logger,"BEER_OBJECT_ALREADY_LOCKED_ERROR"));
    }
    // Reached only when the current user holds the lock.
    repObject.setState(4);
    m_logger.exiting(className,"checkAssetLocking");
  }

  //-------------------------------------------------------

  protected void checkRemoveLocking(AsAssetMetaObject metaObject) throws AsObjectLockedException
  {
    m_logger.entering(className,"checkRemoveLocking","...");

    // An unlocked asset may be removed by anyone. The lock holder is compared ignoring case here,
    // but case-sensitively in checkAssetLocking.
    if((metaObject.isLocked())&&(!metaObject.getLockHolder().equalsIgnoreCase(getUsername()))){
      throw new AsObjectLockedException(Log.format(m_logger,"BEER_OBJECT_LOCKED_ERROR",new Object[] {metaObject.getLockHolder()}));
    }
    m_logger.exiting(className,"checkRemoveLocking");
  }

  //-------------------------------------------------------

  protected void removeAssetFromStorage(AsAssetMetaObject metaObject) throws AsAuthenticationException, AsException
  {
    m_logger.entering(className,"removeAssetFromStorage",metaObject);

    // Every stored version of the asset is removed, not only the latest one.
    m_storage.removeAllAssetVersions(m_userCtx,metaObject);

    m_logger.exiting(className,"removeAssetFromStorage");
  }

  //-------------------------------------------------------

  protected void extendRepObjOnAdd(RepObject repObject ) {
    m_logger.entering(className,"extendRepObjOnAdd",repObject);
    // The repository time is taken from the object's own modification time.
    Date repTime=new Date(repObject.getModificationTime());
    repObject.setRepositoryTime(repTime);
    m_logger.exiting(className,"extendRepObjOnAdd");
  }
  
}
