/*
 * Exercises mapped enrichment on a Customer class with three fields. MappedExpressionEditor builds
 * or changes mapping groups and returns a new RepClass, MappedExpression reads one field's group
 * back, and MappedGroupAnalyser and class validation look at all groups of a class together. Each
 * test starts from the fresh project, source and class made in setUp, so no test sees another
 * test's edits. The tests check that the editor leaves its input class unchanged, how groups get
 * their indices, how key expressions are parsed and rewritten, and that removing one mapping keeps
 * its sibling mapped. They also check that validation flags only the fields inside a cycle of
 * groups, plus a business step's content iterator and property storage on the source.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mapped enrichment (job M12): class fields mapped to columns of a source table, grouped, and the
 * groups analysed, as the class editor of the tools drives it.
 */
class MappedJobsTest {

	/**
	 * Rebuilt by setUp before each test, so every test starts with the source and an unmapped
	 * Customer that holds exactly customerId, name and total.
	 */
	private AsProject project;
	private RepSource source;
	private RepClass customer;

	@BeforeEach
	void setUp() throws Exception {
		project = new AsProject();
		source = new RepSource();
		source.setName("Orders DB");
		project.add(source);
		customer = new RepClass();
		customer.setName("Customer");
		// Each row holds a field name and a data type; customerId is the field the group
		// expressions below read through $(customerId).
		for (String[] f : new String[][] { { "customerId", "String" }, { "name", "String" }, { "total", "Real" } }) {
			AsClassField field = new AsClassField();
			field.setName(f[0]);
			field.setDataType(f[1]);
			customer.add(field);
		}
		project.add(customer);
	}

	/**
	 * Casts to AsClassField to reach the mapping accessors; the cast throws ClassCastException if
	 * the class holds another kind of field under that name.
	 */
	private AsClassField field(RepClass cls, String name) {
		return (AsClassField) cls.getField(name);
	}

	@Test
	void editorMapsFieldsToColumnsAndAnalyserFindsTheGroup() throws Exception {
		// Text of the class before any edit; the equality check after the two editor calls shows
		// that both worked on a new class and left customer as it was.
		String before = customer.toString();
		// Makes group 1 with name mapped to CUSTOMERS.NAME and the group expression;
		// setFieldMapping then puts total into group 1 on column TOTAL, and the asserts show total
		// takes the group's source, table and expression.
		RepClass one = MappedExpressionEditor.newMappedExpressionGroup(project, customer, "name", source.getGUID(),
			"CUSTOMERS", "NAME", "ID = $(customerId)");
		RepClass two = MappedExpressionEditor.setFieldMapping(project, one, "total", 1, "TOTAL");
		assertEquals(before, customer.toString());

		MappedExpression name = new MappedExpression(project, two, "name");
		assertEquals(1, name.getGroupIndex());
		assertEquals("CUSTOMERS", name.getMappingTable(0));
		assertEquals("NAME", name.getMappingColumn(0));
		// newMappedExpressionGroup gives expression type 3; in other tests setGroupExpression is
		// passed 4 and a group converted to no enrichment reads 0.
		assertEquals(3, name.getGroupExpressionType());
		assertEquals("ID = $(customerId)", name.getGroupExpression());
		assertEquals(source.getGUID(), field(two, "total").getSourceReference().getGUID());
		// getMappings joins table and column with a dot: CUSTOMERS and TOTAL give CUSTOMERS.TOTAL.
		assertEquals("CUSTOMERS.TOTAL", field(two, "total").getMappings());
		assertEquals("ID = $(customerId)", field(two, "total").getFirstDefinition().getExpression());

		// The analyser keys its result by group index; both mapped fields carry index 1, so
		// exactly one entry comes back.
		Map<Integer, MappedGroupAnalyser.GroupInfo> groups = new MappedGroupAnalyser(two).getMappedGroups();
		assertEquals(Set.of(1), groups.keySet());
		MappedGroupAnalyser.GroupInfo group = groups.get(1);
		assertEquals(Set.of("name", "total"), group.getFieldNames());
		assertEquals(source.getGUID(), group.getSourceGUID());
		assertEquals("CUSTOMERS", group.getMappingTable());
		assertEquals(3, group.getGroupExpressionType());
		assertEquals("ID = $(customerId)", group.getGroupExpression());
	}

