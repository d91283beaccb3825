package com.ibm.wbe.packet;

import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.IAsObject;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.utils.Date;

import java.io.Serializable;
import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A packet contains a name and a list of PacketField objects.
 * 
 * @see com.ibm.wbe.packet.PacketField
 */
public abstract class Packet implements Cloneable, IAsObject, Serializable {
    // 
    // SerialVersionUID
    // 

    /** 
     * The class serial id.
     * <br>This id is generated (and must be synchronized over versions).
     * <p>If {@link #serialVersionUID} does not match the version it is compatible with, then <code>InvalidClassException</code> is thrown on read object.
     */
    static final long serialVersionUID = 6313681637337582533L;

    //
    // static fields 
    // 
    /** The utility to log messages */
    private static final Logger m_logger =
        Logger.getLogger(Packet.class.getName(), "com.ibm.wbe.model.messages");

    // 
    // members
    // 

    /** The XML tag associated with this event. */
    private String m_xmlTag = null;

    /** Identifies the packet. */
    protected String m_name;

    /** Array representation of fields. */
    protected AsObjectList m_fields = new AsObjectList();

    //
    // methods
    //

    /**
     * Implements the remove all fields method of [AS].
     */
    @Override
    public void clear() {
        // The XML tag keeps its value here; toXml recomputes it from the name and version before
        // it is used.
        m_name = null;
        m_fields.clear();
    }

    /**
     * Creates a copy of the current Packet.
     * <br>A new Packet is created and the cloned elements are added.
     * 
     * @return { Object } a copy of the object.
     */
    @Override
    public Object clone() {
        Packet packet = null;
        try {
            // super.clone() copies fields shallowly, so the field list is replaced below by its
            // own clone. Without this, both packets would add to and clear the same list. m_xmlTag
            // is carried over by the shallow copy.
            packet = (Packet) super.clone();
            // The name goes back through setName, so it passes through PacketField.toAsName again
            // instead of being copied as is.
            packet.setName(m_name);
            packet.m_fields = (AsObjectList) m_fields.clone();
        } catch (CloneNotSupportedException cnse) {
            // Object.clone throws this only when Cloneable is missing, and this class implements
            // it. It is rethrown unchecked so clone() needs no throws clause.
            throw new UnsupportedOperationException(
                Log.format(m_logger, "BEER_PACKET_CLONE_FAILED_ERROR"));
        }

        return packet;
    }

    /**
     * Sets the name of the packet.
     * 
     * @param newName { String } the name of the packet
     */
    public void setName(String newName) {
        // The name is always stored in the form PacketField.toAsName gives, as a new String; null
        // stays null.
        m_name = (newName != null)? new String(PacketField.toAsName(newName)):null;
    }

    /**
     * Retrieves the name of the Packet.
     *  
     * @return { String } the name of the packet
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Looks up a field by name.
     * 
     * @param name { String } is the field name to look up
     * @return { PacketField } the PacketField object with the given name or null if no field objects are available
     */
    public PacketField getField(String name) {
        // An empty list answers null without a lookup.
        return m_fields.isEmpty()?null:(PacketField) m_fields.get(name);
    }

    /**
     * Retrieves the first field of the packet.
     * 
     * @return {PacketField} the first field
     */
    public PacketField getFirstField() {
        // An empty list answers null before get(0) is reached, since there is no first element.
        return m_fields.isEmpty()?null:(PacketField) m_fields.get(0);
    }

    /**
     * Retrieves an iterator set to iterate through the fields of this packet.
     * 
     * @return { Iterator } an iterator set
     */
    public Iterator fieldIterator () {
        return m_fields.iterator();
    }

    /**
     * Retrieves the number of fields.
     *
     * @return { int }
     */
    public int getFieldCount() {
        return m_fields.size();
    }

    /**
     * Adds a field to the packet.
     * 
     * @param name is the field name
     * @param value is the field value
     * @param type is <code>AsField</code> data type as an integer
     */
    public void addField(String name, String value, int type) {
        // New fields start with an undefined connector version, as in the string-typed overload.
        m_fields.add(new PacketField(name, value, type, RepBundle.CONNECTOR_VERSION_UNDEFINED));
    }

    /**
     * Adds a field to the packet.
     * 
     * @param name is the field name
     * @param value is the field value
     * @param type is <code>AsField</code> data type as a string
     */
    public void addField(String name, String value, String type) {
        // add field with initial version as undefined
        m_fields.add(new PacketField(name, value, type, RepBundle.CONNECTOR_VERSION_UNDEFINED));
    }

