package com.ibm.wbe.model.language;

import com.ibm.bdsl.runtime.DSLSemanticNode;
import com.ibm.bdsl.runtime.DSLSemanticTree;
import com.ibm.bdsl.runtime.DSLSemanticTreeHelper;
import com.ibm.rules.brl.bel.BELSyntaxCode;
import com.ibm.rules.brl.bel.BELTreeHelper;
import com.ibm.rules.brl.bel.value.Delay;
import com.ibm.rules.brl.bel.value.Duration;
import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.model.AsConstant;
import com.ibm.wbe.model.AsExp;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsGuidObject;
import com.ibm.wbe.model.AsObject;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.AsParameter;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsTimedReference;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.model.RepObject;
import com.ibm.wbe.utils.Date;

import ilog.rules.brl.syntaxtree.IlrSyntaxTree;
import ilog.rules.brl.value.descriptor.IlrBRLValueParseException;
import ilog.rules.shared.util.IlrXmlHelper;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrSentenceCategory;
import ilog.rules.vocabulary.model.helper.IlrVocabularyHelper;
import ilog.rules.vocabulary.model.impl.IlrConceptInstanceImpl;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * Base for all expression trees models.
 */
public abstract class AssetObject {
	/** Pointer to the asset used for the properties of this AssetObject (actually of the derived class) */
	private RepObject m_asset = null;

	/**
	 * Deserialize the text of the given locale into this AssetObject.
	 * @param locale The locale of the text.
	 * @param text The BOM/BAL language text in the given locale.
	 * @return True if text was parsed with no errors.
	 */
	public abstract boolean setText(Locale locale, String text);

	/**
	 * Serialize this AssetObject to text using the given locale.
	 * @param locale The locale for the serialized text.
	 * @return The serialized text for this AssetObject.
	 */
	public abstract String getText(Locale locale);

	/**
	 * Create this AssetObject based on an abstract semantic tree of the logic/policy.
	 * @param dslTree The semantic tree of the logic/policy.
	 */
	public abstract void fromTree(DSLSemanticTree dslTree);

	/**
	 * Create this AssetObject based on abstract semantic tree of the logic/policy.
	 * @param tree The syntax tree of the logic/policy.
	 */
	public void fromTree(IlrSyntaxTree tree) {
		// The syntax tree is first converted to a semantic tree, then handled by the abstract
		// overload.
		DSLSemanticTree dslTree = DSLSemanticTreeHelper.createSemanticTree(tree);

		fromTree(dslTree);
	}

	/**
	 * The abstract AssetObject will add the asset instance properties, but the derived classes need
	 * to populate this pointer to the asset instance first.
	 * @return The asset instance for the AssetObject.
	 */
	protected RepObject getAsset() {
		return m_asset;
	}

	/**
	 * The XML document representation of this occurrence of expression asset.
	 * @return The serialized XML document for the expression asset.
	 * @throws Exception An exception occurred while serializing.
	 */
	public Document getDocument() throws Exception {
		Document doc;
		DOMImplementation domImp = DOMImplementationRegistry.newInstance().getDOMImplementation("Core");

		// Requires the asset to be set first. The document root is named by the asset's XML tag
		// and filled by the asset itself.
		doc = domImp.createDocument(null, getAsset().getXmlTag(), null);
		getAsset().toElement(doc, doc.getDocumentElement());

		return doc;
	}

	/**
	 * The overall description of the asset.
	 * @return The description of the asset.
	 */
	public String getDocumentation() {
		return getAsset().getDescription();
	}

	/**
	 * The overall name of the asset.
	 * @return The name of the asset.
	 */
	public String getName() {
		return getAsset().getName();
	}

	protected static String getName(DSLSemanticNode vNode) {
		// A null node gives "" rather than null.
		return vNode != null ? vNode.getName() : "";
	}

	/**
	 * Serialize this AssetObject to text using the default locale.
	 * @return The serialized text for this AssetObject.
	 */
	public String getText() {
		return getText(Locale.getDefault());
	}

	/**
	 * Return the tree DSLSemanticNode for vNode if it represents a variable or a getter literal sentence.
	 * Checks for possible syntax wrapper.
	 * @param vNode The DSLSemanticNode to test.
	 * @return The variable node or null if not represented by a variable or getter literal sentence.
	 */
	protected static DSLSemanticNode getVariable(DSLSemanticNode vNode) {
		DSLSemanticNode vNodeChild;
		IlrSentence sentence;

		// Unwraps at most one getter-literal sentence, then one single-child Syntax wrapper,
		// before the kind is tested.
		if (vNode.getChildCount() == 1 && vNode.getKind() == DSLSemanticNode.Kind.Sentence) {
			sentence = getSentence(vNode);
			if (sentence != null && sentence.getCategory() == IlrSentenceCategory.GETTER_LITERAL) {
				vNodeChild = vNode.getChild(0);
				vNode = vNodeChild;
			}
		}

		if (vNode.getChildCount() == 1 && vNode.getKind() == DSLSemanticNode.Kind.Syntax) {
			vNode = vNode.getChild(0);
		}

		// Only a Variable or a getter-literal sentence counts as a variable; anything else returns
		// null.
		switch (vNode.getKind()) {
		case Variable:
			return vNode;

		case Sentence:
			sentence = getSentence(vNode);
			if (sentence != null && sentence.getCategory() == IlrSentenceCategory.GETTER_LITERAL) {
				return vNode;
			}
			break;
		}

		return null;
	}

