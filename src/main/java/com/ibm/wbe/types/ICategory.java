package com.ibm.wbe.types;

/**
 * Security category constants, brought into scope by com.ibm.wbe.security.IConstants.
 * No caller uses a constant from here, so it declares none.
 */
public interface ICategory
{
}
