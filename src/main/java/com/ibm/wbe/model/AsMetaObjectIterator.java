package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.util.NoSuchElementException;
import java.util.logging.Logger;

/** This provides a means of navigating through a set of meta objects, and retrieving the 
 * underlying repository objects they represent.  This also provides several methods for narrowing
 * down the current view of a set of meta objects. */
public class AsMetaObjectIterator extends AsIterator
{

    /**
     * 
     * <p>
     * This encapsulates the logger for the class.
     * </p>
     */
        private static final Logger m_logger = Logger.getLogger(AsMetaObjectIterator.class.getName(),
                        "com.ibm.wbe.model.messages"); //$NON-NLS-1$

    /**
     * 
     * <p>
     *  The container which has access to the repository objects.
     * </p>
     */
   AsAssetContainer m_container = null;
   
	/** 
	 * Constructor.
	 * @param objList The list of objects to navigate.
	 * @param container The container which has access to the repository objects that correspond to this iterator's set of meta objects.
	 */
	public AsMetaObjectIterator(AsObjectList objList, AsAssetContainer container)
	{
		// Same as the three-argument form, with a type of -1 passed to the base iterator.
		super(objList, container, -1);
        // The container is kept here as well, because getRepObject and getNextInTouchpoint call it
        // directly.
        m_container = container;
	}
    
	/** 
	 * Constructor.
	 * @param objList The list of objects to navigate.
	 * @param container The container which has access to the repository objects that correspond to this iterator's set of meta objects.
     * @param type Passed on to the base iterator.
	 */
	public AsMetaObjectIterator(AsObjectList objList, AsAssetContainer container, int type)
	{
		super(objList, container, type);
        m_container = container;
	}

    /**
     * Retrieves a repository object from the container.
     * @param metaObj The metaobject whose GUID is used to look up the corresponding repository object.
     * @return RepObject The object from the container.
     */
    public RepObject getRepObject(AsAssetMetaObject metaObj)
    {
    	//If the object is retrieved, return it. If not, use it as the GUID look up term.
        RepObject repObject = metaObj.getRepObject();
        
        try 
        { 
            // The object already held by the meta object is preferred. The container is asked only
            // when that object is absent, so with no container the result stays null.
            if (repObject == null && m_container != null)
            {
                repObject = m_container.getRepositoryObject(metaObj, false);
            }
        }
        catch (Exception e)
        {
            // Any lookup failure is logged and reported, then turned into a null return, so
            // callers see null rather than an exception.
            Log.severe(m_logger,"BEER_META_OBJ_ITERATOR_RETRIEVE_ERROR"); //$NON-NLS-1$
            FFDC.processException(e, AsMetaObjectIterator.class.getName(), 
                "62", this);  //$NON-NLS-1$
            return null;
        }

        return repObject;
    }

    /** Evaluates whether an object references the one passed as an argument.
    * @param guid The GUID to test references from objects in the list.
    * @return True if one of the objects in the list references the object whose GUID is sent.
    */
    public boolean hasNextReferencer(GUID guid)
    {
    	//List is empty.
        if(m_lIt == null) {
    		return false;
    	}
    
		// This consumes elements as it scans. On a match it steps back one, so that
		// getNextReferencer returns the matching element. With no match, the iterator is left at
		// the end.
		while (m_lIt.hasNext())
		{
            Object object = m_lIt.next();  
            // A foreign element aborts the scan with IllegalStateException, and the elements read
            // so far stay consumed.
            if (!(object instanceof AsMetaObject))
            {
                throw new IllegalStateException(Log.format(m_logger, "BEER_META_OBJ_ITERATOR_OBJECT_TYPE_ERROR")); //$NON-NLS-1$
            }
            AsAssetMetaObject metaObj = (AsAssetMetaObject)object;
            if (metaObj != null)
            {
                RepObject repObject = getRepObject(metaObj);
                //Return true as soon as the object is found to have a reference.
                if (repObject != null && repObject.isReferenced(guid))
        		{
    			    m_lIt.previous();
    			    return true;
            	}
            }
		}
    	return false;
    }

    /** Retrieves a copy of the next repository object in the list. Used after hasNextReferencer, 
     * which positions the iterator before the referencing object.
     * @param guid The GUID to test references from objects in the list.
     * @return RepObject A copy of the next repository object, or null if it could not be retrieved.
     * @throws NoSuchElementException
     */
    public RepObject getNextReferencer(GUID guid) throws NoSuchElementException
    {         
        // The GUID is not tested here. The reference check relies on a preceding hasNextReferencer
        // having positioned the iterator.
        if(m_lIt != null)
        {
            if (m_lIt.hasNext())
            {
                AsAssetMetaObject metaObj = (AsAssetMetaObject)m_lIt.next();  
                RepObject repObject = getRepObject(metaObj);
                
                // The caller gets a clone, so changes to it do not reach the object cached in the
                // meta object. A failed lookup gives null instead of an exception.
                return (repObject!= null) ? (RepObject)repObject.clone() : null;
                
            }            
        }
        //Throw a no such element error if there is no next element.
        throw new NoSuchElementException();
        
    }