	@Test
	void groupReadingAnotherGroupsFieldGetsTheLowerIndex() throws Exception {
		// name gets group 1 first.
		RepClass one = MappedExpressionEditor.newMappedExpressionGroup(project, customer, "name", source.getGUID(),
			"CUSTOMERS", "NAME", "ID = $(customerId)");
		assertEquals(1, field(one, "name").getMappedGroup());
		// The second group's expression reads $(name); the asserts show the new group takes index
		// 1 and name's group moves to 2, so a group that reads another group's field ends up with
		// the lower index.
		RepClass two = MappedExpressionEditor.newMappedExpressionGroup(project, one, "total", source.getGUID(),
			"ORDERS", "TOTAL", "CUST = $(name)");
		assertEquals(1, field(two, "total").getMappedGroup());
		assertEquals(2, field(two, "name").getMappedGroup());
		assertEquals(2, two.getMappedGroupCount());
	}

	@Test
	void keyExpressionParsesIntoKeysOfTheGroup() throws Exception {
		// newUnenrichedMappedGroup makes group 1 without an expression, and total then joins it on
		// column TOTAL.
		RepClass two = MappedExpressionEditor.setFieldMapping(project, MappedExpressionEditor.newUnenrichedMappedGroup(
			project, customer, "name", source.getGUID(), "CUSTOMERS", "NAME"), "total", 1, "TOTAL");
		// Built from the untouched customer, not from two, so keyed stays separate from the group
		// edited below.
		RepClass keyed = MappedExpressionEditor.newMappedKeysGroup(project, customer, "customerId", source.getGUID(),
			"CUSTOMERS", "ID", new MappedExpression.KeyInfo("customerId", "=", "u"));
		// The KeyInfo for field customerId, compare = and option u is written as the compare, the
		// options in brackets, then the field reference.
		assertEquals("=[u]$(customerId)", new MappedExpression(project, keyed, "customerId").getGroupExpression());

		MappedExpression name = new MappedExpression(project, two, "name");
		// Spaces are dropped and the clause on customerId is not stored, since the stored text
		// ends after $(total), yet the call still returns true.
		assertTrue(name.setGroupExpression("=[u]$(name), < $(total),>$(customerId)", 4));
		assertEquals("=[u]$(name),<$(total)", name.getGroupExpression());
		assertTrue(name.isKey());
		assertTrue(name.isOption('u'));
		// A copy made with the copy constructor still holds the parsed keys; index 1 is the
		// $(total) clause, whose compare is <.
		assertEquals("<", new MappedExpression(name).getKeyInfoArray().get(1).getCompare());
		// An option bracket that is never closed is refused, and the call returns false.
		assertFalse(name.setGroupExpression("=[u$(name)", 4));
	}

	@Test
	void removingTheMappingLeavesTheSiblingMapped() throws Exception {
		RepClass two = MappedExpressionEditor.setFieldMapping(project, MappedExpressionEditor.newMappedExpressionGroup(
			project, customer, "name", source.getGUID(), "CUSTOMERS", "NAME", "ID = $(customerId)"), "total", 1, "TOTAL");
		// Only total loses its group index, mappings, source reference and definitions; name stays
		// in group 1.
		RepClass removed = MappedExpressionEditor.removeFieldMapping(project, two, "total");
		assertEquals(0, field(removed, "total").getMappedGroup());
		assertNull(field(removed, "total").getMappings());
		assertNull(field(removed, "total").getSourceReference());
		assertEquals(0, field(removed, "total").getDefinitionCount());
		assertEquals(1, field(removed, "name").getMappedGroup());

		// Converting to no enrichment sets the expression type to 0 and drops the definitions, but
		// keeps the column mapping CUSTOMERS.NAME.
		RepClass plain = MappedExpressionEditor.convertGroupToNoEnrichment(project, removed, "name");
		assertEquals(0, new MappedExpression(project, plain, "name").getGroupExpressionType());
		assertEquals(0, field(plain, "name").getDefinitionCount());
		assertEquals("CUSTOMERS.NAME", field(plain, "name").getMappings());
	}

