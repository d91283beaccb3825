/*
 * Checks project validation: each asset of a sound project yields no problem, and each injected
 * fault yields one message at the level its id ends with. Most tests load the shared XML project,
 * sometimes after a text substitution written to a temporary file. They then change assets through
 * add, remove, clone and setters, and read the resulting messages through the problems helper.
 * Further tests cover the static action-template check, name uniquing, the ordering of problems,
 * verbalization warnings and dashboard references.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.wbe.model.AsAssetContainer.ActionTemplateErrorCode;

/**
 * Validation (job M6): each asset of a project checked by the project, problems worded from the
 * message bundle with the level taken from the last letter of their id.
 */
class ValidationJobsTest {

	/**
	 * JUnit supplies a fresh temporary directory for each test, so each variant.xml written here
	 * is separate from the others.
	 */
	@TempDir
	Path tmp;

	private static final String SOUND = "all-kinds.xml";

	/** The sound project with the text {@code from} replaced by {@code to}. */
	private AsProject project(String from, String to) throws Exception {
		String xml = Files.readString(AssetXmlJobsTest.resource(SOUND));
		// Fails at once if the search text is absent; otherwise the replace would do nothing and
		// the test would run against the unchanged sound project.
		assertTrue(xml.contains(from), from);
		Path file = tmp.resolve("variant.xml");
		Files.writeString(file, xml.replace(from, to));
		return new AsProject(file.toString());
	}

	/**
	 * Validates one asset and asserts the returned level, with the collected problems as the
	 * failure message. It also checks that each problem's level matches the last letter of its id,
	 * as read by Level.fromLetter. The result is only the message texts, in the order the problems
	 * were collected.
	 */
	private static List<String> problems(AsAssetContainer container, RepObject asset, AsProblem.Level expected) {
		LinkedList<AsProblem> problems = new LinkedList<AsProblem>();
		assertEquals(expected, container.validate(Locale.ENGLISH, asset, problems), problems.toString());
		List<String> texts = new ArrayList<String>();
		for (AsProblem problem : problems) {
			assertEquals(AsProblem.Level.fromLetter(problem.getID().charAt(problem.getID().length() - 1)), problem.getLevel());
			texts.add(problem.getMessage());
		}
		return texts;
	}

	@Test
	void soundProjectGivesNoProblem() throws Exception {
		AsProject project = new AsProject(AssetXmlJobsTest.resource(SOUND).toString());
		int checked = 0;
		// checked grows once per iterated asset, so the count at the end shows that the iterator
		// visited every expected asset.
		for (AsMetaObjectIterator it = project.iterator(); it.hasNext(); checked++) {
			RepObject asset = (RepObject) it.next();
			assertEquals(List.of(), problems(project, asset, AsProblem.Level.OK), asset.getNameAndType());
			// isValid must agree with validate returning OK; it is called here with null as its
			// second argument.
			assertTrue(project.isValid(asset, null));
		}
		assertEquals(15, checked);
	}

