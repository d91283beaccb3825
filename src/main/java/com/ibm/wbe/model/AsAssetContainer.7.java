package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.StringHashMap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * Container for assets ( = objects which implement RepObject ).
 */
public abstract class AsAssetContainer extends AsObject implements
		IModificationNotify {
	/** Logger for console output */
	private static final Logger m_logger = Logger.getLogger(AsAssetContainer.className,
			"com.ibm.wbe.model.messages");

	/** List contains meta object */
	protected AsObjectList m_metaObjects = null;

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
	 */
	public enum ActionTemplateErrorCode {
		VALID, SYNTEX_ERROR, MISSING_PARAMETER, UNKNOWN_PARAMETER
	};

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

		// The extra verbalization check against type 7 runs only for constants of data type 5.
		if (constant.getDataType() == 5) {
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
				// checked with type 0.
				int type = 0;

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
			// Only meta objects of type 10 enter the name lookup; all other types are left out.
			if (metaObject.getType() == 10) {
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
		return typeIterator(13);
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
		return typeIterator(6);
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
		return typeIterator(1);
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
			metaObjectList.add(((AsAssetMetaObject) m_metaObjects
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
			case 9:
				return (RepActionBundle) fireBundle;
			case 10:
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
