/*
 * Builds a small project in code (an Order class with three fields, a MaxAmount constant, one
 * event shared by two event bundles, a Ship action wrapped by a Ship Order action bundle, and a
 * Big Orders filter) and checks the rule language derived from it. The constructor runs once per
 * test method, since JUnit Jupiter creates a new instance for each by default, so tests that add
 * or replace assets do not affect one another. The project feeds WbeVocabularyBuilder for
 * sentences and concepts, RelatedByChoicesBuilder for choice lists and AssetText for filter and
 * rule text. Trees from BELBuilder flow the other way, back into FilterAsset and RuleAsset.
 */
package com.ibm.wbe.model.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rules.brl.bel.BELBuilder;
import com.ibm.rules.brl.bel.value.Delay;
import com.ibm.rules.brl.bel.value.Duration;
import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.model.AsActionField;
import com.ibm.wbe.model.AsClassField;
import com.ibm.wbe.model.AsConstant;
import com.ibm.wbe.model.AsDefinition;
import com.ibm.wbe.model.AsExp;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.AsParameter;
import com.ibm.wbe.model.AsProject;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsTimedReference;
import com.ibm.wbe.model.RepAction;
import com.ibm.wbe.model.RepActionBundle;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.model.RepConstant;
import com.ibm.wbe.model.RepEvent;
import com.ibm.wbe.model.RepEventBundle;
import com.ibm.wbe.model.RepFilter;
import com.ibm.wbe.model.RepProcess;
import com.ibm.wbe.model.RepRule;

import ilog.rules.brl.brldf.IlrBRLDefinition;
import ilog.rules.brl.util.IlrBRLBuilder.Expression;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrFactType;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrVocabulary;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Job L1: the rule language of a project (vocabulary, related-by choices, text of filters and
 * rules, tree to model), on the plain stand-in of the rule-language library.
 */
class LanguageJobsTest {

	/**
	 * Every verbalization is set, and every builder created, with this one locale, so the texts
	 * set on the assets and the vocabulary built from them agree.
	 */
	private static final Locale L = Locale.US;

	// ---------------------------------------------------------------------------
	// A small project built in code
	// ---------------------------------------------------------------------------

	private final AsProject project = new AsProject();
	private final RepClass order = new RepClass();
	private final RepConstant maxAmount = new RepConstant();
	private final RepEvent orderEvent = new RepEvent();
	private final RepEventBundle placed = new RepEventBundle("Order Placed", null);
	private final RepEventBundle cancelled = new RepEventBundle("Order Cancelled", null);
	private final RepAction ship = new RepAction();
	/**
	 * The space in this bundle's name shows up in the action sentence identifier as
	 * invoke_Ship_0020Order, the exact string the tests look the sentence up by.
	 */
	private final RepActionBundle shipOrder = new RepActionBundle("Ship Order", null);
	private final RepFilter bigOrders = new RepFilter();

	/**
	 * Each asset is configured first and then added to the project, and each bundle gets its
	 * reference to the event or action before it is added. From this setup the vocabulary counts
	 * four concept instances: the two event bundles, the action bundle and the filter.
	 */
	LanguageJobsTest() throws Exception {
		order.setName("Order");
		classField("amount", 3);
		classField("customerId", 1);
		classField("dueDate", 4);
		order.setNameVerbalization(L, "order");
		project.add(order);

		maxAmount.setName("MaxAmount");
		maxAmount.setDataType(3);
		maxAmount.setValue("100");
		// The default verbalization turns the name MaxAmount into the text "max amount" that
		// appears in the filter and rule texts.
		maxAmount.setVerbalizationDefault(L, false);
		project.add(maxAmount);

		orderEvent.setName("OrderEvent");
		project.add(orderEvent);
		placed.add(new AsReference(orderEvent));
		placed.setNameVerbalization(L, "order placed");
		project.add(placed);
		cancelled.add(new AsReference(orderEvent));
		cancelled.setNameVerbalization(L, "order cancelled");
		project.add(cancelled);

		ship.setName("Ship");
		// The order of these calls fixes the default parameter order of the fire text: customerId
		// takes index 0 and amount takes index 1.
		argument("customerId", 1);
		argument("amount", 3);
		project.add(ship);
		shipOrder.add(new AsReference(ship));
		shipOrder.setNameVerbalization(L, "ship order");
		// The default fire verbalization lists the arguments in the order they were added, which
		// gives "ship order with customer id {0,customerId}, amount {1,amount}" in the vocabulary.
		shipOrder.setFireVerbalizationDefault(project, L, false);
		project.add(shipOrder);

		bigOrders.setName("Big Orders");
		// Amount greater than MaxAmount, rendered as "the amount of the order is more than max
		// amount". Both sides have data type 3, the type the vocabulary maps to the Number
		// concept.
		bigOrders.setExp(exp("Operator", "gt", 5, field("amount"), new AsOperand(maxAmount)));
		bigOrders.setNameVerbalization(L, "big orders");
		project.add(bigOrders);
	}

