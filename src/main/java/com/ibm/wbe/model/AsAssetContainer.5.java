package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * @brief A repository asset container.
 */
abstract public class AsAssetContainer extends AsObject implements IModificationNotify {
	// Class member data.
	private static final Logger m_logger = Logger.getLogger(
			className, "com.ibm.wbe.model.messages");
	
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
							||  (syntheticEventBundle.getType() != 10)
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
			
			// Data type 2: a numeric constant subscript.
			if (constant.getDataType() == 2) {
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
}
