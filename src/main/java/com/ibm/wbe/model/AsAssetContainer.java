package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.Date;
import com.ibm.wbe.utils.StringHashMap;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * Container for assets ( = objects which implement RepObject ).
 *
 * Holds the meta objects of a set of assets and looks up events, bundles, filters, files and
 * containers by GUID, name or type. Most methods use m_metaObjects without a null check, so it
 * must be set before they are called; only getLastAssetChangedTime handles null.
 *
 * This abstract class should be extended by all objects that need to operate on RepObjects on a repository.
 * It maintains a collection of AsMetaObjects which can be used to preprocess these calls, to proxy them or to cache them.
 * Its methods can be overridden in a subclass to perform for example filtering on certain asset types.
 *
 * Validation and lookup over the assets held in this container. m_metaObjects supplies the objects
 * scanned by isVariantBase.
 *
 * Validates the assets it holds against one another and appends every finding to the list it is
 * given. Each validate method runs the asset's own validate last and returns that level.
 *
 * @brief A repository asset container.
 */
public abstract class AsAssetContainer extends AsObject
  implements IModificationNotify
{
  // Class member data.
  private static final String className =
    AsAssetContainer.class.getName();
  /**
   * Logger for console output
   *
   * Message keys passed to Log are looked up in this logger's resource bundle. Log.warning
   * returns the message text, which is then used for the thrown exceptions.
   */
  private static final Logger m_logger =
    Logger.getLogger(className, "com.ibm.wbe.model.messages");
    
  // added during definitions load/create
  // A list of AsMetaObject objects representing the assets in the repository (AsAssetMetaObject)
  /**
   * List contains meta object
   *
   * Methods dereference this list without a null check, so it must be set before any of them is
   * called.
   */
  protected AsObjectList m_metaObjects = null;

  // added for search for object by name and type
  /**
   * Filled by optimizeNameTypeLookup with the names of type 10 meta objects, each mapped to its
   * asset.
   */
  protected StringHashMap m_nameTypeMap = null;

  /**
   * Mapping from event bundle guid to list of container of class elements
   * that should be self-constructed
   */
  protected HashMap<GUID, AsObjectList> m_selfconstructed_map = null;
  
  /**
   * The enumaration of ActionTemplate validation error codes:
   * Result of validating an action template against its arguments
   *
   * Set of action template parameter validation errors
   */
  public enum ActionTemplateErrorCode {
        /**
         * Only VALID allows the parameter cross-check in rule validation. VALID is also the value
         * used when no template check is made.
         */
        VALID,
        SYNTEX_ERROR,
        MISSING_PARAMETER,
        UNKNOWN_PARAMETER
      }
  
  public AsAssetContainer()
  {
    m_metaObjects = new AsObjectList(2);
  }

  public AsAssetContainer(AsAssetContainer container)
  {
    this();
  }

  /**
   * This constructor always throws; instances cannot be created through it.
   */
  public AsAssetContainer(boolean useRemote)
  {
    super();
    throw new UnsupportedOperationException(
      Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
  }

  public AsIterator actionBundleIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE);
  }

  public AsIterator actionIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.ACTION);
  }

  /**
   * An empty container counts as all enabled.
   */
  public boolean areAllEnabled()
  {
    Iterator it = iterator();
    while (it.hasNext())
    {
      RepObject value = (RepObject)it.next();

      if (value.isEnabled() == false)
        return false;
    }
    return true;
  }

  public UserSessionContext authenticate()
    throws AsAuthenticationException, AsException
  {
    // All other subclasses shoud override this as necessary
    return null;
  }

  public AsIterator chartIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.CHART);
  }

  public AsIterator chartClusterIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.CHART_CLUSTER);
  }

  public AsIterator classIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.CLASS);
  }

  public void clear()
  {
    super.clear();
    m_metaObjects.removeAll();
  }

  private void clearNameTypeMap()
  {
    if (m_nameTypeMap != null)
    {
      m_nameTypeMap.clear();
      m_nameTypeMap = null;
    }
  }

  public Object clone()
  {
    AsAssetContainer assetContainer = (AsAssetContainer)super.clone();
    // The meta object list is cloned so the copy does not share it with this container.
    assetContainer.m_metaObjects = (AsObjectList)m_metaObjects.clone();

    // NOTE: Should we clear name/type map here???
    return assetContainer;
  }

  public AsIterator constantIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.CONSTANT);
  }

  public AsIterator definitionIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.DEFINITION);
  }

  public AsMetaObjectIterator derivedIterator()
  {
    // Return meta object iterator.
    return iterator();
  }

  protected void dumpRepObjects(Document doc, Element element,
    int type, String parentTag)
  {
    AsObjectList repObjects = new AsObjectList();
    repObjects.setXmlTag(parentTag);

    // Iterate through all meta objects of specified type
    AsMetaObjectIterator mIt = typeIterator(type);
    while (mIt.hasNext())
    {
      // Get next meta object and current variant
      AsAssetMetaObject metaObj = (AsAssetMetaObject)mIt.nextMetaObject();

      // Skip if no meta object or rep object
      if (metaObj == null)
        continue;

      // Get current variant
      RepObject repObject = mIt.getRepObject(metaObj);

      if (repObject != null)
        repObjects.add(repObject);
    }

    // Let object list construct XML
    repObjects.toXml(doc, element);
  }

  public boolean enableValid(boolean ignoreReadOnly)
  {
    boolean changed = false;

    try
    {
      Iterator it = m_metaObjects.iterator();
      while (it.hasNext())
      {
        RepObject repObject =
          getRepositoryObject((AsAssetMetaObject)it.next());
        if (repObject != null)
        {
          // With ignoreReadOnly set, read-only objects keep their current enabled state.
          if (ignoreReadOnly && repObject.isReadOnly())
            continue;
          // Validity is recomputed for every repository object. The enabled flag is forced to
          // match it, and the object is marked modified so the change is kept.
          boolean isValid = isValid(repObject, null);

          // If the repository object is enabled/disabled incorrectly
          // change that and mark repository object as changed
          if (repObject.isEnabled() != isValid)
          {
            repObject.setStateModified();
            repObject.setEnabled(isValid);
            changed = true;
          }
        }
      }
    } catch (AsException exception)
    // This indicates a bug, but we cannot validate
    {
      Log.trace(m_logger, exception.getMessage());
      FFDC.processException(exception, AsProject.class.getName(), "587", this);
    }

    return changed;
  }

  public AsIterator eventBundleIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE);
  }

  public AsIterator eventIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.EVENT);
  }

  public AsIterator fileIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.FILE);
  }

  public AsIterator filterIterator()
  {
    return typeIterator(AsGuidObject.REPOBJECT_TYPE.FILTER);
  }

  protected RepBundle findFireVerbalization(Locale locale, int findBundleType,
    RepBundle bundle)
  {
    return findFireVerbalization(locale, bundle.getFireVerbalization(),
      findBundleType, bundle);
  }

  protected RepBundle findFireVerbalization(Locale locale, String term,
    int findBundleType)
  {
    return findFireVerbalization(locale, term, findBundleType, null);
  }

  protected RepBundle findFireVerbalization(Locale locale, String term,
    int findBundleType, AsGuidObject excludeRef)
  {
    // Null or empty terms never match. The first matching bundle is returned, and synthetic bases
    // are skipped. excludeRef lets a caller look for a clash without matching the bundle it is
    // checking.
    if (term != null && !term.isEmpty())
    {
      Iterator<RepBundle> bundleIt =
        new AsMetaObjectIterator(m_metaObjects, this, findBundleType);
      while (bundleIt.hasNext())
      {
        RepBundle bundle = bundleIt.next();
        if (bundle != null
          && term.equals(bundle.getFireVerbalization(locale))
          && !isSyntheticBase(bundle)
          && (excludeRef == null || !excludeRef.getGUID().equals(bundle.getGUID())))
          return bundle;
      }
    }

    return null;
  }

  protected RepObject findNameVerbalization(Locale locale, int findAssetType,
    RepObject asset)
  {
    return findNameVerbalization(locale, asset.getNameVerbalization(), 
        findAssetType, asset);
  }

  protected RepObject findNameVerbalization(Locale locale, String term,
    int findAssetType)
  {
    return findNameVerbalization(locale, term, findAssetType, null);
  }

  protected RepObject findNameVerbalization(Locale locale, String term,
    int findAssetType, AsGuidObject excludeRef)
  {
    // Same rules as findFireVerbalization, applied to name verbalizations of assets of
    // findAssetType.
    if (term != null && !term.isEmpty())
    {
      Iterator<RepObject> assetIt =
        new AsMetaObjectIterator(m_metaObjects, this, findAssetType);
      while (assetIt.hasNext())
      {
        RepObject asset = assetIt.next();
        if (asset != null 
          && term.equals(asset.getNameVerbalization(locale))
          && !isSyntheticBase(asset)
          && (excludeRef == null || !excludeRef.getGUID().equals(asset.getGUID())))
          return asset;
      }
    }

    return null;
  }

  public void fixupClassSystemFields()
  {
    // Iterate all base classes and merge system fields
    Iterator it = internalIterator();
    while (it.hasNext())
    {
      AsMetaObject metaObj = (AsMetaObject)it.next();

      // Merge system fields of classes
      if (metaObj.getType() == AsGuidObject.REPOBJECT_TYPE.CLASS)
      {
        RepClass repClass = (RepClass)metaObj.getRepObject();
        if (repClass != null)
          repClass.mergeSystemFields();
      }
    }
  }

  /**
   * Rules (type 6) are the only type handled; null and every other type report no change.
   */
  public boolean fixupParameters(RepObject repObject)
    throws AsAuthenticationException, AsException
  {
    if (repObject == null)
      return false;

    // Only rules carry action parameters
    switch (repObject.getType())
    {
    case AsGuidObject.REPOBJECT_TYPE.RULE:
      return fixupParameters((RepRule)repObject);

    default:
      return false;
    }
  }

  private boolean fixupParameters(Iterator it)
    throws AsAuthenticationException, AsException
  {
    // Set when any missing parameter is added
    boolean rval = false;

    // Process all action references
    while (it.hasNext())
    {
      AsTimedReference timedRef = (AsTimedReference)it.next();

      // Only process action calls.
      if (timedRef.getType() != AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE)
        continue;

      // Get actionBundle from the Project
      RepActionBundle actionBundle =
        (RepActionBundle)getRepObject(timedRef.getGUID(), true);

      // Don't knowing how to bind parameters to non-existing action bundle.
      if (actionBundle == null)
        continue;

      AsObjectList actionBundleArgumentList =
        getAggregatedArgumentList(actionBundle);

      // Here we are ready to fixup the argument list, look for arguments
      // that are missing.
      Iterator argIt = actionBundleArgumentList.iterator();
      while (argIt.hasNext())
      {
        AsArgument arg = (AsArgument)argIt.next();
        // Only arguments with no parameter of the same name get one; existing parameters are never
        // touched or duplicated. A parameter is added with a name only.
        if (timedRef.getParameter(arg.getName()) == null)
        {
          // Found one, init a parameter with parameter name and then slam into
          // timedReference
          AsParameter param = new AsParameter();
          param.setName(arg.getName());
          timedRef.add(param);
          rval = true;
        }
      }
    }
    return rval;
  }

  public boolean fixupParameters(RepRule rule)
    throws AsAuthenticationException, AsException
  {
    boolean rval = false;

    // Process positive branch actions
    rval = fixupParameters(rule.internalActionRefIterator());

    // Process negative branch actions
    rval |= fixupParameters(rule.internalDefaultActionRefIterator());

    return rval;
  }

  public boolean fixupReferenceNames(RepObject repObject)
  {
    // Traverse reference list
    AsObjectList referenceList = repObject.getReferenceList();

    // Declare and initialize flag to indicate if any changes were made
    Iterator it = referenceList.iterator();
    boolean changesMade = false;

    while (it.hasNext())
    {
      AsReference reference = (AsReference)it.next();

      // Make sure name hasn't changed here.
      AsAssetMetaObject assetMetaObject = getMetaObject(reference.getGUID());

      // If no metaobject then skipping
      if (assetMetaObject == null)
        continue;

      // Is the reference name already the same
      if (assetMetaObject.getName().equals(reference.getName()))
        continue;

      // Fix up name
      changesMade |= repObject.replaceReferencedGUID(assetMetaObject.getGUID(),
        assetMetaObject.getGUID(), assetMetaObject.getName());
    }
    return changesMade;
  }

  // Fix up references in all repository objects if they point to non-existing assets
  public boolean fixupReferences()
    throws AsAuthenticationException, AsException
  {
    boolean changesMade = false;

    // Process all meta objects
    Iterator it = m_metaObjects.iterator();
    while (it.hasNext())
    {
      // Get repositroy object for this assset
      changesMade |=
        getRepositoryObject((AsAssetMetaObject)it.next()).fixupReferences(this);
    }
    return changesMade;
  }

  // Fix up references in a repository object if they point to non-existing assets
  public boolean fixupReferences(GUID guid)
    throws AsAuthenticationException, AsException
  {
    AsAssetMetaObject metaObject =
      (AsAssetMetaObject)m_metaObjects.get(guid);

    return (metaObject != null) ? getRepositoryObject(metaObject).fixupReferences(
      this) : false;
  }

  public boolean fixupReferences(RepObject repObject)
  {
    if (repObject == null)
      return false;

    // Only rules are fixed up here
    switch (repObject.getType())
    {
    case AsGuidObject.REPOBJECT_TYPE.RULE:
      return ((RepRule)repObject).fixupReferences(this);

    default:
      return false;
    }
  }

  public RepAction getAction(GUID guid)
  {
    return (RepAction)getRepObject(guid, true);
  }

  public RepAction getAction(String name)
    throws AsAuthenticationException, AsException
  {
    // NOTE: Need to make sure we don't need to create instance
    // since it's global.
    return (RepAction)getRepositoryObject(
      (AsAssetMetaObject)m_metaObjects.get(
      4, name), false);
  }

  public RepActionBundle getActionBundle(GUID guid)
    throws AsAuthenticationException, AsException
  {
    return (RepActionBundle)getRepositoryObject(
      (AsAssetMetaObject)m_metaObjects.get(guid), false);
  }

  public RepActionBundle getActionBundle(String name)
    throws AsAuthenticationException, AsException
  {
    // Get meta object of bundle name
    return (RepActionBundle)getRepositoryObject(
      (AsAssetMetaObject)m_metaObjects.get(
      9, name), false);
  }

  public int getActionBundleCount()
  {
    return m_metaObjects.getCount(9);
  }

  public int getActionCount()
  {
    return m_metaObjects.getCount(4);
  }

  // Gather action bundle references of all action bundles to which all containers
  // in containerRefs are bound
  AsObjectList getActionsForContainers(RepObject.ENGINE  engine, AsObjectList containerRefs)
  {
	
    // Get action list for these events
    AsObjectList actionRefs = new AsObjectList();

    // Make a list of all elements if asset list is modifiable
    Iterator it;
    // When cloneOk() allows it, the loop walks the clone instead of m_metaObjects itself.
    if (AsObject.cloneOk())
    {
      AsObjectList m_metaObjects_clone =
        (AsObjectList)this.m_metaObjects.clone();
      it = m_metaObjects_clone.iterator();
    }
    else
      it = this.m_metaObjects.iterator();

    // Look for all action locally bound to containers in a list
    while (it.hasNext())
    {
      AsAssetMetaObject metaObj = (AsAssetMetaObject)it.next();
      if (metaObj.getType() == AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE)
      {
        // Action bundle, let's check if still bound
        try
        {
          // Skip if any of the containers is missing for this action
          RepActionBundle actionBundle =
            (RepActionBundle)getRepositoryObject(metaObj);
          // A null result means no container in containerRefs is missing, i.e. this bundle is
          // bound to all of them.
          if (getMissingContainerForAction(engine, actionBundle, containerRefs) == null)
          {
            boolean isSyntheticBase = false;

            // Add a reference to self constructed derivative if available
            if (canBeSyntheticBase(actionBundle))
            {
              // Go through all derivatives and add every self constructed one
              AsMetaObjectIterator derivedIt = iterator();
              // Every type 10 derivative of the bundle is added. The base bundle itself is added
              // only when no such derivative exists.
              while (derivedIt.hasNextDerived(metaObj))
              {
                RepObject derivedObject = derivedIt.getNextDerived(metaObj);
                if (derivedObject.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE)
                {
                  actionRefs.add(new AsReference(derivedObject));
                  isSyntheticBase = true;
                }
              }
            }

            // If not there, add natural action bundle instead
            if (!isSyntheticBase)
              actionRefs.add(new AsReference(actionBundle));
          }
        }
        catch (AsException e)
        {
          // Don't care if we cannot resolve action bundle
          Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
        }
      }
    }
    return actionRefs;
  }

  // Gather action bundle references of all action bundles to which all events in
  // the event bundle are bound.
  public AsObjectList getActionsForEvent(AsGuidObject eventBundleReference)
  {
      AsObjectList eventBundleReferences = new AsObjectList();
      // A null reference yields an empty event list rather than an error.
      if (eventBundleReference != null) {
          eventBundleReferences.add(new AsReference(eventBundleReference));
      }
  	
    return getActionsForEvents(eventBundleReferences);
  }

  // Gather action bundle references of all action bundles to which all events in
  // the list of event bundles eventBundleRefs are bound
  public AsObjectList getActionsForEvents(AsObjectList eventBundleRefs)
  {
	AsObjectList eventContainerRefs = new AsObjectList();
	RepObject.ENGINE engine = getCommonContainersForEvents(eventBundleRefs, eventContainerRefs);

    // Get action list for these events, excluding the events themselves
    AsObjectList actionBundleRefs =
      getActionsForContainers(engine, eventContainerRefs);
    // Drops the input references from the result, since type 10 self constructed bundles may be
    // returned by getActionsForContainers.
    actionBundleRefs.removeAll(eventBundleRefs);
    
    return actionBundleRefs;
  }

  // Gather action bundle references not already gathered for events but excluding
  // events in eventBundleRefs for stream specified by id in streamIDRef within
  // flow specified by guid in flowIDRef
  public AsObjectList getActionsForStream(AsObjectList eventBundleRefs, 
    AsReference flowIDRef, AsFieldReference streamIDRef)
  {
    // Get container list for specified events
	AsObjectList streamContainerRefs = new AsObjectList();
    // Event-only actions must be computed before getContainersForStream appends the stream
    // containers to the same list. Swapping these steps would make eventActionRefs already include
    // the stream containers, and the difference below would then remove everything.
    RepObject.ENGINE engine = getCommonContainersForEvents(eventBundleRefs, streamContainerRefs);

    // Get action list for events not part of the stream processing
    AsObjectList eventActionRefs =
      getActionsForContainers(engine, streamContainerRefs);

    // Get action list for Stream
    getContainersForStream(flowIDRef, streamIDRef, streamContainerRefs);
    AsObjectList streamActionRefs =
      getActionsForContainers(engine, streamContainerRefs);
    // The result holds only actions bound to events plus stream that were not already bound to the
    // events alone, and never the input event bundles themselves.
    streamActionRefs.removeAll(eventActionRefs);
    streamActionRefs.removeAll(eventBundleRefs);
    
    return streamActionRefs;
  }

  public boolean hasResults(AsGuidObject actionBundleBase)
  {
    return resultIterator().hasNextResult(actionBundleBase);
  }

  public RepEventBundle getActiveResultBundle(AsGuidObject actionBundleBase)
  {
    AsMetaObjectIterator it = resultIterator();
    // Returns the first result bundle marked active, or null when none is.
    while (it.hasNextResult(actionBundleBase))
    {
      RepEventBundle eventBundle = it.getNextResult(actionBundleBase);

      // Check this event bundle against current aaset meta object
      if (eventBundle.isActiveResult())
      {
        return eventBundle;
      }
    }

    // No active result found
    return null;
  }

  /**
   * Any AsException while resolving the bundle name yields null.
   */
  public RepEventBundle getActiveResultBundle(String resultBundleName)
  {
    RepEventBundle eventBundle = null;

    try
    {
      // Locate base action bundle
      eventBundle = getActiveResultBundle(getActionBundle(resultBundleName));
    }
    catch (AsException exception)
    {
      // Just return null
    }
    return eventBundle;
  }

  public AsObjectList getAggregatedArgumentList(RepActionBundle actionBundle)
    throws AsAuthenticationException, AsException
  {
    AsObjectList arguments = new AsObjectList();

    actionBundle.getAggregatedArgumentList(this, arguments);

    return arguments;
  }

  // Get rule and filter assets that belong to the specified folder
  public AsObjectList getAssetsByFolder(String folderName)
    throws AsAuthenticationException, AsException
  {
    AsObjectList assets = new AsObjectList();
    Iterator it = m_metaObjects.iterator();
    while (it.hasNext())
    {
      AsAssetMetaObject object = (AsAssetMetaObject)it.next();

      // Check asset type
      if (object.getType() != AsGuidObject.REPOBJECT_TYPE.RULE
        && object.getType() != AsGuidObject.REPOBJECT_TYPE.FILTER)
        continue;

      // Check folder name
      if (object.getFolder() != null
        && folderName.equals(object.getFolder()))
        assets.add(getRepositoryObject(object, false));
    }
    return assets;
  }

  // Get assets with the required validity state.
  public AsObjectList getAssetsByValidity(Boolean requiredValidity)
    throws AsAuthenticationException, AsException
  {
    m_logger.entering(className, "getAssetsByValidity", requiredValidity);
    AsObjectList assets = new AsObjectList();
    Iterator it = m_metaObjects.iterator();
    while (it.hasNext())
    {
      AsAssetMetaObject object = (AsAssetMetaObject)it.next();
      boolean assetValidity = isValid(object.getGUID());
      // requiredValidity is unboxed here, so it must not be null once the container holds any meta
      // object.
      if (assetValidity == requiredValidity.booleanValue())
      {
        assets.add(getRepositoryObject(object, false));
      }
    }
    m_logger.exiting(className, "getAssetsByValidity", assets);
    return assets;
  }

  // Find the active result bundle for the container of a variant action bundle
  RepEventBundle getBaseActiveResultBundle(AsGuidObject refVariantActionBundle)
  {
    try
    {
      // Locate base action bundle
      return getActiveResultBundle((getUltimateBaseAsset(refVariantActionBundle)));
    }
    catch (AsException exception)
    {
      // Just return null
    }

    return null;
  }

  public RepBundle getBundle(GUID guid)
  {
    return (RepBundle)getRepObject(guid, true);
  }

  public int getBundleCount(String touchpoint)
  {
    // For every object of type that is bundle or event bundle, check tp
    int tpCount = 0;

    AsMetaObjectIterator it = iterator();
    while (it.hasNext())
    {
      RepObject repObject = (RepObject)it.next();
      if (!(repObject.getType() == AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE
        || repObject.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE))
        continue;
      // Counts only ACTION_BUNDLE and EVENT_BUNDLE objects, comparing touchpoints case-insensitively.
      // touchpoint must not be null.
      if (touchpoint.equalsIgnoreCase(repObject.getTouchpoint()))
        tpCount++;
    }
    return tpCount;
  }

  public int getBundledCount(GUID guid)
  {
    int count = 0;

    AsMetaObjectIterator it = parentBundleIterator();
    while (it.hasNextParentBundle(guid))
    {
      // The result is discarded; the call only advances the iterator so the loop ends.
      it.getNextParentBundle(guid);
      count++;
    }
    return count;
  }

  public RepBundle[] getOwningBundles(GUID guid)
  {
    ArrayList<RepBundle> owningBundleList = new ArrayList<RepBundle>();

    AsMetaObjectIterator it = parentBundleIterator();
    while (it.hasNextParentBundle(guid))
    {
      RepBundle bundle = it.getNextParentBundle(guid);
      // Each returned entry is a clone rather than the bundle held by the container.
      owningBundleList.add((RepBundle)bundle.clone());
    }

    return owningBundleList.toArray(
      new RepBundle[owningBundleList.size()]);
  }

  // Gather bundle references list for rules upon which the current rule depends.
  public AsObjectList getBundleReferences(RepRule rule)
  {
    // Returns null both for a null rule and when gathering fails, never a partial list.
    if (rule != null)
    {
      AsObjectList bundleReferences = new AsObjectList();
      if (!getBundleReferences(rule.getEventReferenceList(),
        rule.getExp(), bundleReferences))
      {
        bundleReferences = null;
      }
      return bundleReferences;
    }
    return null;
  }

  public boolean getBundleReferences(AsObjectList triggeringEvents,
    AsExp exp, AsObjectList bundleReferences)
  {
    // A filter or rule without an expression adds nothing and counts as success.
    if (exp != null)
    {
      // An expression that refers to the stream's own event depends on every triggering event, so
      // all of them are added.
      if (exp.containsStreamThisEvent())
      {
        bundleReferences.addAllUnique(triggeringEvents);
      }

      return getBundleReferences(triggeringEvents, exp.getReferenceList(),
        bundleReferences);
    }

    // Dummy expression. Equivalent to true expression.
    return true;
  }

  protected boolean getBundleReferences(AsObjectList triggeringEvents,
    AsObjectList allReferences, AsObjectList bundleReferences)
  {
    try
    {
      for (Iterator<AsReference> allReferencesIt = allReferences.iterator(); allReferencesIt.hasNext();)
      {
        AsReference reference = allReferencesIt.next();
        switch (getReferencedType(reference))
        {
        case 7:
          // Find filter
          RepFilter filter = getFilter(reference.getGUID());

          // Reject immediately if no filter
          if (filter == null)
            return false;

          // Reject immediately if filter is recursive
          if (filter.isRecursive(this))
            return false;

          // Gather filter references if not rejected they are gathered
          if (!getBundleReferences(triggeringEvents, filter.getExp(),
            bundleReferences))
            return false;
          break;

        // Only type 9 and type 10 references are gathered, each at most once; other types are
        // ignored.
        case 9:
        case 10:
          bundleReferences.addUnique(reference);
          break;
        }
      }
      return true;
    }
    finally
    {
      // We're done with the reference list.
      allReferences = null;
    }
  }

  public RepChart getChart(String name)
    throws AsAuthenticationException, AsException
  {
    return (RepChart)getRepositoryObject(
      (AsAssetMetaObject)m_metaObjects.get(
      14, name), false);
  }

  public RepChart getChart(GUID guid)
  {
    return (RepChart)getRepObject(guid, true);
  }

  public RepChartCluster getChartCluster(String name)
    throws AsAuthenticationException, AsException
  {
    return (RepChartCluster)getRepositoryObject(
      (AsAssetMetaObject)m_metaObjects.get(
      15, name), false);
  }

  public RepChartCluster getChartCluster(GUID guid)
  {
    return (RepChartCluster)getRepObject(guid, true);
  }

  public RepClass getClass(GUID guid)
  {
    return (RepClass)getRepObject(guid, true);
  }

  public RepClass getClass(String className)
    throws AsAuthenticationException, AsException
  {
    return (RepClass)getRepObject(
      2, className);
  }

  public int getClassCount()
  {
    return m_metaObjects.getCount(2);
  }

  protected RepObject.ENGINE getCommonSCContainersForEvents(AsObjectList eventBundleRefs,
    AsObjectList eventsContainerRefs)
  {
	RepObject.ENGINE engine = RepObject.ENGINE.NO_ENGINE;
    try
    {
      Iterator bundleIt = eventBundleRefs.iterator();
      if (bundleIt.hasNext())
      {
        // Get first compound reference list
        AsObjectList commonContainerRefs = new AsObjectList();

        // Will need to evaluate reference types to exclude unwanted types
        engine = getSCContainersForEvent((AsReference)bundleIt.next(),
          commonContainerRefs, eventsContainerRefs);

        // Loop over remaining bundles
        while (bundleIt.hasNext())
        {
          AsObjectList otherContainerRefs = new AsObjectList();
          getSCContainersForEvent((AsReference)bundleIt.next(), 
              otherContainerRefs, eventsContainerRefs);

          // Same intersection as in getCommonContainersForEvents. Each call also receives
          // eventsContainerRefs, so the lookups can see containers gathered by the caller.
          ListIterator commonIt = commonContainerRefs.listIterator();
          while (commonIt.hasNext())
          {
            AsReference commonContainerRef = (AsReference)commonIt.next();
            if (otherContainerRefs.get(commonContainerRef.getGUID()) == null)
            {
              // Remove this reference from the common reference list to avoid
              // crash on last query
              int newItrIndex = commonIt.previousIndex();
              commonContainerRefs.remove(commonIt.previousIndex());
              commonIt = commonContainerRefs.listIterator(newItrIndex);
            }
          }
        }

        // Return results
        eventsContainerRefs.addAllUnique(commonContainerRefs);
      }
    }
    catch (AsException e)
    {
      // Don't care if we cannot resolve container list
      Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
    }

    return engine;
  }

  // Get a list of all containers referenced by all events - highly expensive
  protected RepObject.ENGINE getCommonContainersForEvents(AsObjectList eventBundleRefs,
    AsObjectList eventsContainerRefs)
  {
    RepObject.ENGINE engine = RepObject.ENGINE.NO_ENGINE;
	  
    try
    {
      Iterator bundleIt = eventBundleRefs.iterator();
      if (bundleIt.hasNext())
      {
        // Get first compound reference list
        AsObjectList commonContainerRefs = new AsObjectList();

        // Will need to evaluate reference types to exclude unwanted types
        engine = getContainersForEvent((AsReference)bundleIt.next(),
          commonContainerRefs);

        // Loop over remaining bundles
        while (bundleIt.hasNext())
        {
          AsObjectList otherContainerRefs = new AsObjectList();
          getContainersForEvent((AsReference)bundleIt.next(), otherContainerRefs);

          // Intersect the first event's containers with each further event's containers, so only
          // containers shared by every event remain. Removing an entry through the list goes
          // around commonIt, so a fresh iterator is opened at the removed slot. Its next() then
          // yields the entry that moved up. Example: with [A, B, C] and B absent from the other
          // list, B sits at index 1; after removal the list is [A, C] and the new iterator at
          // index 1 returns C next.
          ListIterator commonIt = commonContainerRefs.listIterator();
          while (commonIt.hasNext())
          {
            AsReference commonContainerRef = (AsReference)commonIt.next();
            if (otherContainerRefs.get(commonContainerRef.getGUID()) == null)
            {
              // Remove this reference from the common reference list to avoid
              // crash on last query
              int newItrIndex = commonIt.previousIndex();
              commonContainerRefs.remove(commonIt.previousIndex());
              commonIt = commonContainerRefs.listIterator(newItrIndex);
            }
          }
        }

        // Return results
        eventsContainerRefs.addAllUnique(commonContainerRefs);
        
        // do the special SmartCube containers - We always need to call this
        // even if not SmartCube engine
        getCommonSCContainersForEvents(eventBundleRefs,eventsContainerRefs);
      }
    }
    catch (AsException e)
    {
      // Don't care if we cannot resolve container list
      Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
    }

    // If an AsException is thrown before addAllUnique, eventsContainerRefs is left untouched, but
    // the engine may already be set from the first event.
    return engine;

  }

	

    /**
	 * For each of the bundles in <i>eventBundleRefs</i>, its container list is added to
	 * <i>eventsContainerRefs</i>.
	 * 
	 * @param eventBundleRefs -- list of AsReference to RepEventBundle
	 * @param eventsContainerRefs -- output list of AsReference to container Guids
	 * @return the ENGINE type of the last bundle processed, or NO_ENGINE
	 */
    RepObject.ENGINE getContainersForEvents(AsObjectList eventBundleRefs,
    		AsObjectList eventsContainerRefs) {
    	// engine stays NO_ENGINE for an empty list. Otherwise each bundle overwrites it, so when
    	// bundles have different engines, only the last one is reported.
    	RepObject.ENGINE engine = RepObject.ENGINE.NO_ENGINE;
    	try {
	    	Iterator eventBundleRefIt = eventBundleRefs.iterator();
	        while (eventBundleRefIt.hasNext()) {
	            AsReference asReference = (AsReference) eventBundleRefIt.next();
	            // Any AsException, whether from loading the bundle here or from
	            // getContainersForEvent (unknown GUID or wrong type), leaves the loop. The
	            // remaining bundles are skipped, and the engine of the last bundle that succeeded
	            // is returned.
	            getEventBundle(asReference.getGUID());
	            engine = getContainersForEvent(asReference, eventsContainerRefs);
	            
	        }
    	}
    	catch(AsException e) {
    		Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
    	}
        return engine;
    }
    
    /**
     * Adds to SCContainerRefs every EVENT_ONLY class that can be constructed
     * beyond the containers already in eventContainerRefs.
     * @param eventBundleReference -- the guid for the bundles whose containers are desired
     * @param SCContainerRefs -- output list of AsReference to the container Guids
     * @param eventContainerRefs -- what have been added to event container list so far
     * @return always NO_ENGINE
     * @throws AsException
     */
    protected RepObject.ENGINE getSCContainersForEvent(AsGuidObject eventBundleReference,
    		AsObjectList SCContainerRefs,
    		AsObjectList eventContainerRefs) throws AsException {
		// Walks the meta objects of type 2, which are returned as RepClass. A class accepted or
		// rejected for one starting class is not examined again for the next.
		Iterator<RepClass> classIt = new AsMetaObjectIterator(m_metaObjects, this, 2);
		Vector<RepClass> visitlist = new Vector<RepClass>();
		while (classIt.hasNext()) {
			validToConstructSC(classIt.next(), eventContainerRefs, visitlist, SCContainerRefs);
		}
    	return RepObject.ENGINE.NO_ENGINE;
    }
    /**
     * Recursive helper for getSCContainersForEvent
     * @throws AsException
     */
	private boolean validToConstructSC(RepClass cls, AsObjectList eventContainerRefs, Vector<RepClass> visitlist, AsObjectList SCContainerRefs) throws AsException {
		GUID clsguid = cls.getGUID();
		// A class already in either output list counts as constructible. This check comes before
		// the visit-list test, so a class accepted earlier in the same pass is still reported as
		// buildable when it is reached again through another reference.
		if (eventContainerRefs.get(clsguid) != null || SCContainerRefs.get(clsguid) != null) {
			return true;
		}
		
		// visitlist is shared by every top-level call from getSCContainersForEvent. A class that
		// was already rejected, or that is still being checked higher up the recursion, returns
		// false here. This keeps cycles between classes from recursing forever, and it rejects
		// every class on such a cycle.
		if (visitlist.contains(cls)) {
			// Already been through here once, shouldn't be again
			return false;
		}
		
		// The class is recorded before the scope test, so classes that are not EVENT_ONLY are also
		// remembered and are rejected at once if they are met again.
		visitlist.add(cls);
		if (cls.getScope() != RepClass.Scope.EVENT_ONLY) {	// only EVENT_ONLY classes qualify
			return false;
		}
		
		// Must have some field with a definition
		Iterator flds = cls.fieldIterator();
		AsClassField fld;
		boolean defined = false;
		while (flds.hasNext()) {
			fld = (AsClassField)flds.next();
			if (fld.getDefinitionCount() > 0) {
				defined = true;
				break;
			}
		}
		
		if (!defined) {
			if (m_logger.isLoggable(Level.FINEST))
				Log.trace(m_logger, "Can''t build non-constructed business object {0}, no valid field definitions", new Object[] {cls.getName()});
			return false;
		}
		
		// Don't build if something else is hanging off constructing it
		if (hasEventConstructor(cls)) {
			if (m_logger.isLoggable(Level.FINEST))
				Log.trace(m_logger, "Can''t build non-constructed business object {0}, other event constructors exist", new Object[] {cls.getName()});
			return false;
		}
		
		// If any of its class references can't be built, neither can 'cls'
		AsObjectList refs = cls.getReferenceList();
		Iterator ref_it = refs.iterator();
		AsReference ref;
		while (ref_it.hasNext()) {
			ref = (AsReference)ref_it.next();
			// Only references of type 2 are followed. A reference back to cls itself is skipped,
			// so a self-referencing class is not rejected by the visit-list check. The recursive
			// call is the last test in the condition, so it runs only when the cheaper tests pass.
			// The first referenced class that cannot be built ends the loop.
			if (ref.getType() == AsGuidObject.REPOBJECT_TYPE.CLASS &&
				!ref.getGUID().equals(cls.getGUID()) &&		// make sure we aren't recursing
				eventContainerRefs.get(cls.getGUID()) == null &&
				!validToConstructSC(getClass(ref.getGUID()), eventContainerRefs, visitlist, SCContainerRefs)) {
					if (m_logger.isLoggable(Level.FINEST))
						Log.trace(m_logger, "Can''t build non-constructed business object {0}, a referenced business object can't be constructed", new Object[] {cls.getName()});
					
				return false;
			}
		}
		
		// If we got here all is valid
		AsReference aref = new AsReference(cls);
		SCContainerRefs.add(aref);
		return true;
	}
	
	private boolean hasEventConstructor(RepClass cls) {
		// An AsException from loading any asset ends the scan, and false is reported as if no
		// event constructor existed.
		try {
			Iterator<AsAssetMetaObject> it = m_metaObjects.iterator();
			RepObject asset;
			while (it.hasNext()) {
				asset = getRepositoryObject(it.next());
				// An asset of type EVENT that references cls counts as an event constructor for it.
				if (asset.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT && asset.isReferenced(cls.getGUID()))
					return true;
				
			} 
		} catch (AsException xx) {xx.printStackTrace();}
		
		return false;
	}

	/**
     * Gets all of the containers used by the RepEventBundle referenced by
     * eventBundleReference.
     * 
     * @param eventBundleReference
     * @return list of AsReference
     * @throws AsException
     */
    public AsObjectList getContainersForEvent(AsGuidObject eventBundleReference) throws AsException {
    	AsObjectList eventContainerRefs = new AsObjectList();
    	getContainersForEvent(eventBundleReference, eventContainerRefs);
    	return eventContainerRefs;
    }
    
    
    /**
     * Version of getContainersForEvent that appends the containers to a list
     * supplied by the caller.
     * @param eventBundleReference
     * @param eventContainerRefs
     * @return the ENGINE type of the bundle, or NO_ENGINE if it could not be loaded
     * @throws AsException
     */
    protected RepObject.ENGINE getContainersForEvent(AsGuidObject eventBundleReference, 
    		AsObjectList eventContainerRefs) throws AsException {

    	/*
    	 * eventContainerRefs : list of all containers for all events,
    	 * will not necessarily be in order events are referenced within
    	 */
    	
    	AsAssetMetaObject metaObj = (AsAssetMetaObject)m_metaObjects.get(eventBundleReference.getGUID());
    	// The two checks below throw to the caller. A failure while loading the bundle inside the
    	// try is only logged; it returns NO_ENGINE and adds nothing to eventContainerRefs.
    	if (metaObj == null) {
    		String msg = Log.warning(m_logger, "BEER_OBJECT_NOT_FOUND",
                    new Object[]{eventBundleReference.getGUID().toString()});
            throw new AsNoSuchObjectException(msg);
    	}
    	
    	// must be an event bundle
    	if (metaObj.getType() != AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE) {
    		String msg = Log.warning(m_logger, "BEER_OBJECT_TYPE_DOES_NOT_MATCH",
                    new Object[]{AsGuidObject.toTypeString(AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE),
                                 eventBundleReference.getGUID(),
                                 AsGuidObject.toTypeString(metaObj.getType())});
            throw new AsBadArgumentException(msg);
    	}
    	
        try {
        	RepEventBundle eventBundle = (RepEventBundle) getRepositoryObject(metaObj);
            
            if (eventBundle != null) {
            	// DIRECTOR bundles contribute the containers their expressions reference, plus the
            	// global class. ORACLE bundles contribute their own member references. Any other
            	// engine adds nothing, yet that engine is still returned.
            	switch (eventBundle.getEngine()) {
            	case  DIRECTOR:
            		// Return a list of all field containers referenced in this eventBundle's expressions
            		getFieldContainerReferences(eventBundle, eventContainerRefs);

	                // Add the Global ("Constants") container
	                eventContainerRefs.addUnique(new AsReference(RepClass.getGlobalClass()));
	                break;
            	case ORACLE:
            		// Return the complete list of containers from the eventBundle
            		Iterator objectIt = eventBundle.iterator();
            		while (objectIt.hasNext()) 
            			eventContainerRefs.addUnique((AsReference)objectIt.next());

            	}
                return eventBundle.getEngine();
            } else
                Log.warning(m_logger, "BEER_EVENT_LOAD_FAILED");
        } catch (AsException e) {
            Log.severe(m_logger, "BEER_EVENT_LOAD_FAILED");
            FFDC.processException(e, AsAssetContainer.class.getName(),"746", (Object)this);
        }
        return RepObject.ENGINE.NO_ENGINE;
    }

    /**
     * Gets all of the containers referenced by the flow and/or the stream.
     * 
     * @param flowIDRef
     * @param streamIDRef
     * @return list of AsReference
     */
    protected AsObjectList getContainersForStream(AsReference flowIDRef,
                                              AsFieldReference streamIDRef) {
        AsObjectList streamContainerRefs = new AsObjectList();
        getContainersForStream(flowIDRef, streamIDRef, streamContainerRefs);
        return streamContainerRefs;
    }

    /**
     * Gets all of the containers referenced by the flow and/or the stream.
     * <br>Note:
     * If flowRef is NOT null, the list of events will be obtained from
     * this flow. It is unimportant what will be a value
     * of streamIDRef in this case.
     * <br>If flowRef IS null, the list of events will be obtained from the
     * rules of this container whose stream field has the same data type
     * as the field named by streamIDRef.
     * 
     * @param flowIDRef AsWorkflowReference if stream/rule-based context
     * @param streamIDRef Fully-qualified: class:field
     * @param streamContainerRefs will be the list of all containers (class references)
     */
    protected void getContainersForStream(AsReference flowIDRef,
                        AsFieldReference streamIDRef, AsObjectList streamContainerRefs) {
    	AsObjectList eventRefs = new AsObjectList();

    	/*
    	 * If there's a flow, we get the events directly from it.
    	 * If not, find field based on the passed in streamIDref, and get all
    	 * events from RepRules that reference THAT field (or any object of exactly
    	 * the same type)
    	 */
    	if (flowIDRef != null){
    		try {
	    		RepProcess proc = getProcess(flowIDRef.getGUID());
				if (proc != null) {
					// Get the events of the flow
					Iterator<AsReference> eventIt = proc.eventIterator();
					while (eventIt.hasNext())
						eventRefs.add(eventIt.next());
					
					// Look through actions for event bundles
					Iterator<AsReference> actionIt = proc.actionIterator();
		            while (actionIt.hasNext()) {
		            	AsReference syntheticEventRef = actionIt.next();
		                // Only actions of type EVENT_BUNDLE, the type getContainersForEvent requires of an
		                // event bundle, are treated as events.
		                if (syntheticEventRef.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE)
		                	eventRefs.add(syntheticEventRef);
                            
		            }	
				}
    		} catch (AsException xx) {
    			// The failure is logged at trace level only. Any events collected before it are
    			// still processed below.
    			Log.trace(m_logger, "Failed to find Reference RepProcess : {0}", new Object[] {flowIDRef.getGUID()});
    		}
        }
        else {
        	// With no flow, a null streamIDRef or an unknown field yields no events, and then
        	// nothing is added to streamContainerRefs.
        	AsField streamField = getField(streamIDRef);
            if (streamField != null) {
                int streamFieldType = streamField.getDataType();
                RepRule repRule;
                // Iterate this container's rules. If any of them have stream
                // field AsField instance dataType same as streamField dataType then
                // append its event references to resulting list eventRefs.
                Iterator ruleIt = new AsMetaObjectIterator(m_metaObjects, this, 6);

                while (ruleIt.hasNext()) {
                    repRule = (RepRule) ruleIt.next();
                    AsField ruleStreamField = getField(repRule.getStreamUID());
                    if (ruleStreamField != null) {
                        if (ruleStreamField.getDataType() == streamFieldType)
                        	eventRefs.addAllUnique(repRule.getEventReferenceList());
                    }
                }            
            }
        }
        
        /*
         * Go from list of events to list of AsReference containers
         */
        AsObjectList streamEventsContainerRefs = new AsObjectList();
        
        // The returned engine is not used here; only the collected containers matter.
        getContainersForEvents(eventRefs, streamEventsContainerRefs);
        
        /*
         * Keep only containers that are classes whose scope is not EVENT_ONLY.
         */
        for (ListIterator it = streamEventsContainerRefs.listIterator();
            it.hasNext();
        ) {
            AsReference containerRef = (AsReference) it.next();
            RepClass repClass = getClass(containerRef.getGUID());
            // Containers that getClass cannot resolve are dropped along with EVENT_ONLY classes.
            if (repClass == null || repClass.getScope() == RepClass.Scope.EVENT_ONLY) {
                // Removing through the list rather than the iterator would break the iterator, so
                // a new one is opened at the removed element's index, which now holds the
                // following element. With [A, B, C] and B removed at index 1, the list becomes [A,
                // C], and the new iterator's next() returns C, so no element is skipped.
                int newItrIndex = it.previousIndex();
                streamEventsContainerRefs.remove(it.previousIndex());
                it = streamEventsContainerRefs.listIterator(newItrIndex);
            }
        }
        
        /*
         * fold in the list of containers found on this part of query with complete list
         */
        streamContainerRefs.addAllUnique(streamEventsContainerRefs);
    }

    /**
     * @param fieldReference Fully-qualified field reference: classGuid:fieldName
     * @return null if the field is not found.
     */
    protected AsField getField(AsFieldReference fieldReference) {
        if (fieldReference != null) {
        	RepFieldContainer fieldContainer = getFieldContainer(fieldReference.getGUID());
            if (fieldContainer != null)
                return fieldContainer.getField(fieldReference.getFieldName());
        }
        return null;
    }

    /**
     * Returns the number of meta objects in this container.
     * 
     * @return int
     */
    public int getCount() {
        return m_metaObjects.getCount();
    }

    /**
     * @param fieldReference Fully-qualified field reference: classGuid:fieldName
     * @return data type guid if field exists, 0 otherwise.
     */
    protected int getDataType(AsFieldReference fieldReference) {
        AsField asField = getField(fieldReference);
        if (asField != null)
            return asField.getDataType();
        return 0;
    }

    /**
     * Get the result dataType of an expression.
     * 
     * <br> For a single-operand assign operator whose operand is a field or a
     * named constant, the operand's dataType is used; otherwise the
     * expression's own dataType is returned.
     * 
     * @param exp
     * @param thisFieldContainer (may be null: i.e. in display only mode)
     * @return data type of the expression, 0 if exp is null.
     */
    protected int getDataType(AsExp exp, RepFieldContainer thisFieldContainer) {
        int expDataType = 0;
        if (exp != null) {
            expDataType = exp.getDataType();
            // Only a single-operand assign operator takes its operand's type. Any other
            // expression, or an operand that is neither a field (3) nor a named constant (4),
            // keeps the expression's own data type.
            if ((exp.getOperandCount() == 1) &&
                exp.isExpClass("Operator") &&
                (exp.isMethod("assign") || exp.getName().equals("assign"))) {
                AsOperand operand = exp.getOperand(0);
                switch (operand.getType()) {
                case AsOperand.FIELD_REFERENCE: {
                    AsFieldReference fieldRef = operand.getFieldReference();
                    // First check to see if reference fieldContainer is globals (us).
                    RepFieldContainer sourceContainer = fieldRef.getGUID().isEmpty()
                                                        ? thisFieldContainer
                                                        : getFieldContainer(fieldRef.getGUID());
                    // When the source container or field cannot be found, the value from
                    // exp.getDataType() is kept. This includes an empty GUID with a null
                    // thisFieldContainer.
                    if (sourceContainer != null) {
                        AsField sourceField = sourceContainer.getField(fieldRef.getFieldName());
                        if (sourceField != null)
                            expDataType = sourceField.getDataType();
                    }
                    break;
                }
                case AsOperand.NAMEDCONSTANT_REFERENCE: {
                    RepConstant namedConstant = getNamedConstant(operand.getNamedConstantReference().getGUID());
                    if (namedConstant != null)
                        expDataType = namedConstant.getDataType();
                    break;
                }
                }
            }
        }
        return expDataType;
    }

    /**
     * Get a RepEvent by GUID
     * <br> Returns null if event is not found.
     * 
     * @param guid
     * @return RepEvent
     */
    public RepEvent getEvent(GUID guid) {
        return (RepEvent) getRepObject(guid, true);
    }

    /**
     * Get a RepEvent by name
     * <br> Returns null if event is not found.
     * 
     * @param name
     * @return RepEvent
     */
    public RepEvent getEvent(String name)
        throws AsAuthenticationException, AsException {
        return (RepEvent) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(3, name), false);
    }

    /**
     * Get a RepEventBundle by GUID
     * 
     * @param guid
     * @return RepEventBundle
     */
    public RepEventBundle getEventBundle(GUID guid) throws AsAuthenticationException, AsException {
        return (RepEventBundle) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(guid), false);
    }

    /**
     * Get a RepEventBundle by name
     * 
     * @param name
     * @return RepEventBundle
     */
    public RepEventBundle getEventBundle(String name) throws AsAuthenticationException, AsException {
    	// When the name/type map is set, it is the only source. A name absent from it returns
    	// null, with no fallback to the meta-object search.
    	if (m_nameTypeMap != null) // we are using nametype map
        	return (RepEventBundle) m_nameTypeMap.get(name);
    	
        return (RepEventBundle) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(10, name), false);
    }

    /**
     * @return int Returns the number of event bundle objects in this container.
     */
    public int getEventBundleCount() {
        return m_metaObjects.getCount(10);
    }

    /**
     * @return int Returns the number of event objects in this container.
     */
    public int getEventCount() {
        return m_metaObjects.getCount(3);
    }

    /**
     * Give the name of RepBaseEvent get RepEvent used in the associated eventBundle.
     * <br> Look through all the events in the given eventBundle to see if any of them
     * reference the baseObjectName. Return the first event found. If no event found
     * return one that just matches on name. If still no match, return the event
     * of that name from the repository.
     * 
     * @param eventBundle
     * @param baseEventObjectName
     * @return RepEvent
     */
    public RepEvent getEventObjectByBaseName(RepEventBundle eventBundle,
                                       String baseEventObjectName)
        throws AsAuthenticationException, AsException {

        if (eventBundle != null) {
            // Get the first event in the bundle that references baseEventObjectName
            RepEvent eventObject;
            // Holds the last event in the bundle whose own name matches, ignoring case. It is used
            // only when no event's base asset matches, because a base-name match returns at once.
            RepEvent matchFromEvent = null;
            RepObject baseObject;
            AsReference baseReference;
            for (Iterator iterator = eventBundle.iterator();
                iterator.hasNext();
            ) {
                eventObject = getEvent(((AsReference) iterator.next()).getGUID());
                if (eventObject != null) {
                    baseReference = eventObject.getBaseAsset();
                    if (baseReference != null) {
                        baseObject = getRepObjectInternal(baseReference.getGUID(), true);
                        if (baseObject != null) {
                            if (baseEventObjectName.equalsIgnoreCase(baseObject.getName()))
                                return eventObject;
                        }
                    }
                    if (baseEventObjectName.equalsIgnoreCase(eventObject.getName()))
                        matchFromEvent = eventObject;
                }
            }
            if (matchFromEvent != null)
                return matchFromEvent;
        }

        // Just get the one from the repository
        return getEvent(baseEventObjectName);
    }

    /**
     * Gets all of the events that are active for this rule an active means that all
     * business objects and custom classes referenced by this rule will only be
     * instantiated in the context of the event.
     * 
     * @param rule
     * @return list of AsReference
     */
    public AsObjectList getEventsForRule(RepRule rule) {
        AsObjectList rules = new AsObjectList();
        rules.add(rule);
        return getEventsForRules(rules);
    }

    /**
     * Get all of the events that are active for aRules an active means that all business
     * objects and custom classes referenced by this rule will only be instantiated in the
     * context of the event.
     * 
     * @param rules (List of RepRule objects).
     * @return Returns list of event references (guid) for the given list of rules.
     */
    public AsObjectList getEventsForRules(AsObjectList rules) {

        //////////////////////////////////////////////
        // Gather all business object containers
        // referenced by this set of rules.
        AsObjectList ruleContainers = new AsObjectList();
        for (Iterator ruleIt = rules.iterator();
            ruleIt.hasNext();
        ) {
            ruleContainers.addAll(getFieldContainerReferences((RepRule) ruleIt.next()));
        }

        //////////////////////////////////////////////
        // Collect the event bundles whose containers
        // include all of the rule containers.
        RepEventBundle eventBundle;
        AsObjectList eventRefs = new AsObjectList();
        for (Iterator metaIt = m_metaObjects.iterator();
            metaIt.hasNext();
        ) {
            AsAssetMetaObject metaObj = (AsAssetMetaObject) metaIt.next();
            if (metaObj.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE) {
                // A bundle that fails to load is logged and skipped, and the remaining bundles are
                // still tested.
                try {
					eventBundle = (RepEventBundle)getRepositoryObject(metaObj);
	                // Rule container must be a subset
	                // of this bundle's containers.
	                if (getFieldContainerReferences(eventBundle).containsAll(ruleContainers))
	                    eventRefs.add(new AsReference(eventBundle));
                }
                catch (AsException xx) {
                	Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
                }
            }
        }
        return eventRefs;
    }
    
    /**
     * Gets the field container
     * @param guid
     * @return RepFieldContainer
     */
    public RepFieldContainer getFieldContainer(GUID guid) {
    	return (RepFieldContainer) getRepObject(guid, true);
    }

	/**
	 * Gets the RepFieldContainer specified by the given name and type.
	 * <br> Take note this may cause clones!
	 * @param referencedType - the type of the business object or custom class
	 * @param name - the name of the business object or custom class
	 * @return RepFieldContainer which is a RepClass or a RepBusinessObject
	 * 
     * @throws AsAuthenticationException
     * @throws AsException
	 */
	public RepFieldContainer getFieldContainer(int referencedType, String name)
        throws AsAuthenticationException, AsException {
		return (RepFieldContainer) getRepObject(referencedType, name);
	}

    public RepFieldContainer getFieldContainer(RepBundle bundle, String name) {
        if (bundle != null) {
            Iterator<AsReference> it = bundle.iterator();
            AsAssetMetaObject metaObject;
            while (it.hasNext()) {
                metaObject = getMetaObject((it.next()).getGUID());
                // The first bundle member whose name matches, ignoring case, wins. The container
                // is then fetched by its GUID.
                if (metaObject != null && name.equalsIgnoreCase(metaObject.getName()))
                    return getFieldContainer(metaObject.getGUID());
            }
        }
        return null;
    }
    
    /**
     * Gets all field container references (RepClass and RepBusinessObject) found
     * through exhaustive search of expressions atached to the specified repBundle.
     * 
     * @param repBundle If null then an empty list is returned.
     * @return list of references (AsReference)
     */
    public AsObjectList getFieldContainerReferences(RepBundle repBundle) {
    	AsObjectList containerReferences = new AsObjectList();
        getFieldContainerReferences(repBundle, containerReferences);
        return containerReferences;
    }

    /**
     * Gets all field container references (RepClass and RepBusinessObject) found
     * through exhaustive search of expressions attached to the specified repBundle.
     * This function will append the new references to the passed in containerReferences
     * list.
     * 
     * @param repBundle If null then nothing is added.
     * @param containerReferences Output list of all found references.
     */
    public void getFieldContainerReferences(RepBundle repBundle,
                                          AsObjectList containerReferences) {
        if (repBundle == null) {
            Log.trace(m_logger, "Null bundle passed to getAggregatedReferenceList.");
        } else {
            // Aggregrate references from all bundled field containers
            Iterator objectIt = repBundle.iterator();
            while (objectIt.hasNext()) {
                RepFieldContainer rfc = (RepFieldContainer) getRepObject(((AsReference) objectIt.next()).getGUID(), true);
                if (rfc != null)
                    rfc.getFieldContainerReferences(containerReferences);
            }
        }
    }

    /**
     * @param exp
     * @return list of AsReference
     */
    protected AsObjectList getFieldContainerReferences(AsExp exp) {
        AsObjectList containerReferences = new AsObjectList();
        if (exp != null)
            getFieldContainerReferences(exp.getReferenceList(),
                                        containerReferences);
        return containerReferences;
    }

    /**
     * @param allReferences Contains all potential references (including methods and NamedConstants) 
     * @param containerReferences Append all references that are field containers
     * @return Returns false if an invalid filter reference is found.
     */
    protected boolean getFieldContainerReferences(AsObjectList allReferences,
                                                  AsObjectList containerReferences) {
        try {
            AsReference reference;
            int referenceType;
            RepFilter filter;
            for (Iterator allReferencesIt = allReferences.iterator();
                 allReferencesIt.hasNext();
            ) {
                reference = (AsReference) allReferencesIt.next();
                referenceType = getReferencedType(reference);
                // Types 2, 3 and 4 are container references and are added once each. Filters (7)
                // are expanded recursively into their own references. All other reference types
                // are ignored.
                switch (referenceType) {
                case 2:
                case 3:
            	case 4:
                    containerReferences.addUnique(reference);
                    break;
                case 7: // filter
                    filter = getFilter(reference.getGUID());
                    // If filter is null or recursive then a problem has already been reported.
                    if (filter == null || filter.isRecursive(this))
                        return false;
                    // A false result ends the scan at once. References appended before that point
                    // stay in containerReferences.
                    if (!getFieldContainerReferences(filter.getReferenceList(), containerReferences))
                        return false;
                    break;
                }
            }
        } finally {
            allReferences = null;
        }
        return true;
    }

    /**
     * @param rule
     * @return list of AsReference
     */
    protected AsObjectList getFieldContainerReferences(RepRule rule) {
        AsObjectList containerReferences = new AsObjectList();
        if (rule != null) {
            AsReference streamID = rule.getStreamUID();
            if (streamID != null)
                streamID.getReferenceList(containerReferences);
            AsExp exp = rule.getExp();
            if (exp != null)
                getFieldContainerReferences(exp.getReferenceList(), containerReferences);
        }
        return containerReferences;
    }

    /**
     * Returns the container references of the specified rule that are not
     * containers of the rule's stream.
     * 
     * @param rule
     * @return list of AsReference
     */
    protected AsObjectList getFieldContainerReferencesNotStream(RepRule rule) {
        AsObjectList ruleContainers = getFieldContainerReferences(rule);
        // The rule's workflow is used when it has one. Otherwise the rule's stream field selects
        // the events, as described for getContainersForStream.
        ruleContainers.removeAll(getContainersForStream(rule.getWorkflow(), rule.getStreamUID()));
        return ruleContainers;
    }

    /**
     * Get a RepFile by GUID
     * 
     * @param guid
     * @return RepFile
     */
    public RepFile getFile(GUID guid) {
        return (RepFile) getRepObject(guid, true);
    }

    /**
     * Get a RepFile by name
     * 
     * @param name
     * @return RepFile
     */
    public RepFile getFile(String name) throws AsAuthenticationException, AsException {
        return (RepFile) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(16, name), false);
    }

    /**
     * @return int Returns the number of file objects in this container.
     */
    public int getFileCount() {
        return m_metaObjects.getCount(16);
    }

    /**
     * Get a filter by guid.
     * 
     * @param guid
     * @return RepFilter
     */
    public RepFilter getFilter(GUID guid) {
        return (RepFilter) getRepObject(guid, true);
    }

    /**
     * Get a filter by name.
     * 
     * @param name
     * @return RepFilter
     */
    public RepFilter getFilter(String name)
        throws AsAuthenticationException, AsException {
        return (RepFilter) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(7, name), false);
    }

    /**
     * @param fieldContainerRef (class or business object reference)
     * @return An AsReference list of filters that are specific to the specified fieldContainer.
     * The list will contain an AsReference object for each of the filters in this client
     * that are associated with the specified fieldContainerRef.
     */
    AsObjectList getFiltersForContainer(AsGuidObject fieldContainerRef) {
    	AsObjectList fieldContainerList = new AsObjectList();
        if (fieldContainerRef != null)
            fieldContainerList.add(new AsReference(fieldContainerRef));
        return getFiltersForContainers(fieldContainerList);
    }

    /**
     * @param fieldContainerRefs (Class and BusinessObject reference list)
     * @return An AsReference list of filters that are specific to the specified fieldContainers.
     * The list will contain an AsReference object for each of the filters in this client
     * that are associated with the specified fieldContainerRefs.
     */
    AsObjectList getFiltersForContainers(AsObjectList fieldContainerRefs) {
    	AsObjectList filterRefs = new AsObjectList();
        for (AsIterator it = filterIterator();
            it.hasNext();
        ) {
            RepFilter repFilter = (RepFilter) it.next();
            if (isForContainers(repFilter, fieldContainerRefs))
                filterRefs.add(new AsReference(repFilter));
        }
        return filterRefs;
    }

    /**
     * Get AsReference to RepFilter(s) that are specific to the specified event bundle,
     * i.e. the filters associated with the containers of 'eventBundleRef'.
     * 
     * @param eventBundleRef
     * @return list of AsReference, null if the containers could not be loaded
     */
    public AsObjectList getFiltersForEvent(AsGuidObject eventBundleRef) {
        try {
			// Returns null only when the bundle is unknown or is not an event bundle. A bundle
			// that fails to load yields an empty filter list instead.
			return getFiltersForContainers(getContainersForEvent(eventBundleRef));
		} catch (AsException xx) {
			Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
		}
        return null;
    }

    /**
     * Get AsReference to RepFilter(s) for the specified stream and flow that are
     * not already associated with the containers of the specified event bundles.
     * 
     * @param eventBundleRefs (Event Bundle Guid List)
     * @param flowIDRef May be null if being invoked in stream/rule-based context.
     * @param streamIDRef May be null if being invoked in event-based context.
     * @return list of AsReference Contains only filters that were found to exist for
     * either the flowIDRef or streamIDRef which are not used by the specified
     * event bundles.
     */
    public AsObjectList getFiltersForStream(AsObjectList eventBundleRefs,
                                         AsReference flowIDRef,
                                         AsFieldReference streamIDRef) {
        // Get references to all of the containers used by the specified eventBundleRefs
    	AsObjectList streamContainerRefs = new AsObjectList();
        getCommonContainersForEvents(eventBundleRefs, streamContainerRefs);
        AsObjectList eventFilterRefs = getFiltersForContainers(streamContainerRefs);

        // Get references to the containers used by this stream.
        getContainersForStream(flowIDRef, streamIDRef, streamContainerRefs);
        AsObjectList streamFilterRefs = getFiltersForContainers(streamContainerRefs);

        // streamContainerRefs still holds the event-bundle containers when the stream containers
        // are appended to it, so streamFilterRefs covers both sets. Removing the event filters
        // leaves only the filters that the flow or stream adds.
        streamFilterRefs.removeAll(eventFilterRefs);
        return streamFilterRefs;
    }

    /**
     * @return int Returns the number of filter objects in this container.
     */
    public int getFilterCount() {
        return m_metaObjects.getCount(7);
    }

	/**
	 * Returns the latest creation or modification time of any asset.
	 * @return Date
	 */
	public Date getLastAssetChangedTime() {
		// Date(0) is the floor, returned when there are no meta objects or no later time. Creation
		// time is read without a null check, so every asset must have one. Modification time may
		// be null and is then ignored.
		Date lastAssetChangedTime = new Date(0);
		if (m_metaObjects == null)
			return lastAssetChangedTime;
		
		// Take the latest of the creation and modification times of all assets.
		Iterator assetIt = m_metaObjects.iterator();
		while (assetIt.hasNext()) {
			AsAssetMetaObject nextAsset = (AsAssetMetaObject) assetIt.next();
			//extract out the creation time of the given asset and compare to current
			if(nextAsset.getCreateTime().after(lastAssetChangedTime))
				lastAssetChangedTime = nextAsset.getCreateTime();
			//extract out the modification time of the given asset and compare to current
			Date modtime = nextAsset.getModificationTime();
			if (modtime != null && modtime.after(lastAssetChangedTime)) {
				lastAssetChangedTime = nextAsset.getModificationTime();
			}
		}
		
		return lastAssetChangedTime;
	}
	
	/**
	 * Get the latest date of modifcation of any asset of a given type
	 * @param type 0 for any type
	 * @return Date
	 */
	public Date getLatestModified(int type) {
		// Only modification times count here, so assets that were never modified do not raise the
		// result above Date(0).
		Date modified = new Date(0);
		boolean checkingType = false;
		// A type of UNDEFINED matches every asset type.
		if (type != AsGuidObject.REPOBJECT_TYPE.UNDEFINED)
			checkingType = true;
		
		Iterator it = m_metaObjects.iterator();
		while (it.hasNext()) {
			AsAssetMetaObject metaObject = (AsAssetMetaObject)it.next();
			if (!checkingType || (checkingType && metaObject.getType() == type)) {
				Date modtime = metaObject.getModificationTime();
				if (modtime != null && modtime.after(modified))
					modified = modtime;
			}
		}
		
		return modified;
	}

    /**
     * Get the meta object that matches the given guid.
     * @param guid AsGuidObject.
     * @return AsAssetMetaObject if guid is known. Returns null if assetGuid is not found.
     */
    public AsAssetMetaObject getMetaObject(GUID guid) {
    	AsAssetMetaObject metaObject = getMetaObjectInternal(guid);
        // When AsObject.cloneOk() is true, the caller receives the result of clone() instead of
        // the stored meta object. getMetaObjectInternal always returns the stored one.
        return metaObject != null
               ? AsObject.cloneOk()
                     ? (AsAssetMetaObject) metaObject.clone()
                     : metaObject
               : null;
    }

    /**
     * Get the first AsAssetMetaObject that matches the specified criteria.
     * 
     * @param type The value '0' is the wild-card
     * for type. If non-wild card then AsAssetMetaObject.getType() must be equal to type.
     * @param name If the specified name equalsIgnoreCase() the name of AsAssetMetaObject
     * returned from the method iterator.next().getName() then this object will be
     * immediately returned.
     * @return AsAssetMetaObject Will be null if no match was found.
     */
    public AsAssetMetaObject getMetaObject(int type, String name) {
        for (Iterator it = m_metaObjects.iterator();
            it.hasNext();
        ) {
            AsAssetMetaObject metaObject = (AsAssetMetaObject) it.next();
            // Returns the first match in iteration order. name must not be null, because
            // equalsIgnoreCase is called on it. The name is tested before the type.
            if (name.equalsIgnoreCase(metaObject.getName())) {
                if (type == AsGuidObject.REPOBJECT_TYPE.UNDEFINED
                    || type == metaObject.getType())
                    return metaObject;
            }
        }
        return null;
    }

    /**
     * @param type the meta object type.
     * @return the number of meta objects of a given type associated with this container.
     */
    public int getMetaObjectCount(int type) {
        return m_metaObjects.getCount(type);
    }

    /**
     * Unlike getMetaObject, this method never clones; it always
     * returns the original meta object.
     * @param guid
     * @return AsAssetMetaObject
     */
    protected AsAssetMetaObject getMetaObjectInternal(GUID guid) {
    	return (AsAssetMetaObject) m_metaObjects.get(guid);
    }

	public String getIPAddress() {
		return "";
	}
	
    /**
     * @param guid
     * @return RepConstant
     */
    public RepConstant getNamedConstant(GUID guid) {
        return (RepConstant) getRepObject(guid, true);
    }

	public int getPort() {
		return 0;
	}
	
    /**
     * Gets a RepProcess by GUID.
     * @param guid
     * @return RepProcess
     */
    public RepProcess getProcess(GUID guid) 
        throws AsAuthenticationException, AsException {
        return (RepProcess) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(guid), false);
    }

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
		it.next().getComplexReferences(this, complexReferences, defaultRetention);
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
		if (meta.getType() == AsGuidObject.REPOBJECT_TYPE.RULE &&  name.equalsIgnoreCase (meta.getName()))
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
	if (metaObj.getType()!=AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE) {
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
		if(metaObj.getType() != AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE)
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
		repObject = getRepObject(repObject.getBaseAsset().getGUID(), true);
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
		RepObject asset = getRepositoryObject(assetIt.next());
		if (asset != null)
		{
			// A null locale iterator is treated as no verbalizations.
			for (Iterator<Locale> localeIt = asset.nameVerbalizationIterator(); localeIt != null && localeIt.hasNext();)
			{
				Locale newLocale = localeIt.next();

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

	return(locales.toArray(new Locale[locales.size()]));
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
			AsAssetMetaObject meta = (AsAssetMetaObject)it.nextMetaObject();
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
			return (asReference.getType() == AsGuidObject.REPOBJECT_TYPE.UNDEFINED || asReference.getType() == asMetaObject.getType());
		}
		else
		{
			RepObject globalObject= getWellKnownAsset(asReference.getGUID());

			if( globalObject != null)
				return (asReference.getType()==AsGuidObject.REPOBJECT_TYPE.UNDEFINED || asReference.getType() == globalObject.getType());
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
		// Linear scan with case-insensitive name comparison; a type of UNDEFINED matches any type.
		if( (type == AsGuidObject.REPOBJECT_TYPE.UNDEFINED || metaObject.getType() == type) && metaObject.getName().equalsIgnoreCase(name))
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
				getFieldContainer (getActionBundle(eventBundle.getBaseAsset().getGUID()), eventObject.getName()) != null );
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
					if( thatMeta.getType() != AsGuidObject.REPOBJECT_TYPE.RULE)
						return true;
					else {
						// for rules check that event's don't match
						RepRule thisRule= getRule(thisMeta.getGUID());
						RepRule thatRule= getRule(thatMeta.getGUID());
						if( thisRule != null && thatRule != null) {
							// A pair of rules is reported when the sets of their event GUIDs differ;
							// if either rule cannot be loaded, the search moves on to the next asset.
							Set<GUID> thisEvents= new HashSet<GUID>();
							for( Iterator<AsReference> thisIt= thisRule.eventRefIterator(); thisIt.hasNext();)
								thisEvents.add(thisIt.next().getGUID());
							Set<GUID> thatEvents= new HashSet<GUID>();
							for( Iterator<AsReference> thatIt= thatRule.eventRefIterator(); thatIt.hasNext();)
								thatEvents.add(thatIt.next().getGUID());
							if( !thisEvents.equals(thatEvents))
								return true;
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

	/**
	 * Counts the fields whose definition is valid and returns that count. It returns -1 only when
	 * the container has no fields, which keeps this case apart from 0 (fields present, none
	 * defined). A field with data type UNSPECIFIED is reported but is still examined and counted.
	 */
	protected int validateDefinitionFieldTypes(Locale locale, RepFieldContainer fieldContainer, LinkedList<AsProblem> problems)
	{
		int qFieldsDefined = 0;
		AsDefinition definition;
		Iterator<AsField> it = fieldContainer.fieldIterator();
		if (it.hasNext())
		{
			do
			{
				AsField field = it.next();
				if (field.getDataType() == AsField.UNSPECIFIED)
					problems.addLast(new AsProblem(locale, "BEER_VALID_FIELDCONTAINER_FIELDTYPE").setLocationKey(
						"LOCATION_FIELD").setLocationParam(field.getName()));

				definition = null;
				if (field instanceof AsClassField)
				{
					definition = ((AsClassField) field).getFirstDefinition();
				}
				else if (field instanceof AsActionField)
				{
					definition = ((AsActionField) field).getDefinition();
				}

				if (definition != null && definition.isValid())
				{
					qFieldsDefined++;
					AsExp exp = definition.getExp();
					// A valid definition without an expression is counted but not type-checked.
					// Inside the do-while, continue jumps to the hasNext test.
					if (exp == null)
						continue;
					int sourceType = getDataType(exp, fieldContainer);
					if (!field.isCompatibleDataType(sourceType))
					{
						problems.addLast(new AsProblem(locale, "BEER_VALID_INCOMPATIBLE_FIELD_TYPE", AsField
							.fieldTypeToString(sourceType), field.getDataTypeString()).setLocationKey(
							"LOCATION_FIELD").setLocationParam(field.getName()));
					}
				}
			} while (it.hasNext());
		}
		else
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_FIELDS").setLocationKey("LOCATION_FIELD"));
			qFieldsDefined = -1;
		}

		return qFieldsDefined;
	}

	// Validate references
	protected AsProblem.Level validateExistingReferenced(Locale locale, RepObject asset, LinkedList<AsProblem> problems)
	{
		if (asset != null)
		{
			AsObjectList referenceList = asset.getReferenceList();

			AsReference reference;
			Iterator<AsReference> it = referenceList.iterator();
			while (it.hasNext())
			{
				reference = it.next();
				if (!isExisting(reference))
				{
					problems.addLast(new AsProblem(locale, "BEER_REFERENCE_DOES_NOT_EXIST", reference
						.getNameAndType()).setLocationKey("LOCATION_CONTENT"));
				}
			}
		}
		else
		{
			problems.addLast(new AsProblem(locale, "BEER_NULL_VALIDATION_FAILED").setLocationKey("LOCATION_REFERENCES"));
		}
		// Also covers problems recorded before this call.
		return AsProblem.getWorstLevel(problems);
	}

	// Validate references to fields
	protected AsProblem.Level validateExistingReferencedFields(Locale locale, RepObject asset, LinkedList<AsProblem> problems)
	{
		// Only assets that are RepFieldContainer can resolve unqualified field references, so
		// every other asset passes null here.
		return validateExistingReferencedFields(locale, asset.getFieldReferences(), asset instanceof RepFieldContainer ? (RepFieldContainer) asset : null, problems);
	}

	// Validate references to fields
	protected AsProblem.Level validateExistingReferencedFields(Locale locale, AsObjectList fieldReferences, RepFieldContainer thisFieldContainer, LinkedList<AsProblem> problems)
	{
		Iterator	it	= fieldReferences.iterator();
		while (it.hasNext())
		{
			AsFieldReference fieldReference = (AsFieldReference) it.next();
			// A non-empty GUID names another field container, which must exist and hold the field.
			// An empty GUID means a field of this container. That case is checked only when a
			// container is known, so for non-container assets such references pass unchecked.
			if (!fieldReference.getGUID().isEmpty())
			{
				RepFieldContainer fieldContainer = getFieldContainer(fieldReference.getGUID());
				if(fieldContainer == null || fieldContainer.getField(fieldReference.getFieldName()) == null)
				{
					problems.addLast(new AsProblem(locale, "BEER_FIELD_DOES_NOT_EXIST", fieldReference.getContainerFieldName()).setLocationKey("LOCATION_REFERENCES"));
				}
			}
			else if(thisFieldContainer != null)
			{
				if (thisFieldContainer.getField(fieldReference.getFieldName()) == null)
					problems.addLast(new AsProblem(locale, "BEER_FIELD_DOES_NOT_EXIST", fieldReference.getContainerFieldName(thisFieldContainer.getName())).setLocationKey("LOCATION_REFERENCES"));
			}
		}
		return AsProblem.getWorstLevel(problems);
	}

	/**
	 * Validate, that the object verbalized by this verbalization does not have a fire verbalizations
	 *
	 * @param locale localization settings
	 * @param bundle asset to be checked
	 * @param problems target problem repository
	 * @return Level of highest severity problem in problems.
	 */
	public AsProblem.Level validateUniqueFireVerbalization(Locale locale, RepBundle bundle, LinkedList<AsProblem> problems)
	{
		// The bundle's own type is searched. A non-null match is reported as a duplicate and named
		// in the message.
		RepObject verbalizedAsset = findFireVerbalization(locale, bundle.getType(), bundle);
		if (verbalizedAsset != null)
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_DUPLICATE_FIRE_VERBALIZATION", verbalizedAsset.getNameAndType()).setLocationKey("LOCATION_VERBALIZATION"));
		}

		return AsProblem.getWorstLevel(problems);
	 }

	/**
	 * Validate, that the object verbalized by this verbalization does not have other verbalizations
	 *
	 * @param locale localization settings
	 * @param asset asset to be checked
	 * @param problems target problem repository
	 * @return Level of highest severity problem in problems.
	 */
	public AsProblem.Level validateUniqueNameVerbalization(Locale locale, RepObject asset, LinkedList<AsProblem> problems)
	{
		RepObject verbalizedAsset = findNameVerbalization(locale, asset.getType(), asset);
		if (verbalizedAsset != null)
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_DUPLICATE_VERBALIZATION", verbalizedAsset.getNameAndType()).setLocationKey("LOCATION_VERBALIZATION"));
		}

		return AsProblem.getWorstLevel(problems);
	 }

	/**
	 * Validate, that the object verbalized by this verbalization does not have other fire verbalizations
	 *
	 * @param locale localization settings
	 * @param findBundleType bundle type to be checked
	 * @param bundle asset to be checked
	 * @param problems target problem repository
	 * @return Level of highest severity problem in problems.
	 */
	public AsProblem.Level validateDifferentFireVerbalization(Locale locale, int findBundleType, RepBundle bundle, LinkedList<AsProblem> problems)
	{
		// Unlike the unique check, the caller chooses the type to search. The validation of event
		// bundles passes 9.
		RepBundle verbalizedBundle = findFireVerbalization(locale, findBundleType, bundle);
		if (verbalizedBundle != null)
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_SAME_FIRE_VERBALIZATION", verbalizedBundle.getNameAndType()).setLocationKey("LOCATION_VERBALIZATION"));
		}

		return AsProblem.getWorstLevel(problems);
	 }

	/**
	 * Validate, that the object verbalized by this verbalization does not have other verbalizations
	 *
	 * @param locale localization settings
	 * @param findAssetType asset type to be checked
	 * @param asset asset to be checked
	 * @param problems target problem repository
	 * @return Level of highest severity problem in problems.
	 */
	public AsProblem.Level validateDifferentNameVerbalization(Locale locale, int findAssetType, RepObject asset, LinkedList<AsProblem> problems)
	{
		RepObject verbalizedAsset = findNameVerbalization(locale, findAssetType, asset);
		if (verbalizedAsset != null)
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_SAME_VERBALIZATION", verbalizedAsset.getNameAndType()).setLocationKey("LOCATION_VERBALIZATION"));
		}

		return AsProblem.getWorstLevel(problems);
	 }

	/**
		Checks whether the referenced field belongs to a container common to all of the event bundles.
		@param fieldRef the reference to a field.
		@param eventBundleRefs the references of the event bundles.
		@return true if the field can be used for all of the event bundles.

	 */
	public boolean isFieldForEvents(AsFieldReference fieldRef, AsObjectList eventBundleRefs)
	{
		AsObjectList eventsContainerRefs = new AsObjectList();
		getCommonContainersForEvents(eventBundleRefs, eventsContainerRefs);
		// The GUID of a field reference identifies its field container. The field is usable only
		// if that container is common to all the event bundles.
		return (eventsContainerRefs.get(fieldRef.getGUID()) != null);
	}

	/**
	 * Evaluates whether the field, defined by the fieldReference, can be used for the specified stream.
	 * @param fieldRef a reference to the field
	 * @param flowIDRef reference to the current flow the event is relevant for
	 * @param streamIDRef field reference in the event pointing to the stream ID
	 * @see #getContainersForStream(AsReference, AsFieldReference)
	 */
	public boolean isFieldForStream(AsFieldReference fieldRef, AsReference flowIDRef, AsFieldReference streamIDRef)
	{
		return getContainersForStream(flowIDRef, streamIDRef).get(fieldRef.getGUID()) != null;
	}

	/**
	 * Evaluates whether the given filter is valid for all of the event bundles.
	 * @param filter the filter expression to test
	 * @param eventBundleRefs a list of event bundles the filters needs to be valid for
	 */
	public boolean isFilterForEvents(RepFilter filter, AsObjectList eventBundleRefs)
	{
		AsObjectList eventsContainerRefs = new AsObjectList();
		getCommonContainersForEvents(eventBundleRefs, eventsContainerRefs);
		return isForContainers(filter, eventsContainerRefs);
	}

	/**
	 * Evaluates whether the given filter is valid for all of the field containers that are either defined by the event bundles or the
	 * stream information.
	 * @param filter the filter expression to test
	 * @param flowIDRef reference to the current flow the event is relevant for
	 * @param streamIDRef field reference in the event pointing to the stream ID
	 * @param eventBundleRefs a list of event bundles the filters needs to be valid for
	 *
	 * @see #getContainersForStream(AsReference, AsFieldReference)
	 */
	public boolean isFilterForStream(RepFilter filter, AsReference flowIDRef, AsFieldReference streamIDRef, AsObjectList eventBundleRefs)
	{
		AsObjectList eventsContainerRefs = new AsObjectList();
		getCommonContainersForEvents(eventBundleRefs, eventsContainerRefs);
		// Containers of the stream are accepted in addition to the containers common to the events
		eventsContainerRefs.addAllUnique(getContainersForStream(flowIDRef, streamIDRef));
		return isForContainers(filter, eventsContainerRefs);
	}

	protected boolean isForContainers(RepFilter filter, AsObjectList fieldContainerRefs)
	{
		// A null filter or a recursive filter is rejected before its expression is examined.
		return (filter != null && !filter.isRecursive(this)? isForContainers(filter.getExp(), fieldContainerRefs) : false);
	}

	protected boolean isForContainers(AsExp exp, AsObjectList fieldContainerRefs)
	{
		// Every field container the expression references must appear in the accepted list.
		return fieldContainerRefs.containsAll(getFieldContainerReferences(exp));
	}

	protected boolean isOtherActiveResult(AsGuidObject actionBundleBase)
	{
		return isOtherActiveResult(actionBundleBase, null);
	}

	protected boolean isOtherActiveResult(AsGuidObject actionBundleBase, RepEventBundle eventBundle)
	{
		RepEventBundle activeResult = getActiveResultBundle(actionBundleBase);
		// Without an event bundle, any active result counts. With one, the result counts only when
		// it is a different bundle, matched by GUID.
		return (activeResult != null && (eventBundle == null || !activeResult.getGUID().equals(eventBundle.getGUID())));
	}

	/**
	 * Checks if the event bundle, defined by the reference, is a synthetic object. This is
	 * the case if it is a result and its base action bundle supports synthetic events.
	 * @param reference contains reference to the event bundle
	 * @see #isSynthetic(GUID)
	 */
	public boolean isSynthetic(AsGuidObject reference)
	{
		if (reference != null)
			return isSynthetic(reference.getGUID());
		else
			return false;
	}

	/**
	 * Checks if the given event bundle is a synthetic object. This is
	 * the case if it is a result and its base action bundle supports synthetic events.
	 * @param guid contains guid of the event bundle
	 * @see #isSynthetic(RepObject)
	 */
	public boolean isSynthetic(GUID guid)
	{
		return isSynthetic(getRepObject(guid, true));
	}

	/**
	 * Checks if the given event bundle is a synthetic object. This is
	 * the case if it is a result and its base action bundle supports synthetic events.
	 * @param asset the event bundle
	 */
	public boolean isSynthetic(RepObject asset)
	{
		// Only results can be synthetic. If the base cannot be resolved, the answer is false
		// rather than an exception.
		if (asset == null || !asset.isResult())
			return false;

		try
		{
			RepObject baseAsset= getUltimateBaseAsset(asset);

			RepActionBundle baseActionBundle = null;
			// Type 9 is cast to an action bundle directly. For type 4, the base is found through
			// the objects that reference the asset. Any other type leaves the bundle null, giving
			// false.
			switch (baseAsset.getType())
			{
			case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE:
				baseActionBundle = (RepActionBundle)baseAsset;
				break;
			case AsGuidObject.REPOBJECT_TYPE.ACTION:
				AsMetaObjectIterator it = iterator();
				while (it.hasNextReferencer(asset.getGUID()))
				{
					RepObject parentEventBundle = it.getNextReferencer(asset.getGUID());
					if (parentEventBundle.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE)
					{
						// A second EVENT_BUNDLE referencer, or one that is not itself a result, rules
						// the asset out. With no EVENT_BUNDLE referencer at all, baseActionBundle stays
						// null, and canBeSyntheticBase then returns false.
						if (baseActionBundle != null || !parentEventBundle.isResult())
							return false;

						baseActionBundle = (RepActionBundle)getUltimateBaseAsset(parentEventBundle.getGUID());
					}
				}
				break;
			}

			return canBeSyntheticBase(baseActionBundle);
		}
		catch (AsException e)
		{
			return false;
		}
	}

	/** determine, if the base asset is used for variants
	 *
	 *  @param baseAsset base asset to check for usage
	 *  @return true, if there exists a variant
	*/
	public boolean isVariantBase(RepObject baseAsset)
	{
		if (baseAsset != null)
		{
			// Only objects of the same type as the base are scanned. A variant is recognised by
			// its direct base reference.
			AsMetaObjectIterator it = new AsMetaObjectIterator(m_metaObjects, this, baseAsset.getType());
			while (it.hasNext())
			{
				RepObject repObject = (RepObject) it.next();
				AsReference baseReference = repObject.getBaseAsset();
				if (baseReference != null && baseReference.getGUID().equals(baseAsset.getGUID()))
				{
					//This is a variant
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if the action bundle, defined by the reference, supports event synthesis, i.e. filtering of events a source can generate. This is
	 * the case if the action bundle is a connection object.
	 * @param baseReference contains reference to the action bundle
	 * @see #isSyntheticBase(RepObject)
	 */
	public boolean isSyntheticBase(AsGuidObject baseReference)
	{
		if (baseReference != null)
			return isSyntheticBase(baseReference.getGUID());
		else
			return false;
	}

	/**
	 * Checks if the action bundle, defined by the reference, supports event synthesis, i.e. filtering of events a source can generate. This is
	 * the case if the action bundle is a connection object.
	 * @param guid contains guid of the action bundle
	 * @see #isSyntheticBase(RepObject)
	 */
	public boolean isSyntheticBase(GUID guid)
	{
	    return isSyntheticBase(getRepObject(guid, true));
	}

	/**
	 * Checks if the given action bundle supports event synthesis, i.e. filtering of events a source can generate. This is
	 * the case if the action bundle is a connection object.
	 *
	 * An event bundle can only be based on an action bundle with the following attributes:
	 * <ul>
	 *   <li>Connector
	 *   <li>Base object of a derivation.
	 * </ul>
	 * @param baseAsset the action bundle
	 * @see #isDerivedBase(RepObject)
	 */
	public boolean isSyntheticBase(RepObject baseAsset)
	{
		return isDerivedBase(baseAsset, true);
	}

	/**
	 * Checks if the given asset can serve as foundation for derived assets, i.e. its
	 * action bundle is referenced by a derivation. Unlike {@link #isSyntheticBase(RepObject)}
	 * the connection of the action bundle is not checked.
	 * @param baseAsset the action bundle
	 * @see #isSyntheticBase(RepObject)
	 */
	public boolean isDerivedBase(RepObject baseAsset)
	{
		return isDerivedBase(baseAsset, false);
	}

	/**
	 * bCheckConnector adds the connection test of canBeSyntheticBase. Either way, the asset
	 * qualifies only when some type 10 object references the resolved action bundle.
	 */
	private boolean isDerivedBase(RepObject baseAsset, boolean bCheckConnector)
	{
		if (baseAsset != null)
		{
			RepActionBundle baseActionBundle = null;
			switch (baseAsset.getType())
			{
			case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE:
				baseActionBundle = (RepActionBundle)baseAsset;
				break;

			case AsGuidObject.REPOBJECT_TYPE.ACTION:
				{
					boolean hasResultObject = false;
					AsMetaObjectIterator it = iterator();
					while (it.hasNextReferencer(baseAsset.getGUID()))
					{
						RepObject referencingAsset = it.getNextReferencer(baseAsset.getGUID());
						switch (referencingAsset.getType())
						{
						case AsGuidObject.REPOBJECT_TYPE.EVENT:
							hasResultObject = true;
							break;

						case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE:
							baseActionBundle = (RepActionBundle)referencingAsset;
							break;
						}

						// The break statements inside the switch only leave the switch, so this
						// check is what ends the referencer scan. It fires once both a type 3 and
						// a type 9 referencer have been seen. A type 9 referencer met before the
						// first type 3 is overwritten by any later one.
						if (hasResultObject && baseActionBundle != null)
							break;
					}

					// A type 4 asset needs at least one type 3 referencer, whatever action bundle
					// was found.
					if (!hasResultObject)
						return false;
				}
				break;
			}

			if (baseActionBundle != null && (!bCheckConnector || canBeSyntheticBase(baseActionBundle)))
			{
				AsMetaObjectIterator it = iterator();
				while (it.hasNextReferencer(baseActionBundle.getGUID()))
				{
					RepObject metaObject = it.getNextReferencer(baseActionBundle.getGUID());
					if (metaObject.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE)
						return true;
				}
			}
		}

		return false;
	}

	protected boolean canBeSyntheticBase(RepActionBundle actionBundle)
	{
		try
		{
			// The connection is read from the ultimate base of the action bundle, not from the
			// bundle passed in. A null bundle, or an exception while resolving the base, gives
			// false.
			return (actionBundle == null? false : ((RepActionBundle)getUltimateBaseAsset(actionBundle)).getConnection() == RepBundle.CONNECTION.NORMAL_CONNECT);
		}
		catch (AsException xx)
		{
			xx.printStackTrace();
			return false;
		}
	}

	/** Check for the same touchpoint type */
	public boolean isTouchpoint(String touchpoint) throws AsAuthenticationException, AsException
	{
		AsMetaObjectIterator mIt = iterator();
		while(mIt.hasNext())
		{
			RepObject repObject = getRepositoryObject((AsAssetMetaObject)mIt.nextMetaObject(), false);
			if (repObject.getType() == AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE || repObject.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE)
			{
				// The touchpoint comparison ignores case and covers only types ACTION_BUNDLE and EVENT_BUNDLE.
				if (repObject.getTouchpoint().equalsIgnoreCase(touchpoint))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** determine if there is another asset that is a derivative of the analyzed asset
	 */
	public boolean isUsedAsBaseAsset(RepObject repObject) throws AsAuthenticationException, AsException
	{
		AsMetaObjectIterator it = iterator();
		while (it.hasNext())
		{
			RepObject tempRO = getRepositoryObject((AsAssetMetaObject)it.nextMetaObject(), false);
			// Only the direct base is compared, so a derivative of a derivative does not count.
			if (tempRO != null && tempRO.getBaseAsset() != null && tempRO.getBaseAsset().getGUID().equals(repObject.getGUID()) )
			{
				return true;
			}
		}
		return false;

	}

	private boolean isValid(GUID guid)
	{
		return isValid(getRepObjectInternal(guid, true), null);
	}

	/**
	 * Checks the given asset for validity.
	 * @param errorBuf the message of the worst validation problem is appended to this StringBuffer.
	 * @return true if the asset is deployable
	 */
	public boolean isValid(RepObject asset, StringBuffer errorBuf)
	{
		LinkedList<AsProblem> problems = new LinkedList<AsProblem>();
		// The default locale is always used here, whatever the caller's locale. Only the worst
		// problem's text is reported.
		if (validate(Locale.getDefault(), asset, problems).isDeployable())
			return true;

		if (errorBuf != null)
			errorBuf.append(AsProblem.getWorst(problems).getMessageText());
		return false;
	}

    /**
     * Checks the correctness of the given object by dispatching to the validation for its type.
     * @param locale localization settings
     * @param asset the object to validate
     * @param problems problems found during validation
     * @return the severity level of the worst problem
     */
	public AsProblem.Level validate(Locale locale, RepObject asset, LinkedList<AsProblem> problems)
	{
		// The first instanceof test that matches decides, so the order of these branches matters
		// if any of these types extend one another.
		if (asset != null)
		{
			try
			{
				if (asset instanceof RepAction)
				{
					return validate(locale, (RepAction)asset, problems);
				}
				else if (asset instanceof RepActionBundle)
				{
					return validate(locale, (RepActionBundle)asset, problems);
				}
				else if (asset instanceof RepChart)
				{
					return validate(locale, (RepChart)asset, problems);
				}
				else if (asset instanceof RepChartCluster)
				{
					return validate(locale, (RepChartCluster)asset, problems);
				}
				else if (asset instanceof RepClass)
				{
					return validate(locale, (RepClass)asset, problems);
				}
				else if (asset instanceof RepConstant)
				{
					return validate(locale, (RepConstant)asset, problems);
				}
				else if (asset instanceof RepDashboardConfig)
				{
					return validate(locale, (RepDashboardConfig)asset, problems);
				}
				else if (asset instanceof RepDefinition)
				{
					return validate(locale, (RepDefinition)asset, problems);
				}
				else if (asset instanceof RepEvent)
				{
					return validate(locale, (RepEvent)asset, problems);
				}
				else if (asset instanceof RepEventBundle)
				{
					return validate(locale, (RepEventBundle)asset, problems);
				}
				else if (asset instanceof RepFile)
				{
					return validate(locale, (RepFile)asset, problems);
				}
				else if (asset instanceof RepFilter)
				{
					return validate(locale, (RepFilter)asset, problems);
				}
				else if (asset instanceof RepProcess)
				{
					return validate(locale, (RepProcess)asset, problems);
				}
				else if (asset instanceof RepRule)
				{
					return validate(locale, (RepRule)asset, problems);
				}
				else if (asset instanceof RepSource)
				{
					return validate(locale, (RepSource)asset, problems);
				}
				else
				{
					// Unknown types are recorded as a problem instead of throwing.
					problems.addLast(new AsProblem(locale, "BEER_OBJECT_VALIDATION_FAILED", asset.getClass().getName()).setLocationKey("LOCATION_GENERAL"));
				}
			}
			catch (AsException xx)
			{
				// An AsException from a type-specific validation becomes a problem for this asset.
				problems.addLast(new AsProblem(locale, "BEER_VALID_EXCEPTION", asset.getNameAndType(), xx.getMessage()).setLocationKey("LOCATION_GENERAL"));
			}
		}
		else
		{
			problems.addLast(new AsProblem(locale, "BEER_NULL_VALIDATION_FAILED").setLocationKey("LOCATION_GENERAL"));
		}
		return AsProblem.getWorstLevel(problems);
	}

	/**
	 * See validate(RepObject ...)
	 */
	public AsProblem.Level validate(Locale locale, RepEventBundle eventBundle, LinkedList<AsProblem> problems)
	{
		// Every validateXxx helper returns the worst level of the entire shared list, not of its
		// own findings. Each early return therefore stops as soon as anything recorded so far is
		// fatal, not only the step just run.
		if (validateExistingReferenced(locale, eventBundle, problems).isFatal())
			return AsProblem.getWorstLevel(problems);

		if (validateExistingReferencedFields(locale, eventBundle, problems).isFatal())
			return AsProblem.getWorstLevel(problems);

		if (isDuplicateName(eventBundle))
			problems.addLast(new AsProblem(locale, "BEER_VALID_BUNDLE_DUPLICATE", eventBundle.getNameAndType()).setLocationKey("LOCATION_GENERAL"));

		// Validate connector reference
		if (validateConnector(locale, eventBundle, problems).isFatal())
			return AsProblem.getWorstLevel(problems);

		if (validateUniqueNameVerbalization(locale, eventBundle, problems).isFatal())
			return AsProblem.getWorstLevel(problems);


		if (isSynthetic(eventBundle))
		{
			if (validateUniqueFireVerbalization(locale, eventBundle, problems).isFatal())
				return AsProblem.getWorstLevel(problems);
			if (validateDifferentFireVerbalization(locale, 9, eventBundle, problems).isFatal())
				return AsProblem.getWorstLevel(problems);

			// arguments stays null when no base action bundle is found or resolving it throws, and
			// the template check is then skipped.
			AsObjectList arguments = null;
			try
			{
				RepActionBundle baseActionBundle = null;
				RepObject baseAsset= getUltimateBaseAsset(eventBundle);

				switch (baseAsset.getType())
				{
				case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE:
					baseActionBundle = (RepActionBundle)baseAsset;
					break;
				// isSynthetic has already accepted this bundle, which means at most one EVENT_BUNDLE
				// referencer exists and it is a result. Taking the first match here therefore
				// picks that same one.
				case AsGuidObject.REPOBJECT_TYPE.ACTION:
					AsMetaObjectIterator it = iterator();
					while (it.hasNextReferencer(eventBundle.getGUID()))
					{
						RepObject parentEventBundle = it.getNextReferencer(eventBundle.getGUID());
						// the first result derivation defines the base action bundle
						if (parentEventBundle.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE && parentEventBundle.isResult())
						{
							baseActionBundle = (RepActionBundle)getUltimateBaseAsset(parentEventBundle.getGUID());
							break;
						}
					}
					break;
				}

				if (baseActionBundle != null)
					arguments = getAggregatedArgumentList(baseActionBundle);
			}
			catch (AsException xx)
			{
			}

			ActionTemplateErrorCode retValue = ActionTemplateErrorCode.VALID;
			String fireVerbalization = eventBundle.getFireVerbalization();
			StringBuffer problematicParams = new StringBuffer();
			// validateActionTemplate fills problematicParams, which supplies the parameter names
			// in the missing and unknown messages.
			if (fireVerbalization != null && arguments != null)
				retValue = validateActionTemplate(
							eventBundle.getFireVerbalization(),
							arguments, problematicParams);

			if (retValue != ActionTemplateErrorCode.VALID)
			{
				String nameAndType = eventBundle.getNameAndType();
				if (retValue == ActionTemplateErrorCode.SYNTEX_ERROR)
				{
					problems.addLast(new AsProblem(locale, "BEER_VERBALIZATION_SYNTAX", nameAndType).setLocationKey("LOCATION_VERBALIZATION"));
				}
				else if (retValue == ActionTemplateErrorCode.MISSING_PARAMETER)
				{
					problems.addLast(new AsProblem(locale, "BEER_VERBALIZATION_PARAM_MISSING", nameAndType, problematicParams.toString()).setLocationKey("LOCATION_VERBALIZATION"));
				}
				else if (retValue == ActionTemplateErrorCode.UNKNOWN_PARAMETER)
				{
					problems.addLast(new AsProblem(locale, "BEER_VERBALIZATION_PARAM_UNKNOWN", nameAndType, problematicParams.toString()).setLocationKey("LOCATION_VERBALIZATION"));
				}
			}
		}

		// Counts events whose ultimate base is not a system name. An event whose base cannot be
		// resolved is not counted.
		int qNonSystemObjects = 0;
		// Collects the class containers of all events in the bundle, so a container used twice is
		// caught, whether by two events or within one event.
		ArrayList<GUID>			classGuidList = new ArrayList<GUID>();
		Iterator<AsReference>	objectIt = eventBundle.iterator();
		while (objectIt.hasNext())
		{
			// Events that cannot be found are skipped, but the problem check below still runs.
			RepEvent eventObject = getEvent(objectIt.next().getGUID());
			if (eventObject != null)
			{
				try
				{
					RepObject baseObject = getUltimateBaseAsset(eventObject);
					if (!baseObject.isSystemName())
						qNonSystemObjects++;
				}
				catch (AsException xx)
				{
				}

				if (eventBundle.getEngine() != eventObject.getEngine())
				{
					problems.addLast(new AsProblem(locale, "BEER_CEP_ENGINE_MATCH_FAILED").setLocationKey("LOCATION_OBJECT").setLocationParam(eventObject.getNameAndType()));
				}

				AsObjectList containerReferences = eventObject.getFieldContainerReferences();
				Iterator<AsReference> containerIt = containerReferences.iterator();
				while (containerIt.hasNext())
				{
					AsReference classRef = containerIt.next();
					if (classGuidList.contains(classRef.getGUID()))
					{
						RepClass repClass = getClass(classRef.getGUID());
						String classNameAndType = (repClass != null ? repClass.getNameAndType() : classRef.getNameAndType());
						problems.addLast(new AsProblem(locale, "BEER_VALID_EVENTBUNDLE_CLASS", eventBundle.getNameAndType(), classNameAndType).setLocationKey("LOCATION_OBJECT"));
						// Reports at most one repeated container per event.
						break;
					}
					else
						classGuidList.add(classRef.getGUID());
				}
			}

			// The worst level is taken over the whole list, including problems added before this
			// loop. So an earlier problem, such as a duplicate name, stops the scan after the
			// first event.
			if (AsProblem.getWorstLevel(problems).isProblem())
				break;
		}

		// check that an HTML form event bundle contains only 1 non-system event
		if (eventBundle.getConnection() == RepBundle.CONNECTION.CONNECT_HTTP && "HTML".equals(eventBundle.getProperty("CONNECT_FORMAT")) && qNonSystemObjects > 1)
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_HTML_FORM_EVENT").setLocationKey("LOCATION_OBJECT"));
		}

		// The bundle's own validation gets the accumulated list and decides the returned level.
		return eventBundle.validate(locale, problems);
	}

	
	/**
	 * Validate an action bundle. Any custom logic plug-ins will be called.
	 * @param locale The locale to be used producing any messages.
	 * @param actionBundle The action bundle to be validated.
	 * @param problems A place to put any problems found in the object's validity.
	 * @return The most serious level of problem found in the problems list, 
	 * 			or OK if none were found.
	 */
	public AsProblem.Level validate(Locale locale, RepActionBundle actionBundle, LinkedList<AsProblem> problems) {

		// Validate referenced objects.
		if (validateExistingReferenced(locale, actionBundle, problems).isFatal()) {
			// Once a fatal reference problem is found, the remaining checks are skipped. The worst
			// level is taken over the whole list, including problems already in it from the
			// caller.
			return AsProblem.getWorstLevel(problems);
		}
		if (validateExistingReferencedFields(locale, actionBundle, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		// Validate name uniqueness.
		if (isDuplicateName(actionBundle)) {
			// A duplicate name is recorded but does not stop validation.
			problems.addLast(new AsProblem(locale,"BEER_VALID_BUNDLE_DUPLICATE", actionBundle.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}

		// Validate connector.
		if (validateConnector(locale, actionBundle, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		// Validate verbalization.
		if (!isSyntheticBase(actionBundle)) {		
			if (validateUniqueNameVerbalization(locale, actionBundle, problems).isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}				
			// Asset type 10 is the type whose names must differ from this bundle's.
			if (validateDifferentNameVerbalization(locale, 10, actionBundle, problems).isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
			if (validateUniqueFireVerbalization(locale, actionBundle, problems).isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}	
	
			// Verify all action parameters exist in the optional fire verbalization field argument list.
			try {		
				AsObjectList availableArguments = getAggregatedArgumentList(actionBundle);
				ArrayList<String> fireArgumentNames = actionBundle.getFireVerbalizationArguments(locale);
	
				// For each fire argument name, it must exist as an action parameter (unless it is just whitespace (ignored if found)).
				for (String name : fireArgumentNames) {
					// Null and whitespace-only fire argument names are ignored rather than
					// reported.
					if (name != null) {
						name = name.trim();
						if (!name.isEmpty()) {
							if (availableArguments.get(name) == null) {
								problems.addLast(new AsProblem(locale,"BEER_ACTION_PARAM_UNKNOWN", name).setLocationKey("LOCATION_VERBALIZATION"));
							}
						}
					}
				}
	
				// For each param name, there must be a corresponding fire verbalization argument name.
				for (Iterator<AsArgument> it = availableArguments.iterator(); it.hasNext();) {
					AsArgument argument = it.next();
					for (String name : fireArgumentNames) {
						if (name == null) {
							continue;
						}
						name = name.trim();
						
						if (name.equalsIgnoreCase(argument.getName())) {
							// Clearing argument marks it as matched. Names are trimmed and
							// compared ignoring case, so " Amount " matches a parameter named
							// "amount".
							argument = null;
							break; // from name loop
						}
					}
	
					// Only parameters with no matching fire argument reach here. Example:
					// parameters {amount, id} with fire arguments {"amount"} report "id".
					if (argument != null) {
						problems.addLast(new AsProblem(locale,"BEER_ACTION_PARAM_MISSING", argument.getName()).setLocationKey("LOCATION_VERBALIZATION"));
					}
				}
			} catch (AsException xx) {
				// An AsException only prints the trace. No problem is added, and the remaining
				// parameter checks for this bundle are skipped.
				xx.printStackTrace();
			}
		}
		// Verify that the actions belong to the bundle's engine.
		for (Iterator<AsReference> it = actionBundle.iterator(); it.hasNext();) {
			AsReference reference = it.next();
			RepAction actionObject = getAction(reference.getGUID());
			// Actions that cannot be resolved are skipped here; only resolved actions on a
			// different engine are reported.
			if (actionObject != null && actionBundle.getEngine() != actionObject.getEngine()) {
				problems.addLast(new AsProblem(locale,"BEER_CEP_ENGINE_MATCH_FAILED").setLocationKey("LOCATION_OBJECT").setLocationParam(actionObject.getNameAndType()));
			}
		}

		// Compose the final result = worst problem level or OK if no problems.
		return actionBundle.validate(locale, problems);
	}

	/**
	 * Validate an event flow. Any custom logic plug-ins will be called.
	 * @param locale The locale to be used producing any messages.
	 * @param process The event flow to be validated.
	 * @param problems A place to put any problems found in the object's validity.
	 * @return The most serious level of problem found in the problems list, 
	 * 			or OK if none were found.
	 */
	public AsProblem.Level validate(Locale locale, RepProcess process, LinkedList<AsProblem> problems) throws AsException {

		// Validate referenced objects.
		if (validateExistingReferenced(locale, process, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		if (validateExistingReferencedFields(locale, process, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		// Validate name uniqueness.
		if (isDuplicateName(process)) {
			problems.addLast(new AsProblem(locale,"BEER_VALID_ASSET_DUPLICATE", process.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}
		
		// Recursiveness.
		if (process.isRecursive(this)) {
			problems.addLast(new AsProblem(locale, "BEER_SUBFLOW_RECURSIVE_ERROR").setLocationKey("LOCATION_GENERAL"));
			// Whether recursion stops validation depends on the level the problem is created with;
			// if it is not fatal, checking continues.
			if (problems.getLast().isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
		}

		// All rules in an event flow must be in the same stream or context instance (same stream key),
		// the stream key field type must match, and the event is in the event flow.

		boolean gotContextIDInfo = false;
		boolean expectGeneratedContextID = false;
		boolean expectRuleBasedContextID = false;
		int eventContextIDFieldType = 0;
		
		boolean gotRule = false;
		for (Iterator<AsStep> steps = process.stepIterator(); steps.hasNext();) {
			AsStep step = steps.next();
			if (step instanceof AsRuleStep) {
				for (Iterator<AsReference> it = ((AsRuleStep)step).ruleIterator(); it.hasNext();) {
					// gotRule is set for any rule reference, even one whose rule cannot be
					// resolved, so unresolved rules still satisfy the "at least one rule" check.
					gotRule = true;
					
					AsReference ruleRef = it.next();
					RepRule rule = getRule(ruleRef.getGUID());
					
					if (rule != null) {
						AsReference workflowRef = rule.getWorkflow();

						if (workflowRef == null) {
							problems.addLast(new AsProblem(locale,"BEER_POLICY_NOT_IN_EVENT_FLOW", rule.getNameAndType()).setLocationKey("LOCATION_CONTENT"));
							
						} else if (!workflowRef.getGUID().equals(process.getGUID())) {
							problems.addLast(new AsProblem(
								locale,
								"BEER_POLICY_NOT_IN_THIS_EVENT_FLOW",
								rule.getNameAndType(),
								getReferencedNameAndType(workflowRef)
							).setLocationKey("LOCATION_CONTENT"));
							
						} else if (!gotContextIDInfo) {
							// The first rule that belongs to this flow fixes the expectations that
							// later rules and business steps are checked against. Rules with no
							// workflow or another flow's workflow never set them.
							gotContextIDInfo = true;
							expectRuleBasedContextID = rule.isRuleStreamUID();
							expectGeneratedContextID = rule.isGeneratedStreamUID(this);
							eventContextIDFieldType = getDataType(rule.getStreamUID(this));

						} else if (rule.isGeneratedStreamUID(this)) {
							if (!expectGeneratedContextID) {
								problems.addLast(new AsProblem(locale,"BEER_GENERATED_RULE_STREAM_ID", rule.getNameAndType()).setLocationKey("LOCATION_CONTENT"));
							}
							
						} else if (!rule.isRuleStreamUID()) {
							if (expectRuleBasedContextID) {
								problems.addLast(new AsProblem(locale,"BEER_VALID_PROCESS_NO_CONTEXT_ID", rule.getNameAndType()).setLocationKey("LOCATION_CONTENT"));
							}
							
						} else if (!expectRuleBasedContextID) {
							problems.addLast(new AsProblem(locale,"BEER_VALID_PROCESS_MULTI_CONTEXT_ID", rule.getNameAndType()).setLocationKey("LOCATION_CONTENT"));
							
						} else if (expectGeneratedContextID) {
							problems.addLast(new AsProblem(locale,"BEER_GENERATED_PROCESS_STREAM_ID", rule.getNameAndType()).setLocationKey("LOCATION_CONTENT"));
							
						} else {
							int ruleContextIDFieldType = getDataType(rule.getStreamUID());
							// Example: the first rule's stream ID field type is 3 and this rule's
							// is 5, so the problem carries (5, 3).
							if (ruleContextIDFieldType != eventContextIDFieldType) {
								problems.addLast(new AsProblem(
									locale,
									"BEER_RULE_STREAM_ID_TYPE_MISMATCH",
									rule.getNameAndType(),
									Integer.valueOf(ruleContextIDFieldType),
									Integer.valueOf(eventContextIDFieldType)
								).setLocationKey("LOCATION_CONTENT"));
							}
						}
						
						// Make sure all of the rule's events are in the event flow.
						
						for (Iterator<AsReference> eventRefs = rule.eventRefIterator(); eventRefs.hasNext();) {
							AsReference eventRef = eventRefs.next();
							
							// This check runs for every resolved rule, including those just
							// reported as belonging to no flow or to another flow.
							if (process.findAsset(eventRef) == null) {
								problems.addLast(new AsProblem(
									locale,
									"BEER_VALID_PROCESS_MISSING_EVENT",
									getReferencedNameAndType(eventRef),
									rule.getNameAndType()
								).setLocationKey("LOCATION_CONTENT"));
							}
						}
					}
				}
			}
		}

		// An event flow must contain at least one rule.
		if (!gotRule) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_NO_RULES").setLocationKey("LOCATION_CONTENT"));
		}

		// An entry step may hold neither variant events nor events used as a base;
		// any other step may hold at most one variant per base event.
		
		for (Iterator<AsStep> steps = process.stepIterator(); steps.hasNext();) {
			AsStep step = steps.next();
			
			if (step instanceof AsBusinessStep) {
				AsBusinessStep bStep = (AsBusinessStep)step;
				
				Iterator<AsReference> events = bStep.eventIterator();

				// Validate the stream key fields. Every step which has events
				// must have a stream key or the event flow as a whole needs to
				// have the generated flag (all steps do not have a stream key). 
				
				if (events.hasNext()) {
					// Context ID expectations carry over from the rule loop. Only when no rule in
					// this flow set them does the first business step with events set them: not
					// rule-based, and generated exactly when that step has no context ID.
					if (!gotContextIDInfo) {
						gotContextIDInfo = true;
						expectRuleBasedContextID = false;
						expectGeneratedContextID = !bStep.hasContextID();
						eventContextIDFieldType = getDataType(bStep.getContextID());
						
					}
					
					// A step without its own context ID is accepted only when the flow is
					// generated or rule-based.
					if (!bStep.hasContextID()) {
						if (!expectGeneratedContextID && !expectRuleBasedContextID) {
							problems.addLast(new AsProblem(
								locale,
								"BEER_VALID_PROCESS_STEP_NO_STREAM_ID",
								getReferencedNameAndType(bStep.getEntryEventRef())
							).setLocationKey("LOCATION_CONTENT"));
						}
						
					} else if (expectRuleBasedContextID) {
						// A step with its own context ID conflicts with a rule-based stream key.
						problems.addLast(new AsProblem(
							locale,
							"BEER_VALID_PROCESS_STEP_MULTI_STREAM_ID",
							getReferencedNameAndType(bStep.getEntryEventRef())
						).setLocationKey("LOCATION_CONTENT"));
						
					} else if (expectGeneratedContextID) {
						problems.addLast(new AsProblem(
							locale,
							"BEER_VALID_PROCESS_STEP_NOT_GENERATED_STREAM_ID",
							getReferencedNameAndType(bStep.getEntryEventRef())
						).setLocationKey("LOCATION_CONTENT"));
						
					} else {
						int stepContextIDFieldType = getDataType(bStep.getContextID());
						if (stepContextIDFieldType != eventContextIDFieldType) {
							problems.addLast(new AsProblem(
								locale,
								"BEER_VALID_PROCESS_STEP_STREAM_ID_TYPE",
								getReferencedNameAndType(bStep.getEntryEventRef()),
								AsField.toTypeString(stepContextIDFieldType),
								AsField.toTypeString(eventContextIDFieldType)
							).setLocationKey("LOCATION_CONTENT"));
						}
					}
				}
				
				// Entry-specific validation.
				
				if (bStep.isEntry()) {
					// The stream key check above only called hasNext(), so this loop still sees
					// every event of the step.
					while(events.hasNext()) {
						RepEventBundle eventBundle = getEventBundle(events.next().getGUID());

						if (eventBundle.isVariant()) {
							problems.addLast(new AsProblem(
								locale,
								"BEER_ENTRY_STEP_VARIANT_EVENT_ERROR"
							).setLocationKey("LOCATION_CONTENT"));
						}

						if (isUsedAsBaseAsset(eventBundle)) {
							problems.addLast(new AsProblem(
								locale,
								"BEER_ENTRY_STEP_EVENT_VARIANTS_ERROR"
							).setLocationKey("LOCATION_CONTENT"));
						}
					}
				} else { // not the entry step
					AsObjectList baseAssetList = new AsObjectList();

					while(events.hasNext()) {
						RepEventBundle eventBundle = getEventBundle(events.next().getGUID());
						
						if (eventBundle.isVariant()) {
							RepObject baseAsset = getUltimateBaseAsset(eventBundle);

							if (baseAsset == null) {
								problems.addLast(new AsProblem(
									locale,
									"BEER_BASE_EVENT_NOT_FOUND"
								).setLocationKey("LOCATION_CONTENT"));
								
							} else {
								// addUnique returns false when the ultimate base is already
								// listed. Example: variants A1 and A2 of base A in one step give
								// one BEER_VARIANT_EVENT_ERROR.
								if (!baseAssetList.addUnique(baseAsset)) {
									problems.addLast(new AsProblem(
										locale,
										"BEER_VARIANT_EVENT_ERROR"
									).setLocationKey("LOCATION_CONTENT"));
								}
							}
						}
					}
				}
			}
		}
		
		// A callable event flow must contain:
		// -- exactly one entry step, with exactly one event;
		// -- exit steps with exactly one action each, all the same synthetic event;
		// -- each entry/exit step event must be a synthetic (result) event bundle.
		
		if (process.isCallable()) {
			boolean gotEntry = false;
			GUID exitSyntheticEventGUID = null;
			
			for (Iterator stepIt = process.stepIterator(); stepIt.hasNext();) {
				AsStep step = (AsStep)stepIt.next();
				
				if (step instanceof AsBusinessStep) {
					AsBusinessStep bStep = (AsBusinessStep)step;
					Iterator syntheticEventIt = null;
					
					if (bStep.isEntry()) {
						// gotEntry is set even when this entry step is in error, so each further
						// entry step is reported as well.
						if (gotEntry || (bStep.getEventCount() != 1)) {
							problems.addLast(new AsProblem(
								locale,
								"BEER_SUBFLOW_ENTRY_STEP_ERROR"
							).setLocationKey("LOCATION_CONTENT"));
						}

						gotEntry = true;
						syntheticEventIt = bStep.eventIterator();
					}
						
					if (bStep.isExit()) {
						// The first exit step with exactly one action records that action's GUID.
						// Every later exit step must also have one action with the same GUID.
						if ((exitSyntheticEventGUID == null) && (bStep.getActionCount() == 1)) {
							// First exit step encountered; save the GUID of the synthetic event found here.
							exitSyntheticEventGUID = bStep.getExitActionRef().getGUID();
						} else {
							if ((bStep.getActionCount() != 1)
							||	!exitSyntheticEventGUID.equals(bStep.getExitActionRef().getGUID())) {
								problems.addLast(new AsProblem(
									locale,
									"BEER_SUBFLOW_EXIT_STEP_ERROR"
								).setLocationKey("LOCATION_CONTENT"));
							}
						}
						
						// A step that is both entry and exit has its event iterator replaced by
						// its action iterator, so only its actions are checked as result events.
						syntheticEventIt = bStep.actionIterator();
					}
					
					if (syntheticEventIt != null) {
						while (syntheticEventIt.hasNext()) {
							// Each referenced event or action must resolve to a type 10 object
							// that is a result bundle; an unresolved reference counts as an error.
							// Because the test short-circuits, the cast happens only after the
							// type check.
							RepObject syntheticEventBundle = getRepObject(((AsReference)syntheticEventIt.next()).getGUID(), true);
							
							// Type 10 is an event bundle.
							if ((syntheticEventBundle == null)
							||  (syntheticEventBundle.getType() != AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE)
							|| !((RepEventBundle)syntheticEventBundle).isResult()) {
								problems.addLast(new AsProblem(
									locale,
									"BEER_SUBFLOW_EVENT_ERROR"
								).setLocationKey("LOCATION_CONTENT"));
							}
						}
					}
				}
			}
		}

		// Compose the final result = worst problem level or OK if no problems.
		return process.validate(locale, problems);
	}

	/**
	 * Make a field reference for the given expression.
	 * @param expression The expression to be parsed for the class name/field name.
	 * @param iStart The start index of the expression to be parsed.
	 * @param iEnd The end index of the expression to be parsed.
	 * @return A field reference corresponding to the expression.
	 * @throws AsException If the class name or field name has no matching class/field.
	 */
    public AsFieldReference makeFieldReference(String expression, int iStart, int iEnd)
	throws AsException {
    	// With no containing container, an expression without a container prefix has nothing to
    	// fall back on and always throws AsNoFieldException.
    	return makeFieldReference(null, expression, iStart, iEnd);
    }
    
	/**
	 * Make a field reference for the given expression.
	 * @param thisContainer The container containing the expression, or null. Set if
	 * the containing container GUID needs to be matched to the referenced
	 * container.
	 * @param expression The expression to be parsed for the class name/field name.
	 * @param iStart The start index of the expression to be parsed.
	 * @param iEnd The end index of the expression to be parsed.
	 * @return A field reference corresponding to the expression.
	 * @throws AsException If the class name or field name has no matching class/field.
	 */
    public AsFieldReference makeFieldReference(
    	RepFieldContainer thisContainer, String expression, int iStart, int iEnd)
	throws AsException {
		// iEnd is exclusive: expression "x A.b y" with iStart 2 and iEnd 5 parses "A.b".
		String containerFieldSubscript = expression.substring(iStart, iEnd);
		String containerName = AsField.extractContainerName(containerFieldSubscript);
		RepFieldContainer referencedContainer = getClass(containerName);
		
		AsFieldReference fieldReference = new AsFieldReference(
			AsField.extractFieldName(containerFieldSubscript),
			referencedContainer
		);

		// The referenced container may have the same GUID as the
		// containing container; if so, make the reference relative.
		
		if (referencedContainer != null && thisContainer != null && thisContainer.getGUID().equals(referencedContainer.getGUID())) {
			fieldReference.setGUID();
		}
		
		String subscript = AsField.extractSubscript(containerFieldSubscript);
		
		if (subscript != null && !subscript.isEmpty()) {
			AsConstant constant = new AsConstant(subscript);
			
			// Data type INTEGER: a numeric constant subscript.
			if (constant.getDataType() == AsField.INTEGER) {
				fieldReference.setSubscript(new AsOperand(constant));
				
			} else {
				// A non-numeric subscript is parsed as a field reference in its own right, over
				// its whole length and with the same containing container. Nested subscripts
				// recurse further.
				fieldReference.setSubscript(new AsOperand(makeFieldReference(thisContainer, subscript, 0, subscript.length())));
			}

		} else if (referencedContainer != null) {
			// A subscript mode is set only when there is no explicit subscript and the container
			// resolved: 1 when the span is an argument, otherwise 2.
			fieldReference.setSubscriptMode(AsDefinition.isArgument(expression, iStart, iEnd) ? 1 : 2);
		}

		//
		// Referenced class and/or field does not exist.
		//
		if (referencedContainer == null) {
			// Only an unprefixed name may fall back to thisContainer; a named but unknown
			// container throws. The subscript was already parsed above, so an unknown field in the
			// subscript throws before this check.
			if (containerName != null && !containerName.isEmpty()) {
				throw new AsNoFieldException(
					AsProblem.getMessageText(
						Log.format(m_logger, "BEER_OBJECT_DOES_NOT_EXIST_ERROR", new Object[]{containerName})),
						AsFieldReference.getContainerFieldName(containerName, fieldReference.getFieldName())
				);
			}
			
			// Use (presumably) current template for expressions which may have no container prefix.
			referencedContainer = thisContainer;
		}

		// The field must exist in the resolved or fallback container.
		if (referencedContainer == null || referencedContainer.getField(fieldReference.getFieldName()) == null) {
			throw new AsNoFieldException(
				AsProblem.getMessageText(
					Log.format(m_logger, "BEER_FIELD_DOES_NOT_EXIST", new Object[]{fieldReference.getContainerFieldName()})),
					AsFieldReference.getContainerFieldName(containerName, fieldReference.getFieldName())
			);
		}

		// Made it.
		return fieldReference;
    }

	/**
	 * Resolve any relative (self) references in every class to the
	 * class's own absolute GUID.
	 */
    public void makeRelativeReferencesAbsolute() {
    	for (AsIterator it = classIterator(); it.hasNext();) {
    		RepClass repClass = (RepClass)it.next();
    		
			// Any reference to GUID.EMPTY_GUID inside a class is taken to mean that class and is
			// replaced by its own GUID.
			repClass.replaceReferencedGUID(
				GUID.EMPTY_GUID,
				repClass.getGUID(),
				repClass.getName()
			);
    	}
    }
    
	/**
	 * Validate an action object. Any custom logic plug-ins will be called.
	 * @param locale The locale to be used producing any messages.
	 * @param actionObject The action object to be validated.
	 * @param problems A place to put any problems found in the object's validity.
	 * @return The most serious level of problem found in the problems list, 
	 * 			or OK if none were found.
	 */
	public AsProblem.Level validate(Locale locale, RepAction actionObject, LinkedList<AsProblem> problems) {
		
		// Validate referenced objects.
		if (validateExistingReferenced(locale, actionObject, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		if (validateExistingReferencedFields(locale, actionObject, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		// Validate name uniqueness.
		if (isDuplicateName(actionObject)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", actionObject.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}
		
		// An action object needs valid definition fields unless it is a variant base.
		int fielddefns = validateDefinitionFieldTypes(locale, actionObject, problems);
		// Zero valid definition fields are allowed only for a variant base.
		if (fielddefns == 0 && !isVariantBase(actionObject)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ACTIONOBJECT_DEFINITION").setLocationKey("LOCATION_FIELD"));
		}

		// Compose the final result = worst problem level or OK if no problems.
		return actionObject.validate(locale, problems);
	}

	/**
	 * Validate a class. Any custom logic plug-ins will be called.
	 * @param locale The locale to be used producing any messages.
	 * @param intermediate The class to be validated
	 * @param problems A place to put any problems found in the object's validity.
	 * @return The most serious level of problem found in the problems list, 
	 * 			or OK if none were found.
	 */
	public AsProblem.Level validate(Locale locale, RepClass intermediate, LinkedList<AsProblem> problems) {

		// Validate referenced objects.
		if (validateExistingReferenced(locale, intermediate, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		if (validateExistingReferencedFields(locale, intermediate, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		// Validate name uniqueness.
		if (isDuplicateName(intermediate)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", intermediate.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}
		
		// Validate verbalization.
		if (validateUniqueNameVerbalization(locale, intermediate, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		//
		//	An intermediate asset definition must not have a recursive reference
		//	chain to itself.
		//
		//	An intermediate asset without definition fields must appear in at
		//	least one event.
		//
		int fielddefns = validateDefinitionFieldTypes(locale, intermediate, problems);
		String recursiveChain = intermediate.getRecursiveChain(this);
		if (recursiveChain != null) {
			problems.addLast(new AsProblem(locale,"BEER_VALID_CIRCULAR_REFERENCE", recursiveChain).setLocationKey("LOCATION_FIELD"));
			// A circular reference stops validation only if the problem is created at a fatal
			// level.
			if (problems.getLast().isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
		}
		
		boolean isConstructed = false;		
		// The search stops at the first event that references this class.
		for (Iterator<RepEvent> it = eventIterator();
		it.hasNext() && !isConstructed;) {
			RepEvent eventObject = it.next();
			isConstructed = eventObject.isReferenced(intermediate.getGUID());
		}
		// A class with no definition fields must be referenced by at least one event; a class with
		// definition fields needs no event.
		if (!isConstructed && fielddefns == 0) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_CLASS_NOT_CONSTRUCTED").setLocationKey("LOCATION_GENERAL"));
		}
		
		// Compose the final result = worst problem level or OK if no problems.
		return intermediate.validate(locale, problems);
	}

	/**
	 * Validate a definition.
	 * @param locale The locale to be used producing any messages.
	 * @param definition The definition bundle to be validated.
	 * @param problems A place to put any problems found in the object's validity.
	 * @return The most serious level of problem found in the problems list, 
	 * 			or OK if none were found.
	 * @deprecated
	 */
	@Deprecated
	public AsProblem.Level validate(Locale locale, RepDefinition definition, LinkedList<AsProblem> problems) {

		// Validate referenced objects.
		if (validateExistingReferenced(locale, definition, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		if (validateExistingReferencedFields(locale, definition, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		// Validate name uniqueness.
		if (isDuplicateName(definition)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", definition.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}
		
		// Compose the final result = worst problem level or OK if no problems.
		return definition.validate(locale, problems);
	}

	/**
	 * The list is shared with the caller and only appended to. Each early return gives the worst
	 * level of the whole list, including entries that were there before this call.
	 */
	public AsProblem.Level validate(Locale locale, RepEvent eventObject, LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, eventObject, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		if (validateExistingReferencedFields(locale, eventObject, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		if (isDuplicateName(eventObject)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", eventObject.getNameAndType())
				.setLocationKey("LOCATION_GENERAL")
			);
		}
		
		Iterator<AsFieldConstructor> constructorIt = eventObject.fieldConstructorIterator();
		if (!constructorIt.hasNext()) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_FIELD_CONSTRUCTORS")
				.setLocationKey("LOCATION_CONSTRUCTOR")
			);
		}
		else {
			// This is a do-while because hasNext was already tested, and an empty iterator is
			// reported above instead.
			do {
				AsFieldConstructor fieldConstructor = constructorIt.next();
				AsDefinition definition = fieldConstructor.getDefinition();
				if (definition == null) {
					problems.addLast(new AsProblem(locale, "BEER_VALID_EVENTOBJECT_CONSTRUCTOR")
						.setLocationKey("LOCATION_CONSTRUCTOR")
						.setLocationParam(fieldConstructor.getContainerFieldName())
					);
				}
				else {
					RepClass intermediate = getClass(fieldConstructor.getContainerGUID());
					AsExp exp = definition.getExp();
					if (exp != null) {
						int sourceType = getDataType(exp, eventObject);
						AsField field = intermediate.getField(fieldConstructor.getFieldName());
						// When the target class has no field of that name, the type check is
						// skipped rather than reported.
						if (field != null && !field.isCompatibleDataType(sourceType)) {
							problems.addLast(new AsProblem(locale, "BEER_VALID_INCOMPATIBLE_FIELD_TYPE", 
								AsField.fieldTypeToString(sourceType),
								field.getDataTypeString())
							.setLocationKey("LOCATION_CONSTRUCTOR")
							.setLocationParam(fieldConstructor.getContainerFieldName())
							);
						}
					}
					
					AsObjectList fieldReferences = definition.getFieldReferences();
					Iterator<AsFieldReference> referenceIt = fieldReferences.iterator();
					while (referenceIt.hasNext()) {
						AsFieldReference fieldReference = referenceIt.next();
						// References with an empty GUID are ignored. Every other reference adds
						// its own problem, so one constructor can be reported several times.
						if (!fieldReference.getGUID().isEmpty()) {
							if (intermediate.getScope() != RepClass.Scope.STREAM_SINGLE) {
								problems.addLast(new AsProblem(locale, "BEER_VALID_EVENTOBJECT_CONSTRUCTOR_CLASS_SCOPE",
									intermediate.getNameAndType())
								.setLocationKey("LOCATION_CONSTRUCTOR")
								.setLocationParam(fieldConstructor.getContainerFieldName())
								);
							}
							else if (!fieldReference.getGUID().equals(fieldConstructor.getContainerGUID())) {
								problems.addLast(new AsProblem(locale, "BEER_VALID_EVENTOBJECT_CONSTRUCTOR_CLASS_REFERENCE",
									fieldReference.getContainerFieldName())
								.setLocationKey("LOCATION_CONSTRUCTOR")
								.setLocationParam(fieldConstructor.getContainerFieldName())
								);
							}
						}
					}
				}
				
			} while (constructorIt.hasNext());
		}
		
		// The returned level comes from the event object's own validate, which runs after all
		// container-level checks.
		return eventObject.validate(locale, problems);
	}
		
	public AsProblem.Level validate(Locale locale, RepSource source, LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, source, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, source, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (isDuplicateName(source)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", source.getNameAndType())
					.setLocationKey("LOCATION_GENERAL"));
		}

		if (source.isJRules()) {
			AsObjectList refs = source.getReferenceList();
			Iterator it = refs.iterator();
			boolean in_defn = false;
			boolean out_defn = false;
			// The in and out flags carry over from one referenced class to the next, so one class
			// may supply the input side and another the output side. The scan stops as soon as
			// both are found.
			while (it.hasNext() && (!in_defn || !out_defn)) {
				AsReference ref = (AsReference) it.next();
				if (getReferencedType(ref) == 2) {
					RepClass io = this.getClass(ref.getGUID());
					if (io != null) {
						AsClassField.MappedInOut ty = io
								.getMappedInOut(source.getGUID());

						Iterator<AsField> fit = io.fieldIterator();
						if (fit.hasNext()) {
							do {
								AsField field = fit.next();
								AsDefinition definition = null;
								// Fields of data type UNSPECIFIED, and fields that are not AsClassField, are
								// never treated as having a definition.
								if ((field.getDataType() != AsField.UNSPECIFIED)
										&& (field instanceof AsClassField)) {

									definition = ((AsClassField) field).getFirstDefinition();
								}
								if ((definition != null) && definition.isValid()) {
									if (ty == AsClassField.MappedInOut.OUT) {
										if (definition.getExpressionType() == AsDefinition.EXPRESSION_TYPE.MAPPED_JRULES) {
											out_defn = true;
											// This break leaves only the field loop of the current
											// class. The reference loop goes on while the in flag
											// is still unset.
											break;
										}
									}
									else if (ty == AsClassField.MappedInOut.IN) {
										in_defn = true;
										// Any valid definition counts as input for an IN class;
										// the expression type is not looked at.
										break;
									}
									else if (ty == AsClassField.MappedInOut.INOUT) {
										if (definition.getExpressionType() == AsDefinition.EXPRESSION_TYPE.MAPPED_JRULES) {
											out_defn = true;
										}
										else {
											in_defn = true;
										}
									}
								}
							} while (fit.hasNext());
						}
						// An event constructor is only a fallback for the input side. It is
						// consulted only when no field definition has set the flag yet.
						if (!in_defn) {
							if ((ty == AsClassField.MappedInOut.IN)
									|| (ty == AsClassField.MappedInOut.INOUT)) {
								in_defn = hasEventConstructor(io);
							}
						}
					}

				}
			}
			// The result is reported only after every reference has been scanned. A missing output
			// is listed before a missing input.
			if (!out_defn) {
				AsProblem prob = new AsProblem(locale, "BEER_VALID_JRULES_OUT");
				prob.setLocationKey("LOCATION_REFERENCES");
				problems.addLast(prob);
			}
			if (!in_defn) {
				AsProblem prob = new AsProblem(locale, "BEER_VALID_JRULES_IN");
				prob.setLocationKey("LOCATION_REFERENCES");
				problems.addLast(prob);
			}
		}
		else {
			// Only sources without a JNDI name are checked. Each event or action bundle of
			// connection 5 that uses this source adds a separate ERROR-level problem naming that
			// bundle.
			if (source.getJndiName().isEmpty()) {
				Iterator<RepEventBundle> eventBundleIt = eventBundleIterator();
				while (eventBundleIt.hasNext()) {
					RepEventBundle eventBundle = eventBundleIt.next();
					if (eventBundle.getConnection() != RepBundle.CONNECTION.CONNECT_RDBMS) {
						continue;
					}

					AsReference ref = eventBundle.getSource();
					if ((ref != null) && ref.getGUID().equals(source.getGUID())) {
						AsProblem prob = new AsProblem(locale, "BEER_VALID_SOURCE_JNDIPATH");
						prob.setLocationKey("LOCATION_GENERAL");
						prob.setLocationParam(eventBundle.getName());
						prob.setErrorLevel(AsProblem.Level.ERROR);
						problems.addLast(prob);
					}
				}

				Iterator<RepActionBundle> actionBundleIt = actionBundleIterator();
				while (actionBundleIt.hasNext()) {
					RepActionBundle actionBundle = actionBundleIt.next();
					if (actionBundle.getConnection() != RepBundle.CONNECTION.CONNECT_RDBMS) {
						continue;
					}

					AsReference ref = actionBundle.getSource();
					if ((ref != null) && ref.getGUID().equals(source.getGUID())) {
						AsProblem prob = new AsProblem(locale, "BEER_VALID_SOURCE_JNDIPATH");
						prob.setLocationKey("LOCATION_GENERAL");
						prob.setLocationParam(actionBundle.getName());
						prob.setErrorLevel(AsProblem.Level.ERROR);
						problems.addLast(prob);
					}
				}
			}
		}

		return source.validate(locale, problems);
	}

	public AsProblem.Level validate(Locale locale, RepRule rule, LinkedList<AsProblem> problems) throws AsException {
		if (validateExistingReferenced(locale, rule, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, rule, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (isDuplicateName(rule)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_RULE_DUPLICATE", rule.getName())
				.setLocationKey("LOCATION_GENERAL")
			);
		}

		// if a regular rule verify the event reference list
		if (rule.getWorkflow() == null) {
			Iterator<AsReference> eventBundleIt = rule.eventRefIterator();
			while (eventBundleIt.hasNext()) {
				// just verify that we can get them OK
				RepEventBundle eventBundle = getEventBundle((eventBundleIt.next()).getGUID());
				if (eventBundle == null) {
					problems.addLast(new AsProblem(locale, "BEER_RULE_EVENT_REFERENCE_ERROR")
						.setLocationKey("LOCATION_GENERAL")
					);
					// Whether validation stops here depends on the level AsProblem gives the entry
					// just added.
					if (problems.getLast().isFatal()) {
						return AsProblem.getWorstLevel(problems);
					}
				}
				if (eventBundle.isVariant()) {
					problems.addLast(new AsProblem(locale, "BEER_RULE_VARIANT_EVENT_ERROR")
							.setLocationKey("LOCATION_GENERAL")
					);
					if (problems.getLast().isFatal()) {
						return AsProblem.getWorstLevel(problems);
					}
				}

			}
		}
		else {
			// a workflow rule: check timers and results against the exits of its process
			RepProcess contextDefinition = this.getProcess(rule.getWorkflow().getGUID());
			if (contextDefinition != null) {
				AsTimedReference eventBundleExit = null;
				Iterator<AsTimedReference> eventBundleIt = rule.eventRefIterator();
				while (eventBundleIt.hasNext()) {
					AsTimedReference eventBundleRef = eventBundleIt.next();
					// The last exit reference seen wins. A timer is flagged only when an exit came
					// earlier in the list or is the timer itself.
					if (contextDefinition.isExit(eventBundleRef)) {
						eventBundleExit = eventBundleRef;
					}
					if (eventBundleRef.isTimer()) {
						if (eventBundleExit != null) {
							problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_TIMED_EVENT_EXIT",
									contextDefinition.getNameAndType(),
									eventBundleRef.getNameAndType()
								)
								.setLocationKey("LOCATION_GENERAL")
							);
						}
					}
				}

				// At this point eventBundleExit holds the last exit found among the event
				// references, or null if there was none.
				Iterator<AsTimedReference> actionBundleIt = rule.actionRefIterator();
				while (actionBundleIt.hasNext()) {
					AsTimedReference actionBundleRef = actionBundleIt.next();
					if (actionBundleRef.isTimer()) {
						if (eventBundleExit != null) {
							problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_TIMED_ACTION_EXIT_EVENT",
									rule.getWorkflow().getNameAndType(),
									actionBundleRef.getNameAndType(),
									eventBundleExit.getNameAndType()
								)
								.setLocationKey("LOCATION_GENERAL")
							);
						}
						else if (contextDefinition.isExit(actionBundleRef)) {
							problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_TIMED_ACTION_EXIT",
									contextDefinition.getNameAndType(),
									actionBundleRef.getNameAndType()
								)
								.setLocationKey("LOCATION_GENERAL")
							);
						}
					}
					// Actions of type EVENT_BUNDLE are checked by whether the process contains them. All
					// other actions are checked through the results they produce.
					if (actionBundleRef.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE) {
						if (contextDefinition.findAsset(actionBundleRef) != null) {
							if (eventBundleExit != null) {
								problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_SYNTHETIC_ACTION_EXIT_EVENT",
										rule.getWorkflow().getNameAndType(), actionBundleRef.getNameAndType(),
										eventBundleExit.getNameAndType()
									)
									.setLocationKey("LOCATION_GENERAL")
								);
							}
						}
					}
					else {
						// verify this action does not have results from same context start
						AsMetaObjectIterator resultIt = resultIterator();
						while (resultIt.hasNextResult(actionBundleRef)) {
							RepEventBundle resultBundle = resultIt.getNextResult(actionBundleRef);
							if (contextDefinition.findAsset(resultBundle) != null) {
								if (eventBundleExit != null) {
									problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_RESULT_ACTION_EXIT_EVENT",
											rule.getWorkflow().getNameAndType(), resultBundle.getNameAndType(),
											actionBundleRef.getNameAndType(), eventBundleExit.getNameAndType()
										)
										.setLocationKey("LOCATION_GENERAL")
									);
								}
								else if (contextDefinition.isExit(actionBundleRef)) {
									problems.addLast(new AsProblem(locale, "BEER_VALID_PROCESS_RESULT_ACTION_EXIT",
											contextDefinition.getNameAndType(), resultBundle.getNameAndType(),
											actionBundleRef.getNameAndType()
										)
										.setLocationKey("LOCATION_GENERAL")
									);
								}							
							}
						}
					}
				}
			}
		}

		// make sure container rules work on stream IDs
		AsFieldReference streamIdField = null;
		// streamIdField stays null for non-stream rules, and that skips the stream container check
		// in the event loop below.
		if (rule.isStream()) {
			streamIdField = rule.getStreamUID();
			if (streamIdField != null) {
				RepFieldContainer fieldContainer = getFieldContainer(streamIdField.getGUID());
				if (fieldContainer != null && (fieldContainer.getType() == AsGuidObject.REPOBJECT_TYPE.CLASS)) {
					RepClass repClass = ((RepClass)fieldContainer);
					// must only point at event-only classes
					if (repClass.getScope() != RepClass.Scope.EVENT_ONLY) {
						problems.addLast(new AsProblem(locale, "BEER_STREAM_ID_SCOPE_ERROR",
								repClass.getName(), rule.getName())
							.setLocationKey("LOCATION_GENERAL")
						);
						if (problems.getLast().isFatal()) {
							return AsProblem.getWorstLevel(problems);
						}
					}
				}
			}
			if (!isCompatibleComplex(rule, rule.getExp())) {
				problems.addLast(new AsProblem(locale, "BEER_EXP_STREAM_RULE_ERROR")
					.setLocationKey("LOCATION_GENERAL")
				);
			}
		}
		else {
			// verify every reference is of allowed scope for regular rules
			AsObjectList runtimeReferences = new AsObjectList();
			getRuntimeReferenceList(rule, runtimeReferences);
			Iterator<AsReference> classIt = runtimeReferences.iterator();
			while (classIt.hasNext()) {
				AsReference reference = classIt.next();
				// Only references of type CLASS or UNDEFINED are checked for scope. The assert runs only when
				// assertions are enabled.
				if ((reference.getType() != AsGuidObject.REPOBJECT_TYPE.CLASS) && (reference.getType() != AsGuidObject.REPOBJECT_TYPE.UNDEFINED)) {
					continue;
				}
				assert (this.getRepObject(reference.getGUID(), true) instanceof RepClass);
				RepClass repClass = this.getClass(reference.getGUID());
				if ((repClass != null) && (repClass.getScope() != RepClass.Scope.EVENT_ONLY)) {
					problems.addLast(new AsProblem(locale, "BEER_REF_CLASS_SCOPE_ERROR",
							repClass.getNameAndType())
						.setLocationKey("LOCATION_GENERAL")
					);
				}
			}

			// guard against stream ID
			if (rule.getExp() != null && rule.getExp().isStream(this)) {
				problems.addLast(new AsProblem(locale, "BEER_COMPLEX_EXP_STREAM_ID_ERROR")
					.setLocationKey("LOCATION_GENERAL")
				);
			}
		}

		// This single iterator is shared. The hasNext calls below do not consume it, and the loop
		// that validates actions then exhausts it. That is why the event loop asks the rule for a
		// fresh one.
		Iterator<AsTimedReference> actionBundleIt = rule.actionRefIterator();

		// An else rule is matched to siblings with the same name, compared ignoring case, and with
		// a different GUID. The first non-conditional sibling produces one problem and ends the
		// search.
		if (rule.isElse()) {
			// must appear after a conditional block
			boolean isAnotherBlock = false;
			Iterator it = ruleIterator();
			while (it.hasNext()) {
				RepRule siblingRule = (RepRule) it.next();
				if (!(rule.getName()).equalsIgnoreCase(siblingRule.getName())) {
					continue;
				}
				if (rule.getGUID().equals(siblingRule.getGUID())) {
					continue;
				}
				isAnotherBlock = true;
				if (!siblingRule.isConditional()) {
					// this is an error
					problems.addLast(new AsProblem(locale, "BEER_VALID_RULE_OTHERWISE_FILTER")
						.setLocationKey("LOCATION_CONTENT")
					);
					break;
				}
			}
			if (!isAnotherBlock) {
				problems.addLast(new AsProblem(locale, "BEER_VALID_RULE_OTHERWISE_BLOCK")
					.setLocationKey("LOCATION_CONTENT")
				);
			}
			if (!actionBundleIt.hasNext()) {
				problems.addLast(new AsProblem(locale, "BEER_VALID_MISSING_ACTIONS")
					.setLocationKey("LOCATION_CONTENT")
				);
			}
		}
		else if (!rule.isStream()) {
			// all other non-stream rules must have actions associated with them
			if (!actionBundleIt.hasNext()) {
				problems.addLast(new AsProblem(locale, "BEER_VALID_MISSING_ACTIONS")
					.setLocationKey("LOCATION_CONTENT")
				);
			}
		}

		// validate actions
		while (actionBundleIt.hasNext()) {
			AsTimedReference timedReference = actionBundleIt.next();
			RepBundle fireBundle = getBundle(timedReference.getGUID());
			if (fireBundle == null) {
				problems.addLast(new AsProblem(locale, "BEER_VALID_THEN_CLAUSE_INCOMPLETE", timedReference.getName())
					.setLocationKey("LOCATION_CONTENT")
				);
				if (problems.getLast().isFatal()) {
					return AsProblem.getWorstLevel(problems);
				}
			}
			RepActionBundle actionBundle = this.toRepActionBundleSyntheticBase(fireBundle);
			if (actionBundle == null) {
				problems.addLast(new AsProblem(locale, "BEER_BASE_ACTION_MISSING", timedReference.getName())
					.setLocationKey("LOCATION_CONTENT")
				);
				if (problems.getLast().isFatal()) {
					return AsProblem.getWorstLevel(problems);
				}
			}
			AsObjectList arguments = getAggregatedArgumentList(actionBundle);

			// With no verbalization or no arguments, the result stays VALID, so the parameter
			// cross-check below still runs.
			ActionTemplateErrorCode retValue = ActionTemplateErrorCode.VALID;
			String fireVerbalization = fireBundle.getFireVerbalization();
			if (fireVerbalization != null && arguments != null) {
				retValue = validateActionTemplate(fireBundle.getFireVerbalization(),
						arguments, null);
			}
			if (retValue == ActionTemplateErrorCode.VALID) {
				// The check goes both ways: every argument of the base action must be given, and
				// every parameter given must name an argument.
				Iterator<AsArgument> argumentIt = arguments.iterator();
				while (argumentIt.hasNext()) {
					AsArgument argument = argumentIt.next();
					if (timedReference.getParameter((argument).getName()) == null) {
						problems.addLast(new AsProblem(locale, "BEER_RULE_PARAM_MISSING",
										actionBundle.getNameAndType(), argument.getName())
							.setLocationKey("LOCATION_GENERAL")
						);
					}
				}

				Iterator<AsParameter> parameterIt = timedReference.getParameterIterator();
				while (parameterIt.hasNext()) {
					AsParameter parameter = parameterIt.next();
					if (arguments.get(parameter.getName()) == null) {
						problems.addLast(new AsProblem(locale, "BEER_RULE_PARAM_UNKNOWN",
										parameter.getName(), actionBundle.getNameAndType())
							.setLocationKey("LOCATION_CONTENT"));
					}
				}
			}
		}

		// now for each action see if all of its containers are within the scope of the event
		AsObjectList streamContainers = getContainersForStream(rule.getWorkflow(), rule.getStreamUID());
		Iterator<AsReference> eventBundleIt = rule.eventRefIterator();
		while (eventBundleIt.hasNext()) {
			RepEventBundle eventBundle = getEventBundle((eventBundleIt.next()).getGUID());

			AsObjectList interactionContainers = new AsObjectList();
			getContainersForEvent(eventBundle, interactionContainers);

			// The stream ID must come from the event's own containers. That is why this test runs
			// before the SC and stream containers are merged in.
			if (streamIdField != null && !interactionContainers.contains(streamIdField)) {
				problems.addLast(new AsProblem(locale, "BEER_VALID_RULE_STREAM_CONTAINER", 
						streamIdField.getFieldName(), eventBundle.getNameAndType(), streamIdField.getNameAndType())
				    .setLocationKey("LOCATION_CONTENT")
				);
			}
		
			AsObjectList scContainerRefs = new AsObjectList();
			getSCContainersForEvent(eventBundle, scContainerRefs, interactionContainers);
			// addAllUnique keeps the combined container list free of repeats. The expression test
			// and the action test both use the merged list.
			interactionContainers.addAllUnique(scContainerRefs);
			interactionContainers.addAllUnique(streamContainers);
			if (!isForContainers(rule.getExp(), interactionContainers)) {
				problems.addLast(new AsProblem(locale, "BEER_EXP_IN_EVENT", eventBundle.getName())
					.setLocationKey("LOCATION_CONTENT")
				);
			}

			actionBundleIt = rule.actionRefIterator();
			while (actionBundleIt.hasNext()) {
				RepActionBundle actionBundle = this.toRepActionBundleSyntheticBase((RepBundle)getRepObject((actionBundleIt.next()).getGUID(), true));
				AsReference missingContainer = getMissingContainerForAction(eventBundle.getEngine(),
						actionBundle, interactionContainers);
				if (missingContainer != null) {
					problems.addLast(new AsProblem(locale, "BEER_ACTION_IN_EVENT", 
							actionBundle.getNameAndType(), getReferencedNameAndType(missingContainer), eventBundle.getNameAndType())
						.setLocationKey("LOCATION_CONTENT")
					);
				}
			}
		}

		return rule.validate(locale, problems);
	}
	
	public AsProblem.Level validate(Locale locale, RepChart chart, LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, chart, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		if (validateExistingReferencedFields(locale, chart, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}
		
		if (isDuplicateName(chart)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", chart.getNameAndType())
				.setLocationKey("LOCATION_GENERAL")
			);
		}

		return chart.validate(locale, problems);
	}

	/**
	 * Kept for existing callers; it runs the same checks as the chart overload.
	 */
	@Deprecated
	public AsProblem.Level validate(Locale locale, RepChartCluster chartCluster, LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, chartCluster, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, chartCluster, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (isDuplicateName(chartCluster)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", chartCluster.getNameAndType())
				.setLocationKey("LOCATION_GENERAL")
			);
		}

		return chartCluster.validate(locale, problems);
	}
	
	/**
	 * Kept for existing callers; it runs the same checks as the chart overload.
	 */
	@Deprecated
	public AsProblem.Level validate(Locale locale, RepDashboardConfig dashboardConfig, LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, dashboardConfig, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, dashboardConfig, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (isDuplicateName(dashboardConfig)) {
			problems.addLast(new AsProblem(locale, "BEER_VALID_ASSET_DUPLICATE", dashboardConfig.getNameAndType())
				.setLocationKey("LOCATION_GENERAL")
			);
		}

		return dashboardConfig.validate(locale, problems);
	}

	/**
	 * Validate a RepConstant asset. Takes care of RepConstant specific
	 * validation aspects.
	 * 
	 * @param locale
	 *            target locale for message localization
	 * @param constant
	 *            constant to be validated.
	 * @param problems
	 *            list of occurred problems during validation
	 * @return validation status
	 */
	public AsProblem.Level validate(Locale locale, RepConstant constant,
			LinkedList<AsProblem> problems) {
		// Reference checks run first. On a fatal result the method returns the worst level so far,
		// and the remaining checks are never run against broken references.
		if (validateExistingReferenced(locale, constant, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, constant, problems)
				.isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		// A duplicate name is reported but never ends validation early; later checks still run.
		if (isDuplicateName(constant)) {
			problems.addLast(new AsProblem(locale,
					"BEER_VALID_ASSET_DUPLICATE",
					constant.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}

		if (validateUniqueNameVerbalization(locale, constant, problems)
				.isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		// The extra verbalization check against type 7 runs only for constants of data type BOOLEAN.
		if (constant.getDataType() == AsField.BOOLEAN) {
			if (validateDifferentNameVerbalization(locale,
					7, constant, problems).isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
		}

		// The asset's own checks run last and see every problem collected so far; their level is
		// the method's result.
		return constant.validate(locale, problems);
	}

	/**
	 * Validate a RepFile asset. Takes care of RepFile specific validation
	 * aspects.
	 * 
	 * @param locale
	 *            target locale for message localization
	 * @param file
	 *            file to be validated.
	 * @param problems
	 *            list of occurred problems during validation
	 * @return validation status
	 */
	public AsProblem.Level validate(Locale locale, RepFile file,
			LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, file, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, file, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (isDuplicateName(file)) {
			problems.addLast(new AsProblem(locale,
					"BEER_VALID_ASSET_DUPLICATE",
					file.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}

		return file.validate(locale, problems);
	}

	/**
	 * Validate a RepFilter asset. Takes care of RepFilter specific validation
	 * aspects.
	 * 
	 * @param locale
	 *            target locale for message localization
	 * @param filter
	 *            filter to be validated.
	 * @param problems
	 *            list of occurred problems during validation
	 * @return validation status
	 */
	public AsProblem.Level validate(Locale locale, RepFilter filter,
			LinkedList<AsProblem> problems) {
		if (validateExistingReferenced(locale, filter, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (validateExistingReferencedFields(locale, filter, problems)
				.isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		if (isDuplicateName(filter)) {
			problems
					.addLast(new AsProblem(
							locale,
							"BEER_VALID_ASSET_DUPLICATE",
							filter.getNameAndType()).setLocationKey("LOCATION_GENERAL"));
		}

		if (validateUniqueNameVerbalization(locale, filter, problems).isFatal()) {
			return AsProblem.getWorstLevel(problems);
		}

		// A null result means there is no cycle. Otherwise the returned chain text becomes the
		// message argument.
		String recursiveChain = filter.getRecursiveChain(this);
		if (recursiveChain != null) {
			problems.addLast(new AsProblem(locale,
					"BEER_VALID_CIRCULAR_REFERENCE",
					recursiveChain).setLocationKey("LOCATION_CONTENT"));
			// Whether a circular reference ends validation depends on the severity that AsProblem
			// gives this key, so the check reads the problem just added.
			if (problems.getLast().isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
		}

		AsExp exp = filter.getExp();

		if (exp == null) {
			problems.addLast(new AsProblem(locale,
					"BEER_FILTER_MISSING_EXPRESSION_ERROR").setLocationKey("LOCATION_CONTENT"));
			if (problems.getLast().isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
		} else {
			if (exp.validate(Locale.getDefault(), problems).isFatal()) {
				return AsProblem.getWorstLevel(problems);
			}
		}

		// check, if all references usable
		AsObjectList refList = filter.getReferenceList();

		try
		{

			Iterator<AsReference> bundleIt = refList.iterator();
			while (bundleIt.hasNext()) {
				AsReference reference = bundleIt.next();
	
				// References of type 9 or 10 must be referenced by at least one rule. References
				// of type 2 must be constructed by an event bundle that some rule references.
				// Other types are not checked here.
				switch (getReferencedType(reference)) {
				case 9:
				case 10:
				{
					boolean hasRule = false;
					// -------------------------------------------------------------
					// CHECK RULE
	
					Iterator<RepRule> ruleIt = ruleIterator();
	
					while (ruleIt.hasNext() && !hasRule) {
						hasRule = ruleIt.next().isReferenced(reference
								.getGUID());
	
					}
	
					if (!hasRule)
					{
						problems.addLast(new AsProblem(locale,
								"BEER_FILTER_REFERENCE_ERROR",
								getReferencedNameAndType(reference)).setLocationKey("LOCATION_CONTENT"));
	
					}
					break;
				}
				case 2:
				{
					RepClass intermediate = getClass(reference.getGUID());
					
					// A reference whose class is not found in this container adds no problem.
					if (intermediate != null)
					{
						// if this is from the super non-instantiatable, skip this one.
						if (intermediate.getScope() == RepClass.Scope.EVENT_ONLY) {
							// Moves on to the next reference; EVENT_ONLY classes skip the
							// construction check.
							continue;
						}					

						boolean hasRule = false;
						// Keeps the last event bundle that references a matching event, even when
						// no rule uses it, so the NO_RULE message can name that bundle.
						RepEventBundle constructingEventBundle = null;
						
						Iterator<RepEvent> eventObjectIt = eventIterator();
						// All three nested loops stop as soon as any rule is found for a
						// constructing bundle.
						while (eventObjectIt.hasNext() && !hasRule)
						{
							RepEvent eventObject = eventObjectIt.next();
							if (eventObject.isReferenced(reference.getGUID()))
							{ 
								Iterator<RepEventBundle> eventBundleIt = eventBundleIterator(); 
								while (eventBundleIt.hasNext() && !hasRule)
								{
									RepEventBundle eventBundle = eventBundleIt.next();
									if (eventBundle.isReferenced(eventObject.getGUID()))
									{
										constructingEventBundle = eventBundle;
										Iterator<RepRule> ruleIt = ruleIterator();
										while (ruleIt.hasNext() && !hasRule)
										{
											RepRule rule = ruleIt.next();
											hasRule = rule.isReferenced(eventBundle.getGUID());
										}
									}
								}
							}
						}
					
						// No constructing bundle at all means NOT_CONSTRUCTED. A bundle without
						// any rule means NO_RULE. Only one of the two is reported per reference.
						if (constructingEventBundle == null)
						{
							problems.addLast(new AsProblem(locale,
									"BEER_VALID_FILTER_CSIO_NOT_CONSTRUCTED",
									intermediate.getName()).setLocationKey("LOCATION_CONTENT"));
						}
						else if (!hasRule)
						{
							problems.addLast(new AsProblem(locale,
									"BEER_VALID_FILTER_CSIO_NO_RULE",
									intermediate.getName(), constructingEventBundle.getName() ).setLocationKey("LOCATION_CONTENT"));
						}
					}	
				} } // switch case CLASS
			} // while bundleIterator
		} 
		finally 
		{
			refList = null;
		}

		return filter.validate(locale, problems);
	}

	/**
	 * Ensures that asset and all assets referenced by this assets are valid.
	 * 
	 * @param guid
	 *            GUID of the asset to be checked.
	 * @return <code>true</code> if asset and all referenced assets are valid.
	 */
	private boolean isValidReferenced(GUID guid) {
		RepObject repObject = getRepObjectInternal(guid, true);

		boolean valid = false;
		if (repObject != null) {
			
			valid = isValid(repObject.getGUID());

			AsObjectList references = new AsObjectList();
			repObject.getReferenceList(references);

			Iterator it = references.iterator();
			AsReference asReference;

			// Stops at the first invalid asset and checks references depth first. An asset that is
			// not found makes the result false.
			while (valid && it.hasNext()) {
				asReference = (AsReference) it.next();
				valid = isValidReferenced(asReference.getGUID());
			}
		}
		return valid;
	}

	/**
	 * @return an iterator for meta assets. <br>
	 *         <br>
	 *         CAUTION: You have the responsibility to make the asset provided by
	 *         the asset meta objects valid during the iteration process!. This
	 *         is different to the behaviour of iterators which return the
	 *         references.
	 */
	public AsMetaObjectIterator iterator() {
		// Each call creates a new iterator over m_metaObjects, so iterators never share a
		// position.
		return new AsMetaObjectIterator(m_metaObjects, this);
	}

	/**
	 * This method should be overwritten by all derived classes.
	 * 
	 * @param guid
	 *            GUID to be searched by.
	 * @return <code>true</code> if project's asset and meta objects containers
	 *         references asset with given GUID. <code>false</code> otherwise.
	 */
	@Override
	public boolean isReferenced(GUID guid) {
		return super.isReferenced(guid) || iterator().hasNextReferencer(guid);
	}

	/**
	 * Loading is not supported by this container.
	 * 
	 * @return never returns normally
	 * @exception UnsupportedOperationException
	 *                always thrown.
	 */
	public boolean load(){
		throw new UnsupportedOperationException(Log.format(m_logger,
				"BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}

	/**
	 * This method does nothing. It's just necessary that repository and project
	 * implements the same interface
	 */
	public void logout() {
	}

	/**
	 * Increments the name of the given asset until no asset with that name
	 * exists in this container.
	 * 
	 * @param repObject
	 *            the asset which should be checked.
	 * @return <code>true</code> if name was changed, otherwise
	 *         <code>false</code>
	 * @exception AsAuthenticationException
	 *                Thrown if an error occurred during authentication.
	 * @exception com.ibm.wbe.common.AsException
	 *                Thrown if an error occurred during access of the asset
	 *                container.
	 */
	public boolean makeNameUnique(RepObject repObject)
			throws AsAuthenticationException, AsException {
		boolean changed = false;

		if (repObject != null) {
			// Assets with an empty name are left unchanged and the method returns false.
			if (repObject.getName().length() > 0) {
				// Only DIRECTOR-engine assets compare names within their own type; all others are
				// checked with type UNDEFINED.
				int type = AsGuidObject.REPOBJECT_TYPE.UNDEFINED;

				if (repObject.isEngine(RepObject.ENGINE.DIRECTOR)) {
					type = repObject.getType();
				}

				// Ends only when incrementName produces a name that isExisting rejects.
				while (isExisting(type, repObject.getName())) {
					repObject.incrementName();
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * optimize name type lookup
	 */
	public void optimizeNameTypeLookup() {
		clearNameTypeMap();
		m_nameTypeMap = new StringHashMap();

		Iterator it = m_metaObjects.iterator();
		AsAssetMetaObject metaObject;

		while (it.hasNext()) {
			metaObject = (AsAssetMetaObject) it.next();
			// Only meta objects of type EVENT_BUNDLE enter the name lookup; all other types are left out.
			if (metaObject.getType() == AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE) {
				m_nameTypeMap.put(metaObject.getName(), metaObject
						.getRepObject());
			}
		}
	}

	/**
	 * @return Iterator to iterate over all meta objects.
	 */
	public AsMetaObjectIterator parentBundleIterator() {
		return iterator();
	}

	/**
	 * Iterates over all process bundles
	 * 
	 * @return Iterator to iterate over all process bundles.
	 */
	public AsIterator processIterator() {
		return typeIterator(AsGuidObject.REPOBJECT_TYPE.PROCESS);
	}

	/**
	 * @return Iterator to iterate over all meta objects.
	 */
	public AsMetaObjectIterator referencerIterator() {
		AsMetaObjectIterator mIt = iterator();

		return mIt;
	}

	/**
	 * Replacing referenced GUIDs is not supported by the asset container.
	 * 
	 * @param oldGUID
	 *            GUID that should be changed
	 * @param newGUID
	 *            references are changed to this GUID
	 * @param name
	 *            name of the referenced asset
	 * @return never returns normally
	 * @exception UnsupportedOperationException
	 *                always thrown.
	 */
	@Override
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String name) {
		throw new UnsupportedOperationException(Log.format(m_logger,
				"BEER_ASSET_CONTAINER_UNSUPPORTED_METHOD"));
	}

	/**
	 * @return Iterator to iterate over all meta objects.
	 */
	public AsMetaObjectIterator resultIterator() {
		return iterator();
	}

	/**
	 * @return Iterator to iterate over all rules bundles.
	 */
	public AsIterator ruleIterator() {
		return typeIterator(AsGuidObject.REPOBJECT_TYPE.RULE);
	}

	/**
	 * Has no effect in this container.
	 * 
	 * @param ip
	 *            IP address
	 */
	public void setIPAddress(String ip) {

	}

	/**
	 * Has no effect in this container.
	 * 
	 * @param password
	 *            taken from user input
	 */
	public void setPassword(String password) {

	}

	/**
	 * Has no effect in this container.
	 * 
	 * @param port
	 *            number
	 */
	public void setPort(int port) {

	}

	/**
	 * Has no effect in this container.
	 * 
	 * @param user
	 *            name
	 */
	public void setUsername(String user) {

	}

	/**
	 * @return Iterator to iterate over all source bundles.
	 */
	public AsIterator sourceIterator() {
		return typeIterator(AsGuidObject.REPOBJECT_TYPE.SRC);
	}

	/**
	 * Returns the XML representation of the given bundle together with the
	 * class references of its fields. The string doesn't have an XML header.
	 * 
	 * @param repBundle
	 *            the bundle to be converted
	 * @return the XML string, or an empty string if the conversion failed
	 */
	public String toClassRefString(RepBundle repBundle) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();

		try {
			DOMImplementation impl = DOMImplementationRegistry.newInstance()
					.getDOMImplementation("Core");

			// The "Unused" root only serves as a parent. Only classRefEl is written, so that tag
			// never appears in the output.
			Document doc = impl.createDocument(null // namespace
					, "Unused" // Whatever Tag (is not checked and deleted
								// immediately)
					, null);

			Element classRefEl = doc.createElement(repBundle.getXmlTag());
			doc.getDocumentElement().appendChild(classRefEl);

			AsXmlUtils.setAttribute(classRefEl, "name", repBundle.getName());
			AsXmlUtils
					.setAttribute(classRefEl, "id", repBundle.getGUID()
							.toString());
			AsXmlUtils.setAttribute(classRefEl, "touchpoint", repBundle
					.getTouchpoint());

			AsObjectList aggregatedClassRefList = getFieldContainerReferences(repBundle);
			aggregatedClassRefList.setXmlTag("class-refs");
			aggregatedClassRefList.toXml(doc, classRefEl);

			// use the barebones writer
			AsXmlUtils.getDOMWriter(true).writeNode(bStream, classRefEl);
		} catch (Throwable e) {
			Log
					.trace(m_logger,
							"Exception caught while converting bundle to class ref string.");
			FFDC.processException(e, AsAssetContainer.class.getName(), "2791",
					this);
			// Any Throwable, including errors, yields an empty string after it is logged and
			// recorded.
			return new String();
		}
		// ByteArrayOutputStream.toString() decodes with the platform default charset.
		return bStream.toString();
	}

	/**
	 * This method returns an sublist of the internal m_metaObjects as clones.
	 * 
	 * @param referenceList
	 *            list of references
	 * @return internal m_metaObjects list entries as clones.
	 * 
	 */
	protected AsObjectList toMetaObjectList(AsObjectList referenceList) {
		AsObjectList metaObjectList = new AsObjectList();

		Iterator it = referenceList.iterator();
		while (it.hasNext()) {
			// Each entry is cloned, so callers can change the result without touching the internal
			// meta objects.
			metaObjectList.add((AsAssetMetaObject) ((AsAssetMetaObject) m_metaObjects
					.get(((AsGuidObject) it.next()).getGUID())).clone());
		}
		return metaObjectList;
	}

	/**
	 * Returns the given bundle if it is an action bundle, or the action bundle
	 * a fire bundle is based on.
	 * 
	 * @param fireBundle
	 *            an action or fire bundle
	 * @return the action bundle, or <code>null</code> if there is none
	 */
	public RepActionBundle toRepActionBundleSyntheticBase(RepBundle fireBundle) {
		// CHECKSTYLE:OFF
		if (fireBundle != null) {
			switch (fireBundle.getType()) {
			case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE:
				return (RepActionBundle) fireBundle;
			case AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE:
				// An AsException from the lookup is swallowed. Both that case and a missing base
				// asset fall through to the null result.
				try {
					if (fireBundle.getBaseAsset() != null) {
						return getActionBundle(fireBundle.getBaseAsset().getGUID());
					}
				} catch (AsException e) {
					// CHECKSTYLE:ON
				}
			default: {
			}
			}
		}
		return null;
	}

	/**
	 * Creates an iterator over the meta objects of the given type.
	 * 
	 * @return AsMetaObjectIterator
	 */
	public AsMetaObjectIterator typeIterator(int type) {
		return new AsMetaObjectIterator(m_metaObjects, this, type);
	}

	/**
	 * Stubbed out setting of the internal asset list of the proxy.
	 * 
	 */
	public boolean updateXMLAssetList() {
		return false;
	}

	/**
	 * Adds the given assets and all assets they reference that are not yet
	 * contained in this container.
	 * 
	 * @param fullproj
	 *            the container holding the referenced assets
	 * @param assets
	 *            the assets to be added
	 */
	public void addReferencedAssets(AsAssetContainer fullproj, List<RepObject> assets)
			throws AsException {
		Iterator<RepObject> it = assets.iterator();
		while (it.hasNext()) {
			RepObject ro = it.next();
			// Null entries and assets already in this container are skipped, so existing assets
			// are never replaced.
			if (ro != null && getRepObject(ro.getGUID(), true) == null) {
				// it will never override
				add(ro);
				AddAllRefs(ro, fullproj);
			}
		}
	}

	/**
	 * Recursively adds all assets referenced by the given asset that are not
	 * yet contained in this container.
	 * 
	 * @param ro
	 *            RepObject
	 * @param full
	 *            AsAssetContainer holding the referenced assets
	 */
	public void AddAllRefs(RepObject ro, AsAssetContainer full)
			throws AsException {
		AsObjectList reflist = ro.getReferenceList();

		Iterator<AsReference> it = reflist.iterator();
		while (it.hasNext()) {
			AsReference ref = it.next();

			// check if this obj is not already in nested

			RepObject refdobj = full.getRepObject(ref.getGUID(), true);
			// The asset is added before its references are followed. A reference cycle therefore
			// finds the asset already present and stops. References that `full` cannot resolve are
			// skipped.
			if (refdobj != null && getRepObject(refdobj.getGUID(), true) == null) {
				// it will never override
				add(refdobj);
				AddAllRefs(refdobj, full);
			}
		}
	}

	/**
	 * return true if internal m_metaObjects is empty.
	 */
	public boolean IsEmpty() {
		// A container whose meta object list was never set counts as empty.
		if (m_metaObjects == null) {
			return true;
		}

		return m_metaObjects.isEmpty();
	}

	/**
	 * Returns the iterator over the bundles of the container.
	 * 
	 * @return the iterator of the bundles.
	 */
	protected abstract Iterator internalIterator();

	/**
	 * @return <code>true</code> if the container is authenticated.
	 */
	public abstract boolean isAuthenticated();

	/**
	 * loads xml asset list.
	 * 
	 * @return new asset list
	 * @throws AsException
	 */
	public abstract Iterator loadXMLAssetList() throws AsException;

	/**
	 * Checks out the asset with the given GUID.
	 */
	public abstract RepObject checkOut(GUID guid)
			throws AsAuthenticationException, AsObjectLockedException,
			AsNoSuchObjectException, AsException;

	/**
	 * Reverts the check out of the asset of the given meta object.
	 */
	public abstract RepObject unCheckOut(AsAssetMetaObject fire)
			throws AsAuthenticationException, AsException;

	/**
	 * Reverts the check out of the asset with the given GUID.
	 */
	public abstract RepObject unCheckOut(GUID guid)
			throws AsAuthenticationException, AsException;

	public abstract String getInstanceName();

	/**
	 * Adds the given asset to the container.
	 */
	public abstract void add(RepObject asset)
			throws AsAuthenticationException, AsException;

	/**
	 * Checks in the given asset.
	 */
	public abstract void checkIn(RepObject asset)
			throws AsAuthenticationException, AsException;

	/**
	 * Removes the asset with the given GUID.
	 */
	public abstract void remove(GUID guid) throws AsAuthenticationException,
			AsNoSuchObjectException, AsObjectLockedException, AsException;

	/**
	 * Replaces the stored asset by the given one.
	 */
	public abstract void replace(RepObject asset)
			throws AsAuthenticationException, AsNoSuchObjectException,
			AsObjectLockedException, AsException;

	/**
	 * Checks whether the given class field belongs to the delivered set of
	 * classes constructed by the list of event bundles taken as input
	 * parameter.
	 * 
	 * @param fieldRef
	 *            reference to the field to be checked
	 * @param eventBundleRefs
	 *            references to the event bundles
	 * @return <code>true</code> if the field's container is self-constructed
	 *         for the given event bundles
	 */
	public boolean isFieldForSCClass(AsFieldReference fieldRef,
			AsObjectList eventBundleRefs) {
		// A fresh list is filled on every call. The result is true only when the list has an entry
		// under the field reference's GUID.
		AsObjectList SCContainerRefs = new AsObjectList();

		getCommonSCContainersForEvents(eventBundleRefs, SCContainerRefs);
		// Check the containers
		return SCContainerRefs.get(fieldRef.getGUID()) != null;
	}

	/**
	 * Setting the map to null makes the next getSelfConstructedClassList call rebuild it.
	 */
	private void clearSCList() {
		if (m_selfconstructed_map != null) {
			m_selfconstructed_map.clear();
			m_selfconstructed_map = null;
		}
	}

	/**
	 * Rebuilds the mapping from each event bundle to its self-constructed
	 * class containers.
	 */
	public void buildSelfContructedClassLists() throws AsException {
		// Rebuilt from scratch, so every event bundle gets a fresh list, even an empty one.
		clearSCList();
		m_selfconstructed_map = new HashMap<GUID, AsObjectList>();
		Iterator evit = eventBundleIterator();
		while (evit.hasNext()) {
			// Get event references
			RepEventBundle ev = (RepEventBundle) evit.next();
			AsObjectList eventContainerRefs = new AsObjectList();
			AsObjectList containerRefs = new AsObjectList();

			// Collect the containers of the event
			getContainersForEvent(ev, eventContainerRefs);

			// eventContainerRefs must be filled first because it is an input to this call.
			getSCContainersForEvent(ev, containerRefs, eventContainerRefs);

			m_selfconstructed_map.put(ev.getGUID(), containerRefs);
			// The guard avoids walking the list when FINEST logging is off.
			if (m_logger.isLoggable(Level.FINEST)) {
				{
					Iterator traceit = containerRefs.iterator();
					while ( traceit.hasNext() )
					{
						AsReference cref = (AsReference)traceit.next();
						Log.trace(m_logger, 
								"Found Valid non-constructed business object {0} for event {1}", new Object[] {
										cref.getName(), ev.getName() });				
					}
				}
			}
		}
	}

	/**
	 * Returns the self-constructed class containers of the given event bundle.
	 * 
	 * @param eventbundle
	 *            GUID of the event bundle
	 * @return the container references, or <code>null</code> if none
	 * @throws AsException 
	 */
	public AsObjectList getSelfConstructedClassList(GUID eventbundle) throws AsException {
		AsObjectList ret = null;

		// The map is built on first access and reused afterwards; it is not refreshed until
		// clearSCList runs or it is rebuilt explicitly.
		if (m_selfconstructed_map == null) {
			// do it upon first access
			buildSelfContructedClassLists();
		}

		// A null GUID returns null, but it still triggers the first build.
		if (eventbundle != null) {
			ret = m_selfconstructed_map.get(eventbundle);
		}

		return ret;
	}
	
	/**
	 *  This method will check validity of the action Template. This means all of the parameters used
	 	in the action must be define, and all defined parameters in the action should be used in the
		action template.
	 * 
	 * @param template   the template string
	 * @param paramsList    the list of defined parameters of the action 
	 * @param problematicParams  the string buffer that receives the parameters that caused any problem, may be null.
	 * @return ActionTemplateErrorCode  the error code that describe the result of the operation.
	 */	
	public static ActionTemplateErrorCode validateActionTemplate(String template, AsObjectList paramsList, StringBuffer problematicParams) {
		ActionTemplateErrorCode retCode = ActionTemplateErrorCode.VALID;
		
		// Temporary list to hold the arguments names during validation
		ArrayList<String> templateParamNames = new ArrayList<String>();
		
		// An empty template is a syntax error without further parsing.
		if ( template.length() == 0 )
		{
			retCode = ActionTemplateErrorCode.SYNTEX_ERROR;
		}
		else
		{
			ArrayList<String> tokens = splitAtBraces(template);
			
			// Stays SYNTEX_ERROR unless every brace token parses, because the result is only
			// recomputed when keepGoing is still true.
			retCode = ActionTemplateErrorCode.SYNTEX_ERROR;
			
			// The actual number of place holders found in the template
			int nPlaceHolders = 0;
			
			boolean keepGoing = true;
			
			// The list of all found argument positions in the template
			ArrayList<Integer> foundPositions = new ArrayList<Integer>();
			
			// Example: "Send {0,to} now {1,msg}" with two parameters yields two placeholders at
			// positions 0 and 1, so the result is VALID. Text outside braces is ignored; only
			// trimmed tokens that begin with '{' are examined.
			for ( int i=0; keepGoing && i<tokens.size(); i++ )
			{			
				String part = tokens.get(i).trim();
				if ( part.length() > 0 && part.charAt(0) == '{' )
				{
					if ( part.charAt(part.length()-1) == '}' )
					{
						// place holder
						
						nPlaceHolders++;
						
						// "{0,to}" gives ["0", "to"] and "{1}" gives ["1"]. "{}" gives [""], which
						// is still counted as a placeholder. "{0,to,x}" gives three items and ends
						// parsing with SYNTEX_ERROR.
						String[] parts = part.substring(1, part.length()-1).split(",");
						
						// it should have 1 or 2 items
						if (parts.length == 2 || parts.length == 1) 
						{
							int pIdx = -1;
							
							// parse the first item
							try
							{
								// A non-numeric index leaves pIdx at -1. The placeholder still
								// counts toward nPlaceHolders, but no position is recorded for it.
								pIdx = Integer.parseInt(parts[0]);
							}
							catch ( NumberFormatException e )
							{
								// ignore
							}
							
							// check if valid
							if ( pIdx >= 0 && pIdx < paramsList.size() )
							{
								// Indexes outside 0..size-1 are counted but not recorded, so the
								// later position check reports them as UNKNOWN_PARAMETER.
								foundPositions.add(new Integer(pIdx));
							}
							
							// Names are collected only when the caller asked for problematicParams
							// and the placeholder has a second item.
							if ( problematicParams != null && parts.length == 2)
							{
								// Save the argument name (good or bad)	
								templateParamNames.add(parts[1]);
							}
						}
						else
						{
							keepGoing = false;
						}
					}
					else
					{
						// single { with no }
						keepGoing = false;
					}
				}
			}
			
			if (keepGoing)
			{
				int paramSize =  paramsList.size();
				// Equal counts are not enough; each index from 0 to n-1 must also appear. For
				// example, "{0}{0}" with two parameters never uses position 1, so the result is
				// UNKNOWN_PARAMETER.
				if ( nPlaceHolders == paramSize )
				{
					// All params are there check positions
					retCode = ActionTemplateErrorCode.VALID; // assume all params are there and valid
					
					// Check that all params are referred to in the template
					for ( int i=0; i<nPlaceHolders; i++)
					{
						// contains compares Integer values with equals, so a new Integer with the
						// same value matches.
						if ( !foundPositions.contains(new Integer(i)) )
						{
							retCode = ActionTemplateErrorCode.UNKNOWN_PARAMETER;
							break;
						}
					}
				}
				else
				{
					if ( nPlaceHolders > paramSize )
					{
						// bad params
						retCode = ActionTemplateErrorCode.UNKNOWN_PARAMETER;
					}
					else
					{
						retCode = ActionTemplateErrorCode.MISSING_PARAMETER;
					}
				}

				// Fill the problematic parameters if requested by the caller
				if ( problematicParams != null )
				{
					boolean addComma = false;
					if ( retCode == ActionTemplateErrorCode.UNKNOWN_PARAMETER)
					{
						for ( String param : templateParamNames )
						{
							// Template names are matched against paramsList by name; each one that
							// isn't defined is appended, separated by ", ".
							if ( paramsList.get(param) == null )
							{
								if ( addComma )
									problematicParams.append(", ");
								else
									addComma = true;
								
								problematicParams.append(param);
							}
						}
					}
					else if (retCode == ActionTemplateErrorCode.MISSING_PARAMETER)
					{
						// Check if all arguments are used in the Template:
						Iterator it = paramsList.iterator();
						while ( it.hasNext() )
						{
							// Placeholders written without a name contribute no names, so their
							// parameters are listed here as unused.
							String paramName = ((AsArgument)it.next()).getName();
							if ( !(templateParamNames.contains(paramName)) )
							{
								if ( addComma )
									problematicParams.append(", ");
								else
									addComma = true;
								
								problematicParams.append(paramName);
							}
						}
					}
				} // end if problematicParams is not null
			} // end if keepgoing is true (no syntex error in braces
		} // end if template is not empty
		return retCode;
	} // end method validateActionTemplate
	

	/** 
	 * splits strings at '{' and '}' delimiters but doesn't omit any portion of the original string
	 * @param txt input string
	 * @return list of tokens
	 */
	public static ArrayList<String> splitAtBraces(String txt) {
	  // Splits without losing characters, so joining the tokens gives back the input. For example
	  // "a{b}c" gives ["a", "{b}", "c"], and "{a{b}}" gives ["{a", "{b}", "}"]. An unmatched '{'
	  // starts a token that runs until the next brace or the end of the string.
	  ArrayList<String> tokens = new ArrayList<String>();
	  StringBuffer v = new StringBuffer();
	  for (int i=0; i<txt.length(); i++) {
	    char c = txt.charAt(i);
	    if (c=='{') {
	      if (v.length()>0)
	      {
	    	  tokens.add(v.toString());
	    	  v=new StringBuffer();
	      }
	      v.append(c);
	    }
	    else if (c=='}') {
	      v.append(c);
	      tokens.add(v.toString());
	      v=new StringBuffer();
	    }
	    else
	      v.append(c);
	  }
	  if (v.length()>0)
		  tokens.add(v.toString());
	  return tokens;
	}
	
	
	public static void main(String[] args) {
		try
		{
			// The project path comes from args[0]. Without it, the exception is caught and only
			// its stack trace is printed.
			AsProject project = new AsProject(args[0]);
			AsObjectList complexReferences = project.getComplexReferences(0.0);
			Iterator<AsReference> it = complexReferences.iterator();
			while ( it.hasNext() )
			{
				System.out.println(it.next());
			}
		}
		catch ( Exception xx )
		{
			xx.printStackTrace();
		}
	}	
}
