package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * This abstract class should be extended by all objects that need to operate on RepObjects on a repository.
 * It maintains a collection of AsMetaObjects which can be used to preprocess these calls, to proxy them or to cache them.
 * Its methods can be overridden in a subclass to perform for example filtering on certain asset types.
 */
public abstract class AsAssetContainer
	extends AsObject
	implements IModificationNotify
{

	private static final Logger m_logger= Logger.getLogger(AsAssetContainer.className, "com.ibm.wbe.model.messages");

	/**
	 * Methods dereference this list without a null check, so it must be set before any of them is
	 * called.
	 */
	protected AsObjectList m_metaObjects= null;			// A list of AsMetaObject objects representing the assets in the repository

/**
* Gets the process asset with the specified name if present
* @param name java.lang.String
* @return a RepProcess
* @exception AsException
* @exception AsAuthenticationException
* @see RepProcess
*/
public RepProcess getProcess(String name) throws AsAuthenticationException, AsException
{
	// 13 is the process asset type
	return (RepProcess) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(13, name), false);
}

/**
* Gets the number of process assets
* @return an int
*/
public int getProcessCount()
{
	return m_metaObjects.getCount(13);
}

/**
 * Gets a referenced field name from an <code>AsFieldReference</code> contained in the asset.
 * The container part is resolved through {@link #getReferencedName(AsReference)}.
 * @param fieldReference The AsFieldReference reference to resolve
 * @return the field reference encoded in a string
 */
String getReferencedFieldName(AsFieldReference fieldReference)
{
	return fieldReference.getContainerFieldName(getReferencedName(fieldReference.getContainerReference()));
}

/**
 * Gets a referenced name from an <code>AsReference</code> contained in the asset.
 * If resolution by GUID is successful, the name of the resolved asset is returned.
 * Otherwise the internally stored name of the reference is returned.
 * If no reference is available, an empty string is returned.
 * @param reference The AsReference reference to resolve
 * @return the referenced name or an empty string if no name is present
 */
String getReferencedName(AsReference reference)
{
	String name = "";

	if (reference != null)
	{
		// A name resolved by GUID from the container takes precedence over the name stored in the
		// reference.
		name = getReferencedName (reference.getGUID());
		if (name.length() <= 0)
		{
			// An empty resolved name means the GUID is not in the container, so the stored name is
			// used and may itself be empty.
			name = reference.getName();	// retain original if lookup by GUID has failed
		}
	}

	return name;
}

/**
 * Gets an asset name matching a GUID in the container
 * @param guid The GUID to resolve
 * @return the referenced name or an empty string if no name is present
 */
String getReferencedName(GUID guid)
{
	AsMetaObject asMetaObject = getMetaObject(guid);

	if (asMetaObject != null)
	{
		return asMetaObject.getName();
	}
	else
		return "";
}

/**
 * Gets the name and type of the referenced object contained in an <code>AsGuidObject</code>.
 * @param reference The AsGuidObject reference to resolve
 * @return the referenced object type and name or an empty string if no object is present
 */
public String getReferencedNameAndType(AsGuidObject reference)
{
	if (reference != null)
	{
		// The container's current name and type win over those stored in the reference.
		AsMetaObject asMetaObject = getMetaObject(reference.getGUID());
		if (asMetaObject != null)
		{
			return asMetaObject.getNameAndType (); //Guid is definitely resolved
		}
		else
			return reference.getNameAndType(); // retain original if lookup by GUID has failed
	}
	return "";
}

/**
 * Gets the name and type of the referenced object contained in a GUID.
 * @param guid The GUID to resolve
 * @return the referenced object type and name or an empty string if no object is present
 */
public String getReferencedNameAndType(GUID guid)
{
	AsMetaObject asMetaObject = getMetaObject(guid);
	if (asMetaObject != null)
	{
		return asMetaObject.getNameAndType(); //Guid is definitely resolved
	}
	else
		return "";
}

/**
 * Gets the type of the asset matching a GUID in the container.
 * If the GUID cannot be resolved, zero is returned.
 * @param guid The GUID to resolve
 * @return the referenced type or 0 if no type is present
 */
int getReferencedType(GUID guid)
{
	AsMetaObject asMetaObject = getMetaObject(guid);

	if (asMetaObject != null)
	{
		return asMetaObject.getType();
	}

	return 0;
}

/**
 * Gets the referenced type contained in an <code>AsReference</code>.
 * The internally stored type is used if present, otherwise the type is resolved from the GUID.
 * If neither resolution or internally stored type are present, zero is returned.
 * @param reference The AsReference reference to resolve
 * @return the referenced type or 0 if no type is present
 */
int getReferencedType(AsReference reference)
{
	int repObjectType = 0;

	if (reference != null)
	{
		// The stored type wins; 0 means no stored type, and then the type is resolved by GUID,
		// still 0 if that fails.
		repObjectType = reference.getType();
		if (repObjectType == 0)
		{
			repObjectType = getReferencedType(reference.getGUID());
		}
	}

	return repObjectType;
}

/**
* Not supported by the asset container.
* @param objectList a list
*/
@Override
public void getReferenceList(AsObjectList objectList)
{
	// The container has no references of its own, so only the variants taking an owner or object
	// are supported.
	throw new UnsupportedOperationException(Log.format(m_logger,"BEER_ASSET_CONTAINER_UNSUPPORTED_METHOD"));
}