	/**
	 * Determine if the semantic tree represents a simple variable references in the BOM.
	 * @param vNode The DSLSemanticNode to test.
	 * @return True iff the given tree represented a variable.
	 */
	protected static boolean isVariable(DSLSemanticNode vNode) {
		return getVariable(vNode) != null;
	}

	/**
	 * Sets the asset based on the given RepObject.
	 * @param pAsset The RepObject for the underlying the asset.
	 */
	public void setAsset(RepObject pAsset) {
		m_asset = pAsset;
	}

	/**
	 * Set the overall documentation of the asset.
	 * @param strDocumentation The documentation for the asset.
	 */
	public void setDocumentation(String strDocumentation) {
		getAsset().setDescription(strDocumentation);
	}

	/**
	 * Set the overall name of the asset.
	 * @param strName The name of the asset.
	 */
	public void setName(String strName) {
		getAsset().setName(strName);
	}

	/**
	 * Deserialize the text into this AssetObject.
	 * @param strText The BOM/BAL language text.
	 * @return True if text was parsed with no errors.
	 */
	public boolean setText(String strText) {
		return setText(Locale.getDefault(), strText);
	}

	/**
	 * Convert a DSLSemanticNode to an AsExp, or return null.
	 * @param vNode A DSLSemanticTree node.
	 * @return The AsExp or null.
	 */
	protected static AsExp toExp(DSLSemanticNode vNode) {
		AsExp exp = null;

		if (null != vNode) {
			switch (vNode.getKind()) {
			// A Concept node yields no expression, so null is returned.
			case Concept:
				assert vNode.getName() == "target";
				break;

			case Sentence:
				exp = toSentenceExp(vNode);
				if (null != exp) {
					break;
				}
				// fall through: wrap the node as a single boolean operand

			case Instance:
				// Data type 5 is the code toFieldType gives to ".Boolean" types. The node becomes
				// a one-operand "and", so a lone boolean operand still forms an operator
				// expression.
				exp = new AsExp();
				exp.setDataType(AsField.BOOLEAN);
				exp.setExpClass("Operator");
				exp.setMethod("and");
				exp.add(toOperand(vNode));
				break;

			case Syntax:
				// Child 0 is the iteration target, so operands start at child 1. With fewer than
				// two children toExpOperands returns null, and the first child is converted
				// instead.
				exp = toExpOperands(vNode, 1);
				if (null != exp) {
					// If Each <list of...> While
					assert (vNode.getChild(0).getKind() == DSLSemanticNode.Kind.Concept)
							|| ((vNode.getChild(0).getKind() == DSLSemanticNode.Kind.Syntax) &&
									(vNode.getChild(0).getChild(0).getKind() == DSLSemanticNode.Kind.Concept)) :
										toTraceDeep(vNode, "Unexpeced iteration type:\n");
					exp.setDataType(toFieldType(vNode.getConcept().getName()));
					exp.setExpClass("ArrayFunctions");
					// The method is the text after the last '.' of the node name, so "a.b.exists"
					// gives "exists". With no '.', the whole name is used.
					exp.setMethod(vNode.getName().substring(vNode.getName().lastIndexOf(".") + 1));
				} else if (vNode.getChildCount() > 0) {
					// Otherwise use the first operand
					exp = toExp(vNode.getChild(0));
				}
				break;

			default:
				exp = new AsExp();
				toTrace(vNode, exp);
				break;
			}
		}

		return exp;
	}

	/**
	 * Move the searched value of contain/doesNotContain to the first operand, and map
	 * the stream repeat methods to their counted forms by operand count.
	 * @param exp The operator expression being generated.
	 */
	private static void fixMethodCalls(AsExp exp) {
		int ninx;

		if (exp.isExpClass("ArrayFunctions")) {
			ninx = exp.getOperandCount() - 1;
			// Needs at least two operands. The searched value, the last operand, is moved to the
			// front, so [list, value] becomes [value, list]. It is reinserted only if removal
			// succeeded, so it is never duplicated.
			if (ninx > 0 && (exp.isMethod("contain") || exp.isMethod("doesNotContain"))) {
				AsOperand opand = exp.getOperand(ninx);

				if (exp.removeOperand(ninx)) {
					exp.add(0, opand);
				}
			}
		} else if (exp.isExpClass("StreamFunctions")) {
			// Stream repeat methods are renamed by operand count. With no operands repeatsS
			// becomes repeatsC; with one operand repeatsWithinS1..S3 become their C forms. Any
			// other count leaves the method unchanged.
			switch (exp.getOperandCount()) {

			// Fix repeatsS -> repeatsC
			case 0:
				if (exp.isMethod("repeatsS")) {
					exp.setMethod("repeatsC");
				}
				break;
			case 1:
				if (exp.isMethod("repeatsWithinS1")) {
					exp.setMethod("repeatsWithinC1");
				} else if (exp.isMethod("repeatsWithinS2")) {
					exp.setMethod("repeatsWithinC2");
				} else if (exp.isMethod("repeatsWithinS3")) {
					exp.setMethod("repeatsWithinC3");
				}
				break;
			}
		}
	}

