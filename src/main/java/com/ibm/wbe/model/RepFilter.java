package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.GUID;

import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents filters in the BOMM<br>
 * <br>
 * Be sure to follow the method documentation if you intend to subclass
 * AsObject or any of its subclasses.
 *
 */
@SuppressWarnings("nls")
public class RepFilter extends RepText
{
	// member variables
	private AsReference m_reference = null;	
	private static final Logger m_logger = 
			Logger.getLogger(RepRule.class.getName(),"com.ibm.wbe.model.messages");

	//////////
	// clear
	//////////
	/**
	 * Clears a RepFilter object; after this method has been called, the
	 * RepFilter object is equivalent to a RepFilter constructed with the
	 * no-argument RepFilter constructor
	 */
	@Override
	public void clear()
	{
		super.clear();
		m_reference = null;
	}

	//////////
	// clone
	//////////
	/**
	 * Creates a copy of this RepFilter, including a copy of its reference.
	 * <br>
	 * @return Object the newly created object
	 */
	@Override
	public Object clone()
	{
		RepFilter	filter;

		filter = (RepFilter)super.clone();
		// The reference is copied, so changing the clone's reference leaves the original's alone.
		filter.m_reference = m_reference != null ? (AsReference)m_reference.clone() : null;
		return filter;
	}

	/**
	 * Builds a list of objects referenced by this object. Subclasses that
	 * have reference attributes must override this method and add these
	 * objects to the reference list. This permits a variety of generic
	 * operations involving references to be completed without requiring
	 * specific knowledge of the subclass other than that it implements the
	 * AsObject interface.
	 * 
	 * @param objectList
	 *            AsObjectList object that will contain the list of references
	 */
	@Override
	public void getReferenceList(AsObjectList objectList)
	{
		super.getReferenceList(objectList);
		if (m_reference != null)
			objectList.addUnique(m_reference);
	}

	/**
	 * Determines if this object references another object.
	 * 
	 * @param guid
	 *            GUID the guid of the other object
	 * 
	 * @return boolean true if this object has a direct reference to the
	 *         specified object, false otherwise
	 */
	@Override
	public boolean isReferenced(GUID guid)
	{
		if (super.isReferenced(guid))
			return true;
		return m_reference != null ? m_reference.isReferenced(guid) : false;
	}

	//////////////
	// getReference
	//////////////
	/**
	 * Returns the reference to the stream asset associated with this filter
	 * 
	 * @return AsReference reference associated with this class
	 */
	public AsReference getReference()
	{
		// Only when cloneOk() is true do callers get a copy. Otherwise changes to the returned
		// reference change this filter.
		return m_reference != null ? (cloneOk() ? (AsReference)m_reference.clone() : m_reference) : null;
	}

	//////////////
	// getReferenceGUID
	//////////////
	/**
	 * Returns the GUID of the reference to the stream asset associated with
	 * this filter
	 * 
	 * @return GUID reference associated with this class
	 */
	public GUID getReferenceGUID()
	{
		return m_reference != null ? m_reference.getGUID() : null;
	}

	//////////
	// toElement
	//////////
	/**
	 * Saves this RepFilter object to an DOM element
	 * 
	 * @param doc    DOM document containing element
	 * @param element  element to which this object is written
	 */
	@Override
	public void toElement(Document doc, Element element)
	{
		super.toElement(doc,element);
		if(m_reference != null)
		{
			// The reference is given type FILTER, the same code initialize gives a filter, before it is
			// written.
			m_reference.setType(REPOBJECT_TYPE.FILTER);
			m_reference.toXml(doc,element);
		}
	}

	//////////
	// fromElement
	//////////
	/**
	 * Builds this RepFilter object based on the values in DOM element.
	 * 
	 * @param element  element in which this object is saved
	 */
	@Override
	public int fromElement(Element element)
	{

		int status = super.fromElement(element);
		// The fresh reference supplies the tag to search for. If no child has that tag, the
		// reference becomes null, so one from an earlier load is never kept.
		m_reference = new AsReference();
		Element	child = AsXmlUtils.getFirstChild(element,m_reference.getXmlTag());
		if (child != null) {
			// Status bits from the reference are ORed with those from the superclass.
			status |= m_reference.fromElement(child);
			m_reference.setType(REPOBJECT_TYPE.FILTER);
		}
		else
			m_reference = null;
		return status;
	}

	/**
	 * Updates the references to embedded assets in this asset and any child
	 * objects with references to assets in the asset container. Both source and
	 * destination assets must be in the container.
	 * 
	 * @param 	assetContainer
	 *            AsAssetContainer This asset container contains the assets
	 *            referenced by this object and any of its children,
	 * @return boolean true if any references were changed, otherwise false
	 */
	@Override
	protected boolean fixupReferences(AsAssetContainer assetContainer)
	{
		boolean changesMade = false;
		// The superclass runs first and the results are ORed, so a change at either level reports
		// true.
		changesMade = super.fixupReferences(assetContainer);
		if (m_reference != null) {
			changesMade |= m_reference.fixupReferences(assetContainer);
		}
		return changesMade;
	}
	
