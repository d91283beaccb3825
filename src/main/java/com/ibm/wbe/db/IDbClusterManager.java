/*
 * Contract for reporting auto-commit state, handling an SQLException with a boolean result, and
 * registering connection callbacks.
 */
package com.ibm.wbe.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDbClusterManager {
      
      public boolean getAutoCommitState();      
      
      public boolean waitForRecovery(SQLException sqle);
      
      public void registerCallback(Connection connection, boolean isAutoReconnect);
      
}
