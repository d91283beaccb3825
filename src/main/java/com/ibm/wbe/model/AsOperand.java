package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The AsOperand class represents an operand. It is a wrapper for AsConstant,
 * AsFieldReference, named constant references, object references and AsExp.
 */
public class AsOperand extends AsObject implements AsFieldInfo {
	private static final Logger m_logger = Logger.getLogger(AsOperand.class
			.getName(), "com.ibm.wbe.model.messages"); //$NON-NLS-1$

	/**
	 * Type tag for which payload field is live. Each set method clears every payload before
	 * storing one, so at most one payload is non-null and m_type names it.
	 */
	private int m_type;
	private AsReference m_namedConstantReference = null;
	private AsReference m_assetReference = null;
	private AsFieldReference m_fieldReference = null;
	private AsConstant m_constant = null;
	private AsExp m_exp = null;

	/** The UNSPECIFIED indicates that the operand contains no type. */
	public static final int UNSPECIFIED = 0;
	/**
	 * The CONSTANT indicates that the operand contains an AsConstant object.
	 */
	public static final int CONSTANT = 1;
	/** The EXP indicates that the operand contains an AsExp object. */
	public static final int EXP = 2;
	/**
	 * The FIELD_REFERENCE indicates that the operand contains an
	 * AsFieldReference object.
	 */
	public static final int FIELD_REFERENCE = 3;
	/**
	 * The NAMEDCONSTANT_REFERENCE indicates that the operand contains a
	 * reference to a named constant.
	 */
	public static final int NAMEDCONSTANT_REFERENCE = 4;
	/**
	 * The OBJECT_REFERENCE indicates that the operand contains a reference to
	 * an asset object.
	 */
	public static final int OBJECT_REFERENCE = 5;

	/** Constructs an operand with nothing in it. */
	public AsOperand() {
		// initialize() is not called here, but m_type keeps Java's default of 0, which equals
		// UNSPECIFIED.
		super();
		setXmlTag("operand"); //$NON-NLS-1$
	}

	/**
	 * Constructs an operand with an AsConstant in it.
	 * 
	 * @param src
	 *            the AsConstant
	 */
	public AsOperand(AsConstant src) {
		super();
		// Sets the tag and resets the type before set(src) stores a copy of src; a null src leaves
		// the operand UNSPECIFIED.
		initialize();
		set(src);
	}

	/**
	 * Constructs an operand with an AsExp in it.
	 * 
	 * @param src
	 *            the AsExp
	 */
	public AsOperand(AsExp src) {
		super();
		initialize();
		set(src);
	}

	/**
	 * Constructs an operand with an AsFieldReference in it.
	 * 
	 * @param src
	 *            the AsFieldReference
	 */
	public AsOperand(AsFieldReference src) {
		super();
		initialize();
		set(src);
	}

	/**
	 * Constructs an operand with a RepConstant in it.
	 * 
	 * @param repConstant
	 */
	public AsOperand(RepConstant repConstant) {
		super();
		// The named constant is wrapped in an AsReference and routed through set(AsReference),
		// which picks the slot by reference type.
		initialize();
		set(repConstant);
	}

	/**
	 * Constructs an operand with a reference in it.
	 * 
	 * @param reference
	 */
	public AsOperand(AsReference reference) {
		super();
		initialize();
		set(reference);
	}

	private void initialize() {
		setXmlTag("operand"); //$NON-NLS-1$
		m_type = UNSPECIFIED;
	}

	/**
	 * Returns a duplicate copy of this operand object.
	 * 
	 * @return duplicate object.
	 */
	public Object clone() {
		// super.clone() copies field values only; each live payload is cloned below so the copy
		// and the original never share mutable children.
		AsOperand op = (AsOperand) super.clone();
		if (m_constant != null)
			op.m_constant = (AsConstant) m_constant.clone();
		if (m_exp != null)
			op.m_exp = (AsExp) m_exp.clone();
		if (m_fieldReference != null)
			op.m_fieldReference = (AsFieldReference) m_fieldReference.clone();
		if (m_assetReference != null)
			op.m_assetReference = (AsReference) m_assetReference.clone();
		if (m_namedConstantReference != null)
			op.m_namedConstantReference = (AsReference) m_namedConstantReference
					.clone();
		op.m_type = m_type;
		return op;
	}