/**
 * Gets the complete list of references of a RepObject.
 * Convenience method, see {@link #getReferenceList(RepObject, AsObjectList)}.
 * @param repObject the RepObject whose reference list to obtain
 * @return AsObjectList a complete list of assets referenced by and
 * including <em>repObject</em>
 */
public AsObjectList getReferenceList(RepObject repObject)
{
	AsObjectList deepReferences = new AsObjectList();
	getReferenceList(repObject, deepReferences);
	return deepReferences;
}

/**
 * Get the deep reference list of a RepObject.
 * The RepObject itself and all assets it references, recursively, are added to <code>deepReferences</code>.
 * An object already contained in <code>deepReferences</code> is not followed again.
 * @param repObject the RepObject whose reference list to obtain
 * @param deepReferences the list to fill with all deep references of the REP object
 * @return returns <code>true</code> if the REP object and all references could be resolved
 */
public boolean getReferenceList(RepObject repObject, AsObjectList deepReferences)
{
	// A null object, such as a reference whose GUID cannot be resolved, marks the walk as
	// incomplete but still leaves everything found so far in the list.
	if (repObject == null)
	{
		return false;
	}

	// The GUID check comes before the add, and the add comes before recursing, so an asset reached
	// twice, or through a reference cycle, is followed only once and the walk always ends; an
	// asset already listed counts as resolved.
	if (deepReferences.get(repObject.getGUID()) != null)
	{
		return true;
	}
	deepReferences.add(new AsReference(repObject));

	return getReferenceList((AsObject)repObject, deepReferences);
}

/**
 * Get the deep reference list of an AsObject.
 * Convenience method, see {@link #getReferenceList(AsObject, AsObjectList)}.
 * @param owner the AsObject whose references to obtain
 * @return AsObjectList a complete list of assets referenced by this
 * AsObject
 */
public AsObjectList getReferenceList(AsObject owner)
{
	AsObjectList references = new AsObjectList();
	getReferenceList(owner, references);
	return references;
}

/**
 * Gets the deep reference list of an AsObject.
 * All assets referenced by the owner object, recursively, are added to <code>deepReferences</code>.
 * @param owner the AsObject whose references to obtain
 * @param deepReferences the list to fill with all deep references of the object
 * @return returns <code>true</code> if the object and all references could be resolved
 */
public boolean getReferenceList(AsObject owner, AsObjectList deepReferences)
{
	if (owner == null)
	{
		return false;
	}

	AsObjectList subReferences = new AsObjectList();
	owner.getReferenceList(subReferences);

	return getReferenceList(subReferences, deepReferences);
}

/**
 * Gets a partial deep reference list added to an existing list of references.
 * @param subReferences has the references from which a deep reference list is determined
 * @param deepReferences the list to fill with all deep references of the REP object
 * @return returns <code>true</code> if all references could be resolved
 */
protected boolean getReferenceList(AsObjectList subReferences, AsObjectList deepReferences)
{
	boolean complete = true;
	Iterator it = subReferences.iterator();

	// All references are followed even after one fails, so the list is as full as possible and the
	// result only reports whether anything was missing.
	while (it.hasNext())
	{
		AsReference asReference= (AsReference)it.next();

		// recursive: follows the reference paths of every referenced asset
		if (!getReferenceList(getRepObject (asReference.getGUID(), true), deepReferences))
		{
			complete = false;
		}
	}

	return complete;
}

/**
 * Get the reverse reference list of a RepObject, i.e. all other
 * assets referring to the specified asset
 * @param referenceeRef a reference to the referenced asset
 * @return AsObjectList a complete list of assets referring to the
 * asset with GUID <em>referenceeRef.getGUID()</em>, or <code>null</code> if no reference is given
 */
public AsObjectList getReferencerList(AsGuidObject referenceeRef)
{
	return(referenceeRef == null ? null : getReferencerList (referenceeRef.getGUID()));
}

/**
 * Get the reverse reference list of a RepObject, i.e. all other
 * assets referring to the specified asset
 * @param referenceeGUID the GUID of the referenced asset
 * @return AsObjectList a complete list of assets referring to the asset with GUID <em>referenceeGUID</em>
 */
public AsObjectList getReferencerList(GUID referenceeGUID)
{
	AsObjectList referencerList = new AsObjectList();

	for (Iterator it = iterator(); it.hasNext();)
	{
		RepObject asset = (RepObject)it.next();

		// The asset itself is excluded, so a self-reference is not reported, and addUnique keeps
		// each referencer once.
		if (!asset.getGUID().equals(referenceeGUID) && asset.isReferenced(referenceeGUID))
		{
			referencerList.addUnique(new AsReference (asset));
		}
	}

	return referencerList;
}

/**
 * Gets only the references of a certain type from a list of references that contains references to
 * one or more types, by filtering all unwanted references.
 *
 * @param references the references list to filter
 * @param repObjectType contains the type value of references to keep
 * @return AsObjectList of the references of the given type
 */
protected static AsObjectList getReferencesForType(AsObjectList references, int repObjectType)
{
	AsObjectList typeReferences = new AsObjectList();

	for (Iterator<AsGuidObject> it = references.iterator(); it.hasNext();)
	{
		// The filtered list keeps the order of the input list.
		AsGuidObject reference = it.next();

		if (reference.getType() == repObjectType)
		{
			typeReferences.add(reference);
		}
	}

	return typeReferences;
}

/**
 * Gets the set of runtime references.
 * Utilizes <code>getReferenceList (AsObjectList, AsObjectList)</code>.
 * @param repRule The rule to use
 * @param runtimeReferences The references to fill
 * @return <code>true</code> if all references could be resolved
 */
