package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Validates the assets it holds against one another and appends every finding to the list it is
 * given. Each validate method runs the asset's own validate last and returns that level.
 */
public abstract class AsAssetContainer extends AsObject implements IModificationNotify {

	/**
	 * Set of action template parameter validation errors
	 * 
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

	/**
	 * The list is shared with the caller and only appended to. Each early return gives the worst
	 * level of the whole list, including entries that were there before this call.
	 */
	public AsProblem.Level validate(Locale locale, RepEvent eventObject, LinkedList<AsProblem> problems) {
		validateExistingReferenced(locale, eventObject, problems);
		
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
								// Fields of data type 0, and fields that are not AsClassField, are
								// never treated as having a definition.
								if ((field.getDataType() != 0)
										&& (field instanceof AsClassField)) {

									definition = ((AsClassField) field).getFirstDefinition();
								}
								if ((definition != null) && definition.isValid()) {
									if (ty == AsClassField.MappedInOut.OUT) {
										if (definition.getExpressionType() == 6) {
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
										if (definition.getExpressionType() == 6) {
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
					if (eventBundle.getConnection() != 5) {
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
					if (actionBundle.getConnection() != 5) {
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
					// Actions of type 10 are checked by whether the process contains them. All
					// other actions are checked through the results they produce.
					if (actionBundleRef.getType() == 10) {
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
				if (fieldContainer != null && (fieldContainer.getType() == 2)) {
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
				// Only references of type 2 or 0 are checked for scope. The assert runs only when
				// assertions are enabled.
				if ((reference.getType() != 2) && (reference.getType() != 0)) {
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
}
