/*
 * Signals an invalid XML tag; the four constructors pass an optional message and cause unchanged
 * to the AsException base class.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

public class InvalidXmlTagException extends AsException
{

    public InvalidXmlTagException()
    {
        super();
    }

    public InvalidXmlTagException( Throwable cause )
    {
        super(cause);
    }

    public InvalidXmlTagException( String message )
    {
        super(message);
    }

    public InvalidXmlTagException( String message, Throwable cause )
    {
        super(message, cause);
    }

}
