/*
 * Holds an ordered, mutable list of Asset entries and moves it to and from XML through Castor. The
 * marshal methods write this object to a Writer or a SAX ContentHandler, and the static unmarshal
 * builds a new instance from a Reader. validate runs Castor's Validator, and isValid turns its
 * result into a boolean.
 */
package com.ibm.wbe.protocol;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class Versions implements java.io.Serializable {
	
	
    
	/**
	 * Backing store for every accessor; it accepts duplicates and nulls and keeps insertion order
	 * unless an index is given.
	 */
	private java.util.ArrayList _assetList = new java.util.ArrayList();

	public Versions() {
		super();
	} 
	
	
	public void addAsset(
		Asset vAsset)
	throws java.lang.IndexOutOfBoundsException {
		_assetList.add(vAsset);
	} 
	
	
	public void addAsset(
		int index,
		Asset vAsset)
	throws java.lang.IndexOutOfBoundsException {
		// Shifts the element at index and all later ones right; an index equal to the size
		// appends.
		_assetList.add(index, vAsset);
	} 
	
	
	public void clearAsset(
			)
	{
		
		_assetList.clear();
	} 
	
	
	public java.util.Enumeration enumerateAsset(
			)
	{
		// Walks the live list, so changing assets before the enumeration finishes makes the
		// ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_assetList.iterator());
	} 
	
	
	public Asset getAsset(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > _assetList.size())) {
			throw new IndexOutOfBoundsException();
		}
		
		return (Asset) _assetList.get(index);
	} 
	
	
	public Asset[] getAsset(
			)
	{
		int size = _assetList.size();
		// A new array is built on each call, so writing into it leaves the list unchanged; an
		// empty list gives a zero-length array.
		Asset[] mArray = new Asset[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Asset) _assetList.get(index);
		}
		return mArray;
	} 
	
	
	public int getAssetCount(
			)
	{
		return _assetList.size();
	} 
	
	
	public boolean isValid(
			)
	{
		try{
			// Only ValidationException becomes false; other exceptions still propagate.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} 
	
	
	public void marshal(
		java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} 
	
	
	public void marshal(
		org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} 
	
	
	public boolean removeAsset(
		Asset vAsset)
	{
		// Removes just the first element that equals vAsset.
		boolean removed = _assetList.remove(vAsset);
		return removed;
	} 
	
	
	public void setAsset(
		int index,
		Asset vAsset)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > _assetList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_assetList.set(index, vAsset);
	} 
	
	
	public void setAsset(
		Asset[] assetArray)
	{
		//-- copy array
		_assetList.clear();
		
		// Clearing happens first, so passing {a, b} leaves exactly a, b, and a null array empties
		// the list before throwing NullPointerException.
		for (int i = 0; i < assetArray.length; i++) {
			_assetList.add(assetArray[i]);
		}
		
	} 
	
	
	public static com.ibm.wbe.protocol.Versions unmarshal(
		java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (com.ibm.wbe.protocol.Versions) Unmarshaller.unmarshal(com.ibm.wbe.protocol.Versions.class, reader);
	} 
	
	
	public void validate(
			)
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
	
	
}
