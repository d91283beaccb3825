/*
 * Extends a bundle reference with an optional timer operand that gives a delay in days. The
 * absence of a timer means the default checkpoint. The retention is read from the timer only when
 * its value is constant, and the isComplex helpers compare that value with zero. The static
 * listComplexReferenceDuration uses those helpers to keep one entry per GUID in a list. The timer
 * is cloned on set and on clone, and it is saved as an "operand" child element next to the
 * inherited reference data.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AsComplexReference extends AsReference to allow for a delay (in days).
 */
public class AsComplexReference extends AsReference
{
	/**
	 * Null means no delay. Every timer-specific method checks for null before using it.
	 */
	private AsOperand m_timer = null;
	
	public AsComplexReference()
	{ }
	
	public AsComplexReference(AsReference reference, double daysDelay)
	{
		this(reference);
		setDaysDelay(daysDelay);
	}
		
	public AsComplexReference(AsReference reference)
	{
		super(reference);
		// The bundle-type check only runs when assertions are enabled.
		assert reference.getType() == REPOBJECT_TYPE.EVENT_BUNDLE || reference.getType() == REPOBJECT_TYPE.ACTION_BUNDLE : "Comples references should only be to bundles";
	}
	public AsComplexReference(RepBundle bundle)
	{
		super(bundle);
	}
	
    public Object clone()
	{
		AsComplexReference timedReference = (AsComplexReference)super.clone();
		timedReference.m_timer = m_timer != null ? (AsOperand)m_timer.clone() : null;
		return timedReference;
	}
	
	public double getDaysDelay()
	{
		// Evaluated with a null argument. A missing timer, or any exception while evaluating it,
		// gives 0.0.
		if (m_timer != null) {
			try {
				return m_timer.getRealValue(null);
			} catch (java.lang.Exception xx) {
				xx.printStackTrace();
			}
		}
		return 0.0;
	}
	
	public void setDaysDelay(double timer)
	{
		// Wraps the number in a constant operand, so setDaysDelay(1.5) stores a timer whose
		// constant is 1.5.
		setTimer(new AsOperand(new AsConstant(timer)));
	}
	
	/**
	 * Complex reference timer. No timer signifies a relationship to the
	 * default checkpoint (now).
	 * 
	 * @param timer delay in days
	 */
	public void setTimer(AsOperand timer)
	{
		m_timer = timer == null ? null : (AsOperand)timer.clone();
	}
	
	public AsOperand getTimer()
	{
		// Returns the internal operand itself, not a copy.
		return m_timer;
	}
	
	public boolean isTimer()
	{
		return m_timer != null;
	}
	
	/**
	 * An untimed or non-constant timer falls back to 0, so it also counts as default.
	 */
	protected boolean isComplexDefault(AsAssetContainer assetContainer)
	{
		return getComplexRetention(assetContainer, 0) == 0;
	}
	
	protected boolean isComplexInFuture(AsAssetContainer assetContainer)
	{
		// A retention of 0 or more counts as the future. For example, a constant of -2 is in the
		// past.
		return getComplexRetention(assetContainer, 0) >= 0;
	}
	public double getComplexRetention(AsAssetContainer assetContainer, double retentionDefault)
	{
		if (m_timer != null && m_timer.isConstantValue(assetContainer)) {
			return m_timer.getComplexRetention(assetContainer, retentionDefault);
		}
		return retentionDefault;
	}
	
	public String toString()
	{
		StringBuilder builder = new StringBuilder(super.toString());
		if (m_timer != null) {
			builder.append(": ");
			builder.append(m_timer.toString());
		}
		return builder.toString();
	}

	/*************************************************************************/
	/*	BEGIN PERSISTENCE SUPPORT											 */
	/*************************************************************************/

	public void toElement(Document doc, Element element)
	{
		super.toElement(doc, element);

		if (m_timer != null)
			m_timer.toXml(doc, element);
	}

	public int fromElement(Element element)
	{
		int status;

		status = super.fromElement(element);

		// Only the first "operand" child is read. With no such child, the timer is cleared.
		Element timerEl = AsXmlUtils.getFirstChild(element, "operand");

		if (timerEl == null)
			m_timer = null;
		else {
			AsOperand timer;
			int timerLoadStatus;
			timer = new AsOperand();
			timerLoadStatus = timer.fromElement(timerEl);
			// A load status other than 2 keeps the parsed operand. The status is added into the
			// result in either case.
			if (timerLoadStatus != 2) {
				m_timer = timer;
			}
			status |= timerLoadStatus;
		}

		return (status);
	}

	/*************************************************************************/
	/*	END PERSISTENCE SUPPORT												 */
	/*************************************************************************/
	
	/**
	Get the list of references.
	*/

	public void getReferenceList(AsObjectList referenceList)
	{
		super.getReferenceList(referenceList);
		if (m_timer != null)
			m_timer.getReferenceList(referenceList);
	}

	public boolean isReferenced(GUID guid)
	{
		return (super.isReferenced(guid) || isTimer() && m_timer.isReferenced(guid));
	}
	

	public boolean isReferencedField(String fieldName, GUID objectGUID)
	{
		// Only the timer can hold field references here, so a reference with no timer always
		// answers false.
		return (isTimer() && m_timer.isReferencedField(fieldName, objectGUID));
	}

	protected boolean fixupReferences(AsAssetContainer assetContainer)
	{
		boolean changed = super.fixupReferences(assetContainer);
		if (m_timer != null)
		{
			changed |= m_timer.fixupReferences(assetContainer);
		}
		return changed;
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		boolean changed = super.replaceReferencedGUID(oldGUID, newGUID, newName);
		if (m_timer != null)
			changed |= m_timer.replaceReferencedGUID(oldGUID, newGUID, newName);
		return changed;
	}
	
	public boolean replaceReferencedField(String oldFieldName,
			String newFieldName, GUID repObjectGUID)
	{
		boolean changed = false;
		if (m_timer != null)
			changed |= m_timer.replaceReferencedField(oldFieldName, newFieldName, repObjectGUID);
		return changed;
	}
	

	/**
	 * Inserts a complex reference into the given list, or replaces the
	 * existing entry with the same GUID when the new one has the longer retention.
	 */
	public static void listComplexReferenceDuration(
			AsAssetContainer assetContainer,
			AsObjectList complexReferences, AsComplexReference newComplex)
	{
		if (newComplex == null)
			return;
		
		// timed references that lie in the past are skipped
		if (newComplex.isTimer() && !newComplex.isComplexInFuture(assetContainer)) {
			return;
		}
		
		AsComplexReference oldComplex = (AsComplexReference)complexReferences.get(newComplex.getGUID());
		// not seen before is added; an untimed reference replaces a timed one
		if (oldComplex == null) {
			complexReferences.add(newComplex);
		} else if (!newComplex.isTimer() && oldComplex.isTimer() || !oldComplex.isComplexDefault(assetContainer) && (newComplex.isComplexDefault(assetContainer) || newComplex.getComplexRetention(assetContainer, 0) > oldComplex.getComplexRetention(assetContainer, 0))) {
			complexReferences.replace(newComplex);	
		}
	}
	

}