	@Test
	void eachFaultGivesItsBundleMessage() throws Exception {
		// Only the name of this one filter gains a "!", so the single ERROR problem comes from the
		// invalid character.
		AsProject p = project("name=\"Large Order\" id=\"00000000000000000000000000000F01\"",
			"name=\"Large!Order\" id=\"00000000000000000000000000000F01\"");
		assertEquals(List.of("BEER1395E: The name contains the invalid character !."),
			problems(p, p.getFilter("Large!Order"), AsProblem.Level.ERROR));

		p = project("", "");
		RepEvent order = p.getEvent("Order");
		// Removing the event leaves the "Order Placed" bundle referring to a GUID that no longer
		// resolves, which gives a SEVERE problem.
		p.remove(order.getGUID());
		assertEquals(List.of("BEER1217S: The object reference Event Order does not exist."),
			problems(p, p.getEventBundle("Order Placed"), AsProblem.Level.SEVERE));

		p = project("", "");
		// The clone gets a GUID of its own through setGUID(), and its name differs from "Order"
		// only in letter case. The original event then reports it as a duplicate, at WARNING
		// level.
		RepEvent twin = (RepEvent) p.getEvent("Order").clone();
		twin.setGUID();
		twin.setName("ORDER");
		p.add(twin);
		assertEquals(List.of("BEER1345W: The bundle contains a duplicate of another asset: Event Order"),
			problems(p, p.getEvent("Order"), AsProblem.Level.WARNING));

		// The added step has no implementing event, which makes the process fail with an ERROR.
		p = project("<steps>", "<steps>\n<business-step name=\"Idle\" id=\"00000000000000000000000000000T09\"/>");
		assertEquals(List.of("BEER1222E: The business step Idle is not implied and has no implementing event; this is not allowed."),
			problems(p, p.getProcess("Order Process"), AsProblem.Level.ERROR));

		// The expression definition is replaced by a String field reference. The substitution into
		// the event pattern then fails against the Real type it must match.
		p = project("<definition-ref def-type=\"Expression\">\n            <expression>Order.amount</expression>\n          </definition-ref>",
			"<definition-ref><exp class=\"field\" data-type=\"String\"><operands><operand>"
				+ "<field-reference name=\"customerId\"/></operand></operands></exp></definition-ref>");
		assertEquals(List.of("BEER1209E: Failed to do a name substitution on the event pattern: field type String is incompatible with type Real."),
			problems(p, p.getEvent("Order"), AsProblem.Level.ERROR));

		// Deleting this property leaves the source without the path the message names.
		p = project("<property name=\"WAS_DATASRC\" type=\"System\">jdbc/orders</property>", "");
		List<String> source = problems(p, p.getSource("Orders DB"), AsProblem.Level.ERROR);
		assertEquals(List.of("BEER1388E: The JMS queue source JNDI path is missing."), source);

		// A file asset with only a name set gives a warning that the source file is empty.
		RepFile empty = new RepFile();
		empty.setName("empty");
		p.add(empty);
		assertEquals(List.of("BEER1387W: The source file is empty."), problems(p, empty, AsProblem.Level.WARNING));
	}

	@Test
	void actionTemplateMustUseEachParameterOnce() {
		AsObjectList params = new AsObjectList();
		for (String name : new String[] { "to", "msg" }) {
			AsArgument argument = new AsArgument();
			argument.setName(name);
			params.add(argument);
		}
		StringBuffer bad = new StringBuffer();
		// Placeholders have the form {index,name} and may appear in any order; on VALID nothing is
		// written to the buffer.
		assertEquals(ActionTemplateErrorCode.VALID, AsAssetContainer.validateActionTemplate("Send {1,msg} to {0,to}", params, bad));
		assertEquals("", bad.toString());
		// A null buffer is accepted for syntax errors. The empty text, the unclosed brace and the
		// three-part placeholder are each rejected as syntax errors.
		assertEquals(ActionTemplateErrorCode.SYNTEX_ERROR, AsAssetContainer.validateActionTemplate("", params, null));
		assertEquals(ActionTemplateErrorCode.SYNTEX_ERROR, AsAssetContainer.validateActionTemplate("Send {0,to", params, null));
		assertEquals(ActionTemplateErrorCode.SYNTEX_ERROR, AsAssetContainer.validateActionTemplate("{0,to,x}{1,msg}", params, null));

		// For UNKNOWN_PARAMETER the unknown name is written into the buffer. The buffer is cleared
		// before each reuse, so each assertion sees only one name.
		assertEquals(ActionTemplateErrorCode.UNKNOWN_PARAMETER, AsAssetContainer.validateActionTemplate("{0,to}{0,cc}", params, bad));
		assertEquals("cc", bad.toString());
		bad.setLength(0);
		assertEquals(ActionTemplateErrorCode.UNKNOWN_PARAMETER, AsAssetContainer.validateActionTemplate("{0,to}{1,msg}{2,cc}", params, bad));
		assertEquals("cc", bad.toString());
		bad.setLength(0);
		// "msg" is never used, so the template gets MISSING_PARAMETER and that name is reported.
		assertEquals(ActionTemplateErrorCode.MISSING_PARAMETER, AsAssetContainer.validateActionTemplate("Hello {0,to}", params, bad));
		assertEquals("msg", bad.toString());
	}