	/**
	 * Adds a field with a data type and its generated default getter text to the Order class; for
	 * amount the vocabulary sentence then carries "{amount} of {this}".
	 */
	private void classField(String name, int dataType) {
		AsClassField field = new AsClassField(name);
		field.setDataType(dataType);
		// the default getter template, e.g. "{customer id} of {this}"
		field.setNameVerbalization(L, VerbalizationUtil.getInstance().getDefaultFieldTemplate("Order", name, dataType, L));
		order.add(field);
	}

	/**
	 * Adds an argument to Ship together with a definition of the same name; that name is what the
	 * fire text placeholders and the WbeActionArgs property refer to.
	 */
	private void argument(String name, int dataType) {
		AsActionField field = new AsActionField();
		field.setName(name);
		field.setDataType(dataType);
		field.set(new AsDefinition(name, 5));
		ship.add(field);
	}

	/**
	 * The container reference ties the field name to the Order class, so the vocabulary can
	 * resolve it to text such as "the due date of the order". A name the class lacks, such as
	 * "nope", resolves to an empty string.
	 */
	private AsOperand field(String name) {
		AsFieldReference ref = new AsFieldReference(name);
		ref.setContainerReference(order);
		return new AsOperand(ref);
	}

	private static AsOperand constant(String value, int dataType) {
		AsConstant constant = new AsConstant(value);
		constant.setDataType(dataType);
		return new AsOperand(constant);
	}

	/**
	 * Puts the filter itself into the operand rather than the filter's expression; rule text
	 * renders such an operand by the filter's name verbalization, "big orders".
	 */
	private static AsOperand filterOperand(RepFilter filter) {
		AsOperand operand = new AsOperand();
		operand.set(filter);
		return operand;
	}

	/**
	 * Operands are added in the order given, and that is the order they appear in the text, for
	 * example the left and right side of "gt".
	 */
	private static AsExp exp(String expClass, String method, int dataType, AsOperand... operands) {
		AsExp exp = new AsExp();
		exp.setExpClass(expClass);
		exp.setMethod(method);
		exp.setDataType(dataType);
		for (AsOperand operand : operands) {
			exp.add(operand);
		}
		return exp;
	}

	/**
	 * Copying the GUID, name and type lets the reference identify the asset. A null timer leaves
	 * the reference without one, as for the action in the crontab test.
	 */
	private static AsTimedReference reference(com.ibm.wbe.model.RepObject asset, AsOperand timer) {
		AsTimedReference ref = new AsTimedReference();
		ref.setGUID(asset.getGUID());
		ref.setName(asset.getName());
		ref.setType(asset.getType());
		if (timer != null) {
			ref.setTimer(timer);
		}
		return ref;
	}

	/**
	 * Generates a new vocabulary on each call, so it reflects any asset added to or replaced in
	 * the project before the call.
	 */
	private IlrVocabulary vocabulary() {
		return new WbeVocabularyBuilder(L).generateVocabulary(project);
	}

