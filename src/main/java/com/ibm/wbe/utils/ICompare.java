/*
 * Declares four ordering tests between two objects; each implementation defines how values
 * compare.
 */
package com.ibm.wbe.utils;

public interface ICompare {
  public boolean lessThan(Object value1, Object value2);
  public boolean lessThanOrEqual(Object value1, Object value2);

  public boolean greaterThan(Object value1, Object value2);
  public boolean greaterThanOrEqual(Object value1, Object value2);
}
