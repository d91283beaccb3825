package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

/**
 *	Thrown when an asset that has been locked by someone else is saved
 *	or modified.
 */

public class AsObjectLockedException
	extends
		AsException
	{

    /**
     * Carries no message; the String form describes the lock.
     */
    public
    AsObjectLockedException() {
    }

    public
    AsObjectLockedException(String msg) {
		super(msg);
    }

}