public boolean getRuntimeReferenceList(RepRule repRule, AsObjectList runtimeReferences)
{
	if (repRule == null)
	{
		return false;
	}

	// Same visited guard as the deep reference walk: the rule is recorded before its references
	// are followed, so cycles back to it end here.
	if (runtimeReferences.get(repRule.getGUID()) != null)
	{
		return true;
	}
	runtimeReferences.add(new AsReference(repRule));

	// For synthetic event bundle references, the references of their base asset are followed
	AsObjectList subReferences = new AsObjectList();
	AsObjectList syntheticReferences = new AsObjectList();
	repRule.getSyntheticReferenceList(syntheticReferences);

	for (Iterator it = syntheticReferences.iterator(); it.hasNext();)
	{
		// A synthetic reference that fails to load is skipped so the remaining ones are still
		// followed.
		try
		{

			RepEventBundle eventBundle = getEventBundle(((AsReference)it.next()).getGUID());

			if (eventBundle != null)
			{
				AsReference actionBundleRef = eventBundle.getBaseAsset();
				if (actionBundleRef != null)
				{
					actionBundleRef.getReferenceList(subReferences);
				}
			}
		}
		catch (AsException caught)
		{
		}
	}

	repRule.getRuntimeReferenceList(subReferences);

	boolean complete = getReferenceList(subReferences, runtimeReferences);

	// Shallow references are appended only after the deep walk and are never followed themselves,
	// so they do not affect the returned completeness flag.
	repRule.getShallowReferenceList(runtimeReferences);

	return complete;
}

/**
 * Collects the complex references of all rules in the container.
 * @param defaultRetention the default retention passed on to the rules
 * @return the AsObjectList holding the complex references
 */
public AsObjectList getComplexReferences(double defaultRetention)
{
	AsObjectList complexReferences = new AsObjectList();

	// This container is passed on so each rule can resolve its references against it.
	for (Iterator<RepRule> it = ruleIterator(); it.hasNext();)
	{
		((RepRule)it.next()).getComplexReferences(this, complexReferences, defaultRetention);
	}

	return complexReferences;
}

/**
 * Returns the RepObject associated with this asset.
 * The object is cloned if cloneOk is set
 * @param guid The GUID to look for
 * @param fetchFromRepositoryIfNotLoaded Indicates whether the method should also try to find the object on the repository
 * @return a RepObject
 */
public RepObject getRepObject(GUID guid, boolean fetchFromRepositoryIfNotLoaded)
{
	RepObject rO = getRepObjectInternal(guid, fetchFromRepositoryIfNotLoaded);

	// When cloneOk() holds, callers get a clone, so changes to the returned object do not reach
	// the object held by the container.
	return rO != null ? (cloneOk() ? (RepObject) rO.clone() : rO) : null;
}

/**
 * Get the repository object from the container, looking for the specified type and name.
 * @param type
 * @param name - the name to look for
 * @return the repository object in the container
 * @throws AsException
 * @throws AsAuthenticationException
 */
public RepObject getRepObject(int type, String name) throws AsAuthenticationException, AsException
{
	// Falls back to the well known assets, matched by type and case-insensitive name, when no meta
	// object has this type and name.
	AsAssetMetaObject metaObject= (AsAssetMetaObject) m_metaObjects.get(type, name);

	if( metaObject!= null) {

		return getRepositoryObject(metaObject, false);
	}
	else
		return getWellKnownAsset(type, name);
}

/**
 * returns the internally stored RepObject if it is found in this container.  This method will alternately return the well known asset if it can't
 * be found in the container and the asset is well known.  The ability to fetch it from the specified container is dependent on the flag that is passed
 * @param guid The GUID to look for
 * @param fetchFromRepositoryIfNotLoaded Indicates whether the method should also try fetching from the repository
 * @return RepObject
 */
protected RepObject getRepObjectInternal(GUID guid, boolean fetchFromRepositoryIfNotLoaded)
{
	AsAssetMetaObject metaObject= (AsAssetMetaObject) m_metaObjects.get(guid);

	// An unknown GUID falls back to the well known assets whatever the fetch flag, so the global
	// class resolves even though it has no meta object.
	if( metaObject == null)		// test if guid represents a well known asset
		return getWellKnownAsset(guid);
	else if(!fetchFromRepositoryIfNotLoaded)
		return metaObject.getRepObject();
	else {
		// Going through getRepositoryObject lets a subclass supply the object; a failure is logged
		// and turned into null, which callers treat as an unresolvable reference.
		try {
			return getRepositoryObject(metaObject, false);
		}
		catch(AsException caught) {
			Log.severe(m_logger,"BEER_OBJECT_RETRIEVE_ERROR");
			FFDC.processException(caught, AsAssetContainer.class.getName(), "1266", this)	;
			return null;
		}
	}
}

/**
 * Gets the object from the repository without refreshing it.
 * @return a RepObject
 * @param metaObject the AsMetaObject denoting the type and GUID of the object
 * @exception AsException
 * @exception AsAuthenticationException
 */
public RepObject getRepositoryObject(AsAssetMetaObject metaObject) throws AsAuthenticationException, AsException
{
	return getRepositoryObject(metaObject, false);
}

/**
 * Gets the object held by the meta object.
 * @return a RepObject, or <code>null</code> if no meta object is given
 * @param metaObject the AsMetaObject denoting the type and GUID of the object
 * @param refresh whether the object is to be refreshed; not used by this container
 * @exception AsException
 * @exception AsAuthenticationException
 */
