/*
 * Stands for another GUID-identified object by holding its GUID plus a cached name and type. Two
 * references are equal when their GUIDs match, whatever their names. update and fixupReferences
 * copy the current name and type from the target, and replaceReferencedGUID repoints or renames
 * the reference. In XML it adds a "type" attribute to what the base class writes.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsReference
	extends AsGuidObject
	implements Serializable
{
	static final long serialVersionUID = 2536245035974346783L;

	public AsReference()
	{
		// Starts with the empty GUID and type UNDEFINED until set.
		super(GUID.EMPTY_GUID);
		setXmlTag("reference");
		setType(REPOBJECT_TYPE.UNDEFINED);
	}

	//-----------------------------------------------------------------------
	public AsReference(GUID refId)
	{
		this();
		setGUID(refId);
	}

	//-----------------------------------------------------------------------
	public AsReference(AsGuidObject guidObject)
	{
		this();
		// Copies the target's GUID, name and type, so the new reference starts in step with it.
		setGUID(guidObject.getGUID());
		setName(guidObject.getName());
		setType(guidObject.getType());
	}

	//-----------------------------------------------------------------------
	//	Override the equals method for Object so we can compare two instances
	//		in terms of their GUIDs...
	public boolean equals(Object that)
	{
		if (that instanceof AsReference)
		{
			return equals((AsReference) that);
		}

		return false;
	}

	public boolean equals(AsReference that)
	{
		boolean bEquals = false;

		if (that != null)
		{
			final GUID thisGuid = getGUID();
			final GUID thatGuid = that.getGUID();
			// Two null GUIDs count as equal; a null GUID on one side and a non-null one on the
			// other do not.
			bEquals = ((thisGuid == thatGuid) || ((thisGuid != null) && thisGuid.equals(thatGuid)));
		}

		return bEquals;
	}

	//-----------------------------------------------------------------------
	public void update(AsGuidObject guidObj)
	{
		if (guidObj == null)
		{
			return;
		}

		// Objects with a different GUID are ignored, so only the referenced object itself can
		// refresh the cached name and type.
		if (guidObj.getGUID().equals(getGUID()))
		{
			setName(guidObj.getName());
			setType(guidObj.getType());
		}
	}

	//-----------------------------------------------------------------------
	public void getReferenceList(AsObjectList objectList)
	{
		super.getReferenceList(objectList);

		// With assertions enabled, a reference still of type UNDEFINED fails here, reporting its
		// name.
		assert (getType() != REPOBJECT_TYPE.UNDEFINED) : getName();
		if (getGUID() != null && !getGUID().isEmpty())
			objectList.addUnique(this);
	}

	public boolean isReferenced(GUID guid)
	{
		return super.isReferenced(guid) || getGUID().equals(guid);
	}

	protected boolean fixupReferences(AsAssetContainer assetContainer)
	{
		// The base class fixups run first; then, when the container knows this GUID, a differing
		// type or name is copied in and each such change makes the result true.
		AsAssetMetaObject metaObj = assetContainer.getMetaObjectInternal(getGUID());
		boolean changesMade = super.fixupReferences(assetContainer);

		if (metaObj != null)
		{
			int type = metaObj.getType();
			if (getType() != type)
			{
				setType(type);
				changesMade = true;
			}

			metaObj.getName();

			if (!getName().equals(metaObj.getName()))
			{
				setName(metaObj.getName());
				changesMade = true;
			}
		}

		return changesMade;
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		boolean changed = super.replaceReferencedGUID(oldGUID, newGUID, newName);

		if (oldGUID.equals(getGUID()))
		{
			// An empty new GUID or empty new name means keep the current one; names compare
			// ignoring case, so renaming "Foo" to "foo" reports no change.
			if (!newGUID.isEmpty() && !newGUID.equals(getGUID()))
			{
				setGUID(newGUID);
				changed = true;
			}

			if (newName.length() > 0 && !newName.equalsIgnoreCase(getName()))
			{
				setName(newName);
				changed = true;
			}
		}

		return changed;
	}

	//-----------------------------------------------------------------------
	public Object clone()
	{
		AsReference o = (AsReference) super.clone();
		o.m_type = m_type;

		return o;
	}

	//-----------------------------------------------------------------------
	public int fromElement(Element element)
	{
		int status = super.fromElement(element);

		String typeString = AsXmlUtils.getAttribute(element, "type");
		setType(AsGuidObject.fromTypeAttribute(typeString));

		return status;
	}

	//-----------------------------------------------------------------------
	public void toElement(Document doc, Element element)
	{
		super.toElement(doc, element);
		// Type UNDEFINED is left out of the XML.
		if (m_type != REPOBJECT_TYPE.UNDEFINED)
		{
			AsXmlUtils.setAttribute(element, "type", AsGuidObject.toTypeAttribute(m_type));
		}
	}

	//-----------------------------------------------------------------------
	public String toString()
	{
		return getNameAndType();
	}
}