	/**
	 * Replace a GUID Reference with a new guid and name. Only 
	 * classes that derive from AsObject and have a GUID pointer
	 * to another object have this method implemented.
	 * 
	 * @param 	oldGUID	Old GUID
	 * @param 	newGUID	New GUID
	 * @param 	newName	New Name
	 * @return boolean true if any references were changed, otherwise false
	 */
	@Override
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		boolean changesMade = false;
		changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);

		if (m_reference != null) {
			changesMade |= m_reference.replaceReferencedGUID(oldGUID,newGUID,newName);
		}
		
		// update modTime if anything changed
		if (changesMade && !(oldGUID.equals(newGUID)))
			setModificationTime();

		return changesMade;
	}

	/**
	 * Returns true if the language of the verbalization implies that a stream
	 * is created, otherwise false.
	 * 
	 * @param assetContainer AsAssetContainer containing this object. If the alias
	 * is passed in then the container may be null.
	 * @return boolean true if the language of the verbalization implies that a
	 *         stream is created, otherwise false
	 */
	@Override
	public boolean isStream(AsAssetContainer assetContainer)
	{
 		// determine if this filter or another
		// filter in this object's ancestory is a stream filter
		if (super.isStream(assetContainer)) {
			return true;
		}
		// Referenced filters are followed through the container, so a chain of references is
		// checked. With no container, only this filter's own language counts.
		if (m_reference != null && assetContainer != null)	{
			RepFilter	repFilter = assetContainer.getFilter(m_reference.getGUID());
			if (repFilter != null) {
				return repFilter.isStream(assetContainer);
			}
		}
		return false;
		
	}
	/**
	 * Method which sets default name verbalization
	 */
	@Override
	public boolean setVerbalizationDefault(Locale locale, boolean setModTime)
	{
		boolean changed = super.setVerbalizationDefault(locale,setModTime);
		// The default is applied only when the locale has no name verbalization, so an existing
		// one is kept.
		if (!isNameVerbalization(locale))
		{
			changed |= setNameVerbalization(locale,
				VerbalizationUtil.getInstance().makeDefaultNameVerbalization(getName(),locale),
				setModTime);
		}
		return changed;
	}

	// validate
	@Override
	public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problems)
	{
		if (isTextVerbalization()) {
			if (getExp() == null) {
				problems.addLast(new AsProblem(locale,"BEER_VALID_TEXT_UNPARSABLE").setLocationKey("LOCATION_CONTENT")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (isNameVerbalization())	{
				// Each run of spaces becomes one.
				String nameVerbalization = getNameVerbalization().trim().replaceAll(" +", " " );
				// Single-word names are never checked.
				if (nameVerbalization.indexOf(' ') >= 0) {
					String textVerbalization = getTextVerbalization().trim().replaceAll(" +", " " );
					// Each occurrence in the text is tested until one is reported.
					int iStart = textVerbalization.indexOf(nameVerbalization);
					while (iStart >= 0) {
						int iEnd = iStart + nameVerbalization.length();
						// A match counts only when its start and end touch the text boundary or a
						// delimiter. "red car" is reported in "a red car, then" but not in "a red
						// cars".
						if ((iStart == 0 || isTextDelimiter(textVerbalization.charAt(iStart-1))) &&
							(iEnd == textVerbalization.length() || isTextDelimiter(textVerbalization.charAt(iEnd))))	{
							// Name verbalization is part of text verbalization
							problems.addLast(new AsProblem(locale,"BEER_VALID_VERBALIZATION_SUBTEXT").setLocationKey("LOCATION_VERBALIZATION"));
							break;
						}
						iStart = textVerbalization.indexOf(nameVerbalization, iStart + 1);
					}
				}
			}
		}
		return super.validate(locale,problems);
	}
	
	/**
	 * Whitespace, comma, period, semicolon and brackets end a word. Any other character joins the
	 * match to the surrounding word.
	 */
	protected static boolean isTextDelimiter(char text) {
		switch (text) {
		case ' ':
		case '\t':
		case '\n':
		case '\r':
		case ',':
		case '.':
		case ';':
		case '(':
		case ')':
		case '[':
		case ']':
		case '{':
		case '}':
			return true;
		}
		return false;
	}
	
	public RepFilter() {
		super();
		initialize();
	}

	// initialize
	private void initialize() {
		setXmlTag("filter"); //$NON-NLS-1$
		setType (REPOBJECT_TYPE.FILTER);
	}

	/////////
	// main
	/////////
	/**
	 * Main driver method. This is used for black box testing
	 * 
	 * @param args
	 *            String[] command line arguments that are passed to the
	 *            application
	 */
	public static void main(String args[])
	{
		// Exercises serialization, the clone's independence and a round trip through fromString.
		// Output appears only if a change to the clone shows in the original.
		RepFilter filter1  = new RepFilter();
		filter1.setFolder("my/folder");
		filter1.setTextVerbalization("Now is the time for all good men to come to the aid of their party.");
		filter1.setNameVerbalization("quick brown fox jumps over the lazy dog");
		filter1.setNamePluralDefiniteArticle("The");
		filter1.setNamePluralIndefiniteArticle("A");
		filter1.setNamePluralVerbalization("quick brown foxes jump over the lazy dogs");
		filter1.setNameSingularDefiniteArticle("The");
		filter1.setNameSingularIndefiniteArticle("A");
		
		String serialized = filter1.toString();
		
		RepFilter filter1A = (RepFilter)filter1.clone();
		
		// change the clone;
		filter1A.setTextVerbalization("The only thing that we have to fear is fear itself.");
		if (filter1.getTextVerbalization().equals(filter1A.getTextVerbalization())) {
			System.out.println("** Clone should not change original: "+filter1.getTextVerbalization()+" vs "+filter1A.getTextVerbalization());
		}

		RepFilter filter2= new RepFilter();
		filter2.fromString(serialized);
	
		String string = filter2.getFolder();
		string = filter2.getNameVerbalization(new Locale("en"));
		string = filter2.getTextVerbalization(filter2.getLocale());
		filter2.removeNameVerbalization();
		filter2.removeTextVerbalization();
		serialized = filter2.toString();
	}
}