public RepObject getRepositoryObject(AsAssetMetaObject metaObject, boolean refresh) throws AsAuthenticationException, AsException
{
	// A null meta object gives null rather than an exception, so lookups by an unknown name such
	// as getProcess or getSource return null.
	if (metaObject == null)
	{
		return null;
	}

	return metaObject.getRepObject();
}

/**
 * Gets the rule asset with the specified GUID if present
 * @param guid com.ibm.wbe.common.GUID
 * @return a RepRule
 * @see RepRule
 */
protected RepRule getRule(GUID guid)
{
	return (RepRule)getRepObject(guid, true);
}

/**
 * Gets all rule assets with the specified name (possibly an empty list) ordered by their index in the set
 * @param name java.lang.String
 * @return an AsObjectList of RepRule objects
 * @exception AsException
 * @exception AsAuthenticationException
 * @see RepRule
 */
public AsObjectList getRules(String name) throws AsAuthenticationException, AsException
{
	AsObjectList set = new AsObjectList();
	// Holds the highest set index appended so far; the list stays sorted by index in set, and
	// rules with equal index keep the order in which they are met.
	int iSetHi = -1;

	for (Iterator metaIt = m_metaObjects.iterator(); metaIt.hasNext();)
	{
		AsAssetMetaObject meta = (AsAssetMetaObject)metaIt.next();
		// 6 is the rule asset type
		if (meta.getType() == 6 &&  name.equalsIgnoreCase (meta.getName()))
		{
			RepRule newRule = getRule(meta.getGUID());
			// the new rule is either added to the end of the list or inserted at its set index position
			if (newRule.getIndexInSet() >= iSetHi)
			{
				set.add(newRule);
				iSetHi = newRule.getIndexInSet();
			}
			else
			{
				// Only reached when the new index is below the highest, so an element with a
				// larger index exists and the loop always inserts. Example: indices met as 2, 5, 3
				// give [2, 5], then 3 goes in at position 1, giving [2, 3, 5].
				int iList = 0;

				for (Iterator setIt = set.iterator(); setIt.hasNext();)
				{
					RepRule setRule = (RepRule)setIt.next();
					if (newRule.getIndexInSet() < setRule.getIndexInSet())
					{
						set.add(iList, newRule);
						break;
					}
					iList++;
				}
			}
		}
	}
	return set;
}

/**
 * Gets the number of rule assets
 * @return an int
 */
public int getRuleCount()
{
	return m_metaObjects.getCount(6);
}

/**
 * Gets the source asset with the specified GUID if present
 * @param guid com.ibm.wbe.common.GUID
 * @return a RepSource
 * @see RepSource
 */
protected RepSource getSource(GUID guid)
{
	return (RepSource)getRepObject(guid, true);
}

/**
 * Gets the source asset with the specified name if present
 * @param name java.lang.String
 * @return a RepSource
 * @exception AsException
 * @exception AsAuthenticationException
 * @see RepSource
 */
public RepSource getSource(String name) throws AsAuthenticationException, AsException
{
	// 1 is the source asset type
	return (RepSource) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(1, name), false);
}

/**
 * Gets the number of source assets
 * @return an int
 */
public int getSourceCount()
{
	return m_metaObjects.getCount(1);
}

/**
 * Gets the ultimate base asset of this asset in the container.
 * Convenience method, see {@link #getUltimateBaseAsset(RepObject)}.
 * See {@link RepObject#getBaseAsset()}.
 *@param ref the reference to the owner object
 *@return  a RepObject the ultimate base asset of the owner object, or <code>null</code> if there is none
 *@exception AsException if a problem occurs while resolving assets
 *@exception AsAuthenticationException if a problem occurs while communicating with
 *	the repository
 */
public RepObject getUltimateBaseAsset(AsGuidObject ref) throws AsAuthenticationException, AsException
{
	return(ref == null ? null : getUltimateBaseAsset (ref.getGUID()));
}

/**
 * Gets the ultimate base asset of this asset in the container.
 * Convenience method, see {@link #getUltimateBaseAsset(RepObject)}.
 *@param guid the GUID of the owner object
 *@return  a RepObject the ultimate base asset of the owner object
 *@exception AsException if a problem occurs while resolving assets
 *@exception AsAuthenticationException if a problem occurs while communicating with
 *	the repository
 */
public RepObject getUltimateBaseAsset(GUID guid) throws AsAuthenticationException, AsException
{
	return getUltimateBaseAsset (getRepObject (guid, true));
}

/**
 * Gets the ultimate base asset of this asset in the container.
 * It is obtained by traversing the baseAsset chain in this asset container
 * until no further base asset can be resolved.
 * Returns <code>null</code> only if <em>repObject</em> is <code>null</code>.
 *
 * See {@link RepObject#getBaseAsset()}.
 *@param  repObject the RepObject to query
 *@return a RepObject the ultimate base asset of the owner object
 *@exception AsException if a problem occurs while resolving assets
 *@exception AsAuthenticationException if a problem occurs while communicating with
 *	the repository
 */