	/**
	 * Returns the type of the operand.
	 * 
	 * @return CONSTANT, EXP, FIELD_REFERENCE, OBJECT_REFERENCE,
	 *         NAMEDCONSTANT_REFERENCE, or UNSPECIFIED.
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * Returns true if the operand contains a value which is constant and can
	 * be determined without having runtime data on the asset.
	 * 
	 * @param assetContainer
	 *            For resolving referencing of values values.
	 * @return true if it's value can be deemed constant, false otherwise.
	 */
	public boolean isConstantValue(AsAssetContainer assetContainer) {
		// UNSPECIFIED counts as constant. FIELD_REFERENCE falls to the default and is never
		// constant, because its value needs runtime data.
		switch (getType()) {
		case NAMEDCONSTANT_REFERENCE:
		case CONSTANT:
		case UNSPECIFIED:
			return true;
		case EXP:
			if (m_exp == null)
				return false;
			return m_exp.isConstantValue(assetContainer);
		// An object reference is constant only when it resolves to a filter that is itself
		// constant. A null container or an unresolved filter gives false.
		case OBJECT_REFERENCE:
			// reference type FILTER points to a filter
			if (assetContainer != null && m_assetReference != null &&
					m_assetReference.getType() == AsGuidObject.REPOBJECT_TYPE.FILTER) {
				RepFilter filter = assetContainer.getFilter(m_assetReference
						.getGUID());
				if (filter != null)
					return filter.isConstantValue(assetContainer);
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * Returns the boolean value of the operand.
	 * 
	 * @param assetContainer
	 *            to find the contents of a named constant reference.
	 * @return false if caller error (programming error), else boolean value
	 */
	public boolean getBooleanValue(AsAssetContainer assetContainer)
			throws RuleException, ParseException {
		// Checked in order: constant, expression, then named constant resolved through the
		// container. Field and object references always reach the false fallback, as does a named
		// constant with a null container or an unknown GUID.
		if (m_constant != null)
			return m_constant.getBooleanValue();
		if (m_exp != null)
			return m_exp.getBooleanValue(assetContainer);
		if (m_namedConstantReference != null && assetContainer != null) {
			RepConstant constant = assetContainer
					.getNamedConstant(m_namedConstantReference.getGUID());
			if (constant != null) {
				return constant.getBooleanValue();
			}
		}
		// TODO: log message regarding having a bad assertion.
		return false; // program error.
	}

	/**
	 * Returns the dateTime value of the operand.
	 * 
	 * @param assetContainer
	 *            for resolving named constants
	 * @return a zero date if caller error (programming error), else date value
	 */
	public Date getDateTimeValue(AsAssetContainer assetContainer)
			throws RuleException, ParseException {
		// Same lookup order as getBooleanValue; the fallback is a Date built from 0L.
		if (m_constant != null)
			return m_constant.getDateTimeValue();
		if (m_exp != null)
			return m_exp.getDateTimeValue(assetContainer);
		if (m_namedConstantReference != null && assetContainer != null) {
			RepConstant constant = assetContainer
					.getNamedConstant(m_namedConstantReference.getGUID());
			if (constant != null) {
				return constant.getDateTimeValue();
			}
		}
		// TODO: log message regarding having a bad assertion.
		return new Date(0L);
	}

	/**
	 * Returns the integer value of the operand.
	 * 
	 * @param assetContainer
	 *            for resolving named constants
	 * @return 0 if caller error (programming error), else integer value
	 */
	public long getIntegerValue(AsAssetContainer assetContainer)
			throws RuleException {
		// Same lookup order as getBooleanValue; the fallback is 0.
		if (m_constant != null)
			return m_constant.getIntegerValue();
		if (m_exp != null)
			return m_exp.getIntegerValue(assetContainer);
		if (m_namedConstantReference != null && assetContainer != null) {
			RepConstant constant = assetContainer
					.getNamedConstant(m_namedConstantReference.getGUID());
			if (constant != null) {
				return constant.getIntegerValue();
			}
		}
		// TODO: log message regarding having a bad assertion.
		return 0; // program error.
	}

	/**
	 * Returns the real value of the operand.
	 * 
	 * @param assetContainer
	 *            for resolving named constants
	 * @return 0 if caller error (programming error), else real value
	 */
	public double getRealValue(AsAssetContainer assetContainer)
			throws RuleException, ParseException {
		// Same lookup order as getBooleanValue; the fallback is 0.
		if (m_constant != null)
			return m_constant.getRealValue();
		if (m_exp != null)
			return m_exp.getRealValue(assetContainer);
		if (m_namedConstantReference != null && assetContainer != null) {
			RepConstant constant = assetContainer
					.getNamedConstant(m_namedConstantReference.getGUID());
			if (constant != null) {
				return constant.getRealValue();
			}
		}
		// TODO: log message regarding having a bad assertion.
		return 0; // program error.
	}

	/**
	 * Returns the String value of the operand.
	 * 
	 * @param assetContainer
	 *            for resolving named constants
	 * @return an empty string if caller error (programming error), else String
	 *         value
	 */
	public String getStringValue(AsAssetContainer assetContainer)
			throws RuleException {
		// Same lookup order as getBooleanValue; the fallback is an empty string.
		if (m_constant != null)
			return m_constant.getStringValue();
		if (m_exp != null)
			return m_exp.getStringValue(assetContainer);
		if (m_namedConstantReference != null && assetContainer != null) {
			RepConstant constant = assetContainer
					.getNamedConstant(m_namedConstantReference.getGUID());
			if (constant != null) {
				return constant.getStringValue();
			}
		}
		// TODO: log message regarding having a bad assertion.
		return ""; // program error. //$NON-NLS-1$
	}

	/**
	 * Returns the data type of the operand if it is known.
	 * 
	 * @return UNKNOWN, BOOLEAN, DATETIME, FLOAT, NUMBER, STRING. A return value
	 *         of unknown may be returned even if the data type is known in
	 *         cases where it is not currently possible to determine the data
	 *         type from the model. Fields with no data type are such an
	 *         example.
	 */
	public int getDataType() {
		// Only constants and expressions report a data type. References and field references
		// always give 0, even when their target has a type.
		switch (m_type) {
		case CONSTANT:
			if (m_constant != null) {
				return m_constant.getDataType();
			}
			break;
		case EXP:
			if (m_exp != null) {
				return m_exp.getDataType();
			}
			break;
		default:
		}
		return 0; // unknown data type
	}

	// BEGIN SET METHODS
	/** Sets the operand to null. */
	protected void set() {
		// Clears every payload so a following set stores exactly one, and the operand is
		// UNSPECIFIED if nothing is stored.
		deleteFieldReference();
		deleteExp();
		deleteConstant();
		deleteNamedConstantReference();
		deleteRepObjectReference();
		m_type = UNSPECIFIED;
	}

	protected void set(AsReference reference) {
		set();
		if (reference != null) {
			// reference type CONSTANT points to a named constant
			if (reference.getType() == AsGuidObject.REPOBJECT_TYPE.CONSTANT) {
				m_namedConstantReference = newNamedConstantReference(reference);
				m_type = NAMEDCONSTANT_REFERENCE;
			} else {
				m_assetReference = (AsReference) reference.clone();
				m_type = OBJECT_REFERENCE;
			}
		}
	}

	/**
	 * Sets the reference to an existing bundle in the asset container.
	 * 
	 * @param repBundle
	 */
	public void set(RepBundle repBundle) {
		// A null bundle empties the operand instead of storing a reference.
		if (repBundle != null) {
			set(new AsReference(repBundle));
		} else {
			set();
		}
	}

	/**
	 * Sets the reference to an existing filter in the asset container.
	 * 
	 * @param repFilter
	 */
	public void set(RepFilter repFilter) {
		if (repFilter != null) {
			set(new AsReference(repFilter));
		} else {
			set();
		}
	}

	/**
	 * Sets the reference to an existing named constant in the asset container.
	 * 
	 * @param repConstant
	 *            named constant
	 */
	public void set(RepConstant repConstant) {
		if (repConstant != null) {
			set(new AsReference(repConstant));
		} else {
			set();
		}
	}

	/**
	 * Sets the operand to the given AsConstant.
	 * 
	 * @param constant
	 *            to set the operand
	 */
	public void set(AsConstant constant) {
		set();
		if (constant != null) {
			// Stores a clone, so later changes to the caller's constant do not reach this operand.
			m_constant = (AsConstant) constant.clone();
			m_type = CONSTANT;
		}
	}

	/**
	 * Sets the operand to the given AsFieldReference.
	 * 
	 * @param fieldRef
	 *            to set the operand
	 */
	public void set(AsFieldReference fieldRef) {
		set();
		if (fieldRef != null) {
			m_fieldReference = (AsFieldReference) fieldRef.clone();
			m_type = FIELD_REFERENCE;
		}
	}

	/**
	 * Sets the operand to the given Exp expression.
	 * 
	 * @param exp
	 *            to set the operand
	 */
	public void set(AsExp exp) {
		set();
		if (exp != null) {
			m_exp = (AsExp) exp.clone();
			m_type = EXP;
		}
	}

	// END SET==================================================
	// BEGIN GET=====================================================

	/**
	 * Returns a flag of whether the underlying value of this operand is NULL.
	 * Operands with no values are considered NULL.
	 * 
	 * @return true if the underlying value of this operand is NULL, false
	 *         otherwise.
	 */
	public boolean isNull() {
		// A constant with data type UNSPECIFIED counts as NULL. Without a constant, the operand is NULL only
		// when no payload is held at all.
		if (m_constant != null) {
			return m_constant.getDataType() == AsField.UNSPECIFIED;
		} else {
			return m_namedConstantReference == null && m_assetReference == null
					&& m_fieldReference == null && m_exp == null;
		}
	}

	/**
	 * Returns a clone copy of the object reference if this object has one.
	 * 
	 * @return the object reference if this operand has one.
	 */
	public AsReference getObjectReference() {
		// Always returns a clone, whatever cloneOk() reports.
		return m_assetReference != null ? (AsReference) m_assetReference.clone()
				: null;
	}

	/**
	 * Returns a clone copy of the named constant reference if this object has
	 * one.
	 * 
	 * @return the named constant reference if this object has one.
	 */
	public AsReference getNamedConstantReference() {
		// When cloneOk() is false the live reference is returned, and changes to it alter this
		// operand.
		return m_namedConstantReference != null ? cloneOk() ? (AsReference) m_namedConstantReference
				.clone()
				: m_namedConstantReference
				: null;
	}

	/**
	 * Returns a clone copy of the constant if this object contains an
	 * AsConstant.
	 * 
	 * @return the AsConstant if this object contains an AsConstant, otherwise
	 *         it returns null.
	 */
	public AsConstant getConstant() {
		return m_constant != null ? cloneOk() ? (AsConstant) m_constant.clone()
				: m_constant
				: null;
	}

	/**
	 * Returns a clone copy of the expression if this object contains an AsExp.
	 * 
	 * @return the AsExp if this object contains an AsExp, otherwise it returns
	 *         null.
	 */
	public AsExp getExp() {
		return m_exp != null ? cloneOk() ? (AsExp) m_exp.clone() : m_exp : null;
	}

	/**
	 * Returns a clone copy of the referenced field if this object represents a
	 * referenced field.
	 * 
	 * @return the referenced field if this object represents a referenced
	 *         field, otherwise null.
	 */
	public AsFieldReference getFieldReference() {
		return m_fieldReference != null ? cloneOk() ? (AsFieldReference) m_fieldReference
				.clone()
				: m_fieldReference
				: null;
	}

	/**
	 * Recursive function to return any field references referenced in the object.
	 * 
	 * @param fieldRefs
	 *            common list of field references used during the recursion.
	 */
	public void getFieldReferences(AsObjectList fieldRefs) {
		if (m_fieldReference != null) {
			// A clone is added, and addUnique keeps the shared list free of duplicates across the
			// recursion.
			fieldRefs.addUnique((AsFieldReference) m_fieldReference.clone());
		}
		if (m_exp != null) {
			m_exp.getFieldReferences(fieldRefs);
		}
	}

	// END GET====================================================

	public void clear() {
		super.clear();
		deleteFieldReference();
		deleteConstant();
		deleteExp();
		deleteRepObjectReference();
		deleteNamedConstantReference();
		m_type = UNSPECIFIED;
	}

	private void deleteFieldReference() {
		m_fieldReference = null;
	}

	private void deleteConstant() {
		m_constant = null;
	}

	private void deleteExp() {
		m_exp = null;
	}

	private void deleteRepObjectReference() {
		m_assetReference = null;
	}

	// BEGIN XML METHODS

	/**
	 * Converts an abstract syntax object to an element.
	 * 
	 * @param doc
	 *            generated document
	 * @param element
	 *            genearted element
	 */
	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);
		// Writes one child only, in this precedence. Because set keeps a single payload, the order
		// matters only if several fields are populated.
		if (m_fieldReference != null) {
			m_fieldReference.toXml(doc, element);
		} else if (m_exp != null) {
			m_exp.toXml(doc, element);
		} else if (m_constant != null) {
			m_constant.toXml(doc, element);
		} else if (m_namedConstantReference != null) {
			m_namedConstantReference.toXml(doc, element);
		} else if (m_assetReference != null) {
			m_assetReference.toXml(doc, element);
		}
	}

	/**
	 * Converts from an element to an abstract syntax object.
	 * 
	 * @param element
	 *            to extract data from
	 */
	public int fromElement(Element element) {
		int status = super.fromElement(element);
		// Only the first child element is read. An empty element returns 1 and drops the status
		// from super.fromElement.
		Element child = AsXmlUtils.getFirstChildElement(element);
		if (child == null)
			return 1; // empty element
		// An unrecognised tag leaves the payload and type untouched and returns only the inherited
		// status.
		String tag = child.getTagName();
		if (tag.equals("constant")) { //$NON-NLS-1$
			m_type = CONSTANT;
			m_constant = new AsConstant();
			status |= m_constant.fromElement(child);
		} else if (tag.equals("exp")) { //$NON-NLS-1$
			m_type = EXP;
			m_exp = new AsExp();
			status |= m_exp.fromElement(child);
		} else if (tag.equals("field-reference")) { //$NON-NLS-1$
			m_type = FIELD_REFERENCE;
			m_fieldReference = new AsFieldReference();
			status |= m_fieldReference.fromElement(child);
		} else if (tag.equals("named-constant-ref")) { //$NON-NLS-1$
			m_type = NAMEDCONSTANT_REFERENCE;
			// The reference is pre-tagged "named-constant-ref" so a later toElement writes the
			// same tag back.
			m_namedConstantReference = newNamedConstantReference();
			status |= m_namedConstantReference.fromElement(child);
		} else if (tag.equals("reference")) { //$NON-NLS-1$
			m_type = OBJECT_REFERENCE;
			m_assetReference = new AsReference();
			status |= m_assetReference.fromElement(child);
		}
		return status;
	}

	protected boolean fixupReferences(AsAssetContainer assetContainer) {
		// Uses |= rather than || so every child is visited even after one reports a change. The
		// result is true if any changed.
		boolean rval = super.fixupReferences(assetContainer);
		if (m_fieldReference != null)
			rval |= m_fieldReference.fixupReferences(assetContainer);
		if (m_exp != null)
			rval |= m_exp.fixupReferences(assetContainer);
		if (m_namedConstantReference != null)
			rval |= m_namedConstantReference.fixupReferences(assetContainer);
		if (m_assetReference != null)
			rval |= m_assetReference.fixupReferences(assetContainer);
		return rval;
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID,
			String name) {
		// Non-short-circuit |= so the GUID is replaced in every child, not just the first that
		// matches.
		boolean rval = super.replaceReferencedGUID(oldGUID, newGUID, name);
		if (m_fieldReference != null)
			rval |= m_fieldReference
					.replaceReferencedGUID(oldGUID, newGUID, name);
		if (m_exp != null)
			rval |= m_exp.replaceReferencedGUID(oldGUID, newGUID, name);
		if (m_namedConstantReference != null)
			rval |= m_namedConstantReference.replaceReferencedGUID(oldGUID,
					newGUID, name);
		if (m_assetReference != null)
			rval |= m_assetReference.replaceReferencedGUID(oldGUID, newGUID,
					name);
		return rval;
	}

	/**
	 * Changes all field references defined by the old field name left side value
	 * will be converted to the new value regardless of GUID as long as the
	 * binding object name matches.
	 * 
	 * @param oldFieldName
	 *            left side of the reference
	 * @param newFieldName
	 *            value to replace the old field name with
	 * @return true if references are modified, false otherwise
	 */
	public boolean replaceReferencedField(String oldFieldName,
			String newFieldName) {
		// Delegates with GUID.EMPTY_GUID; how that value is matched is left to the field reference
		// and expression.
		return replaceReferencedField(oldFieldName, newFieldName,
				GUID.EMPTY_GUID);
	}

	/**
	 * Changes specific field references to a new field name. The old field name
	 * with a reference to the specific object biding name GUID will be converted
	 * to the new value.
	 * 
	 * @param oldFieldName
	 *            left side of the reference
	 * @param newFieldName
	 *            value to replace the old field name with
	 * @param repObjectGUID
	 *            binding object name to match references to
	 * @return true if references are modified, false otherwise
	 */
	public boolean replaceReferencedField(String oldFieldName,
			String newFieldName, GUID repObjectGUID) {
		boolean changesMade = false;
		if (m_fieldReference != null) {
			// The expression is still visited after a field reference change, so both are renamed.
			changesMade = m_fieldReference.replaceReferencedField(oldFieldName,
					newFieldName, repObjectGUID);
		}
		if (m_exp != null) {
			changesMade |= m_exp.replaceReferencedField(oldFieldName,
					newFieldName, repObjectGUID);
		}
		return changesMade;
	}

	/**
	 * Returns a list of references made to complex asset's required a duration
	 * to keep for the asset. The are recursive through filters.
	 * 
	 * @param assetContainer
	 *            containing the filters (can be null)
	 * @param complexReferences
	 *            list of references
	 * @param retentionDefault
	 *            to use if no value is found
	 */
	public void getComplexReferences(AsAssetContainer assetContainer,
			AsObjectList complexReferences, double retentionDefault) {
		// An asset reference takes precedence over an expression. Filters (type 7) are expanded
		// recursively; any other reference, or a filter that cannot be found, is listed directly.
		if (m_assetReference != null) {
			RepFilter filter = null;
			// reference type FILTER points to a filter
			if (m_assetReference.getType() == AsGuidObject.REPOBJECT_TYPE.FILTER &&
					assetContainer != null) {
				filter = assetContainer.getFilter(m_assetReference.getGUID());
			}
			if (filter != null) {
				filter.getComplexReferences(assetContainer, complexReferences,
						retentionDefault);
			} else {
				AsComplexReference.listComplexReferenceDuration(assetContainer,
						complexReferences, new AsComplexReference(
								m_assetReference));
			}
		} else if (m_exp != null) {
			m_exp.getComplexReferences(assetContainer, complexReferences,
					retentionDefault);
		}
	}

	/**
	 * Returns the complex retention for this operand. 
	 * Date-time values are converted to days from now.
	 * @param	assetContainer to determine values
	 * @param	retentionDefault to return if value is not available.
	 * @return	double value for the expression.
	 */
	protected double getComplexRetention(AsAssetContainer assetContainer,
			double retentionDefault) {
		try {
			// Only real (3) and date-time (4) types yield a value; every other type, including
			// unknown, returns retentionDefault.
			switch (getDataType()) {
			case AsField.REAL:
				return getRealValue(assetContainer);
			case AsField.DATETIME:
				Date dateTime = getDateTimeValue(assetContainer);
				Date now = new Date();
				// A date 36 hours ahead gives 129,600,000 ms, then /1000/60/60/24 = 1.5 days. A
				// date in the past gives a negative number.
				double milliseconds = dateTime.getTime() - now.getTime();
				return ((((milliseconds / 1000.0) / 60.0) / 60.0) / 24.0);
			default:
				return retentionDefault;
			}
		} catch (RuleException xx) {
			if (m_logger.isLoggable(Level.FINEST)) {
				Log.trace(m_logger,
						xx.getMessage());
			}
			return retentionDefault;
		} catch (Exception xx) {
			xx.printStackTrace();
			return retentionDefault;
		}
	}

	/** Implements recursive routine to return all guids references of an object. */
	public void getReferenceList(AsObjectList allRefs) {
		super.getReferenceList(allRefs);
		if (m_fieldReference != null)
			m_fieldReference.getReferenceList(allRefs);
		if (m_exp != null)
			m_exp.getReferenceList(allRefs);
		if (m_namedConstantReference != null)
			m_namedConstantReference.getReferenceList(allRefs);
		if (m_assetReference != null)
			m_assetReference.getReferenceList(allRefs);
	}

	/**
	 * Returns true when the field binding is found.
	 * 
	 * @param fieldName
	 *            referenced field
	 * @param repObjectGUID
	 *            binding name
	 * @return true when matched, else false.
	 */
	public boolean isReferencedField(String fieldName, GUID repObjectGUID) {
		if (m_fieldReference != null) {
			// The GUID must match exactly while the field name is compared ignoring case.
			// repObjectGUID and fieldName must be non-null when a field reference is present.
			if (repObjectGUID.equals(m_fieldReference.getGUID())
					&&
					fieldName.compareToIgnoreCase(m_fieldReference
							.getFieldName()) == 0) {
				return true;
			}
		}
		if (m_exp != null) {
			if (m_exp.isReferencedField(fieldName, repObjectGUID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The isReferenced function verifies one or more matches on a given GUID.
	 * 
	 * @return true if reference found, else false
	 */
	public boolean isReferenced(GUID guid) {
		// Short-circuits, so checking stops at the first child that references the GUID.
		return super.isReferenced(guid)
				||
				(m_fieldReference != null && m_fieldReference
						.isReferenced(guid))
				|| (m_exp != null && m_exp.isReferenced(guid))
				|| (m_namedConstantReference != null && m_namedConstantReference
						.isReferenced(guid))
				|| (m_assetReference != null && m_assetReference
						.isReferenced(guid));
	}

	private void deleteNamedConstantReference() {
		m_namedConstantReference = null;
	}

	private AsReference newNamedConstantReference() {
		AsReference temp = new AsReference();
		// Gives a fresh named constant reference the tag that toElement writes and fromElement
		// recognises.
		temp.setXmlTag("named-constant-ref"); //$NON-NLS-1$
		return temp;
	}

	private AsReference newNamedConstantReference(AsReference repConstantRef) {
		AsReference temp = (AsReference) repConstantRef.clone();
		temp.setXmlTag("named-constant-ref"); //$NON-NLS-1$
		return temp;
	}

	// END XML METHODS

	/**
	 * Allows comparison of two AsOperands through equals.
	 * 
	 * @param that
	 *            to compare
	 */
	public boolean equals(Object that) {
		if (that instanceof AsOperand)
			return equals((AsOperand) that);
		return false;
	}

	/**
	 * Allows comparison of two AsOperands through equals.
	 * 
	 * @param that
	 *            to compare
	 */
	public boolean equals(AsOperand that) {
		// Operands of different types are never equal. Only the payload named by m_type is
		// compared, and two UNSPECIFIED operands are always equal.
		if (that == null || m_type != that.m_type)
			return false;
		switch (m_type) {
		case CONSTANT:
			return m_constant == that.m_constant
					|| (m_constant != null && m_constant.equals(that.m_constant));
		case EXP:
			return m_exp == that.m_exp
					|| (m_exp != null && m_exp.equals(that.m_exp));
		case FIELD_REFERENCE:
			return m_fieldReference == that.m_fieldReference
					|| (m_fieldReference != null && m_fieldReference
							.equals(that.m_fieldReference));
		case NAMEDCONSTANT_REFERENCE:
			return m_namedConstantReference == that.m_namedConstantReference
					|| (m_namedConstantReference != null && m_namedConstantReference
							.equals(that.m_namedConstantReference));
		case OBJECT_REFERENCE:
			return m_assetReference == that.m_assetReference
					|| (m_assetReference != null && m_assetReference
							.equals(that.m_assetReference));
		default: // covers UNSPECIFIED
			return true;
		}
	}

	public String toString() {
		// Relies on the payload matching m_type being non-null, which the set methods and
		// fromElement keep.
		switch (m_type) {
		case CONSTANT:
			return m_constant.toString();
		case EXP:
			return m_exp.toString();
		case FIELD_REFERENCE:
			return m_fieldReference.toString();
		case NAMEDCONSTANT_REFERENCE:
			return m_namedConstantReference.toString();
		case OBJECT_REFERENCE:
			return m_assetReference.toString();
		default: // covers UNSPECIFIED
			return ""; //$NON-NLS-1$
		}
	}
}
