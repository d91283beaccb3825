package com.ibm.wbe.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Map from Locale to VerbalizationTerms: the verbalizations of an asset in each language.
 * <p>
 * It is written as one element named by the XML tag (for example "name-verbalizations"), with one
 * "verbalization" child per locale:
 * <pre>
 * &lt;name-verbalizations&gt;
 *   &lt;verbalization locale="en_US" plural="orders" gender="..."&gt;order&lt;/verbalization&gt;
 * &lt;/name-verbalizations&gt;
 * </pre>
 * The main text is the element text, so line breaks in a text verbalization survive. The other
 * terms are attributes, each left out when null.
 */
public class AsVerbalizations
	extends AbstractAsObjectMap
{
	static final long serialVersionUID = -2755012496351760283L;

	//-----------------------------------------------------------------------
	/**
	 * The terms of one locale. Every field may be null.
	 */
	public class VerbalizationTerms
		implements Serializable
	{
		static final long serialVersionUID = 4711318937618036420L;
		public String mainText;
		public String singularText;
		public String pluralText;
		public String singularDefiniteArticle;
		public String singularIndefiniteArticle;
		public String pluralDefiniteArticle;
		public String pluralIndefiniteArticle;
		public String gender;

		public VerbalizationTerms()
		{
		}

		private void copyFrom(VerbalizationTerms other)
		{
			mainText = other.mainText;
			singularText = other.singularText;
			pluralText = other.pluralText;
			singularDefiniteArticle = other.singularDefiniteArticle;
			singularIndefiniteArticle = other.singularIndefiniteArticle;
			pluralDefiniteArticle = other.pluralDefiniteArticle;
			pluralIndefiniteArticle = other.pluralIndefiniteArticle;
			gender = other.gender;
		}

		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof VerbalizationTerms))
			{
				return false;
			}
			VerbalizationTerms other = (VerbalizationTerms) obj;
			return AsVerbalizations.equals(mainText, other.mainText)
				&& AsVerbalizations.equals(singularText, other.singularText)
				&& AsVerbalizations.equals(pluralText, other.pluralText)
				&& AsVerbalizations.equals(singularDefiniteArticle, other.singularDefiniteArticle)
				&& AsVerbalizations.equals(singularIndefiniteArticle, other.singularIndefiniteArticle)
				&& AsVerbalizations.equals(pluralDefiniteArticle, other.pluralDefiniteArticle)
				&& AsVerbalizations.equals(pluralIndefiniteArticle, other.pluralIndefiniteArticle)
				&& AsVerbalizations.equals(gender, other.gender);
		}

		public int hashCode()
		{
			return java.util.Objects.hash(mainText, singularText, pluralText, singularDefiniteArticle,
				singularIndefiniteArticle, pluralDefiniteArticle, pluralIndefiniteArticle, gender);
		}
	}

	//-----------------------------------------------------------------------
	/**
	 * The owner sets the XML tag; the child tag is "verbalization".
	 */
	public AsVerbalizations()
	{
		super();

		setChildXmlTag("verbalization");
	}

	//-----------------------------------------------------------------------
	/**
	 * Deep copy: the copy holds its own terms, so changing terms got from one container does not
	 * change the other.
	 */
	public Object clone()
	{
		AsVerbalizations copy = (AsVerbalizations) super.clone();

		Iterator it = iterator();
		while (it.hasNext())
		{
			Locale locale = (Locale) it.next();
			VerbalizationTerms terms = copy.new VerbalizationTerms();
			terms.copyFrom(get(locale));
			copy.put(locale, terms);
		}

		return copy;
	}

	//-----------------------------------------------------------------------
	/**
	 * Null-safe string comparison: two nulls are equal.
	 */
	public static boolean equals(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	//-----------------------------------------------------------------------
	/**
	 * Parses the form Locale.toString writes ("en", "en_US", "en_US_POSIX", "_US").
	 * Null gives null, and "" gives Locale.ROOT.
	 */
	public static Locale toLocale(String string)
	{
		if (string == null)
		{
			return null;
		}
		String[] parts = string.split("_", 3);
		String language = parts[0];
		String country = (parts.length > 1) ? parts[1] : "";
		String variant = (parts.length > 2) ? parts[2] : "";
		return new Locale(language, country, variant);
	}

	//-----------------------------------------------------------------------
	/**
	 * Returns the locales that have terms.
	 */
	public Iterator iterator()
	{
		return keySet().iterator();
	}

	//-----------------------------------------------------------------------
	/**
	 * Returns the terms stored for exactly this locale, or null (also for a null locale).
	 */
	public VerbalizationTerms get(Locale locale)
	{
		return (locale != null) ? (VerbalizationTerms) super.get(locale) : null;
	}

	//-----------------------------------------------------------------------
	/**
	 * Stores the terms for the locale, replacing any stored for it. Terms that this map already
	 * holds (changed in place after get) stay under the locale they are held at: a setter that
	 * found them through match, for another locale of the same language, updates that entry
	 * rather than adding a second one sharing them.
	 * 
	 * @return true if stored; false if the locale or the terms are null.
	 */
	public boolean put(Locale locale, VerbalizationTerms terms)
	{
		if ((locale == null) || (terms == null))
		{
			return false;
		}
		Iterator it = values().iterator();
		while (it.hasNext())
		{
			if (it.next() == terms)
			{
				return true;
			}
		}
		super.put(locale, terms);
		return true;
	}

	//-----------------------------------------------------------------------
	/**
	 * Removes the terms of exactly this locale.
	 * 
	 * @return true if terms were removed.
	 */
	public boolean remove(Locale locale)
	{
		return (locale != null) && (super.remove(locale) != null);
	}

	//-----------------------------------------------------------------------
	/**
	 * Returns the stored locale that best matches the given one: the same locale, else one with
	 * the same language and country, else the language-only locale, else any locale of the same
	 * language (the first by name). Null when no stored locale has the language.
	 */
	public Locale match(Locale tryLocale)
	{
		if (tryLocale == null)
		{
			return null;
		}
		if (containsKey(tryLocale))
		{
			return tryLocale;
		}

		Locale sameCountry = null;
		Locale languageOnly = null;
		Locale sameLanguage = null;
		Iterator it = iterator();
		while (it.hasNext())
		{
			Locale locale = (Locale) it.next();
			if (!locale.getLanguage().equals(tryLocale.getLanguage()))
			{
				continue;
			}
			if (locale.getCountry().equals(tryLocale.getCountry()))
			{
				if ((sameCountry == null) || (locale.toString().compareTo(sameCountry.toString()) < 0))
				{
					sameCountry = locale;
				}
			}
			if (locale.getCountry().length() == 0 && locale.getVariant().length() == 0)
			{
				languageOnly = locale;
			}
			if ((sameLanguage == null) || (locale.toString().compareTo(sameLanguage.toString()) < 0))
			{
				sameLanguage = locale;
			}
		}

		if (sameCountry != null)
		{
			return sameCountry;
		}
		return (languageOnly != null) ? languageOnly : sameLanguage;
	}

	//-----------------------------------------------------------------------
	/**
	 * Appends the element named by the XML tag to the parent; an empty map writes nothing.
	 */
	public void toXml(Document doc, Element parentElem)
	{
		if (size() > 0)
		{
			Element verbsElem = doc.createElement(getXmlTag());
			parentElem.appendChild(verbsElem);
			toElement(doc, verbsElem);
		}
	}

	//-----------------------------------------------------------------------
	/**
	 * Writes one child per locale into the given element.
	 */
	public void toElement(Document doc, Element element)
	{
		Iterator it = iterator();
		while (it.hasNext())
		{
			Locale locale = (Locale) it.next();
			VerbalizationTerms terms = get(locale);

			Element verbElem = doc.createElement(getChildXmlTag());
			AsXmlUtils.setAttribute(verbElem, "locale", locale.toString());
			setOptionalAttribute(verbElem, "singular", terms.singularText);
			setOptionalAttribute(verbElem, "plural", terms.pluralText);
			setOptionalAttribute(verbElem, "singular-definite-article", terms.singularDefiniteArticle);
			setOptionalAttribute(verbElem, "singular-indefinite-article", terms.singularIndefiniteArticle);
			setOptionalAttribute(verbElem, "plural-definite-article", terms.pluralDefiniteArticle);
			setOptionalAttribute(verbElem, "plural-indefinite-article", terms.pluralIndefiniteArticle);
			setOptionalAttribute(verbElem, "gender", terms.gender);
			if (terms.mainText != null)
			{
				verbElem.appendChild(AsXmlUtils.createTextNode(doc, terms.mainText));
			}
			element.appendChild(verbElem);
		}
	}

	private static void setOptionalAttribute(Element element, String attributeName, String value)
	{
		if (value != null)
		{
			AsXmlUtils.setAttribute(element, attributeName, value);
		}
	}

	//-----------------------------------------------------------------------
	/**
	 * Reads the terms from the child of rootElement named by the XML tag. A missing child adds
	 * nothing. Children without a locale attribute are skipped.
	 * 
	 * @return 0
	 */
	public int fromElement(Element rootElement)
	{
		Element element = AsXmlUtils.getFirstChild(rootElement, getXmlTag());
		if (element == null)
		{
			return 0;
		}

		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if ((node.getNodeType() != Node.ELEMENT_NODE)
				|| !((Element) node).getTagName().equals(getChildXmlTag()))
			{
				continue;
			}
			Element verbElem = (Element) node;
			Locale locale = toLocale(AsXmlUtils.getAttributeOrNull(verbElem, "locale"));
			if (locale == null)
			{
				continue;
			}

			VerbalizationTerms terms = new VerbalizationTerms();
			// getTextContent joins all text nodes, so text the parser split still reads whole.
			terms.mainText = verbElem.hasChildNodes() ? verbElem.getTextContent() : null;
			terms.singularText = AsXmlUtils.getAttributeOrNull(verbElem, "singular");
			terms.pluralText = AsXmlUtils.getAttributeOrNull(verbElem, "plural");
			terms.singularDefiniteArticle = AsXmlUtils.getAttributeOrNull(verbElem, "singular-definite-article");
			terms.singularIndefiniteArticle = AsXmlUtils.getAttributeOrNull(verbElem, "singular-indefinite-article");
			terms.pluralDefiniteArticle = AsXmlUtils.getAttributeOrNull(verbElem, "plural-definite-article");
			terms.pluralIndefiniteArticle = AsXmlUtils.getAttributeOrNull(verbElem, "plural-indefinite-article");
			terms.gender = AsXmlUtils.getAttributeOrNull(verbElem, "gender");
			put(locale, terms);
		}

		return 0;
	}
}
