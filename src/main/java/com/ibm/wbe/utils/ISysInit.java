/*
 * Declares initialize, which takes Properties and may throw AsException, and shutdown.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.common.AsException;

import java.util.Properties;

public interface ISysInit {
    void initialize(Properties properties) throws AsException;
    void shutdown();
}