public RepObject getUltimateBaseAsset(RepObject repObject) throws AsAuthenticationException, AsException
{
	if (repObject == null)
	{
		return null;
	}

	RepObject prevObject;
	// Follows the base asset chain until an object has no base reference or its base cannot be
	// resolved; either way the last resolved object is returned. Example: A based on B, B based on
	// C, C with no base gives C; if B's base GUID is unknown the result is B.
	do
	{
		prevObject = repObject;

	    AsReference reference = repObject.getBaseAsset();
	    if (reference == null)
	    {
	    	return prevObject;
	    }
		repObject = getRepObject (reference.getGUID(),true);
	}
	while (repObject != null);
	return prevObject;
}

/**
 * Retrieves the user name; empty in this container
 * @return the user
 */
public String getUsername()
{
	return "";
}

/**
 * Collects the ActionBundle assets valid with the input EventBundle
 * @param eventBundleGUID the GUID of the event bundle
 * @param actionBundleList the list to which the meta objects of the valid ActionBundles are added
 */
public void getValidActionBundlesForEventBundle(GUID eventBundleGUID, AsObjectList actionBundleList) throws AsException
{
	AsAssetMetaObject metaObj = (AsAssetMetaObject) m_metaObjects.get(eventBundleGUID);
	// An unknown GUID adds nothing and logs nothing; a GUID of another asset type logs a warning.
	if (metaObj == null)
	{
		return;
	}
	// 10 is the event bundle asset type
	if (metaObj.getType()!=10) {
		Log.warning(m_logger,"BEER_GUID_NOT_EVENT_BUNDLE");
		return;
	}
	RepEventBundle eventBundle=(RepEventBundle) getRepositoryObject(metaObj);
	AsObjectList eventBundleReferenceList = getFieldContainerReferences(eventBundle);
	if ( eventBundle== null)
	{
		Log.warning(m_logger,"BEER_GUID_LOAD_FAILED");
		return;
	}
	//for all action bundles in scope does the event bundle :
	Iterator it=m_metaObjects.iterator();
	while (it.hasNext()) {
		metaObj=(AsAssetMetaObject) it.next();
		// 9 is the action bundle asset type
		if(metaObj.getType() != 9)
		{
			continue;
		}
		RepActionBundle actionBundle= null;
		AsObjectList actionClassRefs=null;
		// An action bundle that is missing or fails to load is skipped so the remaining ones are
		// still checked.
		try {
			actionBundle=(RepActionBundle) getRepositoryObject(metaObj);
			if (actionBundle == null) {
				continue;
			}
			actionClassRefs = getFieldContainerReferences(actionBundle);
		}catch ( AsException e) {
			continue;
		}
		// and class(ref) scope contains all the action bundle's class(ref) scope ?
		if ( actionClassRefs!=null && eventBundleReferenceList.containsAll(actionClassRefs))
			actionBundleList.add((AsAssetMetaObject) metaObj.clone());
	}
}

/**
 * Gets the base asset of a variant rep object.
 * @param repObject the RepObject to query
 * @return the base asset if <em>repObject</em> is a variant, otherwise <em>repObject</em> itself
 */
public RepObject getVariantBaseAsset(RepObject repObject)
{
	if (repObject != null && repObject.isVariant())
	{
		// Only one level of the base chain is followed; the result is null if the base asset
		// cannot be resolved.
		repObject = getRepObject(((RepObject)repObject).getBaseAsset().getGUID(), true);
	}
	return repObject;
}

/**
 * Gets the array of locales found for all name verbalizations in this repository.
 * @return the array of locales used for verbalizing names in the repository
 * @throws AsException
 */
public Locale[] getVerbalizationLocales() throws AsException
{
	ArrayList<Locale> locales = new ArrayList<Locale>();

	// Every asset is loaded to read its verbalizations.
	for ( Iterator<AsAssetMetaObject> assetIt = m_metaObjects.iterator(); assetIt.hasNext(); )
	{
		RepObject asset = getRepositoryObject((AsAssetMetaObject) assetIt.next());
		if (asset != null)
		{
			// A null locale iterator is treated as no verbalizations.
			for (Iterator<Locale> localeIt = asset.nameVerbalizationIterator(); localeIt != null && localeIt.hasNext();)
			{
				Locale newLocale = (Locale)localeIt.next();

				// Duplicates are found with equals, and the first-seen order of locales is kept.
				for (Iterator<Locale> listIt = locales.iterator(); listIt.hasNext();)
				{
					Locale oldLocale = listIt.next ();

					if (newLocale.equals(oldLocale))
					{
						newLocale = null;
						break;
					}
				}
				if (newLocale != null)
				{
					locales.add(newLocale);
				}
			}
		}
	}

	return((Locale[])locales.toArray(new Locale[locales.size()]));
}

/**
 * Returns an asset that is well known.
 * @param type The type to look for
 * @param name The name to look for
 * @return The well known RepObject
 */
public static RepObject getWellKnownAsset(int type, String name)
{
	RepClass globalClass = RepClass.getGlobalClass();

	// The global class is the only well known asset; its type must match exactly and its name
	// case-insensitively.
	if (type == globalClass.getType() && name.equalsIgnoreCase(globalClass.getName()))
		return globalClass;

	return null;
}

/**
 * Returns an asset that is well known.
 * @param guid The GUID to look for
 * @return The well known RepObject
 */
public static RepObject getWellKnownAsset(GUID guid)
{
	RepClass globalClass= RepClass.getGlobalClass();
	// Only the global class is well known; any other GUID gives null.
	if( guid.compareTo( globalClass.getGUID()) == 0)
		return globalClass;
	else
		return null;
}

/**
 * Gets the list of assets held by this container
 * @return the AsObjectList of meta objects
 * @param refresh not used by this container
 * @see AsMetaObject
 */
