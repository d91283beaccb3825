/*
 * Runs the main methods of model classes, along with a few direct API calls, and checks what they
 * print or the state they leave. The run helper swaps System.out and System.err for in-memory
 * UTF-8 streams and puts the originals back even when the program throws. It returns standard
 * output and stores standard error in the err field for the test to read afterwards. Most tests
 * load the sample project file named by PROJECT. The rest build small models in memory, using
 * AssetXmlJobsTest.named to create named assets.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The model's programs (jobs M1 to M4 and the mains of M5, M7 to M10), each run on the sample
 * project that ships beside the tests.
 */
class ModelProgramsTest {

	private static final String PROJECT = "src/test/resources/project/sample-project.xml";

	/**
	 * Like Runnable but allowed to throw checked exceptions, so a main that declares throws
	 * Exception fits in a lambda.
	 */
	interface Program {
		void run() throws Exception;
	}

	/** Runs a program and gives what it printed; standard error is kept apart in {@link #err}. */
	private String err;

	/**
	 * The streams are put back in finally, so a failing program cannot leave later tests printing
	 * into a buffer; err is set only when the program returns normally, so after an exception it
	 * still holds the previous run's text.
	 */
	private String run(Program program) throws Exception {
		PrintStream out = System.out, errStream = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		// Autoflush is on and the charset matches the decoding below, so every println reaches the
		// buffer and reads back intact.
		System.setOut(new PrintStream(o, true, "UTF-8"));
		System.setErr(new PrintStream(e, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(out);
			System.setErr(errStream);
		}
		err = e.toString("UTF-8");
		return o.toString("UTF-8");
	}

	@Test
	void projectDumpListsAssetsReferencesAndComplexReferences() throws Exception {
		String out = run(() -> AsProject.main(new String[] { PROJECT }));
		// Each contains check looks for one line of the dump, and the whole output is the failure
		// message.
		assertTrue(out.contains("Ship New Orders Rule parent null"), out);
		assertTrue(out.contains("Order Placed Event Bundle parent null"), out);
		assertTrue(out.contains("    field amount"), out);
		assertTrue(out.contains("Event Bundle Order Cancelled: 0.0"), out);
	}

	@Test
	void initialRulesOfAProject() throws Exception {
		String out = run(() -> RepRule.main(new String[] { PROJECT }));
		assertTrue(out.contains("\tShip New Orders true"), out);
	}

	@Test
	void eventsWithoutRulesAgreeInBothListings() throws Exception {
		String out = run(() -> RepProcess.main(new String[] { PROJECT }));
		assertTrue(out.contains("Order Process.getEventsWithoutRules(): <event-refs><reference"), out);
		assertTrue(out.contains("name=\"Order Cancelled\""), out);
		// The main prints differ only when its two listings disagree, so the word must be absent.
		assertFalse(out.contains("differ"), out);
		assertFalse(out.contains("name=\"Order Placed\" type=\"Event-Bundle\"/></event-refs>"), out);
	}

	@Test
	void complexReferencesOfAContainer() throws Exception {
		String out = run(() -> AsAssetContainer.main(new String[] { PROJECT }));
		assertEquals("Event Bundle Order Cancelled: 0.0", out.trim());
	}

	@Test
	void nameChecks() throws Exception {
		String out = run(() -> AsObject.main(new String[0]));
		// The main prints ten values; collapsing all whitespace lets the comparison ignore how
		// they are split across lines.
		assertEquals("-1 5 11 11 -1 false false false false true", out.trim().replaceAll("\\s+", " "));
	}

	@Test
	void filterRoundTripAndCloneStayApart() throws Exception {
		String out = run(() -> RepFilter.main(new String[0]));
		// Joining both streams makes any output at all, normal or error, fail the test.
		assertEquals("", out + err);
	}

	@Test
	void expressionIsBuiltClonedAndPrinted() throws Exception {
		String out = run(() -> AsExp.main(new String[0]));
		assertEquals("MathFunctions.add( My Object.My Field, 9.9)", out.trim());
	}

	@Test
	void definitionRebuildsItsStandardParameters() throws Exception {
		run(() -> AsDefinition.main(new String[0]));
		assertEquals("", err);
	}

	@Test
	void rebuildLeavesTheParametersOfAParameterDefinition() throws Exception {
		AsDefinition definition = new AsDefinition("to", AsDefinition.EXPRESSION_TYPE.PARAMETER);
		definition.add(new AsParameter("to", new AsConstant("x")));
		// For a PARAMETER definition the rebuild returns false and keeps the one parameter added
		// by hand.
		assertFalse(definition.rebuildStandardParameters(new AsProject(), new RepClass()));
		assertEquals(1, definition.getParameterCount());
	}

	@Test
	void dashboardIsSavedLoadedAndSavedAgain() throws Exception {
		// The main writes these two fixed files itself; finally deletes them whether or not the
		// asserts pass.
		File first = new File("C:\\temp\\dashboard.xml"), second = new File("C:\\temp\\dashboard_2.xml");
		try {
			run(() -> RepDashboardConfig.main(new String[0]));
			assertEquals("", err);
			String saved = Files.readString(first.toPath());
			assertTrue(saved.contains("MyFirstChartCluster"), saved);
			// The second file is saved from the loaded first one, so equal text shows that saving,
			// loading and saving again changes nothing.
			assertEquals(saved, Files.readString(second.toPath()));
		} finally {
			first.delete();
			second.delete();
		}
	}

	@Test
	void timedEventIsWrittenWithItsFieldsAndReadBack() throws Exception {
		String out = run(() -> AsTimeBasedEvent.main(new String[0]));
		assertTrue(out.contains("<event-object name=\"Event Object Name\"><field data-type=\"String\" name=\"first name\">john</field>"), out);

		// With a file argument the main parses that file and prints the events after parsing.
		out = run(() -> AsTimeBasedEvent.main(new String[] { "src/test/resources/project/timed-event.xml" }));
		assertTrue(out.contains("after parsing:"), out);
		assertTrue(out.contains("<field data-type=\"String\" name=\"last name\">doe</field></event-object></timed-events>"), out);
	}

	@Test
	void projectChangesTheReferencesOfItsStoredAssets() throws Exception {
		AsProject project = new AsProject(PROJECT);
		// order is a clone, so the project's stored event changes only through replace; cancel is
		// the stored instance.
		RepEvent order = (RepEvent) project.getEvent("Order").clone(), cancel = project.getEvent("Cancel");
		order.setName("Order Taken");
		project.replace(order);
		// renameReferences updates the name kept with each reference to order's GUID, so the
		// bundle Order Placed now reports Order Taken.
		project.renameReferences(order);
		assertEquals("Order Taken", project.getEventBundle("Order Placed").getReferencedName(order.getGUID()));
		// Points references from order's GUID at cancel's under the name Cancel; true means at
		// least one reference changed.
		assertTrue(project.replaceReferencedGUID(order.getGUID(), cancel.getGUID(), "Cancel"));
		assertTrue(project.getEventBundle("Order Placed").isReferenced(cancel.getGUID()));
		// After cancel is removed and a new Cancel with a fresh GUID is added, references hold a
		// GUID that is no longer stored. fixReferencesByName rebinds them by name, returns true
		// once, and returns false on the repeat because nothing is left to rebind.
		project.remove(cancel.getGUID());
		RepObject renewed = AssetXmlJobsTest.named(new RepEvent(), "Cancel");
		project.add(renewed);
		assertTrue(project.fixReferencesByName());
		assertFalse(project.fixReferencesByName());
		assertTrue(project.getEventBundle("Order Placed").isReferenced(renewed.getGUID()));
	}

	@Test
	void projectFixesUpTheDefinitionsOfActionFields() throws Exception {
		// The class is created as Customer, referenced by the expression under that name, and only
		// renamed to Client when it is added to the project.
		RepClass customer = (RepClass) AssetXmlJobsTest.named(new RepClass(), "Customer");
		customer.add(new AsClassField("amount"));
		AsExp gt = new AsExp();
		gt.setExpClass(AsExp.CLASS_OPERATOR);
		gt.setMethod("gt");
		gt.add(new AsOperand(new AsFieldReference("amount", customer)));
		gt.add(new AsOperand(new AsConstant("0")));
		AsActionField field = new AsActionField();
		field.setName("big");
		field.set(new AsDefinition(gt));
		RepAction action = (RepAction) AssetXmlJobsTest.named(new RepAction(), "Notify");
		action.add(field);
		RepFilter filter = (RepFilter) AssetXmlJobsTest.named(new RepFilter(), "Big");
		filter.setExp(gt);
		AsProject project = new AsProject();
		project.add(AssetXmlJobsTest.named(customer, "Client"));
		project.add(action);
		project.add(filter);
		// After this call both the filter's expression and the action field's definition print the
		// class under its current name, Client.
		project.fixupReferences();
		assertEquals("Operator.gt( Client.amount, 0)", project.getFilter("Big").getExp().toString());
		assertEquals("Operator.gt( Client.amount, 0)", ((AsActionField) project.getAction("Notify").getField("big")).getDefinition().getExp().toString());
	}

	@Test
	void stepGivenTheSameEventTwiceCanStillEnter() {
		AsBusinessStep step = new AsBusinessStep();
		RepObject placed = AssetXmlJobsTest.named(new RepEventBundle(), "Order Placed");
		step.addEventReference(placed, false);
		// Adding the same bundle a second time is ignored, so the count stays 1 and the step is
		// still an entry step.
		step.addEventReference(placed, false);
		assertEquals(1, step.getEventCount());
		assertTrue(step.isEntry());
	}

	@Test
	void untimedComplexReferenceReplacesTheTimedOne() throws Exception {
		AsProject project = new AsProject(PROJECT);
		RepEventBundle placed = project.getEventBundle("Order Placed");
		AsObjectList references = new AsObjectList();
		// A timed reference with duration 2.0 goes in first and an untimed one to the same bundle
		// second; the list ends with a single, untimed entry.
		AsComplexReference.listComplexReferenceDuration(project, references, new AsComplexReference(new AsReference(placed), 2.0));
		AsComplexReference.listComplexReferenceDuration(project, references, new AsComplexReference(placed));
		assertEquals(1, references.size());
		assertFalse(((AsComplexReference) references.get(0)).isTimer());
	}

	@Test
	void uniqueNameCountsOnPastTheIntRange() throws Exception {
		AsProject project = new AsProject();
		// The suffix of Order2147483647 is Integer.MAX_VALUE; making the name unique gives
		// 2147483648, past the int range, and Lot202612170001 becomes Lot202612170002, so the
		// suffix is counted in a type wider than int.
		RepObject lot = AssetXmlJobsTest.named(new RepEvent(), "Lot202612170001"), order = AssetXmlJobsTest.named(new RepEvent(), "Order2147483647");
		project.add(lot);
		project.add(order);
		assertTrue(project.makeNameUnique(lot) && project.makeNameUnique(order));
		assertEquals("Lot202612170002 Order2147483648", lot.getName() + " " + order.getName());
	}
}
