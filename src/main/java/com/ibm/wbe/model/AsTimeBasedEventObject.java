/*
 * Groups named time-based fields under one event-object tag, writes them as child elements, and
 * reads them back from the element's child nodes. Fields go in and come out as clones, except
 * through getFields, which returns the live list.
 */
package com.ibm.wbe.model;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsTimeBasedEventObject extends AsObject implements Cloneable
{
    private AsObjectList m_fields = new AsObjectList();
    
    public AsTimeBasedEventObject() 
    {
        setXmlTag("event-object");
        m_fields = new AsObjectList();
    }
    
    public void addField(AsTimeBasedField field) 
    {
        // Stores a clone, so later changes to the caller's field do not affect this object.
        m_fields.add((AsTimeBasedField)field.clone());
    }

    public Iterator getFieldIterator() 
    {
        AsIterator aIt = new AsIterator(m_fields);          
        // The iterator is marked read-only, so callers can walk the fields without altering the
        // list.
        aIt.setReadOnly(true);
        return aIt;
    }
  
    public AsObjectList getFields() 
    {
        // Returns the live list itself, not a copy, so changes made through it affect this object.
        return m_fields;
    }
  
    public AsTimeBasedField getField(String name)
    {
        AsTimeBasedField field = (AsTimeBasedField)m_fields.get(name);
        return (field == null) ? null : (AsTimeBasedField)field.clone();
    }

 
    public void toElement(Document doc, Element element) 
    {
        super.toElement(doc, element);
        m_fields.toElement(doc, element);
    }
    

    public int fromElement(Element element) 
    {
        int status = super.fromElement(element);
        // Each child node is built as an AsTimeBasedField, and the list status is OR-ed with the
        // inherited status.
        status |= m_fields.fromNodeList(element.getChildNodes(), "com.ibm.wbe.model.AsTimeBasedField");
        return status;
    }    
  
  
    public Object clone()
    {
        AsTimeBasedEventObject obj = (AsTimeBasedEventObject)super.clone();
        obj.m_fields = (AsObjectList)m_fields.clone();
        return obj;
    }
  
  
    public void clear()
    {
        super.clear();
        // After the inherited clear, a fresh empty list replaces the fields.
        m_fields = new AsObjectList();
    }
  
}