protected AsObjectList getXMLAssetList(boolean refresh)
{
	// Returns the container's own list, not a copy, so changes by the caller change the
	// container's assets.
	return m_metaObjects;
}

/**
 * Returns an iterator over the in-touchpoint assets of this container;
 * here an iterator over all assets.
 * @return an Iterator over the in-touchpoint assets
 */
public AsMetaObjectIterator inTouchpointIterator()
{
	// This container has no separate touchpoint scope, so every asset is included.
	return iterator();
}

/**
 * Gets a container referenced by the action bundle of a fire bundle that is missing from the given containers.
 * @param engine the engine to match, or <code>ENGINE.NO_ENGINE</code> for any engine
 * @param fireBundle the bundle whose action bundle is examined
 * @param containerRefs the available container references
 * @return the missing container reference, or <code>null</code> if none is missing or no matching action bundle exists
 */
protected AsReference getMissingContainerForAction(RepObject.ENGINE engine, RepBundle fireBundle, AsObjectList containerRefs)
{
	RepActionBundle actionBundle = toRepActionBundleSyntheticBase(fireBundle);
	// NO_ENGINE matches an action bundle of any engine.
	if (actionBundle != null && (engine == RepObject.ENGINE.NO_ENGINE || engine == actionBundle.getEngine()))
	{
		AsObjectList actionContainerRefs = getFieldContainerReferences(actionBundle);
		// The global class is never reported as a missing container.
		actionContainerRefs.remove(RepClass.getGlobalClass().getGUID());
		return (AsReference) containerRefs.getMissingFrom(actionContainerRefs);
	}
	return null;
}

/**
 * Checks whether the action of a fire bundle can be served by the containers common to the given events.
 * @param fireBundle the bundle whose action is examined
 * @param eventBundleRefs the references of the event bundles
 * @return true if no container is missing
 */
public boolean isActionForEvents(RepBundle fireBundle, AsObjectList eventBundleRefs)
{
	AsObjectList eventsContainerRefs = new AsObjectList();
	// Java evaluates arguments left to right, so the engine is taken from the same call that fills
	// eventsContainerRefs before the missing container is looked up.
	return getMissingContainerForAction(getCommonContainersForEvents(eventBundleRefs, eventsContainerRefs),
			fireBundle, eventsContainerRefs) == null;
}

/**
 * Checks whether the action of a fire bundle can be served by the containers of a stream.
 * @param fireBundle the bundle whose action is examined
 * @param flowIDRef the flow reference
 * @param streamIDRef the stream field reference
 * @return true if no container is missing
 */
public boolean isActionForStream(RepBundle fireBundle, AsReference flowIDRef, AsFieldReference streamIDRef)
{
	return getMissingContainerForAction(RepObject.ENGINE.NO_ENGINE, fireBundle,
			getContainersForStream(flowIDRef, streamIDRef)) == null;
}

/**
 * Checks whether any asset in the container has a verbalization.
 * @return true if at least one asset has a verbalization
 */
@Override
public boolean isAnyVerbalization()
{
	Iterator it = iterator();
	while (it.hasNext())
	{
		if (((RepObject)it.next()).isAnyVerbalization())
		{
			return true;
		}
	}
	return false;
}

/**
 * Checks whether the given asset is the base of any derived asset in the container.
 * @param base the asset to check
 * @return true if a derived asset exists
 */
public boolean isBaseAsset(AsGuidObject base)
{
	AsMetaObjectIterator it = derivedIterator();
	// True as soon as one derived asset of the given base is found.
	return it.getNextDerived(base) != null;
}

/**
 * Checks whether the ultimate base asset of an object is bundled in the given bundle.
 * Returns true as well if either argument is <code>null</code> or a bundled object cannot be resolved.
 * @param repBundle the bundle to search
 * @param repObject the object to look for
 * @return true if the base asset is bundled
 * @exception AsException
 * @exception AsAuthenticationException
 */
public boolean isBaseBundled(RepBundle repBundle, RepObject repObject) throws AsAuthenticationException, AsException
{
	if (repBundle != null && repObject != null)
	{
		// The ultimate base asset is never null here because repObject is non-null.
		GUID guid = getUltimateBaseAsset(repObject).getGUID();
		Iterator iterator = repBundle.iterator();
		while (iterator.hasNext())
		{
			// A bundled reference that cannot be resolved counts as a match, so the answer errs
			// towards bundled.
			RepObject bundledObject = getUltimateBaseAsset((AsReference)iterator.next());
			if (bundledObject == null || guid.compareTo(bundledObject.getGUID()) == 0)
			{
				return true;
			}
		}
		return false;
	}
	// Either argument being null is treated as bundled.
	return true;
}

/**
 * Checks whether the ultimate base asset of an object has a system name.
 * @param repObject the object to check
 * @return true if the base asset has a system name
 * @exception AsException
 * @exception AsAuthenticationException
 */
public boolean isBaseSystemName(RepObject repObject) throws AsAuthenticationException, AsException
{
	repObject = getUltimateBaseAsset(repObject);
	// Null when repObject is null, in which case the answer is false.
	return repObject != null && repObject.isSystemName();
}

/**
 * Checks whether a condition of a rule is compatible with the rules referencing the same event bundle,
 * i.e. they share the workflow or the data type of the stream.
 * @param repRule the rule to check
 * @param condition the condition whose references are examined
 * @return true if compatible or if the condition references no event bundle
 */
