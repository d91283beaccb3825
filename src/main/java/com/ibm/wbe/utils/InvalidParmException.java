package com.ibm.wbe.utils;

import com.ibm.wbe.common.AsException;

/**
 * Thrown when input parameters are not valid.
 */
public class InvalidParmException extends AsException {
    /**
     * Both constructors only forward to AsException.
     */
    public InvalidParmException() {
        super();
    }

    public InvalidParmException(String strMsg) {
        super(strMsg);
    }

}
