package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Validation and lookup over the assets held in this container. m_metaObjects supplies the objects
 * scanned by isVariantBase.
 */
public abstract class AsAssetContainer extends AsObject implements IModificationNotify
{
	protected AsObjectList     m_metaObjects = null;

	/** Result of validating an action template against its arguments */
	public enum ActionTemplateErrorCode
	{
		VALID,
		SYNTEX_ERROR,
		MISSING_PARAMETER,
		UNKNOWN_PARAMETER
	}

	/**
	 * Counts the fields whose definition is valid and returns that count. It returns -1 only when
	 * the container has no fields, which keeps this case apart from 0 (fields present, none
	 * defined). A field with data type 0 is reported but is still examined and counted.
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
				if (field.getDataType() == 0)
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
				reference = (AsReference) it.next();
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
		// it is that same bundle, matched by GUID.
		return (activeResult != null && (eventBundle == null || activeResult.getGUID().equals(eventBundle.getGUID())));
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
			case 9:
				baseActionBundle = (RepActionBundle)baseAsset;
				break;
			case 4:
				AsMetaObjectIterator it = iterator();
				while (it.hasNextReferencer(asset.getGUID()))
				{
					RepObject parentEventBundle = it.getNextReferencer(asset.getGUID());
					if (parentEventBundle.getType() == 10)
					{
						// A second type 10 referencer, or one that is not itself a result, rules
						// the asset out. With no type 10 referencer at all, baseActionBundle stays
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
				RepObject repObject = it.next();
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
			case 9:
				baseActionBundle = (RepActionBundle)baseAsset;
				break;

			case 4:
				{
					boolean hasResultObject = false;
					AsMetaObjectIterator it = iterator();
					while (it.hasNextReferencer(baseAsset.getGUID()))
					{
						RepObject referencingAsset = it.getNextReferencer(baseAsset.getGUID());
						switch (referencingAsset.getType())
						{
						case 3:
							hasResultObject = true;
							break;

						case 9:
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
					if (metaObject.getType() == 10)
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
			return (actionBundle == null? false : ((RepActionBundle)getUltimateBaseAsset(actionBundle)).getConnection() == 0);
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
			if (repObject.getType() == 9 || repObject.getType() == 10)
			{
				// The touchpoint comparison ignores case and covers only types 9 and 10.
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
				case 9:
					baseActionBundle = (RepActionBundle)baseAsset;
					break;
				// isSynthetic has already accepted this bundle, which means at most one type 10
				// referencer exists and it is a result. Taking the first match here therefore
				// picks that same one.
				case 4:
					AsMetaObjectIterator it = iterator();
					while (it.hasNextReferencer(eventBundle.getGUID()))
					{
						RepObject parentEventBundle = it.getNextReferencer(eventBundle.getGUID());
						// the first result derivation defines the base action bundle
						if (parentEventBundle.getType() == 10 && parentEventBundle.isResult())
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
		if (eventBundle.getConnection() == 3 && "HTML".equals(eventBundle.getProperty("CONNECT_FORMAT")) && qNonSystemObjects > 1)
		{
			problems.addLast(new AsProblem(locale, "BEER_VALID_HTML_FORM_EVENT").setLocationKey("LOCATION_OBJECT"));
		}

		// The bundle's own validation gets the accumulated list and decides the returned level.
		return eventBundle.validate(locale, problems);
	}
}
