package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.IGuidObject;
import com.ibm.wbe.common.INamedObject;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.StringHashMap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * A copy-on-write list of named objects that can keep one lookup map, by name or by GUID. Every
 * add, remove and replace here keeps that map in step with the list. Only INamedObject values can
 * be added; the plain Object add overloads always throw.
 */
public
class AsObjectList extends CopyOnWriteArrayList
	implements IGuidObject, IAsObject, Serializable, IModificationNotify {

	/**
	 * Changing this value stops previously serialized lists from deserializing.
	 */
	static final long serialVersionUID = 3396353285806915764L;

	protected static final boolean	DEBUG					    = false;

	// class instantiated for the children read by fromElement(Element)
	private Class m_defaultChildClass = null;

	/**
	 * Values for AsObjectList(int). At most one map is ever created, so the constructor and
	 * clone() never leave both maps present. NONE, or any other value, means lookups search the
	 * list element by element.
	 */
	public class KeyType
	{
		public static final int	NONE	= 0;
		public static final int	BY_NAME	= 1;
		public static final int	BY_GUID = 2;
	}

	private String			m_xmlTag		= null;

	private static final Logger m_logger = Logger.getLogger(AsObjectList.class.getName(), "com.ibm.wbe.model.messages");

	private HashMap m_attributes = null;

	//
	// guid uniquely identifying this list
	//
	private GUID m_id = null;

	//
	// if someone wants map based access to the keys the map points to the object
	//
	private StringHashMap m_nameMap = null;
	private HashMap m_guidMap = null;

	public
	AsObjectList() {
		m_attributes = null;
		m_id = new GUID();
	}

	/**
	 * A null guid throws NullPointerException here.
	 */
	public AsObjectList(GUID guid) {
		m_attributes = null;
		m_id = (GUID) guid.clone();
	}

	//
	// allow hint on necessary operations
	//
	public
	AsObjectList(int keyType) {
		// The GUID is assigned before the map is chosen.
		this();

		if (keyType == KeyType.BY_NAME) {
			m_nameMap = new StringHashMap();
		} else if (keyType == KeyType.BY_GUID) {
			m_guidMap = new HashMap();
		}
	}

	/**
	 * Clone AsObjectList.
	 */

	public
	Object clone() {
		AsObjectList list = (AsObjectList) super.clone();
		list.m_xmlTag = m_xmlTag;

		//
		// allocate maps same way as main copy
		//
		list.m_guidMap = (m_guidMap != null) ? new HashMap() : null;
		// Fresh maps are needed because super.clone() copies the field references. Without them
		// the clone would update this list's maps.
		list.m_nameMap = (m_nameMap != null) ? new StringHashMap() : null;

		// child class
		list.m_defaultChildClass = m_defaultChildClass;
		
		list.clear();		// drop the elements shared with this list

		//
		// Just use the iterator and clone the objects
		//
		Iterator it = this.iterator();
		INamedObject obj;
		// Elements are cloned one by one, so the two lists share no elements. Null entries are not
		// copied.
		while (it.hasNext()) {
			obj = (INamedObject) it.next();
			if (obj != null) {
				// insert will set the maps
				list.add((INamedObject) obj.clone());
			}	
		}

		// set after clear(), which drops the attributes
		if (m_attributes != null) {
			// The clone refers to the same attribute map object as this list.
			list.m_attributes = m_attributes;
		}

		return list;
	}

	/**
	 * This is supplied for IAsObject and IGuidObject
	 */

	public
	String getName() {
		// A list has no name of its own; every call returns a new empty string.
		return new String();
	}

	/**
	 * set GUID
	 */
	public
	void setGUID(GUID newGUID) {
		// Stored as given, without the clone done by AsObjectList(GUID).
		m_id = newGUID;
	}

	/**
	 * Return the GUID
	 */
	public
	GUID getGUID() {
		return m_id;
	}

	/**
	 * Set the XML tag of this object list.
	 */

	public
	String setXmlTag(String tag) {
		// The previous tag is returned so the caller can restore it.
		String origTag = m_xmlTag;
		m_xmlTag = tag;
		return origTag;
	}

	/**
	 * Get the XML tag of this object list.
	 */

	public
	String getXmlTag() {
		return m_xmlTag;
	}

	/**
	 * returns number of objects in list
	 */

	public
	int getCount() {
		return size();
	}

	/**
	 * returns number of objects in list of a given type
	 */

	public
	int getCount(int type) {
		// Only AsGuidObject elements are counted; other elements never match.
		int count = 0;
		Iterator it = this.iterator();
		Object object;
		while (it.hasNext()) {

			object = it.next();
			if (object instanceof AsGuidObject) {
				if (((AsGuidObject)object).getType()==type) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * get - return element with same name, returns null if none
	 */

	public
	INamedObject get(String name) {
		// With a name map the lookup is left to StringHashMap. Otherwise the first element whose
		// name matches, ignoring case, is returned.
		if (m_nameMap != null) {
			return (INamedObject)m_nameMap.get(name);
		}

		Iterator it = this.iterator();
		Object object;
		INamedObject current;
		while (it.hasNext()) {
			object = it.next();
			current = (INamedObject) object;

			if (name.compareToIgnoreCase(current.getName()) == 0) {
				return current;
			}
		}

		return null;
	}

	/**
	 * get - return element with same guid and name, returns null if none
	 */

	public
	IGuidObject get(GUID guid, String name) {
		Iterator it = this.iterator();
		Object object;
		while (it.hasNext()) {
			object = it.next();
			if (object != null && object instanceof IGuidObject) {
				// Both the name, ignoring case, and the GUID must match.
				if (name.compareToIgnoreCase(((IGuidObject) object).getName()) == 0 && guid.equals(((IGuidObject) object).getGUID())) {
					return (IGuidObject) object;
				}
			}
		}
		return null;
	}

	/**
	 * get - return element with same type and name, returns null if none
	 */

	public
	IGuidObject get(int repObjectType, String name) {
		// A null name, or type 6, returns null without searching.
		if (name ==null || repObjectType == 6) {
			return null;
		}
		Iterator it = this.iterator();
		Object object;
		while (it.hasNext()) {
			object = it.next();
			if (object instanceof AsGuidObject) {
				if (((AsGuidObject)object).getType()==repObjectType
					&&  name.compareToIgnoreCase(((IGuidObject) object).getName()) == 0) {
					return (AsGuidObject)object;
				}
			}
		}
		return null;
	}

	/**
	 * get - return list of all elements in a list have same type
	 */

	public int getSubList(int repObjectType, AsObjectList list) {
		try {
			Iterator it = this.iterator();
			Object object;
			int count = 0;

			while (it.hasNext()) {
				object = it.next();
				if (object!= null && object instanceof AsGuidObject) {
					if (((AsGuidObject)object).getType() == repObjectType) {
						list.add((INamedObject) ((IGuidObject)object).clone());
						count++;
					}
				}
			}
			return count;
		} catch (Throwable t) {
			// Whatever clone() throws, checked or not, reaches the caller unwrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * get - return element with same guid, returns null if none
	 */

	public
	IGuidObject get(GUID guid) {
		if (m_guidMap != null) {
			return (IGuidObject)m_guidMap.get(guid);
		}

		Iterator it = this.iterator();
		Object object;
		while (it.hasNext()) {
			object = it.next();
			if (object != null && object instanceof IGuidObject) {
				if (((IGuidObject) object).getGUID().equals(guid)) {
					return (IGuidObject) object;
				}
			}
		}
		return null;
	}

	/**
	 * remove object at given index
	 */

	public
	Object remove(int index) {
		Object oldObject = null;
		// An index out of range returns null instead of throwing. The map entry is removed only
		// when an element was actually removed.
		if  (index >=0 && index < size()) {
			oldObject = super.remove(index);
		}

		if (oldObject!=null) {
			if (m_guidMap != null) {
				m_guidMap.remove(((IGuidObject)oldObject).getGUID());
			} else if (m_nameMap != null) {
				m_nameMap.remove(((INamedObject)oldObject).getName());
			}
		}

		return oldObject;
	}

	/**
	 * remove all objects in removeList from this object
	 */

	boolean
	removeAll(AsObjectList removeList) {
		// GUID objects are matched by GUID and other IAsObjects by name. Returns true if at least
		// one element was removed.
		boolean someRemoved = false;
		Iterator it;
		Object object;
		if (removeList != null) {
			it = removeList.iterator();
			while (it.hasNext()) {
				object = it.next();
				if (object instanceof IGuidObject) {
					if (remove(((IGuidObject) object).getGUID())) {
						someRemoved = true;
					}
				} else if (object instanceof IAsObject) {
					if (remove(((IAsObject) object).getName())) {
						someRemoved = true;
					}
				}
			}
		}
		return someRemoved;
	}

	/**
	 * remove all objects from this object
	 */

	public
	void
	removeAll() {
		clear();
	}

	/**
	 * remove all objects in list of given type
	 */

	public
	boolean
	removeAllByType(int type) {
		Object object;
		// The iterator is a snapshot, so its index is moved back by the objects already removed.
		int removed = 0;
		ListIterator lIt = this.listIterator();
		while (lIt.hasNext()) {
			object = lIt.next();
			if (object!= null && object instanceof AsGuidObject) {
				if (((AsGuidObject) object).getType() == type) {
					super.remove(lIt.previousIndex() - removed++);
					if (m_nameMap != null) {
						m_nameMap.remove(((IGuidObject)object).getName());
					}
					if (m_guidMap != null) {
						m_guidMap.remove(((IGuidObject)object).getGUID());
					}
				}	
			}
		}
		return removed > 0;
	}

	/**
	 * remove objects with matching type and name
	 */

	public
	boolean
	remove(int	type, String	name) {
		Object object;
		// The iterator is a snapshot, so its index is moved back by the objects already removed.
		int removed = 0;
		ListIterator lIt = this.listIterator();
		while (lIt.hasNext()) {
			object = lIt.next();
			if (object!= null && object instanceof AsGuidObject) {
				if (((AsGuidObject) object).getType() == type
					&& name.compareToIgnoreCase(((AsGuidObject) object).getName()) == 0) {
					super.remove(lIt.previousIndex() - removed++);
					if (m_nameMap != null) {
						m_nameMap.remove(((AsGuidObject)object).getName());
					}
					if (m_guidMap != null) {
						m_guidMap.remove(((AsGuidObject)object).getGUID());
					}
				}	
			}
		}
		return removed > 0;
	}
	/**
	 * remove object with matching name
	 */

	public
	boolean
	remove(String name) {
		// Only the first match, ignoring case, is removed. elIdx counts every element, nulls
		// included, so it stays equal to the list position.
		Iterator it;
		Object object;
		int elIdx = 0;

		it = this.iterator();
		while (it.hasNext()) {
			object = it.next();
			if (object != null && object instanceof INamedObject) {
				if (name.compareToIgnoreCase(((INamedObject) object).getName()) == 0) {
					remove(elIdx);
					if (m_nameMap != null) {
						m_nameMap.remove(name);
					}
					if (m_guidMap != null && object instanceof IGuidObject) {
						m_guidMap.remove(((IGuidObject)object).getGUID());
					}
					return true;
				}
			}
			elIdx++;
		}
		return false;
	}

	/**
	 * remove object with matching GUID
	 */

	public
	boolean
	remove(GUID guid) {
		// Only the first element with this GUID is removed.
		Object object;
		ListIterator lIt = this.listIterator();
		while (lIt.hasNext()) {
			object = lIt.next();
			if (object != null && object instanceof IGuidObject) {
				if (((IGuidObject) object).getGUID().equals(guid)) {
					super.remove(lIt.previousIndex());
					if (m_nameMap != null) {
						m_nameMap.remove(((IGuidObject)
							object).getName());
					}
					if (m_guidMap != null) {
						m_guidMap.remove(((IGuidObject)
							object).getGUID());
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * convert to xml and return as string
	 */
	public
	String
	toString() {
		// The list is written under a temporary root named after the XML tag, or "unknown" when no
		// tag is set. Any failure is reported to FFDC and null is returned.
		try {
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DOMImplementationRegistry registry =
				DOMImplementationRegistry.newInstance();
			DOMImplementation impl = registry.getDOMImplementation("Core");
			String xt = m_xmlTag != null ? m_xmlTag : "unknown";
			Document doc = impl.createDocument(null, xt, null);
			toElement(doc, doc.getDocumentElement());

			AsXmlUtils.getDOMWriter(true).writeNode(bStream, doc);
			return bStream.toString();
		} catch (Throwable t) {
			Log.trace(m_logger, "Unexpected error.");
			FFDC.processException(t, AsObjectList.class.getName(), "469", this);
		}
		return null;
	}

	/**
	 * write out object as node of given document
	 */
	public
	void
	toElement(Document doc, Element element) {

		// An empty list writes nothing. Errors are logged and swallowed, so children written
		// before a failure stay in element.
		if (isEmpty()) {
			return;
		}

		try {
			AsIterator it = new AsIterator(this, null);
			if (!it.hasNext()) {
				return;
			}

			Object object = null;

			while (it.hasNext()) {
				object = it.next();
				if (object != null && object instanceof IAsObject) {
					((IAsObject) object).toXml(doc, element);
				}
			}
		} catch (Throwable t) {
			Log.trace(m_logger, "Unexpected error.");
			FFDC.processException(t, AsObjectList.class.getName(), "472", this);
		}
	}

	/**
	 * write out object as node
	 */
	public
	void
	toXml(Document doc, Element rootElement) {

		// there should be an xml tag
		if (getXmlTag() == null) {
			// Without a tag nothing is written, because the wrapping element needs a name.
			Log.severe(m_logger, "BEER_OBJECT_LIST_XML_TAG_MISSING_ERROR");
			return;
		}

		// if list is empty don't do anything
		if (this.isEmpty()) {
			// An empty list writes no wrapping element. A later fromElement on that output finds
			// no child and loads 0 objects.
			return;
		}

		Element listEl = doc.createElement(getXmlTag());
		rootElement.appendChild(listEl);

		// attributes
		if (m_attributes != null) {
			Set keySet = m_attributes.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String value = (String)m_attributes.get(key);
				AsXmlUtils.setAttribute(listEl, key, value);
			}
		}

		toElement(doc, listEl);
	}

	/**
	 * Provide the name of the class of child objects that will be
	 * used to create instances for this list whenever fromElement is called.
	 * @param 	childClassName	full class name (package name + simple name)
	 */
	public void setDefaultChildClass(String childClassName)
		throws ClassNotFoundException {
		// The class is resolved now, so a bad name fails here rather than in fromElement.
		m_defaultChildClass = Class.forName(childClassName);
	}

	/**
	 * Removes all elements and drops the attributes of this list.
	 */
	public void
	clear() {
		m_attributes = null;
		super.clear();
		if (m_nameMap != null) {
			m_nameMap.clear();
		}
		if (m_guidMap != null) {
			m_guidMap.clear();
		}
	}

	/**
	 * create elements from xml node
	 */

	public
	int
	fromElement(Element element) {
		// setDefaultChildClass must be called before this overload.
		if (m_defaultChildClass == null) {
			throw new UnsupportedOperationException(Log.format(m_logger, "BEER_OBJECT_LIST_DEF_CLASS_NOT_SET_ERROR"));
		}

		this.clear();
		return (fromElement(element, m_defaultChildClass.getName()));

	}

	/** read attributes from node
	 */

	protected
	void
	loadAttributes(Element element) {
		NamedNodeMap attributeNodeMap = element.getAttributes();
		// With no attributes the map stays as clear() left it, null.
		if (attributeNodeMap == null || attributeNodeMap.getLength() <= 0){
			return;
		}

		m_attributes = new HashMap();
		int attributeCount = attributeNodeMap.getLength();
		for (int i=0; i<attributeCount; i++) {
			Node attribute = attributeNodeMap.item(i);
			String nodeName = attribute.getNodeName();
			String nodeValue = attribute.getNodeValue();
			m_attributes.put(nodeName, nodeValue);
		}
	}

	/**
	 * create elements from xml node
	 */

	public
	int
	fromElement(Element element, String className) {
		// make sure we start of in a clean state
		this.clear();

		// Reads the child tagged with this list's XML tag, the wrapper that toXml writes. Returns
		// 0 when that child is absent.
		Element firstChild = AsXmlUtils.getFirstChild(element, getXmlTag());
		if (firstChild == null) {
			return 0;
		}

		loadAttributes(firstChild);

		NodeList nodeList = firstChild.getChildNodes();

		// if nodeList is empty don't do anything
		if (nodeList == null || nodeList.getLength() == 0) {
			Log.warning(m_logger,
				"BEER_OBJECT_LIST_EMPTY_CHILD_LIST_ERROR",
				new Object[]
				{
					element.getTagName(),
					AsXmlUtils.getAttribute(element, "name")
				});
			return 0;
		}

		return (fromNodeList(nodeList, className));
	}

	public
	int
	fromNodeList(NodeList nodeList, String className) {
		IAsObject asObj;
		Node node;
		Element childEl;
		int objectStatus;
		// Loaded objects are appended; non-element nodes such as text and comments are skipped.
		int nodeCount = nodeList.getLength();

		// Each list of child nodes read in will be added
		// sequentially to the end of whatever list already
		// exists in this object list.

		int status = 0;

		for (int i=0; i<nodeCount; i++) {
			node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			childEl = (Element) node;

			asObj = newInstance(className);
			if (asObj == null) {
				status = status | 1;
				continue;
			}
			objectStatus = asObj.fromElement(childEl);
			if (!LoadStatus.LoadOk(objectStatus)) {
				// A failed child is not added and sets bit 1. Statuses of the loaded children are
				// ORed in. For example, one failing child among children returning 0 gives 1.
				status = status | 1;
				continue;
			}
			status = status | objectStatus;
			this.add(asObj);
		}

		return status;
	}

	/**
	 * create an instance of the specified class
	 */

	protected
	IAsObject
	newInstance(String className) {
		// The class must have an accessible no-argument constructor. On failure the exception is
		// reported to FFDC and null is returned.
		try {
		 	IAsObject object =
				(IAsObject) ((Class.forName(className)).newInstance());
			return object;
		} catch (ClassNotFoundException e) {
			FFDC.processException(e, AsObjectList.class.getName(), "621",
									this);
		} catch (InstantiationException e) {
			FFDC.processException(e, AsObjectList.class.getName(), "626",
									this);
		} catch (IllegalAccessException e) {
			FFDC.processException(e, AsObjectList.class.getName(), "631",
									this);
		}
		return null;
	}

	/**
	 * add object if not already present
	 */

	public
	boolean
	addUnique(int index, INamedObject src) {
		// Uniqueness uses equals() through indexOf(INamedObject). Null is rejected.
		if (src == null || this.indexOf(src) >= 0) {
			return false;
		}

		this.add(index, src);
		return true;
	}

	/**
	 * add object if not already present
	 */

	public
	boolean
	addUnique(INamedObject src) {
		if (src == null || this.indexOf(src) >= 0) {
			return false;
		}
		return this.add(src);
	}

	/**
	 * add object
	 */
	public
	void
	add(int index, INamedObject src) {
		if (src == null) {
			return;
		}

		// add to map, any existing value is overwritten.
		if (m_nameMap != null ) {
			// An existing key is overwritten, so with duplicate names the map holds the last one
			// added. Without a map, get(String) returns the first.
			m_nameMap.put(src.getName(), src);
		}
		if (m_guidMap != null && src instanceof IGuidObject) {
			m_guidMap.put(((IGuidObject)src).getGUID(), src);
		}
		super.add(index, src);
	}

	/**
	 * add object
	 */

	public
	boolean
	add(INamedObject src) {
		if (src == null) {
			return false;
		}

		// add to map, any existing value is overwritten.
		if (m_nameMap != null) {
			m_nameMap.put(src.getName(), src);
		}

		if (m_guidMap != null && src instanceof IGuidObject) {
			m_guidMap.put(((IGuidObject)src).getGUID(), src);
		}
		return super.add(src);
	}

	/**
	 * replace object at given index; the maps follow, as they do for add
	 */
	@Override
	public Object set(int index, Object src) {
		Object oldObject = super.set(index, src);
		objectModified(ModificationType.CHANGE, oldObject, src);
		return oldObject;
	}

	/*
	 *	 don't allow adds of objects who do not implement INamedObject
	 *  use the methods above to ensure the objects implement
	 *  the correct interface
	 */

	@Override
	public void
	add(int index, Object src)
		throws IllegalArgumentException {
		// Overload resolution sends any call whose argument is typed Object here, whatever its
		// runtime type.
		throw new IllegalArgumentException(Log.format(m_logger,
			"BEER_OBJECT_LIST_OBJECTS_NOT_SUPPORTED_ERROR"));
	}

	@Override
	public boolean
	add(Object src)
		throws IllegalArgumentException {
		throw new IllegalArgumentException(Log.format(m_logger,
			"BEER_OBJECT_LIST_OBJECTS_NOT_SUPPORTED_ERROR"));
	}

	/**
	 * add objects from other list
	 */

	public
	void
	addAll(AsObjectList srcList) {
		if (srcList == null) {
			return;
		}

		INamedObject object;
		Iterator it = srcList.iterator();
		while (it.hasNext()) {
			object = (INamedObject) it.next();
			// Elements are cloned, so the lists share no elements.
			this.add((INamedObject) object.clone());
		}
	}

	/**
	 * add objects from other list
	 */

	public
	void
	addAllUnique(int index, AsObjectList srcList) {
		if (srcList == null) {
			return;
		}

		AsObject object;
		Iterator it = srcList.iterator();
		while (it.hasNext()) {
			object = (AsObject) it.next();
			// Each clone added goes in after the one before, so the source order is kept.
			if (this.addUnique(index, (AsObject) object.clone())) {
				index++;
			}
		}
	}

	/**
	 * add objects from other list
	 */

	public
	void
	addAllUnique(AsObjectList srcList) {
		if (srcList == null) {
			return;
		}

		AsObject object;
		Iterator it = srcList.iterator();
		while (it.hasNext()) {
			object = (AsObject) it.next();
			this.addUnique((AsObject) object.clone());
		}
	}

	/**
	 * return index of element equal to the given one
	 */

	public
	int
	indexOf(INamedObject src) {
		if (null != src) {
			int index = 0;
			Iterator<INamedObject> it = this.iterator();
			while (it.hasNext()) {
				if (it.next().equals(src)) {
					return index;
				}
				++index;
			}
		}
		return -1;
	}

	/**
	 * return index of element with given guid
	 */
	public
	int
	indexOf(GUID guid) {
		if (null != guid) {
			int index = 0;
			Object object;
			Iterator it = this.iterator();
			while (it.hasNext()) {
				object = it.next();
				if (object instanceof IGuidObject) {
					if (guid.equals(((IGuidObject) object).getGUID())) {
						return index;
					}
				}
				++index;
			}
		}
		return -1;
	}

	/**
	 * determine if list contains a particular object
	 */

	public
	boolean
	contains(AsObject object) {
		AsObject temp;
		Iterator it = this.iterator();
		while (it.hasNext()) {
			temp = (AsObject)it.next();
			if (temp.equals(object)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true if every object of list is contained in this list
	 */
	public
	boolean
	containsAll(AsObjectList list) {
		// An empty list is always contained.
		return (this.getMissingFrom(list) == null);
	}

	/**
	 * Looks for objects from list that are not in this list
	 * @return	first object from list not in this list if one exists
	 *		null if this list contains all objects from list
	 */
	public
	AsObject
	getMissingFrom(AsObjectList list) {
		// Returns the first missing object in list order.
		Iterator<AsObject> it = list.iterator();
		while (it.hasNext()) {
			AsObject missing = it.next();
			if (!this.contains(missing)) {
				return missing;
			}
		}
		return null;
	}

	/**
	 * replace the supplied element by this new element
	 */

	public
	boolean
	replace(int index, AsObject newObject) {
		if (newObject == null) {
			return false;
		}

		// set() throws for an index out of range. The GUID map is updated if it exists; otherwise
		// the name map is.
		Object oldObject = super.set(index, newObject);
		if (m_guidMap != null) {
			m_guidMap.remove(((IGuidObject)oldObject).getGUID());
			m_guidMap.put(((IGuidObject)newObject).getGUID(), newObject);
		} else if (m_nameMap != null) {
			m_nameMap.remove(((INamedObject)oldObject).getName());
			m_nameMap.put(newObject.getName(), newObject);
		}

		return true;
	}

	/**
	 * replace the supplied element by this new element
	 */

	public
	boolean
	replace(String name, AsObject newObject) {
		AsObject object;
		if (newObject == null) {
			return false;
		}

		ListIterator lIt = this.listIterator();
		while (lIt.hasNext()) {
			object = (AsObject) lIt.next();
			if (object != null && object instanceof INamedObject) {
				// Only the first element matching the name, ignoring case, is replaced.
				if (object.getName().equalsIgnoreCase(name)) {
					super.set(lIt.previousIndex(), newObject);
					objectModified(ModificationType.CHANGE, object, newObject);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * replace the supplied element by this new element
	 */

	public
	boolean
	replace(GUID guid, IGuidObject newObject) {
		IGuidObject object;
		if (newObject == null) {
			return false;
		}

		ListIterator lIt = this.listIterator();
		while (lIt.hasNext()) {
			object = (IGuidObject) lIt.next();
			if (object != null && object instanceof IGuidObject) {
				// Only the first element with this GUID is replaced.
				if (object.getGUID().equals(guid)) {
					super.set(lIt.previousIndex(), newObject);
					if (m_guidMap != null) {
						m_guidMap.remove(guid);
						m_guidMap.put(newObject.getGUID(), newObject);
					} else if (m_nameMap != null) {
						m_nameMap.remove(object.getName());
						m_nameMap.put(newObject.getName(), newObject);
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * replace the supplied element by this new element
	 */

	public
	boolean
	replace(IGuidObject guidObject) {

		if (guidObject != null) {
			// Replaces the element that has the same GUID as guidObject.
			return replace(guidObject.getGUID(), guidObject);
		}
		return false;

	}

	/**
	 * Internal use only.
	 * Fixup all the references in the contained AsObjects using the
	 * AsAssetContainer for lookups.
	 */

	protected
	boolean
	fixupReferences(AsAssetContainer assetContainer) {
		Iterator it;
		AsObject asObject;
		boolean	rval = false;

		it = this.iterator();
		while (it.hasNext()) {
			asObject = (AsObject)it.next();
			if (asObject == null) {
				continue;
			}
			// |= does not short-circuit, so every element is fixed up. The result is true if any
			// element reported a change.
			rval |= asObject.fixupReferences(assetContainer);
		}

		return rval;
	}

	/**
	 * Internal use only.
	 * If any of the contained AsObjects references a particular GUID,
	 * replace that reference with the new GUID and new Name.
	 */

	public
	boolean
	replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName) {
		Iterator it;
		AsObject asObject;
		boolean rval = false;

		it = this.iterator();
		while (it.hasNext()) {
			asObject = (AsObject)it.next();
			// Every element is visited even after one returns true.
			rval |= asObject.replaceReferencedGUID(oldGUID, newGUID, newName);
		}
		return rval;
	}

	/**
	 * Set an attribute for this.
	 */

	public
	void
	setAttribute(String key, String value) {
		if (m_attributes == null) {
			m_attributes = new HashMap();
		}
		m_attributes.put(key, value);
	}

	/**
	 * Get an attribute value based on a key.
	 */

	public
	String
	getAttribute(String key) {
		return (m_attributes != null) ?
			(String)m_attributes.get(key) : null;
	}

	/**
	 * Remove an attribute from the list for this.
	 */

	public
	void
	removeAttribute(String key) {
		if (m_attributes == null)
			return;

		m_attributes.remove(key);
		// An emptied map is dropped, so toXml writes no attributes.
		if (m_attributes.size() == 0) {
			m_attributes = null;
		}
	}

	/**
	 * Internal use only.
	 */

	public
	void
	getReferenceList(AsObjectList objectList) {
		Iterator it;
		AsObject asObject;

		it = this.iterator();
		while (it.hasNext()) {
			asObject = (AsObject)it.next();
			asObject.getReferenceList(objectList);
		}
	}

	/**
	 * Check to see if the AsObjectList references the given GUID
	 */

	public
	boolean
	isReferenced(GUID guid) {
		Iterator it;
		AsObject asObject;

		it = this.iterator();
		while (it.hasNext()) {
			asObject = (AsObject)it.next();
			if (asObject.isReferenced(guid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets every AsFieldInfo in this list replace references to
	 * oldFieldName with newFieldName.
	 */

	public
	boolean
	replaceReferencedField(String oldFieldName,
		String newFieldName, GUID guid) {
		AsObject object;
		Iterator it = this.iterator();
		boolean replaced = false;

		while (it.hasNext()) {
			object = (AsObject)it.next();
			// Only AsFieldInfo elements take part, and all of them are visited.
			if (object != null && object instanceof AsFieldInfo) {
				replaced |=
					((AsFieldInfo)object).
						replaceReferencedField(oldFieldName, newFieldName,
							guid);
			}
		}

		return replaced;
	}

	/**
	 * Check to see if this list contains a reference to a given field.
	 */

	public
	boolean
	isReferencedField(String fieldName, GUID repObjectGUID) {
		AsObject object;
		Iterator it = this.iterator();

		while (it.hasNext()) {
			object = (AsObject)it.next();
			if (object != null && object instanceof AsFieldInfo &&
				((AsFieldInfo)object).isReferencedField(fieldName, repObjectGUID)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps the lookup maps in step with an element that was replaced.
	 */
	public void objectModified(ModificationType modType, Object oldObj, Object newObj) {
		// The old entry is removed before the new one is put. An unchanged key therefore keeps its
		// entry.
		if (m_guidMap != null)  {
			if (oldObj instanceof IGuidObject) {
				m_guidMap.remove(((IGuidObject)oldObj).getGUID());
			}
			if (newObj instanceof IGuidObject) {
				m_guidMap.put(((IGuidObject)newObj).getGUID(), newObj);
			}
		} else if (m_nameMap != null) {
			if (oldObj instanceof INamedObject) {
				m_nameMap.remove(((INamedObject)oldObj).getName());
			}
			if (newObj instanceof INamedObject) {
				m_nameMap.put(((INamedObject)newObj).getName(), newObj);
			}

		}
	}

	/**
	 * ADD and DELETE update the one map that exists; other types are ignored.
	 */
	public void objectModified(ModificationType modType, Object obj) {
		switch (modType) {
		case ADD:
			if (m_guidMap != null)  {
				if (obj instanceof IGuidObject) {
					m_guidMap.put(((IGuidObject)obj).getGUID(), obj);
				}
				} else if (m_nameMap != null) {
				if (obj instanceof INamedObject) {
					m_nameMap.put(((INamedObject)obj).getName(), obj);
				}
			}
			break;


		case DELETE:
			if (m_guidMap != null)  {
				if (obj instanceof IGuidObject) {
					m_guidMap.remove(((IGuidObject)obj).getGUID());
				}
				} else if (m_nameMap != null) {
				if (obj instanceof INamedObject) {
					m_nameMap.remove(((INamedObject)obj).getName());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rethrows any throwable, checked or not, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the throwable is rethrown unchanged. The return type lets callers
		// write "throw sneakyThrow(t)" so the compiler sees the method end.
		throw (T) thrown;
	}
}
