package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Util class to add/remove mappings and definitions to an asset. This class
 * does not modify the asset it processes directly, but instead will return a copy
 * of the RepClass with the changes applied.
 * 
 * Group expression types used here: 0 = no enrichment, 3 = mapped expression,
 * 4 = key lookup, 7 = query.
 */
public class MappedExpressionEditor {
	private static final String CLASS_NAME = MappedExpressionEditor.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME, "com.ibm.wbe.model.messages");

	/**
	 * This sentinel tells setGroupExpression to keep the group's current type and only replace its
	 * expression. It must not equal any real group type such as 0, 3, 4 or 7.
	 */
	private static final int MAPPING_TYPE_UNCHANGED = Integer.MAX_VALUE;

	/**
	 * Only static methods are offered, so no instances are created.
	 */
	private MappedExpressionEditor() {}

	/**
	 * Creates a new, unenriched mapped group for the given field.
	 * 
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param sourceGUID
	 * @param dataObjectName
	 * @param columnName
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass newUnenrichedMappedGroup(AsAssetContainer assetContainer, RepClass wbs, String fieldName, GUID sourceGUID, String dataObjectName, String columnName) throws AsException {
		final String METHOD_NAME = "newUnenrichedMappedGroup";
		// The level check avoids building the argument array when FINER tracing is off.
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, sourceGUID, dataObjectName, columnName });}

		// Type 0 with an empty expression and no key info gives a group with no enrichment.
		RepClass result = newMappedGroup(assetContainer, wbs, fieldName, sourceGUID, dataObjectName, columnName,
				0, "", null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * Creates a new, enriched expression mapped group for the given field.
	 * This is meant for use with mapped expressions containing only one mapped field. Re-arrange the
	 * created MappedExpression object to use with multiple mapped fields.
	 * 
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param sourceGUID
	 * @param dataObjectName
	 * @param columnName
	 * @param expression
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass newMappedExpressionGroup(AsAssetContainer assetContainer, RepClass wbs, String fieldName, GUID sourceGUID, String dataObjectName, String columnName, String expression) throws AsException {
		final String METHOD_NAME = "newMappedExpressionGroup";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, sourceGUID, dataObjectName, columnName, expression });}

		RepClass result = newMappedGroup(assetContainer, wbs, fieldName, sourceGUID, dataObjectName, columnName,
				3, expression, null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * Creates a new, enriched query mapped group for the given field.
	 * This is meant for use with mapped expressions containing only one mapped field. Re-arrange the
	 * created MappedExpression object to use with multiple mapped fields.
	 * 
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param sourceGUID
	 * @param columnName
	 * @param query
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass newMappedQueryGroup(AsAssetContainer assetContainer, RepClass wbs, String fieldName, GUID sourceGUID, String columnName, String query) throws AsException {
		final String METHOD_NAME = "newMappedQueryGroup";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, sourceGUID, columnName, query });}

		// Query groups are mapped with an empty data object name.
		RepClass result = newMappedGroup(assetContainer, wbs, fieldName, sourceGUID, "", columnName,
				7, query, null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param sourceGUID
	 * @param dataObjectName
	 * @param columnName
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass newMappedKeysGroup(AsAssetContainer assetContainer, RepClass wbs, String fieldName, GUID sourceGUID, String dataObjectName, String columnName, MappedExpression.KeyInfo keyInfo) throws AsException {
		final String METHOD_NAME = "newMappedKeysGroup";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, sourceGUID, columnName, keyInfo });}

		// The null expression is only used if keyInfo is null. Otherwise the key info is applied
		// instead.
		RepClass result = newMappedGroup(assetContainer, wbs, fieldName, sourceGUID, dataObjectName, columnName,
				4, null, keyInfo);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param sourceGUID
	 * @param dataObjectName
	 * @param columnName
	 * @param groupExpression
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	private static RepClass newMappedGroup(AsAssetContainer assetContainer, RepClass wbs, String fieldName, GUID sourceGUID, String dataObjectName, String columnName, int groupExpressionType, String groupExpression, MappedExpression.KeyInfo keyInfo) throws AsException {
		final String METHOD_NAME = "newMappedGroup";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, sourceGUID, columnName, keyInfo });}

		MappedExpression mappedExpression = new MappedExpression(assetContainer, wbs, fieldName);
		// When keyInfo is given, groupExpressionType and groupExpression are ignored. When keyInfo
		// is null, the given type is set, even 4 with a null expression.
		if (keyInfo == null){
			mappedExpression.setGroupExpression(groupExpression, groupExpressionType);
		}else{ // key lookups
			mappedExpression.setKeyInfo(keyInfo.getCompare(), keyInfo.getOptions());
		}
		mappedExpression.setSourceGUID(sourceGUID);
		mappedExpression.setMapping(new MappedExpression.Mapping(dataObjectName, columnName), true);

		RepClass result = applyFieldMapping(mappedExpression);
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * This is like newMappedGroup, but it will not modify the mapped group (enrichment) expression.
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param groupIndex
	 * @param columnName
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass setFieldMapping(AsAssetContainer assetContainer, RepClass wbs, String fieldName, int groupIndex, String columnName) throws AsException {
		final String METHOD_NAME = "setFieldMapping";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, groupIndex, columnName });}

		// Passing null here means any key info already on the group is removed.
		RepClass result = setFieldMapping(assetContainer, wbs, fieldName, groupIndex, columnName, null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param groupIndex
	 * @param columnName
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass setFieldMapping(AsAssetContainer assetContainer, RepClass wbs, String fieldName, int groupIndex, String columnName, MappedExpression.KeyInfo keyInfo) throws AsException {
		final String METHOD_NAME = "setFieldMapping";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, groupIndex, columnName, keyInfo });}

		MappedExpression mappedExpression = new MappedExpression(assetContainer, wbs, fieldName);
		// The group expression is left as it is. Only the column mapping within the given group
		// changes.
		mappedExpression.setMapping(groupIndex, columnName);
		if (keyInfo == null){
			// A null keyInfo clears any existing key lookup rather than leaving it in place.
			mappedExpression.removeKeyInfo();
		}else{
			mappedExpression.setKeyInfo(keyInfo.getCompare(), keyInfo.getOptions());
		}

		RepClass result = applyFieldMapping(mappedExpression);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * @param mappedExpression our mapping object containing the changes
	 * @return a modified copy of the RepClass
	 * @throws AsException
	 */
	private static RepClass applyFieldMapping(MappedExpression mappedExpression) throws AsException {
		final String METHOD_NAME = "applyFieldMapping";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, mappedExpression);}

		// Create our copy and retrieve its field
		RepClass result = (RepClass) mappedExpression.getRepClass().clone();
		if (LOGGER.isLoggable(Level.FINEST)) { Log.trace(LOGGER, "applyFieldMapping: Before: " + result); }
		String fieldName = mappedExpression.getFieldName();
		int groupIndex = mappedExpression.getGroupIndex();
		// The field is taken from the copy, so every change below lands on the result.
		AsClassField field = (AsClassField) result.getField(fieldName);

		// Update the field information
		field.setMappedGroup(groupIndex);

		// The source reference is rebuilt on every apply. If the source cannot be resolved to a
		// RepSource, it is stored as a GUID reference.
		field.setSourceReference(buildSourceReference(mappedExpression.getAssetContainer(), mappedExpression.getSourceGUID()));
		field.setMappings(mappedExpression.getMappingsString());

		// The definition is rebuilt before the field is stored, and siblings are correlated before
		// the group indices are adjusted. Correlation matches siblings by the group index held in
		// the mapped expression, so renumbering first could stop those siblings from matching.
		setFieldDefinition(mappedExpression, result, field);

		// Update the field with new values
		result.replaceField(field);

		// If more than one field is used this mapped group, change similar
		// fields
		correlateSiblingDefinitions(mappedExpression.getAssetContainer(), result, fieldName, mappedExpression);

		// change the group indices
		MappedGroupAnalyser.adjustGroupIndexes(result);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * This method builds a reference to be stored on the AsClassField for the
	 * source. The returned reference will either be a reference to a RepSource,
	 * if a RepSource is identified for the given Source GUID, or a reference to
	 * the sourceGUID, if a corresponding RepSource cannot be found.
	 * 
	 * @param assetContainer
	 * @param sourceGUID
	 * @return the RepSource or GUID reference
	 */
	public static AsReference buildSourceReference(AsAssetContainer assetContainer, GUID sourceGUID) {
		final String METHOD_NAME="buildSourceReference";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{assetContainer, sourceGUID});}

		AsReference result=null;
		// With no container, or when the object found is not a RepSource (including when none is
		// found), the reference falls back to the bare GUID.
		RepObject source=assetContainer==null?null:assetContainer.getRepObject(sourceGUID, true);
		if (source instanceof RepSource){
			result=new AsReference(source);
		}else{
			result=new AsReference(sourceGUID);
		}

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * Mutates the group and its fields so that they will no longer participate
	 * in enrichment. Specifically, the mapped group expression will be removed.
	 * @throws AsException
	 */
	public static RepClass convertGroupToNoEnrichment(AsAssetContainer assetContainer, RepClass wbs, String fieldName) throws AsException{
		final String METHOD_NAME="convertGroupToNoEnrichment";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{assetContainer, wbs, fieldName});}

		// The null expression is not used. Conversion sets "" and only happens if the current type
		// is convertible and differs from 0.
		RepClass result=setGroupExpression(assetContainer, wbs, fieldName, 0, null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * Converts the group to use key lookups. The enrichment
	 * parameters will be empty.
	 * @throws AsException
	 */	
	public static RepClass convertGroupToMappedKeys(AsAssetContainer assetContainer, RepClass wbs, String fieldName) throws AsException{
		final String METHOD_NAME="convertGroupToMappedKeys";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{assetContainer, wbs, fieldName});}

		// The result has an empty expression and no key compare or options. It is unchanged if the
		// current type is 4 or 7.
		RepClass result=setGroupExpression(assetContainer, wbs, fieldName, 4, null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * Mutates the group and its fields so that they participate in a mapped
	 * expression.
	 * @throws AsException
	 */
	public static RepClass convertGroupToMappedExpression(AsAssetContainer assetContainer, RepClass wbs, String fieldName) throws AsException{
		final String METHOD_NAME="convertGroupToMappedExpression";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{assetContainer, wbs, fieldName});}

		// This is unchanged if the group is already type 3 or is a query group.
		RepClass result=setGroupExpression(assetContainer, wbs, fieldName, 3, null);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param groupExpression
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	public static RepClass setGroupExpression(AsAssetContainer assetContainer, RepClass wbs, String fieldName, String groupExpression) throws AsException {
		final String METHOD_NAME = "setGroupExpression";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { assetContainer, wbs, fieldName, groupExpression });}

		// The sentinel keeps the group's existing type and sets only the expression.
		RepClass result = setGroupExpression(assetContainer, wbs, fieldName, MAPPING_TYPE_UNCHANGED, groupExpression);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);}
		return result;
	}

	/**
	 * Creates a mutated copy of the given wbs with the given group information, but
	 * only modifies the fields' expressions. With MAPPING_TYPE_UNCHANGED the given
	 * expression is set keeping the original type; otherwise the group is converted
	 * to the given type with an empty expression, if both types are convertable.
	 * 
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @param groupExpression
	 * @return the modified RepClass (with the mapping/expression applied)
	 * @throws AsException
	 */
	private static RepClass setGroupExpression(AsAssetContainer assetContainer, RepClass wbs, String fieldName, int groupExpressionType, String groupExpression) throws AsException{
		final String METHOD_NAME="setGroupExpression";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{assetContainer, wbs, fieldName, groupExpressionType, groupExpression});}

		// Establish our RepClass (result) and retrieve the field
		wbs=(RepClass)wbs.clone();
		if (LOGGER.isLoggable(Level.FINEST)) { Log.trace(LOGGER, "setGroupExpression: Before: " + wbs); }
		// Built on the copy, so the field returned by getClassField and later replaced belongs to
		// the copy.
		MappedExpression mappedExpression=new MappedExpression(assetContainer, wbs, fieldName);
		// The original type is read before anything is changed. It is needed both to keep the type
		// in the sentinel path and to test whether conversion is allowed.
		int originalExpressionType=mappedExpression.getGroupExpressionType();
		boolean expressionWasChanged=false;

		// The sentinel path always counts as a change, even if the new expression equals the old
		// one. This means definitions and siblings are always refreshed here.
		if (groupExpressionType==MAPPING_TYPE_UNCHANGED){
			mappedExpression.setGroupExpression(groupExpression, originalExpressionType);
			expressionWasChanged=true;
		}else if (originalExpressionType!=groupExpressionType && isConvertableType(originalExpressionType) && isConvertableType(groupExpressionType)){
			mappedExpression.setGroupExpression("", groupExpressionType);
			expressionWasChanged=true;
		}
		// When nothing changed, the clone is returned as it is. No definitions are rebuilt, no
		// siblings are touched and the group indices are not adjusted.
		if (expressionWasChanged){

			AsClassField field=mappedExpression.getClassField();
			setFieldDefinition(mappedExpression, wbs, field);

			// Update the field with new values
			wbs.replaceField(field);

			// If more than one field is used this mapped group, change similar
			// fields
			correlateSiblingDefinitions(mappedExpression.getAssetContainer(), wbs, fieldName, mappedExpression);

			// change the group indices
			MappedGroupAnalyser.adjustGroupIndexes(wbs);
		}

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, wbs);}
		return wbs;
	}

	/**
	 * Only no enrichment (0), mapped expression (3) and key lookup (4) groups can be converted.
	 */	
	private static boolean isConvertableType(int groupExpressionType){
		// Query groups (7) are deliberately absent, so they can neither be converted nor be
		// converted to.
		return (
				groupExpressionType==0
				|| groupExpressionType==3
				|| groupExpressionType==4
		);
	}

	/**
	 * Removes the mapping (not its mapped group expression) from the given field.
	 * Also removes the mapped expression property/definition.
	 * @param assetContainer
	 * @param wbs
	 * @param fieldName
	 * @return the modified RepClass with all the changes applied
	 * @throws AsException
	 */
	public static RepClass removeFieldMapping(AsAssetContainer assetContainer, RepClass wbs, String fieldName) throws AsException {
		final String METHOD_NAME = "removeFieldMapping";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { wbs, fieldName });}

		// Establish our RepClass (result) and retrieve the field
		wbs=(RepClass)wbs.clone();
		if (LOGGER.isLoggable(Level.FINEST)) { Log.trace(LOGGER, "removeFieldMapping: Before: " + wbs); }
		// This is built while the field still carries its mapped group. Its group index is what
		// correlateSiblingDefinitions later uses to find and update the other fields of the group
		// the field is leaving.
		MappedExpression mappedExpression=new MappedExpression(assetContainer, wbs, fieldName);
		// Key lookup settings are cleared before the mapping is removed.
		mappedExpression.removeKeyInfo();

		// Now remove the field mapping
		AsClassField field=(AsClassField)wbs.getField(fieldName);
		MappedExpression.removeMappedExpressionDefinition(field);
		// Group 0 means the field belongs to no group. correlateSiblingDefinitions skips any index
		// of 0 or below.
		field.setMappedGroup(0);
		// Mappings are cleared together with the group, so the field keeps no stale column
		// mapping.
		field.setMappings(null);
		// if the source is no longer used delete the ref:
		boolean loopResult=true;
		// The loop stops at the first definition of expression type EXPRESSION. It runs after the mapped
		// expression definition was removed, so only the definitions that remain are counted.
		for (Iterator<AsDefinition> it=field.internalIterator(); loopResult && it.hasNext(); ){
			AsDefinition definition=it.next();
			int type=definition.getExpressionType();

			if (type==AsDefinition.EXPRESSION_TYPE.EXPRESSION){
				loopResult=false;
			}
		}
		// This is still true when the field has no type 1 definition, including when it has no
		// definitions at all. In both cases the source reference is dropped.
		if (loopResult){
			// unused source reference - remove it
			field.setSourceReference(null);
		}

		// Update the field with new values
		wbs.replaceField(field);

		// If more than one field is used this mapped group, change similar fields
		correlateSiblingDefinitions(assetContainer, wbs, fieldName, mappedExpression);

		// change the group indices
		MappedGroupAnalyser.adjustGroupIndexes(wbs);

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME, wbs);}
		return wbs;
	}

	/** 
	 * @throws AsException 
	 */
	private static void correlateSiblingDefinitions(AsAssetContainer assetContainer, RepClass wbs, String fieldName, MappedExpression protoMappedExpression) throws AsException{
		final String METHOD_NAME="correlateSiblingDefinitions";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{assetContainer, wbs, fieldName, protoMappedExpression});}

		// For more than one field is used this mapped group, change similar fields:
		int groupIndex = protoMappedExpression.getGroupIndex();
		// An index of 0 or less means the field is ungrouped, so there are no siblings to update.
		if (groupIndex > 0) {
			for (Iterator<AsClassField> i = wbs.fieldIterator(); i.hasNext();) {
				AsClassField f = i.next();

				// The edited field itself is skipped because the caller has already set its
				// definition and stored it.
				if (MappedExpression.safeGetMappedGroup(f) == groupIndex &&
						! f.getName().equals(fieldName)) {
					MappedExpression mappedExpression=new MappedExpression(assetContainer, wbs, f);

					// Each sibling takes the prototype's expression and type, but it keeps its own
					// mappings.
					mappedExpression.setGroupExpression(protoMappedExpression.getGroupExpression(), protoMappedExpression.getGroupExpressionType());

					// Update the fields' definitions
					setFieldDefinition(mappedExpression, wbs, f);
					
					// Save the field
					wbs.replaceField(f);
				}
			}
		}

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME);}
	}

	/**
	 * Sets the Definition/Expression on the Field/value for the MappedGroupProperty
	 * @throws AsException 
	 */
	private static void setFieldDefinition(MappedExpression mappedExpression, RepClass repClass, AsClassField field) throws AsException{
		final String METHOD_NAME="setFieldDefinition";
		if (LOGGER.isLoggable(Level.FINER)){LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] {mappedExpression, repClass, field});}

		// The old definition is always removed first, so repeated calls never stack definitions. A
		// definition type of 0 leaves the field with none.
		MappedExpression.removeMappedExpressionDefinition(field);
		
		int definitionType = mappedExpression.getDefinitionExpressionType();
		if (definitionType != 0){
			String definitionExpression = mappedExpression.getDefinitionExpression();
			AsDefinition definition = new AsDefinition(definitionExpression, definitionType);
			// Parameters are rebuilt against the class passed in, which is the copy being edited.
			definition.rebuildStandardParameters(mappedExpression.getAssetContainer(), repClass);
			field.add(definition);
		}

		if (LOGGER.isLoggable(Level.FINER)){LOGGER.exiting(CLASS_NAME, METHOD_NAME);}
	}
}