protected boolean isCompatibleComplex(RepRule repRule, AsObject condition)
{
	if (condition != null)
	{
		AsObjectList refList = condition.getReferenceList();
		Iterator bundleIt = refList.iterator();
		while (bundleIt.hasNext())
		{
			AsReference reference = (AsReference)bundleIt.next();
			// 10 is the event bundle asset type
			if (getReferencedType(reference) == 10)
			{
				Iterator ruleIt = ruleIterator();
				while (ruleIt.hasNext())
				{
					RepRule streamRule = (RepRule)ruleIt.next();
					// && binds tighter than ||, so the rule must reference the bundle and then
					// either share a workflow GUID with this rule or have the same nonzero stream
					// data type; a data type of 0 never counts as a match.
					if (streamRule.isReferenced(reference.getGUID()) && (repRule.getWorkflow() != null
							&& streamRule.getWorkflow() != null
							&& repRule.getWorkflow().getGUID().equals(streamRule.getWorkflow().getGUID())
							|| getDataType(repRule.getStreamUID()) != 0
							&& getDataType(streamRule.getStreamUID()) != 0
							&& getDataType(repRule.getStreamUID()) == getDataType(streamRule.getStreamUID())))
					{
						return true;
					}
				}
				// Only the first event bundle reference in the condition decides the result; later
				// references are never examined.
				return false;
			}
		}
	}
	return true;
}

/**
 * Checks whether any asset in the container is compatible with the specified engine type.
 *
 * @param	engine the engine type of the assets
 * @return true if at least one of the assets is compatible with the specified engine type
 */
public boolean isEngine(RepObject.ENGINE engine)
{
	return isEngine(engine, iterator());
}

/**
 * Checks whether any asset of the specified type is compatible with the
 * specified engine type.
 *
 * @param	engine the engine type of the assets
 * @param	assetType the type of the assets to be examined
 * @return true if at least one asset of the specified type is compatible with the specified engine type
 */
public boolean isEngine(RepObject.ENGINE engine, int assetType)
{
	return isEngine(engine, typeIterator(assetType));
}

/**
 * Checks whether any asset returned by the iterator is compatible with the
 * specified engine type.
 *
 * @param	engine the engine type of the assets
 * @param	it the iterator used to find assets of the desired type
 * @return	true if at least one asset is compatible with the specified engine type, false also on errors
 */
protected boolean isEngine(RepObject.ENGINE engine, AsMetaObjectIterator it)
{
	try
	{
		while (it.hasNext())
		{
			AsAssetMetaObject meta = (AsAssetMetaObject)it.next();
			RepObject asset = getRepositoryObject(meta);

			if (asset.isEngine(engine))
			{
				return true;
			}
		}
	}
	catch (AsException caught)
	{
	}

	return false;
}

/**
 * Does the referenced object exist in the repository. Test the GUID and if not 0
 * also its type.
 * @param asReference - the reference of the object to test
 * @return true if an object exists with the given type, otherwise false
 */
public boolean isExisting(AsReference asReference)
{
	if( asReference != null)
	{
		AsMetaObject asMetaObject = getMetaObject(asReference.getGUID());

		if( asMetaObject != null)
		{
			// A reference type of 0 matches any asset type; otherwise the type must equal the
			// resolved asset's type.
			return (asReference.getType() == 0 || asReference.getType() == asMetaObject.getType());
		}
		else
		{
			RepObject globalObject= getWellKnownAsset(asReference.getGUID());

			if( globalObject != null)
				return (asReference.getType()==0 || asReference.getType() == globalObject.getType());
		}
	}
	return false;
}

/**
 * Determines if the specified GUID is contained in this metadata set.
 * @param guid
 * @return true if the GUID is contained in this set.
 */
public boolean isExisting(GUID guid)
{
	// Unlike the reference variant, well known assets are not considered here.
	return m_metaObjects.get(guid) != null;
}

/**
 * Determines if the specified name and type are contained in this metadata set.
 * @param type
 * @param name
 * @return true if metadata that exists in this container have the given type and name.
 */
public boolean isExisting( int type, String name)
{
	Iterator it = m_metaObjects.iterator();
	while( it.hasNext()) {
		AsMetaObject metaObject= (AsMetaObject) it.next();
		// Linear scan with case-insensitive name comparison.
		if( metaObject.getType() == type && metaObject.getName().equalsIgnoreCase(name))
			return true;
	}
	return false;
}

/**
 * Checks whether the name and type of the reference exist in the container.
 * @param reference
 * @return true if there is some object with the same name and type
 */
public boolean isExistingName(AsGuidObject reference)
{
	return  reference != null && isExistingName(reference.getName(),reference.getType());
}

/**
 * Checks whether the specified name and type exist in the repository
 * @param name - the name to check
 * @param type - the type to check for
 * @return true if there is some object with the same name and type
 */
public boolean isExistingName(String name, int type)
{
	// An empty name never counts as existing.
	return name.length() > 0 && getMetaObject(type,name) != null;
}

/**
 * Returns true for a RepObject that has the same name as an Event in the base action of any of its parent bundles.
 * @param eventObject the object to check
 * @return a boolean
 */
public boolean isExistingNameInBaseAction(RepObject eventObject)
{
	if (eventObject != null)
	{
		AsMetaObjectIterator it = parentBundleIterator();
		while (it.hasNextParentBundle(eventObject.getGUID()))
		{
			if (isExistingNameInBaseAction(eventObject, it.getNextParentBundle(eventObject.getGUID())))
			{
				return true;
			}
		}
	}
	return false;
}