	/**
	 * Fix the object to method mapping when MathFunctions are used on an array of objects.
	 * This can be detected when used with object/attribute semantics and we can force
	 * the correct method as we are parsing the BOM.
	 * @param exp The operator expression being generated.
	 */
	private static void fixShortIterativeForm(AsExp exp) {
		if (exp.isExpClass("MathFunctions")) {
			if (exp.isMethod("avg")) {
				exp.setExpClass("ArrayFunctions");
				exp.setMethod("average");
			} else if (exp.isMethod("min")) {
				exp.setExpClass("ArrayFunctions");
				exp.setMethod("minimumR");
			} else if (exp.isMethod("max")) {
				exp.setExpClass("ArrayFunctions");
				exp.setMethod("maximumR");
			}
		}
	}

	/**
	 * Convert a DSLSemanticNode sentence/operator to AsExp, if this represents one, else return null.
	 * @param sentence A DSLSemanticTree sentence node.
	 * @return The AsExp or null.
	 */
	protected static AsExp toSentenceExp(DSLSemanticNode sentence) {
		AsExp exp = null;

		String method = toString(sentence.getProperty("method"));

		// toString yields "" for a missing property, so a sentence without a "method" property is
		// not an operator and null is returned. toExp then wraps the node as a single operand
		// instead.
		if (!method.isEmpty()) {
			exp = toExpOperands(sentence, 0);
			if (null == exp) {
				exp = new AsExp();
			}
			exp.setDataType(AsField.stringToFieldType(toString(sentence.getProperty("data_type"))));
			exp.setExpClass(toString((sentence.getProperty("class"))));
			exp.setMethod(toString(method));
			fixMethodCalls(exp);
			if (sentence.getChildCount() > 0) {
				DSLSemanticNode iterArg = sentence.getChild(0);
				// The MathFunctions to ArrayFunctions remap applies only when the first argument
				// is not an explicit Collection, which is the short object/attribute form.
				if (BELSyntaxCode.Collection != BELTreeHelper.getSyntaxCode(iterArg)) {
					fixShortIterativeForm(exp);
				}
			}
		}

		return exp;
	}

	/**
	 * Convert DSLSemanticNode children operands to parameters of AsExp, or null.
	 * @param node A DSLSemanticTree parent of an operator node.
	 * @return The AsExp or null.
	 */
	protected static AsExp toExpOperands(DSLSemanticNode node, int iChild) {
		AsExp exp;

		if (iChild >= node.getChildCount()) {
			return null;
		}

		exp = new AsExp();
		addExpOperands(exp, node, iChild);

		return exp;
	}

