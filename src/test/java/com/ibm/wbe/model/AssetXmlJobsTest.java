package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.wbe.common.GUID;

/**
 * Asset XML (job M5) and ruleset export (job M11): every asset kind read from a file, written and
 * read again, as the repository and the tools move assets.
 */
class AssetXmlJobsTest {

	@TempDir
	Path tmp;

	static Path resource(String name) throws Exception {
		return Paths.get(AssetXmlJobsTest.class.getResource("/modellib/" + name).toURI());
	}

	/** The document without blank text, with the attributes that a write always renews left out. */
	static Document canonical(InputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		strip(doc.getDocumentElement());
		return doc;
	}

	private static void strip(Element el) {
		el.removeAttribute("version");
		el.removeAttribute("history");
		for (Node n = el.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
				el.removeChild(n);
			else if (n instanceof Element)
				strip((Element) n);
			n = next;
		}
	}

	static void assertSameXml(Path expected, String actual) throws Exception {
		Document e = canonical(Files.newInputStream(expected));
		Document a = canonical(new ByteArrayInputStream(actual.getBytes(StandardCharsets.UTF_8)));
		assertTrue(e.getDocumentElement().isEqualNode(a.getDocumentElement()), actual);
	}

	static String text(RepObject o) {
		return new String(o.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void projectFileOfEveryKindSavesAndLoadsUnchanged() throws Exception {
		Path file = resource("all-kinds.xml");
		AsProject project = new AsProject(file.toString());
		Set<Integer> kinds = new TreeSet<>();
		for (AsMetaObjectIterator it = project.iterator(); it.hasNext();)
			kinds.add(((RepObject) it.next()).getType());
		assertEquals(Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17), kinds);

		File saved = tmp.resolve("saved.xml").toFile();
		assertTrue(project.save(saved.getPath()));
		assertSameXml(file, Files.readString(saved.toPath()));

		AsProject again = new AsProject(saved.getPath());
		assertEquals(project.getCount(), again.getCount());
		for (AsMetaObjectIterator it = project.iterator(); it.hasNext();) {
			RepObject asset = (RepObject) it.next();
			RepObject copy = again.getRepObject(asset.getGUID(), false);
			assertEquals(asset, copy);
			assertEquals(text(asset), text(copy));
		}
		assertEquals("line one\r\n\ttab <&> ]]> end  \r\n", again.getFile("readme").getContent());
	}

	@Test
	void timedKindsComeBackFromStreamStringAndFile() throws Exception {
		Class<?>[] kinds = { AsTimeBasedEvent.class, AsTimeBasedAction.class, AsTimeBasedSyntheticEvent.class };
		String[] files = { "timed-event.xml", "timed-action.xml", "timed-synthevent.xml" };
		for (int i = 0; i < files.length; i++) {
			Path file = resource(files[i]);
			RepObject read;
			try (InputStream in = new FileInputStream(file.toFile())) {
				read = RepObject.repObjectFromStream(in);
			}
			assertSame(kinds[i], read.getClass(), files[i]);
			assertSameXml(file, read.toString());

			RepObject fromString = RepObject.repObjectFromType(read.getType());
			assertEquals(0, fromString.fromString(read.toString()));
			assertEquals(read, fromString);
			assertEquals(read.toString(), fromString.toString());

			String saved = tmp.resolve(files[i]).toString();
			assertTrue(read.save(saved));
			RepObject loaded = RepObject.repObjectFromType(read.getType());
			assertTrue(loaded.load(saved));
			assertEquals(read.toString(), loaded.toString());
		}
	}

	@Test
	void encryptedPropertyIsHiddenInXmlAndComesBackDecrypted() {
		RepSource source = new RepSource();
		source.setName("Orders DB");
		source.setProperty(RepSource.PROPERTY_PASSWORD, "s3cret", AsProperties.USER, true);
		String xml = source.toString();
		assertFalse(xml.contains("s3cret"), xml);
		assertTrue(xml.contains("encrypted=\"true\""), xml);

		RepSource read = new RepSource();
		assertEquals(0, read.fromString(xml));
		assertEquals("s3cret", read.getPassword());
		assertTrue(read.getPropertyData(RepSource.PROPERTY_PASSWORD).isEncrypted());
		assertEquals(AsProperties.USER, read.getPropertyData(RepSource.PROPERTY_PASSWORD).getPropertyType());
	}

	@Test
	void fileContentComesBackByteForByte() {
		String content = "a\r\nb\r\tc <&> ]]>\u0001  \n";
		RepFile file = new RepFile(content, "txt");
		file.setName("raw");
		RepFile read = new RepFile();
		assertEquals(0, read.fromString(file.toString()));
		assertEquals(content, read.getContent());
		assertEquals("raw.txt", read.getFileName());
	}

	@Test
	void listOfAssetsRoundTripsAndFindsByGuid() throws Exception {
		AsObjectList events = new AsObjectList();
		events.setXmlTag("event-objects");
		for (String name : new String[] { "Order", "Cancel" }) {
			RepEvent event = new RepEvent();
			event.setName(name);
			AsEventField field = new AsEventField();
			field.setName("customerId");
			field.setDataType("String");
			event.add(field);
			events.add(event);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("project");
		doc.appendChild(root);
		events.toXml(doc, root);

		AsObjectList read = new AsObjectList();
		read.setXmlTag("event-objects");
		assertEquals(0, read.fromElement(root, RepEvent.class.getName()));
		assertEquals(2, read.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(events.get(i), read.get(i));
			assertEquals(text((RepObject) events.get(i)), text((RepObject) read.get(i)));
		}
		GUID second = ((RepEvent) events.get(1)).getGUID();
		assertEquals(1, read.indexOf(second));
		assertEquals(-1, read.indexOf(new GUID()));
	}

	@Test
	void listOfAnUnknownClassReadsAsAnError() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("project");
		root.appendChild(doc.createElement("event-objects")).appendChild(doc.createElement("event-object"));
		AsObjectList read = new AsObjectList();
		read.setXmlTag("event-objects");
		assertEquals(1, read.fromElement(root, "com.ibm.wbe.model.NoSuchAsset"));
		assertEquals(0, read.size());
	}

	@Test
	void invalidNamesAreRepairedAndReturned() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertEquals("Hello world", AsObject.removeNameInvalid("Hello world!"));
			assertEquals("Total", AsObject.removeNameInvalid("Total:"));
			assertEquals("a".repeat(255), AsObject.makeNameValid("a".repeat(300), 'X', '_'));
			AsEventField field = new AsEventField();
			field.setName("Total!");
			assertEquals("Total", new AsClassField(field).getName());
		});
	}

	static List<String> names(Iterator it) {
		List<String> names = new ArrayList<>();
		while (it.hasNext())
			names.add(((AsObject) it.next()).getName());
		return names;
	}

	static RepClass fields(String... names) {
		RepClass repClass = new RepClass();
		for (String name : names)
			repClass.add(new AsClassField(name));
		return repClass;
	}

	@Test
	void fieldIteratorsChangeTheElementTheyReturned() {
		RepClass repClass = fields("a", "b", "c", "d");
		for (ListIterator it = repClass.fieldListIterator(); it.hasNext();)
			if (List.of("b", "c").contains(((AsObject) it.next()).getName()))
				it.remove();
		assertEquals(List.of("a", "d"), names(repClass.fieldIterator()));

		repClass = fields("a", "b", "c", "d");
		ListIterator it = repClass.fieldListIterator();
		it.next();
		it.next();
		it.previous();
		it.remove();
		assertEquals(List.of("a", "c", "d"), names(repClass.fieldIterator()));

		repClass = fields("a", "b", "c", "d");
		it = repClass.fieldListIterator();
		it.next();
		it.add(new AsClassField("x"));
		assertEquals(List.of("a", "x", "b", "c", "d"), names(repClass.fieldIterator()));

		repClass = fields("a", "b", "c", "d");
		it = repClass.fieldListIterator();
		it.next();
		it.next();
		it.previous();
		it.set(new AsClassField("y"));
		assertEquals(List.of("a", "y", "c", "d"), names(repClass.fieldIterator()));

		repClass = fields("a", "b", "c", "d");
		for (Iterator fieldIt = repClass.fieldIterator(); fieldIt.hasNext();)
			if (List.of("b", "c").contains(((AsObject) fieldIt.next()).getName()))
				fieldIt.remove();
		assertEquals(List.of("a", "d"), names(repClass.fieldIterator()));
	}

	static RepObject named(RepObject asset, String name) {
		asset.setName(name);
		return asset;
	}

	@Test
	void objectListRemovesReplacesAndInsertsInStep() {
		AsObjectList list = new AsObjectList();
		list.add(named(new RepActionBundle(), "A"));
		list.add(named(new RepActionBundle(), "B"));
		list.add(named(new RepEventBundle(), "C"));
		list.add(named(new RepEventBundle(), "D"));
		assertTrue(list.removeAllByType(9));
		assertEquals(List.of("C", "D"), names(list.iterator()));

		list = new AsObjectList();
		for (String name : new String[] { "X", "X", "Y" })
			list.add(named(new RepActionBundle(), name));
		assertTrue(list.remove(9, "X"));
		assertEquals(List.of("Y"), names(list.iterator()));

		AsObjectList byName = new AsObjectList(AsObjectList.KeyType.BY_NAME);
		byName.add(named(new RepEvent(), "Old"));
		byName.clear();
		assertNull(byName.get("Old"));
		byName.add(named(new RepEvent(), "Old"));
		byName.set(0, named(new RepEvent(), "New"));
		assertNull(byName.get("Old"));

		AsObjectList byGuid = new AsObjectList(AsObjectList.KeyType.BY_GUID);
		RepObject old = named(new RepEvent(), "Old");
		RepObject replacement = named(new RepEvent(), "New");
		byGuid.add(old);
		assertTrue(byGuid.replace("Old", (AsObject) replacement));
		assertNull(byGuid.get(old.getGUID()));
		assertSame(replacement, byGuid.get(replacement.getGUID()));

		AsObjectList source = new AsObjectList();
		for (String name : new String[] { "A", "B", "C" })
			source.add(named(new RepEvent(), name));
		list = new AsObjectList();
		list.add(named(new RepEvent(), "Z"));
		list.addAllUnique(0, source);
		assertEquals(List.of("A", "B", "C", "Z"), names(list.iterator()));

		RepClass repClass = new RepClass();
		repClass.mergeSystemFields();
		assertEquals(List.of(RepClass.SystemFieldNames.COUNT, RepClass.SystemFieldNames.EVENT_INDEX,
			RepClass.SystemFieldNames.INDEX), names(repClass.fieldIterator()));
	}

	@Test
	void timedActionTakesQueueTypeFromLegacyPropertiesElseFromAttributes() {
		String legacy = "<timed-action name=\"a\" id=\"X1\"><properties>"
			+ "<property name=\"queue-type\">Reliable</property>"
			+ "<property name=\"touchpoint\">tp</property></properties></timed-action>";
		String withAuthor = "<timed-action name=\"a\" id=\"X1\" queue-type=\"Reliable\" touchpoint=\"tp\">"
			+ "<properties><property name=\"_AUTHOR\">me</property></properties></timed-action>";
		for (String xml : new String[] { legacy, withAuthor }) {
			AsTimeBasedAction action = new AsTimeBasedAction();
			assertEquals(0, action.fromString(xml));
			assertEquals(2, action.getJMSQueueType());
			assertEquals("tp", action.getActionTouchpoint());
			assertTrue(action.getWorkflowInfo().getWorkflowID().isEmpty());

			AsTimeBasedSyntheticEvent event = new AsTimeBasedSyntheticEvent();
			assertEquals(0, event.fromString(xml.replace("timed-action", "timed-synthevent")));
			assertEquals(2, event.getJMSQueueType());
			assertEquals("tp", event.getActionTouchpoint());
		}
	}

	@Test
	void indentedTimedObjectsKeepTheirPacket() {
		String xml = "<timed-action name=\"a\" id=\"X1\">\n  <action-packet>\n    <connector name=\"c\"/>\n"
			+ "  </action-packet>\n</timed-action>";
		AsTimeBasedAction action = new AsTimeBasedAction();
		assertEquals(0, action.fromString(xml));
		assertTrue(action.getPacket().contains("<connector name=\"c\"/>"), action.getPacket());
		AsTimeBasedSyntheticEvent event = new AsTimeBasedSyntheticEvent();
		assertEquals(0, event.fromString(xml.replace("timed-action", "timed-synthevent")));
		assertTrue(event.getPacket().contains("<connector name=\"c\"/>"), event.getPacket());
	}

	@Test
	void durationSplitsIntoWholeParts() {
		AsDuration duration = new AsDuration(1, 12, 30, 15);
		assertEquals(0, duration.getNormalizedWeeks());
		assertEquals(1, duration.getNormalizedDays());
		assertEquals(12, duration.getNormalizedHours());
		assertEquals(30, duration.getNormalizedMinutes());
		assertEquals(15, duration.getNormalizedSeconds());
		assertEquals(0, duration.getNormalizedMilliseconds());
		assertEquals(3, new AsDuration(3.0).getNormalizedDays());
		assertEquals(0, new AsDuration(3.0).getNormalizedHours());
	}

	@Test
	void containerAnswersEngineAndMetaObjectQueries() throws Exception {
		AsProject project = new AsProject(resource("all-kinds.xml").toString());
		assertTrue(project.isEngine(RepObject.ENGINE.DIRECTOR));
		assertFalse(project.isEngine(RepObject.ENGINE.ORACLE));
		assertTrue(project.isEngine(RepObject.ENGINE.DIRECTOR, AsGuidObject.REPOBJECT_TYPE.RULE));

		AsObjectList refs = new AsObjectList();
		refs.add(new AsReference(project.getEvent("Order")));
		AsObjectList metas = project.toMetaObjectList(refs);
		assertEquals(1, metas.size());
		assertEquals("Order", ((AsAssetMetaObject) metas.get(0)).getName());
	}

	@Test
	void rulesetZipHoldsTheProjectAsXml() throws Exception {
		AsProject project = new AsProject(resource("all-kinds.xml").toString());
		String zip = tmp.resolve("set.zip").toString();
		assertNull(WbeRuleset.Save(zip, project));

		AsProject read = new AsProject();
		try (ZipFile in = new ZipFile(zip)) {
			assertEquals(1, in.size());
			ZipEntry entry = in.getEntry("xml/ruleset.xml");
			assertTrue(read.load(in.getInputStream(entry)));
		}
		assertEquals(project.toString(), read.toString());

		assertNotNull(WbeRuleset.Save(tmp.toString(), project));
	}

	@Test
	void stepWithSquareRectangleKeepsItsPosition() {
		AsRuleStep step = new AsRuleStep();
		step.setRectangle(new AsRectangle(100, 100, 80, 80));
		AsRuleStep read = new AsRuleStep();
		assertEquals(0, read.fromString(new String(step.toByteArray(), StandardCharsets.UTF_8)));
		assertEquals(80, read.getRectangle().m_height);
	}

	@Test
	void syntheticEventWithoutEventGuidReadsNone() {
		AsTimeBasedSyntheticEvent event = new AsTimeBasedSyntheticEvent();
		event.setSynthEventGUID(new GUID());
		AsTimeBasedSyntheticEvent read = new AsTimeBasedSyntheticEvent();
		assertEquals(0, read.fromString(event.toString()));
		assertTrue(read.getEventGUID().isEmpty());
	}

	@Test
	void emptyDescriptionEqualsItselfReadBack() {
		RepObject event = named(new RepEvent(), "Order Placed");
		event.setDescription("");
		RepEvent read = new RepEvent();
		assertEquals(0, read.fromString(event.toString()));
		assertEquals(event, read);
		assertEquals(event.hashCode(), read.hashCode());
	}

	@Test
	void definitionAndFileReloadWithSourceAndWithoutOldValues() {
		RepEventBundle bundle = new RepEventBundle();
		bundle.setSource(new AsReference(named(new RepSource(), "Orders DB")));
		RepDefinition def = new RepDefinition();
		def.setExpression("price * 2");
		def.setSourceReference(bundle.getSource());
		RepDefinition read = new RepDefinition();
		assertEquals(0, read.fromString(def.toString()));
		assertEquals(bundle.getSource().getGUID(), read.getSourceReference().getGUID());

		assertEquals(0, read.fromString(named(new RepDefinition(), "d2").toString()));
		assertEquals("", read.getExpression());
		assertNull(read.getSourceReference());
		RepFile file = new RepFile("old text", "txt");
		assertEquals(0, file.fromString(new RepFile().toString()));
		assertEquals("", file.getContent());
	}

	@Test
	void definitionSubstitutionsStopBeforeTheirParenthesis() {
		RepDefinition def = new RepDefinition();
		def.setExpression("$(price) * $(qty)");
		assertEquals("price", def.getSubstitution(0));
		assertEquals("qty", def.getSubstitution(1));
	}
}