	@Test
	void groupIteratorAsksHasNextTwiceAndMappingsSkipAnUnmappedSibling() throws Exception {
		RepClass two = MappedExpressionEditor.setFieldMapping(project, MappedExpressionEditor.newMappedExpressionGroup(
			project, customer, "name", source.getGUID(), "CUSTOMERS", "NAME", "ID = $(customerId)"), "total", 1, "TOTAL");
		// hasNext is called twice before next to show that a repeated hasNext neither skips nor
		// uses up the single group.
		MappedExpression.MappedGroupIterator groups = new MappedExpression.MappedGroupIterator(project, two);
		assertTrue(groups.hasNext());
		assertTrue(groups.hasNext());
		assertEquals(1, groups.next().getGroupIndex());
		assertFalse(groups.hasNext());

		// code points at the same source but has no mapping, so it is an unmapped sibling of name.
		AsClassField code = new AsClassField("code");
		code.setSourceReference(new AsReference(source));
		customer.add(code);
		MappedExpression name = new MappedExpression(project, customer, "name");
		name.setSourceGUID(source.getGUID());
		name.addMapping("CUSTOMERS", "NAME");
		// Only mapped columns are listed, so code adds nothing to the string.
		assertEquals("CUSTOMERS.NAME", name.getMappingsString());
	}

	@Test
	void stepContentIteratorRemovesTheReferenceLastReturned() {
		// The removals below show the content order: the action reference comes first, then the
		// events in the order they were added.
		AsBusinessStep step = new AsBusinessStep();
		step.addActionReference(source);
		for (String name : new String[] { "E1", "E2" }) {
			RepEventBundle event = new RepEventBundle();
			event.setName(name);
			step.addEventReference(event, false);
		}
		Iterator it = step.contentIterator();
		it.next();
		it.next();
		// remove deletes what the last next returned, which is the second element, E1, and leaves
		// E2 as the only event.
		it.remove();
		assertEquals("E2", ((AsReference) step.eventIterator().next()).getName());
		assertEquals(1, step.getEventCount());
		// A new iterator starts again at the action reference, so removing its first element
		// empties the actions.
		it = step.contentIterator();
		it.next();
		it.remove();
		assertFalse(step.actionIterator().hasNext());
	}

	@Test
	void setPropertyStoresAChangedTypeOrEncryptedFlag() {
		// setProperty returns true when it stores a change; the second call differs only in the
		// encrypted flag and still counts as a change.
		assertTrue(source.setProperty("pw", "secret", 0, false));
		assertTrue(source.setProperty("pw", "secret", 0, true));
		// With the flag set, the value must not appear in the source's text; the text itself is
		// the failure message.
		assertFalse(source.toString().contains("secret"), source.toString());
		assertTrue(source.setProperty("pw", "secret", AsProperties.USER, true));
		assertEquals(AsProperties.USER, source.getPropertyData("pw").getPropertyType());
		// Same value, type and flag as before: nothing changes, so the call returns false.
		assertFalse(source.setProperty("pw", "secret", AsProperties.USER, true));
	}

	@Test
	void onlyTheGroupsOfACycleAreCyclic() throws Exception {
		// name's group reads $(total) and total's group reads $(name), so the two groups depend on
		// each other.
		RepClass one = MappedExpressionEditor.newMappedExpressionGroup(project, customer, "name", source.getGUID(),
			"CUSTOMERS", "NAME", "ID = $(total)");
		RepClass two = MappedExpressionEditor.newMappedExpressionGroup(project, one, "total", source.getGUID(),
			"ORDERS", "TOTAL", "N = $(name)");
		// label reads $(name) through a plain definition and belongs to no group, so it depends on
		// the cycle without being part of it.
		AsClassField label = new AsClassField("label");
		AsDefinition definition = new AsDefinition("$(name) + '!'", AsDefinition.EXPRESSION_TYPE.EXPRESSION);
		definition.rebuildStandardParameters(project, two);
		label.add(definition);
		two.add(label);
		LinkedList<AsProblem> problems = new LinkedList<AsProblem>();
		two.validate(Locale.ENGLISH, problems);
		// Collects the location parameter of every problem with this ID; the set must be exactly
		// name and total, so label is not flagged, and the full problem list is the failure
		// message.
		assertEquals(Set.of("name", "total"), problems.stream().filter(problem -> problem.getID().equals("BEER1429W"))
			.map(AsProblem::getLocationParam).collect(java.util.stream.Collectors.toSet()), problems.toString());
	}
}