    /**
     * Sets the XML tag specifying this (i.e. Packet) event.
     * Returns the old Xml tag.
     * 
     * @param newTag is the XML name for this resource.
     * @param version is a float uniquely identifying the version of the WBECltComp application.
     * @return the old XML tag which may have not been set (if no default tag was used).
     */
    public String setXmlTag(String newTag, float version) {
        // The previous tag is returned whichever branch runs.
        String oldTag = m_xmlTag;
        // This is checked only when assertions are enabled; otherwise a zero or negative version
        // takes the first branch. A NaN version matches none of the branches and leaves the tag
        // unchanged.
        assert version > 0.0F;
        if (version < RepBundle.CONNECTOR_VERSION_2_2)
            m_xmlTag = newTag;
        else if (version == RepBundle.CONNECTOR_VERSION_2_2)
            m_xmlTag = "connector-object";
        else if (version > RepBundle.CONNECTOR_VERSION_2_2) {
            // Above 2.2, newTag is ignored and the tag is built from the packet name, so the
            // element name follows the name.
            m_xmlTag = PacketField.toNCName(getName());
        }
        return oldTag;
    }

    /**
     * Unsupported method for packets
     * 
     * @param newTag is the XML name for this resource.
     * @return never returns normally
     */
    @Override
    public String setXmlTag(String newTag) {
        // The tag cannot be chosen without a version, so callers must use the two-argument form.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the XML tag to use while serializing this (i.e. Packet) event.
     * @return the XML tag to use while serializing this event.
     */
    @Override
    public String getXmlTag() {
        return m_xmlTag;
    }

    /**
     * Not implemented for packets.
     * 
     * @param        element        Document Element to convert to a packet.
     * @return        never returns normally
     */
    @Override
    public int fromElement(Element element) {
        throw new UnsupportedOperationException(
            Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
    }

    /**
     * Converts the Packet into a Document Element.
     * <br>This method is primarily used while generating XML.
     * 
     * @param doc is the DOM Document object containing the XML.
     * @param rootElem is the DOM root element.
     * @param version is a float uniquely identifying the version of the WBECltComp application.
     */
    public void toElement(Document doc, Element rootElem, float version) {
        // The name attribute is written only up to 2.2; later versions carry the name in the
        // element tag chosen by setXmlTag.
        if (version <= RepBundle.CONNECTOR_VERSION_2_2)
            rootElem.setAttribute("name", getName());
        Iterator fi = fieldIterator();
        // Fields are written in list order, each as a child of rootElem.
        while (fi.hasNext())
            ((PacketField) fi.next()).toElement(doc, rootElem, version);
    }

    /**
     * Unsupported method for packets
     * 
     * @param doc is the DOM Document object containing the XML.
     * @param rootElem is the DOM root element.
     */
    @Override
    public void toElement(Document doc, Element rootElem) {
        throw new UnsupportedOperationException();
    }

    /**
     * Generates the XML representation of this packet.
     * 
     * @param doc is the DOM Document object containing the XML.
     * @param rootElement is the DOM root element.
     * @param version is a float uniquely identifying the version of the WBECltComp application.
     */
    public void toXml(Document doc, Element rootElement, float version) {
        // toElement sets the tag for the version (the subclass's object tag below 2.2), so the
        // element gets its name once toElement has run.
        Element packetElement = doc.createElement("packet");
        rootElement.appendChild(packetElement);
        toElement(doc, packetElement, version);
        doc.renameNode(packetElement, null, getXmlTag());
    }

    /**
     * Unsupported method for packets
     * 
     * @param doc is the DOM Document object containing the XML.
     * @param rootElement is the DOM root element.
     */
    @Override
    public void toXml(Document doc, Element rootElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a field string representation that can be used as example value.
     * <br>For instance, data type integer will returned an integer that can be used for 
     * producing a valid packet example
     * 
     * @param field is the field we want a valid string example for
     * @return returns a string representation of the specified <code>AsField</code>
     */
    public String getExampleValue(AsField field) {
        // A null field yields an empty string rather than an exception.
        if (field == null) {
            return "";
        }

        // Data types other than STRING to BOOLEAN fall through the switch and return this empty string.
        String value = "";
        int VALUE_LIMIT = 100;
        // One draw in [0, 1) feeds whichever branch runs.
        double rn = Math.random();

        switch (field.getDataType())
            {
                case AsField.STRING :
                    // Math.round returns a long that Double.toString widens, so the number ends in
                    // .0. For example, rn 0.4237 rounds 42.37 to 42 and gives the suffix _42.0.
                    value =
                        AsField.fieldTypeToString(AsField.STRING) + "_" + field.getName() + "_" + Double.toString(Math.round(rn * VALUE_LIMIT));
                    break;

                case AsField.INTEGER :
                    // Rounding rn * 100 gives 0 to 100 inclusive; 100 appears once rn reaches
                    // 0.995.
                    Long d = Math.round(rn * VALUE_LIMIT);
                    value = Integer.toString(d.intValue());
                    break;

                case AsField.REAL :
                    // The value is unrounded and lies in [0, 100), for example 42.37 for rn
                    // 0.4237.
                    value = Double.toString(rn * VALUE_LIMIT);
                    break;

                case AsField.DATETIME :
                    Date d1 = new Date();
                    // The value comes from the current moment, so repeated calls give different
                    // values.
                    value = d1.toGMTString();
                    break;

                case AsField.BOOLEAN :
                    // An rn below 0.5 rounds to 0 and gives true, so each value comes up about
                    // half the time.
                    value = (Math.round(rn) == 0) ? "true" : "false";
                    break;
            }

        return value;
    }
}
