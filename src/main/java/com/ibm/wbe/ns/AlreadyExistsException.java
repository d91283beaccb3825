package com.ibm.wbe.ns;

import com.ibm.wbe.common.AsException;

/**
 * Namespace entry already exists exception. Thrown to indicate an attempt to
 * add an already existant child entry.
 *
 * @see com.ibm.wbe.ns.IDirEntry#addChild(IEntry)
 */
public class AlreadyExistsException extends AsException
{
    /**
     * All four constructors pass straight to AsException, so message and cause handling are
     * whatever the base class does.
     */
    public AlreadyExistsException()
    {
        super();
    }

    public AlreadyExistsException( Throwable tcause )
    {
        super( tcause );
    }

    public AlreadyExistsException( String strMessage )
    {
        super( strMessage );
    }

    public AlreadyExistsException( String strMessage, Throwable tcause )
    {
        super( strMessage, tcause );
    }

}
