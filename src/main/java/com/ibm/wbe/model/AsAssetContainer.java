package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.StringHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.logging.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AsAssetContainer extends AsObject
  implements IModificationNotify
{
  private static final String className =
    AsAssetContainer.class.getName();
  private static final Logger m_logger =
    Logger.getLogger(className, "com.ibm.wbe.model.messages");
    
  protected AsObjectList m_metaObjects = null;

  protected StringHashMap m_nameTypeMap = null;

  protected HashMap<GUID, AsObjectList> m_selfconstructed_map = null;
  
  public enum ActionTemplateErrorCode {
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
    return typeIterator(9);
  }

  public AsIterator actionIterator()
  {
    return typeIterator(4);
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
    return typeIterator(14);
  }

  public AsIterator chartClusterIterator()
  {
    return typeIterator(15);
  }

  public AsIterator classIterator()
  {
    return typeIterator(2);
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
    return typeIterator(8);
  }

  public AsIterator definitionIterator()
  {
    return typeIterator(5);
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
    return typeIterator(10);
  }

  public AsIterator eventIterator()
  {
    return typeIterator(3);
  }

  public AsIterator fileIterator()
  {
    return typeIterator(16);
  }

  public AsIterator filterIterator()
  {
    return typeIterator(7);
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
      if (metaObj.getType() == 2)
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
    case 6:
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
      if (timedRef.getType() != 9)
        continue;

      // Get actionBundle from the Project
      RepActionBundle actionBundle =
        (RepActionBundle)getRepObject(timedRef.getGUID(), true);

      // Don't knowing how to bind parameters to non-existing action bundle.
      if (actionBundle == null)
        return false;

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
    case 6:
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
      if (metaObj.getType() == 9)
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
                if (derivedObject.getType() == 10)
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
      if (object.getType() != 6
        && object.getType() != 7)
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
      if (!(repObject.getType() == 9
        || repObject.getType() == 10))
        continue;
      // Counts only type 9 and type 10 objects, comparing touchpoints case-insensitively.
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

}
