package com.ibm.wbe.model;

/**
 * Receives ADD, DELETE and CHANGE events. For ADD and DELETE the object is the model object
 * concerned. For CHANGE it is the field name, with the new value in the three-argument form.
 */
public interface IModificationNotify
{
    public enum ModificationType
    {
        ADD, DELETE, CHANGE;
    }

    /**
     * Notifies about the modification.
     * 
     * @param type the type of modification: added, deleted or changed
     * @param object 1. parameter could be an AsObject that flags the adding or deleting of an object. 2. parameter could be the field name in case of changing
     *        an object
     */
    public void objectModified( ModificationType type, Object object );

    /**
     * Notifies about the modification to an object.
     * 
     * @param type the type of modification.
     * @param source could be the field name in case of changing an object.
     */
    public void objectModified( ModificationType type, Object source, Object newValue );

}