/**
 * Returns true for a RepObject that has the same name as an Event in the base ActionBundle of the given bundle.
 * @param eventObject the object to check
 * @param eventBundle the bundle whose base action is searched
 * @return a boolean
 */
public boolean isExistingNameInBaseAction(RepObject eventObject, RepBundle eventBundle)
{
	try
	{
		// Only a non-result object inside a result bundle can match; the name is looked up in the
		// action bundle that is the bundle's base asset.
		return(	eventObject != null && !eventObject.isResult() &&
				eventBundle != null && eventBundle.isResult() &&
				getFieldContainer (getActionBundle(((AsReference)eventBundle.getBaseAsset()).getGUID()), eventObject.getName()) != null );
	}
	catch (AsException xx)
	{
		return false;
	}
}

/**
 * Determines if another asset of the same type has the same name.
 * For rules, a duplicate is only reported if their events differ.
 * @param reference
 * @return true if a duplicate name exists.
 */
protected boolean isDuplicateName( AsGuidObject reference)
{
	if( reference != null) {
		AsMetaObject thisMeta= getMetaObject(reference.getGUID());
		if( thisMeta != null) {
			AsMetaObjectIterator it= new AsMetaObjectIterator(m_metaObjects,this,thisMeta.getType());
			while( it.hasNext()) {
				AsMetaObject thatMeta= it.nextMetaObject();
				if( !thisMeta.getGUID().equals(thatMeta.getGUID()) && thisMeta.getName().equalsIgnoreCase(thatMeta.getName())) {
					// 6 is the rule asset type
					if( thatMeta.getType() != 6)
						return true;
					else {
						// for rules check that event's don't match
						RepRule thisRule= getRule(thisMeta.getGUID());
						RepRule thatRule= getRule(thatMeta.getGUID());
						if( thisRule != null && thatRule != null) {
							// A pair of rules is reported as soon as some event GUID of this rule
							// differs from some event GUID of the other; if either rule cannot be
							// loaded or has no events, the search moves on to the next asset.
							for( Iterator<AsReference> thisIt= thisRule.eventRefIterator(); thisIt.hasNext();) {
								AsReference thisRef = (AsReference) thisIt.next();
								for( Iterator<AsReference> thatIt= thatRule.eventRefIterator(); thatIt.hasNext();) {
									if(!thisRef.getGUID().equals(thatIt.next().getGUID()))
										return true;
								}
							}
						}
						// found rules with the same events. don't consider this a duplicate
					}
				}
			}
		}
	}
	return false;
}

/**
 * Returns true if the asset is active/enabled in the container
 * @param guid The GUID to look for
 * @return true if the asset/object is enabled and returns false when disabled or if not existing
 */
public boolean isEnabled(GUID guid)
{
	AsAssetMetaObject metaObject = (AsAssetMetaObject)m_metaObjects.get(guid);

	// Unknown GUIDs fall back to the well known assets and are otherwise reported as disabled.
	if(metaObject != null)
		return metaObject.isEnabled();
	else {
		RepObject globalObject= getWellKnownAsset(guid);
		if( globalObject != null)
			return globalObject.isEnabled();
	}
	return false;
}

/**
 * Checks if an asset is enabled in the container and all it's referenced
 * assets are enabled
 * @param guid The GUID to look for
 * @return returns true if the asset and all referenced assets are enabled
 */
public boolean isEnabledReferenced(GUID guid)
{
	// The asset is fetched from the repository if not loaded; an unresolvable GUID gives false.
	RepObject repObject = getRepObjectInternal(guid, true);
	boolean enabled = false;

	if (repObject != null)
	{
		enabled = repObject.isEnabled();

		AsObjectList references = new AsObjectList();
		repObject.getReferenceList(references);
		Iterator it = references.iterator();
		// Only direct references are checked, not the deep list; the loop stops at the first
		// disabled one.
		while (enabled && it.hasNext())
		{
			AsReference asReference= (AsReference)it.next();
			enabled = isEnabled (asReference.getGUID());
		}
	}

	return enabled;
}

/**
 * Check connectors overwritten by providing specific validation error.
 *
 * @param locale is the current locale of the user/client
 * @param bundle is the RepBundle with the collected content of a connector
 * @param problems is the list of aggregated additional problems that need to be fixed
 * @return AsProblem.Level is the worst problem level in the list if not empty
 */
protected AsProblem.Level validateConnector(Locale locale, RepBundle bundle, LinkedList<AsProblem> problems)
{
	String propertyConnectValidate = bundle.getProperty("CONNECT_VALIDATE");
	if (!propertyConnectValidate.isEmpty())
	{
		// The property is a comma-separated list; entries are trimmed, those starting with BEER_
		// are taken as message IDs and any other text becomes the literal message.
		String[] messageIDs = propertyConnectValidate.split(",");
		for (String messageID : messageIDs)
		{
			AsProblem problem;
			if (messageID.trim().startsWith("BEER_"))
			{
				// a message ID added to the list
				problem = new AsProblem(locale, messageID.trim()).setLocationKey("LOCATION_CONNECT");
			}
			else
			{
				// whatever else
				problem = new AsProblem(locale);
				problem.setMessage(messageID.trim());
				problem.setLocationKey("LOCATION_CONNECT");
			}
			problems.addLast(problem);
		}
	}

	// The worst level covers the whole list, including problems added before this call, even when
	// the property is empty.
	return AsProblem.getWorstLevel(problems);
}

}
