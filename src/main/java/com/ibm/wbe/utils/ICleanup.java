/*
 * Declares one callback, onCleanup, which receives a java.util.EventObject.
 */
package com.ibm.wbe.utils;

import java.util.EventObject;

public interface ICleanup {
   void onCleanup(EventObject event);
}
