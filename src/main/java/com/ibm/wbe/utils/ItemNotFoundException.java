/*
 * Signals a missing item and can keep that item's name apart from the exception message.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.common.AsException;

public class ItemNotFoundException extends AsException {
    /**
     * Set only by the two name constructors; null when the exception is built from a message with
     * a cause, or from a cause alone.
     */
    protected String m_itemName;

    public ItemNotFoundException(String itemName) {
        super(itemName);
        m_itemName = itemName;
    }

    public ItemNotFoundException(String itemName, String reason) {
        super(itemName + " : " + reason);
        m_itemName = itemName;
    }

    public ItemNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ItemNotFoundException(Throwable cause) {
        super(cause);
    }

    public String getItemName() {
        return m_itemName;
    }
            
    
    
}
