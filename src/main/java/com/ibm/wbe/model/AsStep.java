/*
 * Abstract base for process steps: each step has a GUID, an optional grouping number, an optional
 * rectangle, and four lists holding edges, following edges, ports and following ports. Subclasses
 * supply the step's content through contentIterator, which isEmpty and remove build on. Reference
 * queries, fixups, GUID replacement and XML reading and writing each run the same operation over
 * AsGuidObject's state and then all four lists, so a change to the set of lists has to be made in
 * each of these methods and in clone. The rectangle is cloned on both set and get, and added edges
 * and ports are cloned before they are stored.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AsStep extends AsGuidObject implements AsFieldInfo
{
  private static final Logger m_logger = Logger.getLogger(AsStep.class.getName(),
    "com.ibm.wbe.model.messages"); 

  /**
   * -1 means no grouping; toElement writes the attribute only when the value is 0 or more.
   */
  private int           m_grouping = -1;  
  /**
   * null means no rectangle; the step keeps a private copy (see setRectangle and getRectangle).
   */
  private AsRectangle   m_rect = null;
  /**
   * These four lists are created once in the constructor with their XML tags, and afterwards only
   * cleared by initialize or replaced by clones in clone.
   */
  private AsObjectList  m_edges;            // should be a HashSet
  private AsObjectList  m_followingEdges;   // should be a HashSet
  private AsObjectList  m_ports;            // should be a HashSet
  private AsObjectList  m_followingPorts;   // should be a HashSet

  public AsStep()
  {
    setGUID();
    m_edges = new AsObjectList();
    m_edges.setXmlTag("edges");
    m_followingEdges = new AsObjectList();
    m_followingEdges.setXmlTag("following-edges");

    m_ports = new AsObjectList();
    m_ports.setXmlTag("ports");
    m_followingPorts = new AsObjectList();
    m_followingPorts.setXmlTag("following-ports");

    // By now the lists exist, so initialize empties them, resets grouping and rectangle and calls
    // setGUID again.
    initialize();
  }

  public AsStep(AsRectangle rect)
  {
    this();
    setRectangle(rect);
  }

  public void clear()
  {
    super.clear();
    // initialize resets grouping to -1, drops the rectangle, empties all four lists and calls
    // setGUID again, so clearing touches more than the content.
    initialize();
  }
  
  private void initialize()
  {
    m_grouping = -1;
    m_rect     = null;
    // The null checks keep initialize usable before the lists exist; the constructor creates them
    // first.
    if (m_edges != null) 
      m_edges.clear();
    if (m_followingEdges != null) 
      m_followingEdges.clear();
    if (m_ports != null) 
      m_ports.clear();
    if (m_followingPorts != null) 
      m_followingPorts.clear();
    setGUID();
  }
  
  public Object clone()
  {
    AsStep that = (AsStep)super.clone();
    // setRectangle gives the copy its own rectangle, and each list is replaced by a clone so the
    // two steps do not share list objects.
    that.setRectangle(this.m_rect);
    that.m_grouping = this.m_grouping;
    that.m_edges = (AsObjectList) this.m_edges.clone();
    that.m_followingEdges = (AsObjectList) this.m_followingEdges.clone();
    that.m_ports = (AsObjectList) this.m_ports.clone();
    that.m_followingPorts = (AsObjectList) this.m_followingPorts.clone();
    return that;
  }

  /**
   * Only the subclass content counts; a step with edges or ports but no content is still empty.
   */
  public boolean isEmpty() { return !contentIterator().hasNext(); }

  public boolean remove(AsGuidObject assetRef)
  {
    // Removes the first content entry whose GUID equals the argument's, through the iterator, so
    // the subclass content iterator has to support remove; entries are taken as AsReference.
    // Returns false for null or no match.
    if (assetRef != null)
    {
      GUID assetGUID = assetRef.getGUID();
      for (Iterator<AsReference> iter = contentIterator(); iter.hasNext();)
      {
        if (assetGUID.equals(iter.next().getGUID()))
        {
          iter.remove();
          return true;
        }
      }
    }
    return false;
  }
  
  //////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  Get methods                                                     ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  /**
   * Return an iterator representing the content of this step.
   * The contents are references.
   **/
  public abstract Iterator contentIterator();

  public ListIterator<AsEdge> edgeIterator()
  {
    return m_edges.listIterator();
  }

  public ListIterator<AsEdge> followingEdgeIterator()
  {
    return m_followingEdges.listIterator();
  }

  public Iterator<AsPort> portIterator()
  {
    return m_ports.iterator();
  }
  
  public Iterator<AsPort> followingPortIterator()
  {
    return m_followingPorts.iterator();
  }

  public AsRectangle getRectangle()
  {
    // Returns a copy, so changing the result does not move the step; null when no rectangle is
    // set.
    return (m_rect != null) ? (AsRectangle) m_rect.clone() : null ;
  }

  public void setRectangle(AsRectangle newRect)
  {
    m_rect = (newRect != null) ? (AsRectangle) newRect.clone() : null;
  }

  public int getGrouping()
  {
    return m_grouping;
  }

  public void setGrouping(int grouping)
  {
    m_grouping = grouping;
  }

  //////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  Set methods                                                     ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  public void addEdge(AsEdge newEdge)
  {
    // A clone is stored, so later changes to the caller's edge do not reach this step.
    m_edges.add((AsEdge) newEdge.clone());
  }

  public void addFollowingEdge(AsEdge newEdge)
  {
    m_followingEdges.add((AsEdge) newEdge.clone());
  }

  public boolean removeEdge(AsEdge edge)
  {
    // The following-edge list is searched only when nothing was removed from the edge list, so at
    // most one edge goes.
    return removeEdge(m_edges, edge) || removeEdge(m_followingEdges, edge);
  }
  
  protected static boolean removeEdge(AsObjectList edgeList, AsEdge edge)
  {
    // Matching uses equals, which is needed because the stored edge is a clone of the one that was
    // added. After next(), previousIndex is the index just returned, e.g. a match at position 2
    // gives 2; the removal goes through the list, and returning at once keeps the iterator from
    // being used after the list changed.
    for (ListIterator<AsEdge> iter = edgeList.listIterator(); iter.hasNext();)
    {
      if (iter.next().equals(edge))
        return (edgeList.remove(iter.previousIndex()) != null);
    }
    return false;
  }
  
  public void addPort(AsPort newPort)
  {
    m_ports.add((AsPort) newPort.clone());
  }

  public void addFollowingPort(AsPort newPort)
  {
    m_followingPorts.add((AsPort) newPort.clone());
  }

  public boolean removePort(AsPort port)
  {
    // A null port is simply not found.
    if (port != null)
      return removePort(port.getGUID());
    return false;
  }

  public boolean removePort(GUID portGUID)
  {
    // Short-circuits: if the GUID is found in m_ports, the following ports are left alone.
    return m_ports.remove(portGUID) || m_followingPorts.remove(portGUID);
  }

  protected AsPort findPort(GUID portGUID)
  {
    // Looks only in m_ports; findFollowingPort covers the other list.
    return (AsPort) m_ports.get(portGUID);
  }

  protected AsPort findFollowingPort(GUID portGUID)
  {
    return (AsPort) m_followingPorts.get(portGUID);
  }

  //////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  toElement, fromElement                                          ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  public void toElement(Document document, Element element)
  {
    super.toElement(document, element);
    
    // attributes
    if (m_grouping >= 0)
      AsXmlUtils.setAttribute(element, "grouping", m_grouping);

    // The rectangle is written as four integer attributes, and only when it is set and not empty.
    if (m_rect != null && !m_rect.isEmpty())
    {
      AsXmlUtils.setAttribute(element, "x", Integer.toString(m_rect.m_x));
      AsXmlUtils.setAttribute(element, "y", Integer.toString(m_rect.m_y));
      AsXmlUtils.setAttribute(element, "width", Integer.toString(m_rect.m_width));
      AsXmlUtils.setAttribute(element, "height", Integer.toString(m_rect.m_height));
    }
    
    // children
    m_edges.toXml(document, element);
    m_followingEdges.toXml(document, element);
    m_ports.toXml(document, element);
    m_followingPorts.toXml(document, element);
  }

  public int fromElement(Element element)
  {
    int status = super.fromElement(element);
    // attributes
    m_grouping = AsXmlUtils.getIntAttribute(element, "grouping");
    
    m_rect = new AsRectangle(AsXmlUtils.getIntAttribute(element, "x"),
                                   AsXmlUtils.getIntAttribute(element, "y"),
                                   AsXmlUtils.getIntAttribute(element, "width"),
                                   AsXmlUtils.getIntAttribute(element, "height"));
    // An invalid rectangle built from the attributes is discarded, leaving the step with no
    // rectangle.
    if (!m_rect.isValid())
      m_rect = null;
    
    // children
    status |= m_edges.fromElement(element, "com.ibm.wbe.model.AsEdge");
    status |= m_followingEdges.fromElement(element, "com.ibm.wbe.model.AsEdge");
    status |= m_ports.fromElement(element, "com.ibm.wbe.model.AsPort");
    status |= m_followingPorts.fromElement(element, "com.ibm.wbe.model.AsPort");
    
    return status;
  }

  //////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  isReferenced, get/replace/fixupReferences                       ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  public boolean isReferenced(GUID guid)
  {
    // Stops at the first hit: AsGuidObject's state, then edges, following edges, following ports,
    // ports.
    return super.isReferenced(guid) ||
      m_edges.isReferenced(guid) ||
      m_followingEdges.isReferenced(guid) ||
      m_followingPorts.isReferenced(guid) ||
      m_ports.isReferenced(guid);
  }

  /**
   * Searches only m_ports, not following ports, and returns the first port whose
   * isReferenced(guid) is true, or null.
   */
  public AsPort getPortByReference(GUID guid)
  {
    Iterator iter = m_ports.iterator();

    while (iter.hasNext())
    {
      AsObject object = (AsObject)iter.next();
      if (object.isReferenced(guid))
        return (AsPort)object;
    }
    
    return null;
  }
  
  public void getReferenceList(AsObjectList outList)
  {
    // Appends to outList, AsGuidObject's references first and then each list's.
    super.getReferenceList(outList);

    m_edges.getReferenceList(outList);
    m_followingEdges.getReferenceList(outList);
    m_followingPorts.getReferenceList(outList);
    m_ports.getReferenceList(outList);
  }
  
  protected boolean fixupReferences(AsAssetContainer container)
  {
    boolean changed = super.fixupReferences(container);
    // |= instead of || so every list is fixed up even after an earlier one reported a change.
    changed |= m_edges.fixupReferences(container);
    changed |= m_followingEdges.fixupReferences(container);
    changed |= m_followingPorts.fixupReferences(container);
    changed |= m_ports.fixupReferences(container);
    return changed;
  }
  
  public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
  {
    boolean changed = super.replaceReferencedGUID(oldGUID, newGUID, newName);
    // As with fixups, every list is updated regardless of earlier results.
    changed |= m_edges.replaceReferencedGUID(oldGUID, newGUID, newName);
    changed |= m_followingEdges.replaceReferencedGUID(oldGUID, newGUID, newName);
    changed |= m_followingPorts.replaceReferencedGUID(oldGUID, newGUID, newName);
    changed |= m_ports.replaceReferencedGUID(oldGUID, newGUID, newName);
    return changed;
  }

	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  AsFieldInfo: isReferencedField, replaceReferencedField          ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  // Documented in AsFieldInfo.java
  // Default impls; sub classes override as needed
  public boolean isReferencedField(String name, GUID fieldGUID) { return false; }
  /**
   * Forwards with GUID.EMPTY_GUID, so a subclass that overrides the three-argument form handles
   * both calls.
   */
  public boolean replaceReferencedField(String name, String newName) { return replaceReferencedField(name, newName, GUID.EMPTY_GUID); }
  public boolean replaceReferencedField(String name, String newName, GUID fieldGUID) { return false; }

	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  toString                                                        ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

	public String toString()
  {
    // With a null parent, edges and ports are printed without process context.
    return toString(null);
  }
  
  protected String toString(RepProcess parent)
  {
    StringBuilder sb = new StringBuilder();

    // Port lines are printed only when the step has no edges and no following edges.
    boolean haveEdges = false;
    for (Iterator<AsEdge> iter = m_edges.iterator(); iter.hasNext();)
    {
      // Each edge is printed with this step and the parent as context.
      sb.append("\n\tedge: "); sb.append(iter.next().toString(this, parent));
      haveEdges = true;
    }
    for (Iterator<AsEdge> iter = m_followingEdges.iterator(); iter.hasNext();)
    {
      sb.append("\n\t(following) edge: "); sb.append(iter.next().toString(this, parent));
      haveEdges = true;
    }
    
    if (!haveEdges)
    {
      for (Iterator<AsPort> iter = m_ports.iterator(); iter.hasNext();)
      {
        sb.append("\n\tport: "); sb.append(iter.next().toString(parent));
      }
      for (Iterator<AsPort> iter = m_followingPorts.iterator(); iter.hasNext();)
      {
        sb.append("\n\t(following) port: "); sb.append(iter.next().toString(parent));
      }
    }
    
    return sb.toString();
  }

} // end of class
