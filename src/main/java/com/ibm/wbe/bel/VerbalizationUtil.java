package com.ibm.wbe.bel;

import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsObject;
import com.ibm.wbe.model.AsObjectList;

import java.util.Iterator;
import java.util.Locale;

/**
 * Builds the default verbalizations of assets (names, fire templates, field templates) and maps
 * asset names and data types to the identifiers the rule vocabulary uses.
 */
public class VerbalizationUtil {

	private static final VerbalizationUtil m_instance = new VerbalizationUtil();

	/** Escape character of vocabulary identifiers. */
	private static final char ESCAPE = '_';

	private VerbalizationUtil() {
	}

	public static VerbalizationUtil getInstance() {
		return m_instance;
	}

	/**
	 * Turns an asset name into lower case words: underscores and white space separate words, and
	 * so does a change from lower case or digit to upper case, or the last capital of an acronym.
	 * "CustomerOrder", "customer_order" and "Customer Order" give "customer order", "XMLFile"
	 * gives "xml file". A name with no letters or digits is returned as given.
	 * 
	 * @param name the asset name
	 * @param locale the locale whose rules lower the case; null means the default locale
	 * @return the verbalization, null for a null name
	 */
	public String makeDefaultNameVerbalization(String name, Locale locale) {
		if (name == null) {
			return null;
		}
		StringBuilder words = new StringBuilder();
		int length = name.length();
		for (int i = 0; i < length; i++) {
			char c = name.charAt(i);
			if (c == '_' || Character.isWhitespace(c)) {
				appendSpace(words);
				continue;
			}
			if (Character.isUpperCase(c) && i > 0) {
				char prev = name.charAt(i - 1);
				boolean afterLower = Character.isLowerCase(prev) || Character.isDigit(prev);
				boolean endOfAcronym = Character.isUpperCase(prev) && (i + 1 < length)
						&& Character.isLowerCase(name.charAt(i + 1));
				if (afterLower || endOfAcronym) {
					appendSpace(words);
				}
			}
			words.append(c);
		}
		String verbalization = words.toString().trim()
				.toLowerCase((locale != null) ? locale : Locale.getDefault());
		return (verbalization.length() > 0) ? verbalization : name;
	}

	private static void appendSpace(StringBuilder words) {
		if (words.length() > 0 && words.charAt(words.length() - 1) != ' ') {
			words.append(' ');
		}
	}

	/**
	 * Builds the default fire verbalization of an action or event bundle: the name words, then
	 * for each argument its words and a "{index,name}" placeholder, e.g.
	 * "send order with amount {0,amount}, customer id {1,customerId}". The indexes follow the
	 * argument order, as AsAssetContainer.validateActionTemplate requires.
	 * 
	 * @param container the asset container of the bundle (not needed for the template)
	 * @param locale the locale of the verbalization
	 * @param name the bundle name
	 * @param arguments the AsArgument list of the bundle's action, may be null
	 * @return the fire verbalization
	 */
	public String makeDefaultFireVerbalization(AsAssetContainer container, Locale locale, String name,
			AsObjectList arguments) {
		StringBuilder template = new StringBuilder(makeDefaultNameVerbalization(name, locale));
		if (arguments != null) {
			int index = 0;
			for (Iterator it = arguments.iterator(); it.hasNext(); index++) {
				AsObject argument = (AsObject) it.next();
				String argumentName = argument.getName();
				// An argument's own name verbalization is used where it has one.
				String words = argument.getNameVerbalization(locale);
				if (words == null) {
					words = makeDefaultNameVerbalization(argumentName, locale);
				}
				template.append((index == 0) ? " with " : ", ");
				template.append(words).append(" {").append(index).append(',').append(argumentName).append('}');
			}
		}
		return template.toString();
	}

	/**
	 * Builds the default getter template of a class field: the field words as the subject role,
	 * of the object, e.g. "{order amount} of {this}". The template has this form for every owner
	 * and data type.
	 * 
	 * @param parentName the name of the class owning the field
	 * @param fieldName the field name (or term) to verbalize
	 * @param dataType the AsField data type of the field
	 * @param locale the locale of the verbalization
	 * @return the template
	 */
	public String getDefaultFieldTemplate(String parentName, String fieldName, int dataType, Locale locale) {
		return "{" + makeDefaultNameVerbalization(fieldName, locale) + "} of {this}";
	}

	/**
	 * Turns an asset name into a vocabulary identifier made of letters, digits and '_' only, not
	 * starting with a digit. '_' is written "__", and any other character (and a leading digit)
	 * as '_' and four lower case hex digits: "Order Total" gives "Order_0020Total".
	 * fromVocIdentifier reverses it exactly.
	 * 
	 * @param name the asset name
	 * @return the identifier, null for null
	 */
	public static String toVocIdentifier(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder id = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == ESCAPE) {
				id.append(ESCAPE).append(ESCAPE);
			} else if (Character.isLetterOrDigit(c) && !(i == 0 && Character.isDigit(c))) {
				id.append(c);
			} else {
				String hex = Integer.toHexString(c);
				id.append(ESCAPE);
				for (int pad = hex.length(); pad < 4; pad++) {
					id.append('0');
				}
				id.append(hex);
			}
		}
		return id.toString();
	}

	/**
	 * Reverses toVocIdentifier. An '_' not followed by '_' or four hex digits is kept as is.
	 * 
	 * @param identifier the vocabulary identifier
	 * @return the asset name, null for null
	 */
	public static String fromVocIdentifier(String identifier) {
		if (identifier == null) {
			return null;
		}
		StringBuilder name = new StringBuilder(identifier.length());
		int i = 0;
		while (i < identifier.length()) {
			char c = identifier.charAt(i);
			if (c == ESCAPE && i + 1 < identifier.length() && identifier.charAt(i + 1) == ESCAPE) {
				name.append(ESCAPE);
				i += 2;
			} else if (c == ESCAPE && i + 5 <= identifier.length() && isHex(identifier, i + 1, i + 5)) {
				name.append((char) Integer.parseInt(identifier.substring(i + 1, i + 5), 16));
				i += 5;
			} else {
				name.append(c);
				i++;
			}
		}
		return name.toString();
	}

	private static boolean isHex(String s, int start, int end) {
		for (int i = start; i < end; i++) {
			char c = s.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps an AsField data type to the vocabulary concept of its values: strings, numbers
	 * (integer and real), dates, booleans, and objects for anything else.
	 * 
	 * @param dataType an AsField data type
	 * @return the concept identifier
	 */
	public static String toDataTypeConceptId(int dataType) {
		switch (dataType) {
		case AsField.STRING:
			return "ilog.rules.brl.String";
		case AsField.INTEGER:
		case AsField.REAL:
			return "ilog.rules.brl.Number";
		case AsField.DATETIME:
			return "bel_date.universalDate";
		case AsField.BOOLEAN:
			return "ilog.rules.brl.Boolean";
		default:
			return "ilog.rules.brl.Object";
		}
	}
}
