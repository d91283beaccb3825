package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.IGuidObject;
import com.ibm.wbe.logger.Log;

import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for handling a <b>port</b> descriptor, which is a reference to an asset that may provide
 * connections to/from the process.
 */
public class AsPort
    extends AsObject
    implements IGuidObject
{
    /** Logger */
    private static final Logger            m_logger       = Logger.getLogger(AsPort.class.getName(),
        "com.ibm.wbe.model.messages");

    /**
     * The identifier is not reset by initialize(), so clear() keeps it; fromElement() and
     * setGUID() replace it. toElement() and equals() dereference it, so it must stay non-null.
     */
    GUID m_id = new GUID();
    AsReference                             m_assetRef;
    boolean                                 m_isDefault;

    /**
     * Constructor - Create an empty AsPort instance
     */
    public AsPort() {
      super();
      setXmlTag("port");
      initialize();
    }

    public AsPort(AsGuidObject a_assetRef) {
        this();
        // This must follow this(), because initialize() sets the reference back to null.
        m_assetRef = new AsReference(a_assetRef);
    }

    /**
     * Clear the content of the AsPort object.
     */
    public void clear() {
        // Only the asset reference and the default flag are reset here; the port keeps its GUID.
        super.clear();
        initialize();
    }

    /**
     * Initialize the class constants and variables.
     */
    private void initialize() {
        m_assetRef = null;
        m_isDefault = false;
    }

    /**
     * Creates and returns a deep copy of this object.
     * @return clone - object
     */
    public Object clone() {
        AsPort    clone;

        clone = (AsPort)super.clone();
        clone.m_assetRef = (m_assetRef == null) ? null : (AsReference)m_assetRef.clone();
        // The clone is given the same GUID object as the original, so it keeps the same identity.
        // The asset reference, by contrast, is copied.
        clone.m_id = m_id;
        clone.m_isDefault = m_isDefault;
        return clone;
    }

    /**
     * Compares this Object with the given object.
     * @return True, if the two objects represent the same contents.
     */
    public boolean equals(Object o) {
      if (o instanceof AsPort) { return equals((AsPort)o); }
      return false;
    }

    /**
     * Compares this AsPort with the given object.
     * @return True, if the two objects represent the same contents.
     */
    public boolean equals(AsPort o) {
      // The port identifier is part of equality, so two ports that reference the same asset with
      // different ids are unequal. The asset reference comparison is null-safe on both sides.
      return ((this == o) || ((o != null) &&
          (m_isDefault == o.m_isDefault) &&
          m_id.equals(o.m_id) &&
          ((m_assetRef == o.m_assetRef) || (m_assetRef != null && m_assetRef.equals(o.m_assetRef)))
          ));
    }

    /**
     * Get the default/preferred attribute.
     * @return True, if this is contained in a process asset's list and if it is preferred.
     */
    public boolean isDefault() {
      return m_isDefault;
    }

    /**
     * Set the default attribute.
     * @param a_isDefault - new default/preferred value
     */
    public void setIsDefault(boolean a_isDefault) {
      m_isDefault = a_isDefault;
    }

    /**
     * Set the globally unique identifier of this object in the lookup database.
     * @param a_guid - new guid to set
     * @see com.ibm.wbe.common.IGuidObject#setGUID(com.ibm.wbe.common.GUID)
     */
    public void setGUID(GUID a_guid) {
      // Pass a non-null GUID, because toElement() and equals() call methods on it.
      m_id = a_guid;
    }

    /**
     * Returns the globally unique identifier of this object in the lookup database.
     * @return a_guid - GUID of this object
     * @see com.ibm.wbe.common.IGuidObject#getGUID()
     */
    public GUID getGUID() {
      return m_id;
    }

    /**
     * Set the asset referenced by this port.
     * @param a_assetRef - Asset to be referenced from this port.
     */
    public void setAssetRef(AsGuidObject a_assetRef) {
      m_assetRef = new AsReference(a_assetRef);
    }

    /**
     * Get the id of asset referenced by this port, if any.
     * @return Asset ID referenced by this port, or null if not assigned.
     */
    public GUID getAssetId() {
        // When cloneOk() is true the caller gets a copy. Otherwise it gets the stored GUID itself,
        // and any change to it affects this port.
        return (m_assetRef != null)
               ? // Non-needy clients typically don't modify this object
               cloneOk()
               ? (GUID)m_assetRef.getGUID().clone()
                   : m_assetRef.getGUID()
               : null;
    }

    /**
     * Get the reference to the asset referenced by this port, if any.
     * @return Asset reference of this port, or null if not assigned.
     */
    public AsReference getAssetRef() {
        // Same rule as getAssetId(): the stored reference is returned only when cloneOk() is
        // false.
        return (m_assetRef != null)
               ? // Non-needy clients typically don't modify this object
               cloneOk()
               ? (AsReference)m_assetRef.clone()
                   : m_assetRef
               : null;
    }

    /**
     * Not supported for ports.
     * @throws UnsupportedOperationException always
     */
    public String getName() {
        // Ports have no name of their own; toString() takes a name from the referenced asset
        // instead.
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
    }

    /**
     * Read this port from the given DOM subtree.
     * @param a_element - DOM node to parse.
     */
    public int fromElement(Element a_element) {
        // Status bits from the superclass and from the child reference are OR-ed together. A
        // failure in either one is reported.
        int status = super.fromElement(a_element);

        // Read the properties of this compound object.
        m_isDefault = AsXmlUtils.getBooleanAttribute(a_element, "default");
        m_id = new GUID(AsXmlUtils.getAttribute(a_element,"id"));

        // Asset ref ID
        m_assetRef = new AsReference();
        // The reference must be created before the lookup, because its own XML tag names the child
        // element to look for.
        Element    ref = AsXmlUtils.getFirstChild(a_element, m_assetRef.getXmlTag());
        if (ref != null) {
            status |= m_assetRef.fromElement(ref);
        } else {
            // Fall back to the legacy "asset" attribute
            String assetAttr = AsXmlUtils.getAttribute(a_element, "asset");
            if (assetAttr != null) {
                m_assetRef = new AsReference(new GUID(assetAttr));
            }
        }
        return status;
    }

    /**
     * Append the definition of this Object as xml to the given <code>root</code> element of the given <code>doc</code>.
     *
     * If the given <code>root</code> element is <b>null</b>, create this object's root element first and append the
     * definition of this object to it.
     *
     * @param a_doc
     *            - Xml document object to create xml elements from.
     *
     * @param a_root
     *            - Xml root element to append the xml elements for this object to it.
     */
    public void toElement(Document a_doc, Element a_root) {
      super.toElement(a_doc, a_root);

      // The default attribute is written only when the flag is true.
      if (m_isDefault) { AsXmlUtils.setBooleanAttribute(a_root,  "default", m_isDefault);  }
      if (!m_id.isEmpty()) { AsXmlUtils.setAttribute(a_root,  "id", m_id.toString());  }
      // The reference is always written as a child element, never as the legacy "asset" attribute.
      // A reference with an empty GUID is omitted.
      if ((m_assetRef != null) && !m_assetRef.getGUID().isEmpty()) {
          m_assetRef.toXml(a_doc, a_root);
      }
    }

    //
    // Methods needed for referenceable objects.
    //

    /** Retrieve a list of objects referenced by this object.
      *  Adds the ID of this object and the ID of its linked asset.
      * @param osList - list to which the object references are to be added.
      */
    public void getReferenceList(AsObjectList osList) {
      super.getReferenceList(osList);
      if (m_assetRef != null) {
          m_assetRef.getReferenceList(osList);
      }
    }

    /** Whether an object with the given ID is referenced from this object.
      * @param id - GUID to be checked.
      * @return <b>True</b>, if there is a reference to the given GUID.
      */
    public boolean isReferenced(GUID id) {
      return ((super.isReferenced(id)) ||
              (m_assetRef != null && m_assetRef.isReferenced(id)) );
    }

    /** Re-select the objects referenced by this object from the given asset container.
      * @param assetContainer - asset container used for re-selecting referent objects.
      * @return <b>True</b>, if any references were reselected.
      */
    protected boolean fixupReferences(AsAssetContainer assetContainer) {
      boolean    changed;

      changed = super.fixupReferences(assetContainer);
      if (m_assetRef != null) {
          // The superclass result is kept, so this reports a change if either part changed.
          changed |= m_assetRef.fixupReferences(assetContainer);
      }
      return changed;
    }

    /** Replace all references to the given ID with another GUID and optionally with a new object name.
      * @param guid - GUID to be replaced
      * @param replGuid - replacement GUID
      * @param replName - replacement object name
      * @return <b>True</b>, if any references were replaced.
      */
    public boolean replaceReferencedGUID(GUID guid, GUID replGuid, String replName) {
      boolean    changed;

      changed = super.replaceReferencedGUID(guid, replGuid, replName);
      if (m_assetRef != null) {
          changed |= m_assetRef.replaceReferencedGUID(guid, replGuid, replName);
      }
      return changed;
    }

    /** Generates a text representation of this object.
     * @return text representation of this port
     */
    public String toString() {
        return toString(null);
    }

    /**
     * Same as toString(), but with the parent repProcess provided so we can
     * return the content element's current name
     */
    protected String toString(RepProcess grandparent) {
        // The ">" marker is why the check below tests for a length of at most 1 rather than for
        // empty.
        StringBuilder buf = new StringBuilder(">");
        if (grandparent != null && m_assetRef != null) {
            Iterator<AsReference> it = grandparent.contentIterator();
            while (it.hasNext()) {
                AsReference next = it.next();
                // The first entry with a matching GUID wins. Its current name is preferred over
                // the one stored in this port.
                if (next.getGUID().equals(m_assetRef.getGUID())) {
                    buf.append(next);               // Get name from current element in asset container
                    break;
                }
            }
        }
        // Nothing appended beyond the leading marker
        if (buf.length() <= 1) {
            // If no asset is referenced, StringBuilder appends "null".
            buf.append(m_assetRef);
        }
        if (m_isDefault) {
            buf.append(" (default)");
        }
        return buf.toString();
    }

}