	/**
	 * Searches every sentence of every fact type and returns the first one whose identifier
	 * matches, or null when none does.
	 */
	private static IlrSentence sentence(IlrVocabulary vocabulary, String identifier) {
		for (IlrFactType factType : vocabulary.getFactTypes()) {
			for (IlrSentence sentence : factType.getSentences()) {
				if (sentence.getIdentifier().equals(identifier)) {
					return sentence;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------
	// Vocabulary
	// ---------------------------------------------------------------------------

	@Test
	void vocabularyOfAProject() {
		IlrVocabulary vocabulary = vocabulary();

		// The Order concept carries the class GUID in its WbeRefId property, which links the
		// vocabulary back to the model.
		IlrConcept orderConcept = vocabulary.getConcept("bel.businessObjects.Order");
		assertEquals(order.getGUID().toString(), orderConcept.getProperty("WbeRefId"));
		assertEquals("undetermined", orderConcept.getProperty("occurrences"));

		IlrSentence amount = sentence(vocabulary, "bel.businessObjects.Order/amount");
		assertEquals("{amount} of {this}", amount.getTextTemplate());
		// Amount has data type 3, and the role at position 1 of its fact type refers to the Number
		// concept.
		assertEquals("ilog.rules.brl.Number", amount.getFactType().getRoles().get(1).getConceptRef());

		IlrSentence action = sentence(vocabulary, "bel_concepts.action/invoke_Ship_0020Order");
		// Each placeholder holds an index and an argument name. WbeActionArgs lists the names in
		// index order, and role "1" (amount) has the Number concept.
		assertEquals("ship order with customer id {0,customerId}, amount {1,amount}", action.getTextTemplate());
		assertEquals(Arrays.asList("customerId", "amount"), action.getProperty("WbeActionArgs"));
		assertEquals("ilog.rules.brl.Number", action.getRole("1").getConceptRef());

		assertEquals("constant", sentence(vocabulary, "bel_concepts.constants/MaxAmount").getProperty("Style"));
		assertEquals(4, vocabulary.getConceptInstances().size()); // two events, the action and the filter
	}

	@Test
	void parameterNamesAndOldParameterOrder() {
		// Each brace group yields its last comma-separated part with surrounding spaces removed:
		// "{string,item}" gives item, "{string, customer }" gives customer and "{a,b,c}" gives c.
		assertEquals(Arrays.asList("item", "customer", "c"),
				WbeVocabularyBuilder.getParamNames("ship {string,item} to {string, customer } {a,b,c}"));

		// the fire verbalization was "ship {0,amount}": amount keeps its place, customerId comes next
		WbeVocabularyBuilder builder = new WbeVocabularyBuilder(L);
		// The old text is keyed by the bundle's GUID, and it is set on the builder before the
		// vocabulary is generated.
		builder.setOldParams(shipOrder.getGUID(), "ship {0,amount}");
		IlrSentence action = sentence(builder.generateVocabulary(project), "bel_concepts.action/invoke_Ship_0020Order");
		// The template still lists the arguments in the action's own order, and only the indexes
		// follow the old text. WbeActionArgs follows the indexes: amount at 0, customerId at 1.
		assertEquals("ship order with customer id {1,customerId}, amount {0,amount}", action.getTextTemplate());
		assertEquals(Arrays.asList("amount", "customerId"), action.getProperty("WbeActionArgs"));
	}

	@Test
	void parameterTypesFollowTheOldParameterOrder() {
		WbeVocabularyBuilder builder = new WbeVocabularyBuilder(L);
		builder.setOldParams(shipOrder.getGUID(), "ship {0,amount}");
		IlrSentence action = sentence(builder.generateVocabulary(project), "bel_concepts.action/invoke_Ship_0020Order");
		// Role types follow the indexes as well: role 0 is amount with the Number concept, and
		// role 1 is customerId with the String concept.
		assertEquals("ilog.rules.brl.Number", action.getRole("0").getConceptRef());
		assertEquals("ilog.rules.brl.String", action.getRole("1").getConceptRef());
	}

	@Test
	void spacesAroundAFireVerbalizationParameterAreNotPartOfItsName() throws Exception {
		shipOrder.setFireVerbalization(L, "ship {0, customerId }");
		// replace puts the changed bundle into the project, so the next generated vocabulary reads
		// the new fire text. Only customerId appears in that text, so there is one argument, at
		// index 0.
		project.replace(shipOrder);
		IlrSentence action = sentence(vocabulary(), "bel_concepts.action/invoke_Ship_0020Order");
		assertEquals(Arrays.asList("customerId"), action.getProperty("WbeActionArgs"));
		assertEquals("ilog.rules.brl.String", action.getRole("0").getConceptRef());
	}

	// ---------------------------------------------------------------------------
	// Related-by choices
	// ---------------------------------------------------------------------------

	@Test
	void relatedByChoices() throws Exception {
		IlrVocabulary vocabulary = vocabulary();
		String guid = order.getGUID().toString();
		// Gives one choice per field of each listed class, each written as text/class GUID/class
		// name/field name, in the order asserted. A GUID that matches no class, such as "other",
		// gives an empty list.
		assertEquals(Arrays.asList("the amount of the order/" + guid + "/Order/amount",
				"the customer id of the order/" + guid + "/Order/customerId",
				"the due date of the order/" + guid + "/Order/dueDate"),
				RelatedByChoicesBuilder.buildChoices(vocabulary, Arrays.asList(guid)));
		assertTrue(RelatedByChoicesBuilder.buildChoices(vocabulary, Arrays.asList("other")).isEmpty());

		assertEquals("the due date of the order",
				RelatedByChoicesBuilder.getFieldReferenceVerbalization(vocabulary, field("dueDate").getFieldReference()));
		// A field the Order class does not have yields an empty string rather than null.
		assertEquals("", RelatedByChoicesBuilder.getFieldReferenceVerbalization(vocabulary, field("nope").getFieldReference()));

		RepProcess shipping = new RepProcess();
		shipping.setName("Shipping");
		shipping.setNameVerbalization(L, "shipping");
		project.add(shipping);
		RepProcess billing = new RepProcess();
		billing.setName("Billing");
		billing.setNameVerbalization(L, "billing");
		project.add(billing);
		// This process gets no name verbalization and is left out of the choices, so three
		// processes give two choices. Billing comes first even though it was added after shipping,
		// and a null project gives null.
		RepProcess unnamed = new RepProcess();
		unnamed.setName("Unnamed");
		project.add(unnamed);
		java.util.List<AsReference> definitions = RelatedByChoicesBuilder.buildDefinitionChoices(project, L);
		assertEquals(2, definitions.size());
		assertEquals("billing", definitions.get(0).getDescription());
		assertEquals(shipping.getGUID(), definitions.get(1).getGUID());
		assertNull(RelatedByChoicesBuilder.buildDefinitionChoices(null, L));
	}

	// ---------------------------------------------------------------------------
	// Text of filters and rules
	// ---------------------------------------------------------------------------

	private AssetText text() {
		// Each call builds a new definition and regenerates the vocabulary from the project as it
		// is now.
		return new AssetText(new IlrBRLDefinition(L), vocabulary());
	}

	@Test
	void textOfAFilter() {
		assertEquals("the amount of the order is more than max amount", text().getText(bigOrders));
	}

	@Test
	void textOfARule() {
		// Timers are constants counted in days: the event timer 0.25 renders as "after 6 hours"
		// and the action timer 1.5 as "after 1 day and 12 hours". The condition joins a string
		// equality, shown with the value in quotes, and the Big Orders filter, shown by its name.
		RepRule rule = new RepRule();
		rule.setName("Ship Big Orders");
		rule.setExp(exp("Operator", "and", 5,
				new AsOperand(exp("Operator", "eqS", 5, field("customerId"), constant("ACME", 1))),
				filterOperand(bigOrders)));
		rule.addEventReference(reference(placed, constant("0.25", 3)));
		AsTimedReference action = reference(shipOrder, constant("1.5", 3));
		action.add(new AsParameter("customerId", field("customerId").getFieldReference()));
		action.add(new AsParameter("amount", constant("12.5", 3).getConstant()));
		rule.addActionReference(action);
		AsConstant at = new AsConstant("2011-02-03T15:07:00Z");
		at.setDataType(4);
		// A date-typed timer renders as "at" followed by the date. This default action has no
		// parameters, so each argument becomes a placeholder by its type, "<a string>" and "<a
		// number>".
		rule.addDefaultActionReference(reference(shipOrder, new AsOperand(at)));

		assertEquals("after 6 hours,\n"
				+ "if the customer id of the order is \"ACME\" and big orders\n"
				+ "then after 1 day and 12 hours, ship order with customer id the customer id of the order, amount 12.5;\n"
				+ "else at 2011-02-03 15:07:00, ship order with customer id <a string>, amount <a number>;",
				text().getText(rule, false));
	}

	@Test
	void crontabTimingNamesTheCrontabMonths() {
		RepRule rule = new RepRule();
		rule.setName("Quarterly");
		// A string timer is read as a crontab: minute 30 and hour 9 give "9:30", and the month
		// field 3,12 gives "March, December".
		rule.addEventReference(reference(placed, constant("30 9 * 3,12 *", 1)));
		rule.addActionReference(reference(shipOrder, null));
		String text = text().getText(rule, true);
		assertTrue(text.startsWith("every 9:30 in March, December,"), text);
	}

	@Test
	void implicitParenthesesAndFallbacks() {
		AssetText text = text();
		RepFilter filter = new RepFilter();
		// (amount + 1) * 2 > max amount, the date operator falls back to "same as", an unknown one to a place holder
		filter.setExp(exp("Operator", "and", 5,
				new AsOperand(exp("Operator", "gt", 5,
						new AsOperand(exp("Operator", "multiply", 3,
								new AsOperand(exp("Operator", "add", 3, field("amount"), constant("1", 2))),
								constant("2", 2))),
						new AsOperand(maxAmount))),
				new AsOperand(exp("Operator", "eqD", 5, field("dueDate"), field("dueDate"))),
				new AsOperand(exp("Operator", "unknown", 5, field("amount")))));
		// The add node sits under multiply and is wrapped in parentheses because + binds less
		// tightly than *, while the multiply under gt needs none.
		assertEquals("(the amount of the order + 1) * 2 is more than max amount and "
				+ "the due date of the order is the same as the due date of the order and <a boolean>",
				text.getText(filter));

		// a date the model cannot read leaves the tree without a value
		filter.setExp(exp("Operator", "eq", 5, field("dueDate"), constant("yesterday", 4)));
		// A single unreadable operand replaces the whole text with this fixed message, not just
		// that operand.
		assertEquals("The syntax tree cannot be translated.", text.getText(filter));
	}

	@Test
	void oneOperandDateFunction() {
		RepFilter filter = new RepFilter();
		// daysAgo takes a single operand, the count, and renders as "3 days ago".
		filter.setExp(exp("Operator", "lt", 5, field("dueDate"), new AsOperand(exp("DateFunctions", "daysAgo", 4,
				constant("3", 2)))));
		assertEquals("the due date of the order is less than 3 days ago", text().getText(filter));
	}

	// ---------------------------------------------------------------------------
	// Tree to model
	// ---------------------------------------------------------------------------

	@Test
	void filterFromTree() {
		IlrVocabulary vocabulary = vocabulary();
		BELBuilder b = new BELBuilder(new IlrBRLDefinition(L), vocabulary);
		String orderId = order.getGUID().toString();
		// The tree refers to the class and the constant by GUID string, and fromTree resolves them
		// back into a field reference and a named constant reference that carry those GUIDs. The
		// Duration arguments run years, months, weeks, days, hours, minutes, seconds and
		// milliseconds, so the one below is 3 days.
		Expression condition = b.bootExpression("Operator", "and", new Expression[] {
				b.bootExpression("Operator", "gt", new Expression[] { b.fieldReference(orderId, "amount"),
						b.namedConstantReference(maxAmount.getGUID().toString()) }),
				b.bootExpression("DateFunctions", "subtractDuration", new Expression[] {
						b.duration(new Duration(0, 0, 0, 3, 0, 0, 0, 0), false), b.fieldReference(orderId, "dueDate") }) });

		FilterAsset asset = new FilterAsset();
		asset.fromTree(b.buildEventFilter(condition));
		AsExp exp = asset.getAsset().getExp();
		assertEquals("and", exp.getMethod());
		AsExp gt = exp.getOperand(0).getExp();
		assertEquals("gt", gt.getMethod());
		assertEquals(5, gt.getDataType());
		assertEquals("amount", gt.getOperand(0).getFieldReference().getFieldName());
		assertEquals(order.getGUID(), gt.getOperand(0).getFieldReference().getGUID());
		assertEquals(maxAmount.getGUID(), gt.getOperand(1).getNamedConstantReference().getGUID());
		AsExp minus = exp.getOperand(1).getExp();
		assertEquals("DateFunctions", minus.getExpClass());
		assertEquals(9, minus.getOperandCount()); // years .. milliseconds, then the date
		// The fourth duration operand, the days, holds "3".
		assertEquals("3", minus.getOperand(3).getConstant().get());
		assertEquals("dueDate", minus.getOperand(8).getFieldReference().getFieldName());
		// The asset's text form is XML whose attributes name the method.
		assertTrue(asset.toString().contains("method=\"subtractDuration\""), asset.toString());
	}

	@Test
	void ruleFromTree() {
		IlrVocabulary vocabulary = vocabulary();
		BELBuilder b = new BELBuilder(new IlrBRLDefinition(L), vocabulary);
		String orderId = order.getGUID().toString();
		String shipId = shipOrder.getGUID().toString();
		// This Delay ends up as the crontab text asserted below, "30 9 * 3 1,5": minute 30, hour
		// 9, any day, month field 3 and weekday field 1,5.
		Expression action = b.action(b.actionTiming(new Delay(new int[] { 2 }, new int[] { 1, 5 },
				new int[] { 9 }, new int[] { 30 }, true)), shipId, new Expression[] {
				b.fieldReference(orderId, "customerId"), b.numberValue(Double.valueOf(12.5)) });
		Expression elseAction = b.action(null, shipId, new Expression[] { b.stringValue("none"),
				b.fieldReference(orderId, "amount") });

		RuleAsset asset = new RuleAsset();
		// This event reference starts with the timer 0.5; the rule timing removes that timer and
		// adds an after reference to the cancelled bundle.
		asset.getAsset().addEventReference(reference(placed, constant("0.5", 3)));
		asset.fromTree(b.buildEventRule(b.ruleTiming(new Duration(0, 0, 1, 2, 0, 0, 0, 0), cancelled.getGUID().toString()),
				b.booleanValue(Boolean.TRUE), new Expression[] { action }, new Expression[] { elseAction }));
		RepRule rule = asset.getAsset();

		// The TRUE condition becomes an "and" expression whose first operand is the constant
		// "true".
		assertEquals("and", rule.getExp().getMethod());
		assertEquals("true", rule.getExp().getOperand(0).getConstant().get());
		assertNull(rule.getEventReference(0).getTimer()); // replaced by the after reference
		AsTimedReference after = rule.getAfterReference(0);
		assertEquals(cancelled.getGUID(), after.getGUID());
		// The rule timing's duration of 1 week and 2 days is stored as 7 + 2 = 9 days, written
		// "9.0".
		assertEquals("9.0", after.getTimer().getConstant().get());

		AsTimedReference shipRef = rule.getActionReference(0);
		assertEquals(shipOrder.getGUID(), shipRef.getGUID());
		assertEquals("30 9 * 3 1,5", shipRef.getTimer().getConstant().get());
		Iterator<AsParameter> parameters = shipRef.getParameterIterator();
		AsParameter customer = parameters.next();
		assertEquals("customerId", customer.getName());
		assertEquals("customerId", customer.getOperand().getFieldReference().getFieldName());
		// The parameters come back in argument order, with the number 12.5 written as "12.5".
		assertEquals("12.5", parameters.next().getOperand().getConstant().get());

		AsTimedReference elseRef = rule.getDefaultActionReference(0);
		// A null timing leaves the else action without a timer, and the string value "none" is
		// kept as its first parameter.
		assertNull(elseRef.getTimer());
		assertEquals("none", ((AsParameter) elseRef.getParameterIterator().next()).getOperand().getConstant().get());
	}

	/** The days of the "after" reference of a rule run the duration after the cancelled order. */
	private double afterDays(Duration duration) {
		BELBuilder b = new BELBuilder(new IlrBRLDefinition(L), vocabulary());
		RuleAsset asset = new RuleAsset();
		// Null action lists build a rule that has only a timing and a condition.
		asset.fromTree(b.buildEventRule(b.ruleTiming(duration, cancelled.getGUID().toString()), b.booleanValue(Boolean.TRUE),
				null, null));
		// The after reference's timer constant is a day count, parsed here as a double.
		return Double.parseDouble(asset.getAsset().getAfterReference(0).getTimer().getConstant().get());
	}

	@Test
	void durationInDaysKeepsItsMilliseconds() {
		// 30 seconds plus 500 milliseconds is 30.5 seconds, which is 30.5 / 86400 of a day, about
		// 0.000353. The tight tolerance shows the milliseconds are not dropped.
		assertEquals(30.5 / 86400, afterDays(new Duration(0, 0, 0, 0, 0, 0, 30, 500)), 1e-15);
		// 1.5 seconds in days, through the text's duration and back
		assertEquals(1.5 / 86400, afterDays(AssetText.toDuration(1.5 / 86400)), 1e-15);
	}

	@Test
	void textOfAnAssetWithoutVerbalization() {
		assertEquals("TODO: generate text here", new FilterAsset(new RepFilter()).getText(L));
		assertEquals("TODO: generate text here", new RuleAsset(new RepRule()).getText(L));
	}

	@Test
	void settingAnEventReferenceReusesTheOneAtItsIndex() {
		RuleAsset asset = new RuleAsset();
		asset.getAsset().addEventReference(reference(placed, constant("1.0", 3)));
		// Index 0 already holds a reference, so it is updated in place: the count stays 1, the
		// GUID becomes the cancelled bundle's and the timer "1.0" is kept.
		asset.addEventReference(0, cancelled);
		assertEquals(1, asset.getEventReferenceCount());
		assertEquals(cancelled.getGUID(), asset.getEventReference(0).getGUID());
		assertEquals("1.0", asset.getEventReference(0).getTimer().getConstant().get());
	}
}