    /** Retrieves the next repository object associated with a meta object in the list.
    * @return Object The next repository object associated with a meta object in the list.
    */
    public Object next()
    {
        // This returns the repository object, not the meta object, and it is null when the lookup
        // fails.
        return getRepObject((AsAssetMetaObject)(super.next()));   
    }
    
    /** Retrieves the next meta object in the list.
    * @return AsMetaObject The next meta object in the list.
    */
     public AsMetaObject nextMetaObject()
     {
         // No repository lookup is made, so this is the way to advance without touching the
         // container.
         return (AsMetaObject)(super.next());   
     }

    /** Evaluates whether an object in the list has the object passed as an argument as its base asset.
    * @param guidObject The object to test.
    * @return True if the AsGuidObject passed as an argument is the base asset of any of the objects 
    * in the list.
    */
    public boolean hasNextDerived(AsGuidObject guidObject)
    {
    	//Return false if a null is passed.
		if (guidObject == null)
		{
			return false;
		}

		// This advances past non-matching elements. On a match it steps back one, so
		// getNextDerived picks up that same element first.
		while (m_lIt.hasNext())
		{
            Object object = m_lIt.next();     
            if (!(object instanceof AsMetaObject))
            {
                throw new IllegalStateException(Log.format(m_logger, "BEER_META_OBJ_ITERATOR_OBJECT_TYPE_ERROR"));//$NON-NLS-1$
            }
            AsAssetMetaObject metaObj = (AsAssetMetaObject)object;
            if (metaObj != null)
            {
                RepObject repObject = getRepObject(metaObj);
        
                if (repObject == null)
                {
                    continue;
                }
                //If the object is derived from the one passed, return true.
                AsReference baseAssetReference = repObject.getBaseAsset();		
        					
        		// Matching is by GUID equality. Elements whose repository object has no base asset
        		// are skipped.
        		if (baseAssetReference != null && 
        			guidObject.getGUID().equals(baseAssetReference.getGUID()))
            	{
        		   m_lIt.previous();
        		   return true;
                }
            }
		}
        return false;
    }

    /** Retrieves the next repository object whose base asset is the object passed as an argument.
    * @param guidObject The object to test.
    * @return RepObject The next object in the list derived from the object passed, or null if 
    * none is found.
    */
    public RepObject getNextDerived(AsGuidObject guidObject)
    {
        //Return if a null is passed.
		if (guidObject == null)
		{
			return null;
		}

		// Unlike hasNextDerived, the matching element is consumed, so the next scan starts after
		// it.
		while (m_lIt.hasNext())
		{
            Object object = m_lIt.next();
            
            if (!(object instanceof AsMetaObject))
            {
                throw new IllegalStateException(Log.format(m_logger, "BEER_META_OBJ_ITERATOR_OBJECT_TYPE_ERROR"));//$NON-NLS-1$
            }
            AsAssetMetaObject metaObj = (AsAssetMetaObject)object;
            if (metaObj != null)
            {
                RepObject repObject = getRepObject(metaObj);
        
                if (repObject == null)
                {
                    continue;
                }
                //If the object is derived from the one passed, return it!
                AsReference baseAssetReference = repObject.getBaseAsset();		
        					
        		if (baseAssetReference != null && 
        			guidObject.getGUID().equals(baseAssetReference.getGUID()))
            	{
        		    return repObject;
                }
            }
		}
        return null;
    }
    
	/** Evaluates whether an event bundle in the list is derived from the object passed as an argument. 
	* @param guidObject The object to test.
	* @return True if an event bundle derived from the AsGuidObject passed as an argument is found.
	*/
	public boolean hasNextResult(AsGuidObject guidObject)
	{
		if (guidObject == null)
		{
			return false;
		}
		// hasNextDerived leaves the iterator before a derived object and getNextDerived consumes
		// it. Derived objects that are not event bundles are skipped this way.
		while (hasNextDerived(guidObject))
		{
			RepObject repObject = getNextDerived(guidObject);
			if (repObject instanceof RepEventBundle)
			{
				// Step back so getNextResult finds this bundle first. Its hasNextDerived call
				// matches it immediately.
				m_lIt.previous();
				return true;
			}
        }
    	return false;
	}

	/** Retrieves the next event bundle derived from the object passed as an argument. 
	* @param guidObject The object to test.
	* @return RepEventBundle The next event bundle derived from the object passed, or null if 
	* none is found.
	*/
	public RepEventBundle getNextResult(AsGuidObject guidObject)
	{
		if (guidObject == null)
		{
			return null;
		}
		while (hasNextDerived(guidObject))
		{
			RepObject repObject = getNextDerived(guidObject);
			if (repObject instanceof RepEventBundle)
			{
			    return (RepEventBundle) repObject;
			}
		}
		return null;
	}

