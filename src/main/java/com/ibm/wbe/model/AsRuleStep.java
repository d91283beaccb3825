/*
 * A process step that keeps a list of references to rules, on top of the edges, ports, grouping
 * and rectangle kept by AsStep. Most overrides combine AsStep's result with the same operation on
 * the rule-reference list, so reference queries, fixups, GUID replacement, XML output and toString
 * cover both. Reading XML accepts a "rule-refs" list element, or failing that a single reference
 * child, which is added to the list with its type defaulted to rule. The list is replaced
 * wholesale by removeAllRuleReferences, which the constructors and clear reach through initialize.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsRuleStep extends AsStep
{   
  /**
   * Holds one AsReference per referenced rule and is written to XML under the "rule-refs" tag;
   * null until initialize has run.
   */
  private AsObjectList m_ruleRefs;

	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  Constructors                                                    ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  class ContentIterator extends AsIterator
  {
    /**
     * Wraps the step's current rule-reference list; unlike the iterator from ruleIterator it is
     * not marked read-only.
     */
    ContentIterator(AsRuleStep step)
    {
      super(step.m_ruleRefs);
    }
  }

  /**
   * The step takes its name from the reference, and addRuleReference wraps the reference in a new
   * AsReference as the first entry.
   */
  public AsRuleStep(AsReference assetRef)
  {
    this(assetRef.getName());
    addRuleReference(assetRef);
  }

  public AsRuleStep(String name)
  {
    // The no-argument constructor sets the XML tag and creates the empty rule-reference list
    // before the name is applied.
    this(); // Use default constructor
    setName(name);
  }

  public AsRuleStep()
  {
    setXmlTag("rule-step");
    // Runs after AsStep's constructor has built the edge and port lists; this is where m_ruleRefs
    // is first created.
    initialize();
  } 
  
	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  Basic methods: clear, clone, remove                             ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  public void clear()
  {
    super.clear();
    // AsStep.clear resets the shared step state; initialize then drops every rule reference by
    // swapping in a new empty list.
    initialize();
  }
 
  private void initialize()
  {
    removeAllRuleReferences();
  }

  public Object clone()
  {
    AsRuleStep that = (AsRuleStep) super.clone();
    // The copy gets a clone of this step's list rather than the same list object, so adding or
    // removing rule references on one step does not change the other's list.
    that.m_ruleRefs = (AsObjectList) this.m_ruleRefs.clone();
    return that;
  }

  public Iterator contentIterator()
  {
    // Implements AsStep's content view, so AsStep.isEmpty reports an empty step exactly when there
    // are no rule references.
    return new ContentIterator(this);
  }

  public Iterator ruleIterator()
  {
    // Return a read-only iterator over the list of referenced rules 
    AsIterator iterator = new AsIterator(m_ruleRefs);
    iterator.setReadOnly(true);
    return iterator;
  }

  /**
   * @deprecated Use ruleIterator() instead
   **/
  private AsReference getReference()
  {
    if (m_ruleRefs.getCount() == 1)
    {
          // List contains 1 item, return that
      return (AsReference) m_ruleRefs.get(0);
    }
    else
    {
      // Either list is empty (no reference set), or multiple items.
      // In either case, return null, since single AsReference API is invalid.
      return null;
    }
  }
  
  /**
   * @deprecated
   **/
  public void setReference(AsReference assetRef)
  {
    // Leaves the step with just this one reference; a null argument leaves the list empty because
    // addRuleReference ignores null.
    removeAllRuleReferences();
    addRuleReference(assetRef);
  }

  /**
   * Returns false for null; otherwise returns what addUnique reports for a new AsReference built
   * from the rule.
   */
  public boolean addRuleReference(AsGuidObject rule)
  {
    // ensure the reference doesn't already exist
    if (rule != null)
      return m_ruleRefs.addUnique(new AsReference(rule));
    return false;
  }

  public boolean remove(AsGuidObject assetRef)
  {
    // Removes by GUID from the rule-reference list instead of using AsStep's scan of
    // contentIterator; the argument must not be null, since its GUID is read directly.
    return m_ruleRefs.remove(assetRef.getGUID());
  }

  /**
   * Remove all reference objects from internal list of rule references
   **/
  public void removeAllRuleReferences()
  {
    // Builds a fresh list instead of clearing the old one, and re-applies the "rule-refs" tag that
    // fromElement uses to find the list element.
    m_ruleRefs = new AsObjectList();
    m_ruleRefs.setXmlTag("rule-refs");
  }

	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  isReferenced, replaceReferencedGUID, fixupReferences,           ////////
  ////////            getReferenceList                                      ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  /**
   * @see AsStep#getReferenceList(AsObjectList)
   **/
  public void getReferenceList(AsObjectList outList)
  {
    // Rule references go into outList before AsStep's own references.
    if (m_ruleRefs != null)
      m_ruleRefs.getReferenceList(outList);
    super.getReferenceList(outList);
  }
  
  public boolean isReferenced(GUID guid)
  {
    // AsStep's lists are checked first; the rule references are consulted only when none of those
    // match.
    return super.isReferenced(guid) || (m_ruleRefs != null && m_ruleRefs.isReferenced(guid));
  }

  protected boolean fixupReferences(AsAssetContainer container)
  {
    boolean changed = super.fixupReferences(container);

    if (m_ruleRefs != null)
      changed |= m_ruleRefs.fixupReferences(container);
    
    return changed;
  }
  
  public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
  {
    boolean changed = super.replaceReferencedGUID(oldGUID, newGUID, newName);
    
    if (m_ruleRefs != null)
      changed |= m_ruleRefs.replaceReferencedGUID(oldGUID, newGUID, newName);
    
    return changed;
  }

	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  toElement, fromElement                                          ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  public void toElement(Document document, Element element)
  {
    super.toElement(document, element);
    // The rule-reference list is written as a child after AsStep's attributes and edge and port
    // lists.
    if (m_ruleRefs != null)
      m_ruleRefs.toXml(document, element);
  }

  public int fromElement(Element element)
  {
    int status = super.fromElement(element);
    
    // Look for the list of rule references
    Element refsElement = AsXmlUtils.getFirstChild(element, m_ruleRefs.getXmlTag());

    if (refsElement != null)
    {
      // Passes the step element, not refsElement, naming AsReference as the entry class, as AsStep
      // does for its own lists.
      status |= m_ruleRefs.fromElement(element, "com.ibm.wbe.model.AsReference");
    } else {

      // Fallback for XML that holds a single reference directly under the step: a blank
      // AsReference supplies the tag to look for.
      AsReference ruleRef = new AsReference();

      Element refElement = AsXmlUtils.getFirstChild(element, ruleRef.getXmlTag());

      if (refElement != null)
      {
        // No list present: read the single reference and add it to the list
        status |= ruleRef.fromElement(refElement);

        // set asset type on the reference object if not already set
        if (ruleRef.getType() == REPOBJECT_TYPE.UNDEFINED)
          ruleRef.setType(REPOBJECT_TYPE.RULE);

        m_ruleRefs.add(ruleRef);
      }
    }

    return status;
  }
  
	//////////////////////////////////////////////////////////////////////////////////
  ////////                                                                  ////////
  ////////  getNameAndType, toString                                        ////////
  ////////                                                                  ////////
	//////////////////////////////////////////////////////////////////////////////////

  protected String toString(RepProcess parent)
  {
    // Output is the name-and-type line, one tab-indented line per rule reference, then AsStep's
    // edge or port lines.
    StringBuilder sb = new StringBuilder(); 
    sb.append(getNameAndType()); sb.append('\n'); // toString of super provides the tabs
    for (Iterator i = m_ruleRefs.iterator(); i.hasNext();)
    {
      sb.append('\t'); sb.append(i.next()); sb.append('\n');
    }
    sb.append(super.toString(parent));
    return sb.toString();
  }

  public String getNameAndType()
  {
    // Label used for this step kind in toString output.
    return toNameAndType("Rule Step", getName());
  }

} // end of class
