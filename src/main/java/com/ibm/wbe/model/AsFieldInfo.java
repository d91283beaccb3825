package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

/**
 * Abstracts the capabilities of objects that are definitions that are or could
 * be part of fields (AsClassField): arguments and definition constructors.
 **/
public interface AsFieldInfo {
	/**
	 * repObjectGUID names the object that owns the field, to tell apart fields that share a name.
	 */
	public boolean isReferencedField(String fieldName, GUID repObjectGUID);

	public boolean replaceReferencedField(String oldFieldName, String newFieldName);

	public boolean replaceReferencedField(String oldFieldName,
			String newFieldName, GUID repObjectGUID);
}
