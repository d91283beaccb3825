/*
 * Fills in the asset and label table names from global properties, falling back to defaults, and
 * checks that an asset about to be updated is locked by the session's user. checkUpdateLock reads
 * the lock state from a map of queried column values and throws AsException when the check fails.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.WhGlobalResources;

import java.sql.Connection;
import java.util.logging.Logger;

public class DbAssetStore extends AbstractDbAssetStore
{
   static final String className = DbAssetStore.class.getName();
   static Logger m_logger = Logger.getLogger(className, "com.ibm.wbe.db.messages");
   
   
   protected void determineAssetTableNames()
   {
      m_logger.entering(className,"determineAssetTableNames");

      m_assetTable = WhGlobalResources.getProperty("as.director.common.db.asset.table");
      // An empty property is treated like a missing one, so the default name is used in both
      // cases.
      if( m_assetTable == null || m_assetTable.length() == 0 )
      {
        m_assetTable = new String("MAESTRO_ASSET");
      }
      
      m_labelTable = WhGlobalResources.getProperty("as.db.label.table");
      if( m_labelTable == null || m_labelTable.length() == 0 )
      {
    	  m_labelTable = new String("LABELS");
      }     
      
      m_logger.exiting(className,"determineAssetTableNames");
   }

   protected void checkUpdateLock(UserSessionContext uctx,
                                  AsAssetMetaObject metaObject,
                                  Connection connection,
                                  AssetMap queryValueMap)
      throws AsException
   {
      m_logger.entering(className,"checkUpdateLock",new Object[]
         {uctx, "...", connection, queryValueMap});
      Number lock = (Number)queryValueMap.get("locked");
      String lockHolder = (String)queryValueMap.get("lockedby");
      // Passes only when the lock is nonzero and lockedby equals the user's login name; for
      // example, locked=1 and lockedby="bob" still throws when the login is "alice".
      if( (lock == null) || (lock.intValue() == 0) || (lockHolder == null) || !lockHolder.equals(uctx.getUser().getLoginName()))
      {
         // The asset is not locked by the current user
         throw new AsException(Log.format(m_logger,"BEER_USER_NOT_LOCK_HOLDER_ERROR",
             new Object[]{metaObject.getGUID()}));
      }
      m_logger.exiting(className,"checkUpdateLock");
   }
}