	/**
	 * Add DSLSemanticNode children operands to operands of AsExp.
	 * @param node A DSLSemanticTree parent of an operator node.
	 */
	protected static void addExpOperands(AsExp exp, DSLSemanticNode node, int iChild) {
		Duration duration;
		DSLSemanticNode vNode;
		AsConstant tConstant;
		AsOperand opand;

		if (exp == null) {
			return;
		}

		// Starts at iChild so callers can skip leading children; toExp passes 1 to skip the
		// iteration target. Nested Collection nodes are flattened into the same operand list, and
		// children that yield no operand are skipped.
		for (; iChild < node.getChildCount(); ++iChild) {
			vNode = node.getChild(iChild);
			switch (BELTreeHelper.getSyntaxCode(vNode)) {
			case Collection:
				addExpOperands(exp, vNode, 0);
				break;
			case CreateRelativeDuration:
				duration = toRelativeDuration(vNode);
				if (null != duration) {
					// A relative duration expands into eight integer operands in the fixed order
					// years, months, weeks, days, hours, minutes, seconds, milliseconds. The
					// single-unit cases below keep the same eight slots, so the receiving method
					// sees one layout. If the duration cannot be parsed, no operands are added at
					// all.
					tConstant = new AsConstant("" + duration.getYears());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getMonths());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getWeeks());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getDays());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getHours());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getMinutes());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getSeconds());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));

					tConstant = new AsConstant("" + duration.getMilliseconds());
					tConstant.setDataType(AsField.INTEGER);
					exp.add(new AsOperand(tConstant));
				}
				break;
			// Hours take the fifth of the eight slots: four zeros, the hours operand, then three
			// zeros. The operand comes from this same node, which toOperand unwraps to its first
			// child. A null operand becomes a zero so the count stays eight.
			case CreateRelativeDurationInHours:
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				opand = toOperand(node.getChild(iChild));
				if (null != opand) {
					exp.add(opand);
				} else {
					addConstant0Operand(exp);
				}
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				break;
			// Days take the fourth slot: three zeros, the days operand, then four zeros.
			case CreateRelativeDurationInDays:
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				opand = toOperand(node.getChild(iChild));
				if (null != opand) {
					exp.add(opand);
				} else {
					addConstant0Operand(exp);
				}
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				break;
			// Weeks take the third slot: two zeros, the weeks operand, then five zeros.
			case CreateRelativeDurationInWeeks:
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				opand = toOperand(node.getChild(iChild));
				if (null != opand) {
					exp.add(opand);
				} else {
					addConstant0Operand(exp);
				}
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				break;
			// Months take the second slot: one zero, the months operand, then six zeros.
			case CreateRelativeDurationInMonths:
				addConstant0Operand(exp);
				opand = toOperand(node.getChild(iChild));
				if (null != opand) {
					exp.add(opand);
				} else {
					addConstant0Operand(exp);
				}
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				addConstant0Operand(exp);
				break;

			default:
				opand = toOperand(node.getChild(iChild));
				if (null != opand) {
					exp.add(opand);
				}
				break;
			}
		}
	}

	private static void addConstant0Operand(AsExp exp) {
		AsConstant tConstant = new AsConstant("0");
		tConstant.setDataType(AsField.INTEGER);
		exp.add(new AsOperand(tConstant));
	}

	/**
	 * Convert a string type from the concept type name to an AsField type.
	 * @param typeName Java concept/type name.
	 * @return The AsField type.
	 */
	protected static int toFieldType(String typeName) {
		// Any type name not ending in ".Boolean" or ".Number" maps to 0.
		if (typeName.endsWith(".Boolean")) {
			return 5;
		}
		if (typeName.endsWith(".Number")) {
			return 3;
		}
		return 0;
	}

	/**
	 * Create an operand representing the DSLSemanticNode.
	 * @param vNode The DSLSemanticNode to convert.
	 * @return The new operand.
	 */
	protected static AsOperand toOperand(DSLSemanticNode vNode) {
		AsFieldReference fieldRef;
		AsOperand operand = null;
		Date date;
		Double duration;
		AsConstant vc;
		AsConstant ct;

		// Several kinds yield a null operand: the current event instance, array target bindings
		// and a "target" Concept. Callers must allow for null.
		switch (vNode.getKind()) {
		case Variable:
			operand = new AsOperand(toReference(vNode));
			break;

		case Instance:
			if ("ilog.rules.brl.Boolean/TRUE".equals(vNode.getName())) {
				AsConstant booleanTrue = new AsConstant();
				booleanTrue.set("true");
				booleanTrue.setDataType(AsField.BOOLEAN);
				operand = new AsOperand(booleanTrue);
			} else if ("ilog.rules.brl.Boolean/FALSE".equals(vNode.getName())) {
				AsConstant booleanFalse = new AsConstant();
				booleanFalse.set("false");
				booleanFalse.setDataType(AsField.BOOLEAN);
				operand = new AsOperand(booleanFalse);
			} else if ("bel_date.dayOfWeek".equals(vNode.getConcept().getName())
					|| "bel_date.month".equals(vNode.getConcept().getName())) {
				// Replace day Of week and month with numbers.
				IlrConceptInstanceImpl concept = (IlrConceptInstanceImpl) vNode.getValue();
				// The number comes from the instance's "value" property; the node value must be an
				// IlrConceptInstanceImpl.
				AsConstant ct1 = new AsConstant();
				ct1.set((String) concept.getProperty("value"));
				ct1.setDataType(AsField.INTEGER);
				operand = new AsOperand(ct1);
			} else if ("bel_concepts.event/bel_concepts.thisEvent".equals(vNode.getName())) {
				// The current event instance yields no operand
			} else {
				operand = new AsOperand(toReference(vNode));
			}
			break;

		case Value:
			assert vNode.getChildCount() == 0;
			date = toDate(vNode);
			if (null != date) {
				ct = new AsConstant(date.toString());
				ct.setDataType(AsField.DATETIME);
				operand = new AsOperand(ct);
			} else {
				// Durations are tried only after a date fails. A duration constant gets no data
				// type, unlike the date (4) and string (1) constants.
				duration = toDuration(vNode);
				if (duration != null) {
					operand = new AsOperand(new AsConstant(duration.toString()));
				} else if (vNode.getValue() != null) {
					// Allow external string literal typed Values.
					vc = new AsConstant(vNode.getValue().toString());
					if ("ilog.rules.brl.String".equals(vNode.getConcept().getName())) {
						vc.setDataType(AsField.STRING);
					}
					operand = new AsOperand(vc);
				}
			}
			break;

		case Sentence:
			// A count sentence becomes the "_Count" field of the reference built from its first
			// child.
			if ("bel_object.count".equals(vNode.getName())) {
				fieldRef = new AsFieldReference();
				fieldRef.setFieldName("_Count");
				fieldRef.setContainerReference(toReference(vNode.getChild(0)));
				operand = new AsOperand(fieldRef);
			} else if (null != vNode.getProperty("global")) {
				fieldRef = new AsFieldReference();
				fieldRef.setFieldName((String) vNode.getProperty("global"));
				// Global properties are referenced as fields of the global class container.
				RepClass legacyGlobals = RepClass.getGlobalClass();
				fieldRef.setContainerReference(legacyGlobals);
				operand = new AsOperand(fieldRef);
			} else if ("constant".equals(vNode.getProperty("Style"))) {
				// Constant
				AsReference ref = toReference(vNode);
				// The reference keeps the GUID and type from toReference, but its name is reset to
				// the node's WbeRefName.
				ref.setName(toString(vNode.getProperty("WbeRefName")));
				operand = new AsOperand(ref);
			} else if (isVariable(vNode)) {
				// Fully qualified reference "...Item Type of product"
				// And parsed as a "<label> of <labelParent>" sentence.
				fieldRef = new AsFieldReference();
				fieldRef.setFieldName(toString(vNode.getProperty("WbeRefName")));
				fieldRef.setContainerReference(toReference(vNode));

				operand = new AsOperand(fieldRef);
				break;
			} else {
				operand = new AsOperand(toSentenceExp(vNode));
				if (operand.getExp() == null) {
					toTrace(vNode, operand);
				}
			}
			break;

		case Syntax:
			duration = toDuration(vNode);
			if (duration != null) {
				operand = new AsOperand(new AsConstant(duration.toString()));
			} else if ("bel_array.arraySingularTarget".equals(vNode.getName())
					|| "bel_array.arrayPluralTarget".equals(vNode.getName())) {

				// Array target bindings are ignored
			} else if (BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateAbsoluteDurationInDays
					|| BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateRelativeDurationInMonths
					|| BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateRelativeDurationInWeeks
					|| BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateRelativeDurationInDays
					|| BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateRelativeDurationInHours) {

				// Single-unit duration wrappers are transparent here; the operand is the value in
				// their first child.
				operand = toOperand(vNode.getChild(0));
			} else if (BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.ObjectIndex) {
				// Index syntax becomes the "_Index" field of the reference from its first child;
				// the event index below uses "_EventIndex" the same way.
				fieldRef = new AsFieldReference();
				fieldRef.setFieldName("_Index");
				fieldRef.setContainerReference(toReference(vNode.getChild(0)));
				operand = new AsOperand(fieldRef);
			} else if (BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.ObjectEventIndex) {
				fieldRef = new AsFieldReference();
				fieldRef.setFieldName("_EventIndex");
				fieldRef.setContainerReference(toReference(vNode.getChild(0)));
				operand = new AsOperand(fieldRef);
			} else {
				operand = new AsOperand(toExp(vNode));
				if (operand.getExp() == null) {
					toTrace(vNode, operand);
				}
			}
			break;

		case Concept:
			assert vNode.getName() == "target";
			break;

		default:
			operand = new AsOperand();
			toTrace(vNode, operand);
			break;
		}

		return operand;
	}

	/**
	 * Convert an absolute duration node to a number of days, if its value is constant;
	 * otherwise return null.
	 * @param vNode The duration DSLSemanticNode.
	 * @return The duration in days or null.
	 */
	protected static Double toDuration(DSLSemanticNode vNode) {
		Duration duration;
		Double days = null;

		if (BELTreeHelper.isDuration(vNode)) {
			if (BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateAbsoluteDuration) {
				try {
					duration = Duration.fromNode(vNode);
					// Converts the constant duration to fractional days; years and months are not
					// included. For 1 week, 2 days, 12 hours, 30 minutes, 0 seconds:
					// ((0/60 + 30)/60 + 12)/24 = 0.5208..., plus 2 plus 7 gives 9.5208... days.
					days = (((duration.getMilliseconds() / 1000.0 + duration.getSeconds()) / 60.0 + duration.getMinutes()) / 60.0
							+ duration.getHours()) / 24.0 + duration.getDays() + duration.getWeeks() * 7;
				} catch (IlrBRLValueParseException ex) {
				}
			}
		}
		return days;
	}

	/**
	 * Parse a relative duration node.
	 * @param vNode The duration DSLSemanticNode.
	 * @return The relative Duration or null.
	 */
	protected static Duration toRelativeDuration(DSLSemanticNode vNode) {
		Duration duration = null;

		if (BELTreeHelper.isDuration(vNode)) {
			if (BELTreeHelper.getSyntaxCode(vNode) == BELSyntaxCode.CreateRelativeDuration) {
				try {
					duration = Duration.fromNode(vNode);
				} catch (IlrBRLValueParseException ex) {
				}
			}
		}
		return duration;
	}

	/**
	 * Convert a delay node to a crontab string.
	 * @param vNode The delay DSLSemanticNode.
	 * @return The crontab string or null.
	 */
	protected static String toDelay(DSLSemanticNode vNode) {
		int[] minutes;
		int[] hours;
		int[] days;
		int[] months;
		int[] weekdays;
		String tCrontab = null;

		if (BELTreeHelper.isDelay(vNode)) {
			Delay delay = Delay.fromNode(vNode);
			if (delay != null) {
				minutes = null;
				hours = null;
				days = null;
				months = null;
				weekdays = null;

				if (delay.getMinutesCount() > 0) {
					minutes = new int[delay.getMinutesCount()];
					for (int i = 0; i < delay.getMinutesCount(); i++) {
						minutes[i] = delay.getMinutes(i);
					}
				}

				if (delay.getHourCount() > 0) {
					hours = new int[delay.getHourCount()];
					for (int i = 0; i < delay.getHourCount(); i++) {
						hours[i] = delay.getHour(i);
					}
				}

				// Day values go either to the day-of-month field or to the weekday field,
				// depending on isDayOfWeek, never to both. Fields with no entries stay null.
				if (!delay.isDayOfWeek() && delay.getDayCount() > 0) {
					days = new int[delay.getDayCount()];
					for (int i = 0; i < delay.getDayCount(); i++) {
						days[i] = delay.getDay(i);
					}
				}

				if (delay.getMonthCount() > 0) {
					months = new int[delay.getMonthCount()];
					for (int i = 0; i < delay.getMonthCount(); i++) {
						// Delay months are shifted up by one for the crontab field, so month 0
						// becomes 1.
						months[i] = delay.getMonth(i) + 1;
					}
				}

				if (delay.isDayOfWeek() && delay.getDayCount() > 0) {
					weekdays = new int[delay.getDayCount()];
					for (int i = 0; i < delay.getDayCount(); i++) {
						weekdays[i] = delay.getDay(i);
					}
				}

				Crontab crontab = new Crontab(minutes, hours, days, months, weekdays);
				tCrontab = crontab.toString();
			}

		}
		return tCrontab;
	}

	/**
	 * Create a new WBE date, if the vNode represents one.
	 * @param vNode The DSLSemanticTree value node.
	 * @return The new WBE Date or null.
	 */
	protected static Date toDate(DSLSemanticNode vNode) {
		Date date = null;

		// Only the five date concepts with a non-null value produce a date, and the value must be
		// a java.util.Date.
		if (("bel_date.date".equals(vNode.getConcept().getName())
				|| "bel_date.time".equals(vNode.getConcept().getName())
				|| "bel_date.simpleDate".equals(vNode.getConcept().getName())
				|| "bel_date.universalDate".equals(vNode.getConcept().getName())
				|| "bel_date.universalTime".equals(vNode.getConcept().getName())) && (vNode.getValue() != null)) {
			date = new Date((java.util.Date) vNode.getValue());
		}

		return date;
	}

	/**
	 * Create a new AsReference from the DSLSemanticTree node, populating the
	 * properties from the node.
	 * @param vNode The DSLSemanticNode reference.
	 * @return The AsReference.
	 */
	protected static AsReference toReference(DSLSemanticNode vNode) {
		AsReference reference = new AsReference();

		toReference(vNode, reference);

		return reference;
	}

	protected static AsTimedReference toTimedReference(DSLSemanticNode vNode) {
		AsTimedReference reference = new AsTimedReference();
		AsOperand tOperand = toTimer(vNode);

		// Without a timer the whole node is the reference. With one, the target is child 1 of the
		// top node, while child 0 holds the timer chain.
		if (tOperand == null) {
			toReference(vNode, reference);
		} else {
			toReference(vNode.getChild(1), reference);
			reference.setTimer(tOperand);
		}

		return reference;
	}

	protected static AsOperand toTimer(DSLSemanticNode vNode) {
		AsConstant tConstant;
		AsFieldReference fieldRef;
		AsReference ncRef;
		AsOperand operand = null;
		tConstant = null;
		fieldRef = null;
		ncRef = null;
		// Walks down the first-child chain to a leaf, so ancestors are seen before descendants. A
		// later matching node replaces an earlier constant. CreateAbsoluteDuration only fills in a
		// constant already created above it by AfterFixedDuration.
		while (vNode.getChildCount() > 0) {
			BELSyntaxCode code = BELTreeHelper.getSyntaxCode(vNode);
			if (vNode.getKind() == DSLSemanticNode.Kind.Syntax) {
				if (code == BELSyntaxCode.AfterFixedDuration) {
					tConstant = new AsConstant("0.0");
					tConstant.setDataType(AsField.REAL);
				} else if (tConstant != null && code == BELSyntaxCode.CreateAbsoluteDuration) {
					Double duration = toDuration(vNode);
					if (duration != null) {
						tConstant.set(duration.toString());
					}
				} else if (code == BELSyntaxCode.CreateAbsoluteDurationInDays
						|| code == BELSyntaxCode.ScheduledBy) {
					DSLSemanticNode child = vNode.getChild(0);
					// A Named-Constant child becomes a reference of type 8; any other child
					// becomes a field of the reference built from that child.
					if (toString(child.getProperty("WbeRefType")).equals("Named-Constant")) {
						ncRef = new AsReference();
						ncRef.setGUID(new GUID(toString(child.getProperty("WbeRefId"))));
						ncRef.setType(AsGuidObject.REPOBJECT_TYPE.CONSTANT);
						ncRef.setName(toString(child.getProperty("WbeRefName")));
					} else {
						fieldRef = new AsFieldReference();
						fieldRef.setFieldName(toString(child.getProperty("WbeRefName")));
						fieldRef.setContainerReference(toReference(child));
					}
				} else if (code == BELSyntaxCode.ScheduledFor) {
					// Delay timers are stored as a crontab string
					tConstant = new AsConstant("* * * * *");
					tConstant.setDataType(AsField.STRING);
					tConstant.set(toDelay(vNode));
				} else if (code == BELSyntaxCode.NotUntil) {
					tConstant = new AsConstant("* * * * *");
					tConstant.setDataType(AsField.STRING);
					tConstant.set(toDelay(vNode));
				} else if (code == BELSyntaxCode.Every) {
					tConstant = new AsConstant("* * * * *");
					tConstant.setDataType(AsField.STRING);
					tConstant.set(toDelay(vNode));
				} else if (code == BELSyntaxCode.AtSpecificDateTime) {
					// Placeholder date, replaced below by the value node's date
					tConstant = new AsConstant("2011-02-03H15:07:00Z");
					tConstant.setDataType(AsField.DATETIME);
				}
			}
			vNode = vNode.getChild(0);
		}

		// The leaf reached by the walk supplies the actual date for an AtSpecificDateTime timer;
		// its value must be a java.util.Date.
		if (vNode.getKind() == DSLSemanticNode.Kind.Value && tConstant != null
				&& tConstant.getDataType() == AsField.DATETIME) {
			Date wbeDate = new Date((java.util.Date) vNode.getValue());
			tConstant.set(wbeDate.toString());
		}

		// Prefer a field reference, then a named constant, then a constant.
		if (fieldRef != null)
			operand = new AsOperand(fieldRef);
		else if (ncRef != null)
			operand = new AsOperand(ncRef);
		else if (tConstant != null)
			operand = new AsOperand(tConstant);

		return operand;
	}

	protected static AsTimedReference toAfterReference(DSLSemanticNode vNode) {
		DSLSemanticNode vTimeCode;
		AsConstant tConstant;
		AsTimedReference reference = null;
		tConstant = null;
		vTimeCode = null;
		// Searches down the first-child chain for AfterDurationFromEventOrAction and stops at the
		// first CreateAbsoluteDuration below it. The target is child 1 of the
		// AfterDurationFromEventOrAction node; if none is found the result is null.
		while (vNode.getChildCount() > 0) {
			BELSyntaxCode code = BELTreeHelper.getSyntaxCode(vNode);
			if (vNode.getKind() == DSLSemanticNode.Kind.Syntax) {
				if (code == BELSyntaxCode.AfterDurationFromEventOrAction) {
					tConstant = new AsConstant("0.0");
					tConstant.setDataType(AsField.REAL);
					vTimeCode = vNode;
				} else if (tConstant != null && code == BELSyntaxCode.CreateAbsoluteDuration) {
					Double duration = toDuration(vNode);
					if (duration != null) {
						tConstant.set(duration.toString());
					}
					break;
				}
			}
			vNode = vNode.getChild(0);
		}
		if (tConstant != null) {
			reference = new AsTimedReference();
			reference.setTimer(new AsOperand(tConstant));
			toReference(vTimeCode.getChild(1), reference);
		}
		return reference;
	}

	/**
	 * Fill-in the properties of AsReference for the given DSLSemanticNode, and
	 * resolve any variable references.
	 * @param vNode The DSLSemanticTree node.
	 * @param reference The AsReference representation for the node.
	 */
	protected static void toReference(DSLSemanticNode vNode, AsReference reference) {

		// Node properties are applied first. For a sentence that resolves to a variable, GUID and
		// type are then overridden from the variable's concept, but only when those are non-empty.
		reference.setGUID(new GUID(toString(vNode.getProperty("WbeRefId"))));
		reference.setName(toString(vNode.getProperty("WbeRefName")));
		reference.setType(AsGuidObject.fromTypeAttribute(toString(vNode.getProperty("WbeRefType"))));

		switch (vNode.getKind()) {
		case Syntax:
			if (vNode.getChildCount() > 0) {
				toReference(vNode.getChild(0), reference);
			}
			break;

		case Variable:
		case Instance:
			break;

		case Sentence:
			DSLSemanticNode variable = getVariable(vNode);
			if (variable != null) {
				IlrConcept concept = variable.getConcept();
				String guid = toString(concept.getProperty("WbeRefId"));
				String name = toString(concept.getProperty("WbeRefName"));
				String type = toString(concept.getProperty("WbeRefType"));

				if (guid != null && !guid.isEmpty()) {
					reference.setGUID(new GUID(guid));
				}

				if (type != null && !type.isEmpty()) {
					reference.setType(AsGuidObject.fromTypeAttribute(type));
				}

				// If the concept has no name, derive it from the sentence identifier
				if (null == name || name.isEmpty()) {
					if (vNode.getKind() == DSLSemanticNode.Kind.Sentence) {
						IlrSentence vNodeSentence = getSentence(vNode);

						if (vNodeSentence != null) {
							// Derives the name from the sentence identifier: the part before '/'
							// is cut to the text after its last '.', so "pkg.Order/customer" gives
							// "Order" before verbalization. An identifier with no '/', or one
							// starting with '/', is not used.
							String identifier = vNodeSentence.getIdentifier();
							int iIdentifier = identifier.indexOf('/');
							if (iIdentifier > 0) {
								identifier = identifier.substring(0, iIdentifier);
								iIdentifier = identifier.lastIndexOf('.');
								if (iIdentifier >= 0) {
									identifier = identifier.substring(iIdentifier + 1);
								}
								name = VerbalizationUtil.fromVocIdentifier(identifier);
							}
						}
					}
					if (null == name || name.isEmpty()) {
						name = toString(variable.getProperty("WbeRefName"));
					}
				}
				reference.setName(name);
			} else if (vNode.getChildCount() > 0 && vNode.getProperty("WbeActionArgs") != null) {
				// This path requires reference to be an AsTimedReference; a plain AsReference
				// fails the cast.
				toParameters(vNode, (AsTimedReference) reference);
			}
			break;

		default:
			toTrace(vNode, reference);
			break;
		}
	}

	/**
	 * Fill in the parameters for the reference: Array of parameter names is in the property "WbeActionArgs"
	 * correlated with semantic tree children.
	 * @param vNode Parent containing children for arguments
	 * @param reference The new reference representing the call with the arguments.
	 */
	protected static void toParameters(DSLSemanticNode vNode, AsTimedReference reference) {
		int i;
		DSLSemanticNode vNodeChild;
		String name;
		AsOperand opand;

		@SuppressWarnings("unchecked")
		ArrayList<String> actionParms = (ArrayList<String>) vNode.getProperty("WbeActionArgs");

		i = 0;
		// This is a do-while, so the first child is read before the count is checked, and callers
		// must ensure at least one child. WbeActionArgs must hold at least as many names as there
		// are children, matched by index.
		do {
			vNodeChild = vNode.getChild(i);
			name = actionParms.get(i++);
			opand = toOperand(vNodeChild);

			// A child with no operand consumes its name but adds no parameter. When several parts
			// are set, the first in the order constant, field reference, expression, named
			// constant, object reference wins.
			if (opand != null) {
				AsConstant cParm = opand.getConstant();
				AsFieldReference fParm = opand.getFieldReference();
				AsExp eParm = opand.getExp();
				AsReference ncParm = opand.getNamedConstantReference();
				AsReference oParm = opand.getObjectReference();

				if (cParm != null) {
					AsParameter parm = new AsParameter(name, cParm);
					reference.add(parm);
				} else if (fParm != null) {
					AsParameter parm = new AsParameter(name, fParm);
					reference.add(parm);
				} else if (eParm != null) {
					AsParameter parm = new AsParameter(name, eParm);
					reference.add(parm);
				} else if (ncParm != null) {
					AsParameter parm = new AsParameter(name, ncParm);
					reference.add(parm);
				} else if (oParm != null) {
					AsParameter parm = new AsParameter(name, oParm);
					reference.add(parm);
				}
			}
		} while (i < vNode.getChildCount());
	}

	/**
	 * The serialized XML document representation of this occurrence of the expression asset.
	 * @return The serialized XML document for the expression asset.
	 */
	@Override
	public String toString() {
		// Any failure while serializing yields "" rather than an exception.
		try {
			StringWriter writer = new StringWriter();
			Document xmlDoc = getDocument();

			IlrXmlHelper.writeIndentedDocument(xmlDoc, writer);
			writer.flush();

			String strDoc = writer.toString();

			writer.close();

			return strDoc;
		}
		catch (Exception xx) {

		}

		return "";
	}

	/**
	 * Null-safe conversion of a value to a string.
	 * @param value The value.
	 * @return The string for the value, or an empty string for null.
	 */
	protected static String toString(Object value) {
		// Never returns null, so callers can test isEmpty() directly.
		if (value != null) {
			return value.toString();
		}

		return "";
	}

	public static void dumpTree(DSLSemanticTree tree) {
		System.out.println(toTraceDeep(tree.getRoot(), "\nDSLSemanticTree:\n"));
	}

	/**
	 * Utility method for recursive toTrace.
	 * @param vNode The DSLSemanticTree node to trace.
	 * @param title Heading for trace
	 */
	public static String toTraceDeep(DSLSemanticNode vNode, String title) {
		return title + toTrace(vNode) + toTraceDeep(1, vNode);
	}

	/**
	 * Utility method for recursive toTrace.
	 * @param indent Indentation level for the children of the node.
	 * @param vNode The DSLSemanticTree node to trace.
	 */
	private static String toTraceDeep(int indent, DSLSemanticNode vNode) {
		int iChild;
		int ii;
		DSLSemanticNode vNodeChild;

		StringBuilder trace = new StringBuilder();

		// pre-order
		for (iChild = 0; iChild < vNode.getChildCount(); ++iChild) {
			vNodeChild = vNode.getChild(iChild);

			trace.append('\n');
			// Each level indents two spaces, and each child line starts with its index among its
			// siblings.
			for (ii = indent; ii-- > 0;) {
				trace.append("  ");
			}
			trace.append(iChild);
			trace.append(": ");
			trace.append(toTrace(vNodeChild));
			trace.append(toTraceDeep(indent + 1, vNodeChild));
		}

		return trace.toString();
	}

	protected static void toTrace(DSLSemanticNode vNode, AsObject object) {
		// Only the node and its direct children are traced, one line each; deeper levels are not
		// included.
		object.setDescription(toTrace(vNode));

		for (int iNode = 0; iNode < vNode.getChildCount(); iNode++) {
			object.setDescription(object.getDescription() + "\n" + toTrace(vNode.getChild(iNode)));
		}
	}

	/**
	 * Utility method for recursive toTrace.
	 * @param vNode The DSLSemanticTree node to trace.
	 * @return The trace string for the node.
	 */
	protected static String toTrace(DSLSemanticNode vNode) {
		StringBuffer trace = new StringBuffer(vNode.getKind().name());
		if (vNode.getChildCount() > 0) {
			trace.append('[');
			trace.append(String.valueOf(vNode.getChildCount()));
			trace.append(']');
		}
		if (vNode.getLabel() != null) {
			trace.append(' ');
			trace.append(vNode.getLabel());
		}
		if (vNode.getConcept() != null) {
			trace.append(' ');
			trace.append(vNode.getConcept().getName());
		}
		trace.append(' ');
		trace.append(vNode.getName());

		trace.append(toTrace(vNode, "class"));
		trace.append(toTrace(vNode, "data_type"));
		trace.append(toTrace(vNode, "method"));

		trace.append(toTrace(vNode, "WbeRefId"));
		trace.append(toTrace(vNode, "WbeRefName"));
		trace.append(toTrace(vNode, "WbeRefType"));

		if (vNode.getValue() != null) {
			trace.append(" (");
			trace.append(vNode.getValue().toString());
			trace.append(')');
		}

		return trace.toString();
	}

	/**
	 * Utility method for recursive toTrace.
	 * @param vNode The DSLSemanticTree node to trace.
	 * @param prop The property to trace.
	 * @return The trace string for the vNode property.
	 */
	protected static String toTrace(DSLSemanticNode vNode, String prop) {
		Object propObj = vNode.getProperty(prop);

		if (propObj == null) {
			return "";
		}

		return " " + prop + "=" + propObj.toString();
	}

	/**
	 * Helper method to unwrap the underlying sentence during attribute resolution.
	 * @param en The sentence node.
	 * @return The unwrapped sentence of the node, or null.
	 */
	private static IlrSentence getSentence(DSLSemanticNode en) {
		// The node value must be an IlrSentence or null. One wrapper layer is removed, so the
		// category and identifier come from the underlying sentence.
		IlrSentence s = (IlrSentence) en.getValue();
		if (s != null && s instanceof IlrVocabularyHelper.SentenceWrapper) {
			s = ((IlrVocabularyHelper.SentenceWrapper) s).getWrappedSentence();
		}
		return s;
	}

}