	@Test
	void makeNameUniqueCountsUpPastTakenNames() throws Exception {
		AsProject p = new AsProject(AssetXmlJobsTest.resource(SOUND).toString());
		RepEvent taken = new RepEvent();
		taken.setName("Order1");
		p.add(taken);

		RepEvent event = new RepEvent();
		event.setName("order");
		assertTrue(p.makeNameUnique(event));
		assertEquals("order2", event.getName());
		assertFalse(p.makeNameUnique(event));

		RepRule rule = new RepRule();
		rule.setName("Order");
		// A rule named "Order" is left as it is.
		assertFalse(p.makeNameUnique(rule));
		assertEquals("Order", rule.getName());

		RepClass customer = (RepClass) p.getClass("Customer").clone();
		customer.setGUID();
		customer.setEngine(RepObject.ENGINE.ORACLE);
		// A clone of the class with a different engine is still renamed, to "Customer1".
		assertTrue(p.makeNameUnique(customer));
		assertEquals("Customer1", customer.getName());
	}

	@Test
	void rulesOnTheSameEventsAreNoDuplicates() throws Exception {
		AsProject p = new AsProject(AssetXmlJobsTest.resource(SOUND).toString());
		RepEventBundle paid = (RepEventBundle) p.getEventBundle("Order Placed").clone();
		paid.setGUID();
		paid.setName("Order Paid");
		p.add(paid);
		RepRule watch = null;
		// Two rules with the same name and the same two bundle references are added. The second
		// one is validated.
		for (int i = 0; i < 2; i++) {
			watch = new RepRule();
			watch.setName("Watch");
			watch.addEventReference(new AsTimedReference(p.getEventBundle("Order Placed")));
			watch.addEventReference(new AsTimedReference(paid));
			p.add(watch);
		}
		List<String> problems = problems(p, watch, AsProblem.Level.ERROR);
		// The rule may have other errors, but BEER1378E must not be among them.
		assertFalse(problems.stream().anyMatch(problem -> problem.startsWith("BEER1378E")), problems.toString());
	}

	@Test
	void nameVerbalizationIsFoundAnywhereInTheText() {
		RepFilter filter = new RepFilter();
		filter.setName("red car");
		filter.setNameVerbalization("red car");
		filter.setTextVerbalization("the red cars and the red car");
		LinkedList<AsProblem> problems = new LinkedList<AsProblem>();
		// The name verbalization "red car" occurs inside the text; validation must report
		// BEER1431W.
		filter.validate(Locale.ENGLISH, problems);
		assertTrue(problems.stream().anyMatch(problem -> problem.getID().equals("BEER1431W")), problems.toString());
	}

	@Test
	void problemsWithoutLocationKeyCompare() {
		AsProblem p = new AsProblem(Locale.US, "BEER_VALID_BUSINESS_STEP_EMPTY", "Step A");
		// Same id and argument as p, differing only in the location key set here.
		AsProblem keyed = new AsProblem(Locale.US, "BEER_VALID_BUSINESS_STEP_EMPTY", "Step A").setLocationKey("LOCATION_CONTENT");
		assertEquals(0, p.compareTo(p));
		List<AsProblem> sorted = new ArrayList<AsProblem>(List.of(keyed, p));
		Collections.sort(sorted);
		// Sorting places the problem without a location key before the keyed one, whatever order
		// they were given in.
		assertEquals(List.of(p, keyed), sorted);
	}

	@Test
	void runsOfSpacesInTheTextFoldToOne() {
		// Three and four spaces between the words must both give the same BEER1431W as a single
		// space.
		for (String spaces : new String[] { "   ", "    " }) {
			RepFilter filter = new RepFilter();
			filter.setNameVerbalization("red car");
			filter.setTextVerbalization("the red" + spaces + "car");
			LinkedList<AsProblem> problems = new LinkedList<AsProblem>();
			filter.validate(Locale.ENGLISH, problems);
			assertTrue(problems.stream().anyMatch(problem -> problem.getID().equals("BEER1431W")), problems.toString());
		}
	}

	@Test
	void dashboardRefersToItsChartsAndClusters() throws Exception {
		AsProject p = new AsProject();
		RepChart sales = new RepChart();
		sales.setName("Sales");
		p.add(sales);
		RepChartCluster cl = new RepChartCluster();
		cl.setName("Cl");
		p.add(cl);
		RepDashboardConfig board = new RepDashboardConfig();
		board.setName("Board");
		board.add(sales);
		board.add(cl);
		p.add(board);
		// Adding the chart and the cluster to the board makes it refer to both GUIDs. The project
		// then lists the board as the chart's first referencer.
		assertTrue(board.isReferenced(sales.getGUID()));
		assertTrue(board.isReferenced(cl.getGUID()));
		assertEquals("Board", ((AsReference) p.getReferencerList(sales).get(0)).getName());
	}
}