	/** Evaluates if there is another RepObject associated with the meta object the match the touchpoint assigned.
	* @param touchpoint The touchpoint the match.
	* @return True if there is a repository object that matches the touchpoint passed as an argument. Returns
	* false if no reference is found.
	*/
	public boolean hasNextInTouchpoint(String touchpoint)
    {
    	// The full search runs here and consumes up to the match. Stepping back one lets
    	// getNextInTouchpoint return the same object. A null touchpoint gives false without
    	// moving.
    	if(getNextInTouchpoint(touchpoint) == null)
        {
    		return false;
    	}
        else
        {
        	m_lIt.previous();
        	return true;
        }
    }

	/** Retrieves the next RepObject associated with the meta object the match the touchpoint provided.
	* @param touchpoint The touchpoint the match.
	* @return RepObject The next repository object that matches the touchpoint, or null if none 
	* is found.
	*/
	public RepObject getNextInTouchpoint(String touchpoint)
    {
        //Verify a touchpoint was passed.
        if (touchpoint == null)
        {
            //Touchpoint required.
    		return null;
    	}
        
        while (m_lIt.hasNext())
		{
            Object object = m_lIt.next();
            //Verify a valid object was passed.
            if (!(object instanceof AsMetaObject))
            {
                throw new IllegalStateException(Log.format(m_logger, "BEER_META_OBJ_ITERATOR_OBJECT_TYPE_ERROR"));//$NON-NLS-1$
            }
            //Retrieve the repository object.
            RepObject repObject = getRepObject((AsAssetMetaObject)object);
            if (repObject == null)
            {
                continue;
            }
            // Only the listed types can match. Every other type is skipped.
            switch (repObject.getType())
            {
                //Event objects.
            	case AsGuidObject.REPOBJECT_TYPE.EVENT:
				// An empty touchpoint matches only events with a bundled count of 0. A non-empty
				// touchpoint never matches an event.
				case AsGuidObject.REPOBJECT_TYPE.ACTION:
                    //Match the empty touchpoint.
                    if (touchpoint.length() == 0)
					{
                        //If no touchpoint was requested, and the event is not a child of a bundle, return it.
                        if (m_container.getBundledCount( repObject.getGUID() ) == 0)
						{
							return repObject;
						}
					}
					// Without this break, control would fall through into the bundle case.
					break;
                //Bundle objects.                          
                case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE:
                // Comparison ignores case, and a bundle whose touchpoint is null never matches.
                case AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE:
                    //Bundle's touchpoint.
					if (touchpoint.equalsIgnoreCase(repObject.getTouchpoint()))
					{
						return repObject;
					}
					break;
					
            };
        }
        
        //If there is no touchpoint to be found, return null.
        return null;
    }

	/** Evaluates if there is another bundle in the list that encloses the field container with the given GUID.
	* @param fieldContainerGUID The GUID of the field container which is enclosed by the bundle.
	* @return True if there is a bundle that encloses the field container. Returns
	* false if none is found.
	*/
	public boolean hasNextParentBundle(GUID fieldContainerGUID)
    {
    	// Same pattern as hasNextInTouchpoint: search, then step back one so the getter returns
    	// the found bundle.
    	if (getNextParentBundle(fieldContainerGUID)== null)
        {
    		return false;
    	}
        m_lIt.previous();
        return true;
        
    }

	/** Retrieves the next bundle in the list that encloses the field container with the given GUID.
	* @param fieldContainerGUID The GUID of the field container which is enclosed by the bundle.
	* @return RepBundle The next bundle enclosing the field container, or null if none is found.
	*/
	public RepBundle getNextParentBundle(GUID fieldContainerGUID)
    {
        while (m_lIt.hasNext())
		{
            Object object = m_lIt.next();
    
            // Unlike the other scans, this checks for the asset meta object type itself before the
            // cast.
            if (!(object instanceof AsAssetMetaObject))
            {
                throw new IllegalStateException(Log.format(m_logger, "BEER_META_OBJ_ITERATOR_OBJECT_TYPE_ERROR"));//$NON-NLS-1$
            }
            AsAssetMetaObject metaObject = (AsAssetMetaObject)object;
            
            // The type is read from the meta object, so non-bundles are skipped without a
            // repository lookup.
            switch (metaObject.getType())
            {
                //Bundle objects.
            case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE :
            case AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE : 
                //Retrieve the underlying repository object.
                RepBundle bundle = (RepBundle) getRepObject(metaObject); 
                //Test to see if there is a field container with that GUID, in case there could be multiple GUIDs linked.
                if (bundle != null && bundle.get(fieldContainerGUID) != null)
				{
					return bundle;
				}
                break;
                
            }
        }
        //Return null if none are found.
        return null;
    }
}
