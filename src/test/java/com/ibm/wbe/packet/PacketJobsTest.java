/*
 * Builds packet bundle containers of kind Event, Action and Result at format versions 1.0, 2.2 and
 * 6.2, writes them to XML and parses them back. Each round trip is compared through describe, a
 * text of the container header, bundles, packets and fields. Below 2.2 a bundle holds one packet
 * named like the bundle and has no workflow or id; from 2.2 on, stream, workflow and bundle id are
 * written. Other tests cover cloning, removal through the iterator, packets built from model
 * objects, conversion between action, result and event bundles, the clock bundle, parsing from
 * files, streams and a caller's parser, and rejection of malformed input by error code.
 */
package com.ibm.wbe.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.model.AsActionField;
import com.ibm.wbe.model.AsConstant;
import com.ibm.wbe.model.AsDefinition;
import com.ibm.wbe.model.AsEventField;
import com.ibm.wbe.model.AsExp;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.AsProject;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsXmlUtils;
import com.ibm.wbe.model.RepAction;
import com.ibm.wbe.model.RepActionBundle;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.model.RepEvent;
import com.ibm.wbe.model.RepEventBundle;
import com.ibm.wbe.utils.Date;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Job P1: event, action, result and clock packets are built, written, parsed and converted.
 */
public class PacketJobsTest {

    /**
     * These are the three format versions round-tripped. 2.2 is also where build switches from one
     * packet named like its bundle to a separately named packet with workflow and id.
     */
    private static final float[] VERSIONS = { 1.0f, 2.2f, 6.2f };

    /** Container, bundles, packets and fields as one comparable text. */
    private static String describe(PacketBundleContainer c) {
        StringBuilder sb = new StringBuilder();
        sb.append(c.getName()).append('|').append(c.getVersion()).append('|').append(c.getSystem())
            .append('|').append(c.getTimestampString()).append('|').append(c.getLoginfo()).append('\n');
        for (int i = 0; i < c.packetBundleCount(); i++) {
            sb.append(describe(c.getPacketBundle(i)));
        }
        return sb.toString();
    }

    /**
     * The workflow info is printed through its own text, for example
     * "(contextId:ABCD,instance:S-17)", and each field is printed as name=value:type.
     */
    private static String describe(PacketBundle b) {
        StringBuilder sb = new StringBuilder();
        sb.append(" bundle ").append(b.getName()).append(' ').append(b.getWorkflowInfo()).append(' ')
            .append(b.getGuid()).append('\n');
        for (Iterator<Packet> pi = b.packetIterator(); pi.hasNext();) {
            Packet p = pi.next();
            sb.append("  packet ").append(p.getName()).append('\n');
            for (Iterator fi = p.fieldIterator(); fi.hasNext();) {
                PacketField f = (PacketField) fi.next();
                sb.append("   ").append(f.getName()).append('=').append(f.getValue()).append(':')
                    .append(f.getTypeAsString()).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Adds one field of each type in use, a string holding the XML special characters <, & and >
     * that must survive writing and parsing, and an empty string.
     */
    private static void addFields(Packet p) {
        p.addField("order id", "42", "Integer");
        p.addField("customer name", "Ann <&> Bo", "String");
        p.addField("amount", "1.5", AsField.REAL);
        p.addField("placed", "2009-01-02T03:04:05.000Z", "DateTime");
        p.addField("paid", "true", "Boolean");
        p.addField("note", "", "String");
    }

    /** One bundle of the kind; below 2.2 a bundle holds one packet named like it (the 1.0 layout). */
    private static PacketBundleContainer build(String kind, float v) {
        // Below 2.2 the packet shares the bundle's name; from 2.2 on it has a name of its own.
        String packetName = v < 2.2f ? "Order Placed" : "Order Line";
        PacketBundle b;
        Packet p;
        if (kind.equals("Event")) {
            b = new EventPacketBundle("Order Placed", "WBE");
            p = new EventPacket(packetName, v);
        } else if (kind.equals("Action")) {
            b = new ActionPacketBundle("Order Placed", "WBE");
            p = new ActionPacket(packetName, v);
        } else {
            // A result bundle is built around an action bundle, and it gets NOSTREAM as its stream
            // below.
            b = new ResultPacketBundle(new ActionPacketBundle("Order Placed", "WBE"));
            p = new ResultPacket(packetName, v);
        }
        if (v >= 2.2f) {
            // stream, workflow and id are written from 2.2 on
            b.setWorkflowInfo(WorkflowID.getWorkflowID("ABCD"),
                kind.equals("Result") ? StreamID.NOSTREAM : StreamID.getStreamID("S-17"));
            b.setGuid("bundle-1");
        }
        addFields(p);
        b.addPacket(p);
        // The container takes the version and a fresh GUID, and the bundle is added under its own
        // name.
        PacketBundleContainer c = new PacketBundleContainer(v, new GUID());
        c.addPacketBundle(b, b.getName());
        return c;
    }

    @Test
    public void writtenContainerParsesBackTheSameAtEachVersion() throws Exception {
        for (float v : VERSIONS) {
            for (String kind : new String[] { "Event", "Action", "Result" }) {
                PacketBundleContainer built = build(kind, v);
                // The flag passed to toXML is true only at 2.2 and false at the other versions,
                // and the parse must match either way.
                String xml = built.toXML(v == 2.2f);
                PacketBundleContainer parsed = new PacketBundleContainer(xml);
                assertEquals(describe(built), describe(parsed), kind + " " + v + ":\n" + xml);
                // Containers built in code report their timestamp as coming from the event, and
                // the parse keeps that. Only from 2.2 on are the kind and the exact bundle class
                // read back.
                assertTrue(parsed.timestampIsFromEvent());
                if (v >= 2.2f) {
                    assertEquals(kind, parsed.getType());
                    assertSame(built.getPacketBundle(0).getClass(), parsed.getPacketBundle(0).getClass());
                }
            }
        }
        // 6.2 is namespaced and XML 1.1
        String xml = build("Event", 6.2f).toXML();
        assertTrue(xml.startsWith("<?xml version=\"1.1\""), xml);
        // The space in the bundle name becomes a hyphen in the namespace, which follows the
        // version and the kind.
        assertTrue(xml.contains("xmlns=\"http://wbe.ibm.com/6.2/Event/Order-Placed\""), xml);
    }

    @Test
    public void twoActionBundlesParseBackAtEachVersion() throws Exception {
        for (float v : VERSIONS) {
            PacketBundleContainer built = build("Action", v);
            // at 6.2 each action bundle is written in its own namespace
            ActionPacketBundle second = new ActionPacketBundle("Ship Order", "WBE");
            // Same naming rule as in build: below 2.2 the packet takes the bundle's name.
            Packet p = new ActionPacket(v < 2.2f ? "Ship Order" : "Ship Line", v);
            addFields(p);
            second.addPacket(p);
            built.addPacketBundle(second, second.getName());
            String xml = built.toXML();
            assertEquals(describe(built), describe(new PacketBundleContainer(xml)), v + ":\n" + xml);
        }
    }

    @Test
    public void actionBundleTextAbove22HoldsOnlyItsDirectChildPackets() throws Exception {
        PacketBundle action = build("Action", 6.0f).getPacketBundle(0);
        // The bundle's own text, parsed at 6.0 (a version between the listed ones), must yield
        // exactly its direct packets and no more.
        assertEquals(describe(action), describe(new ActionPacketBundle(action.toXml(6.0f), 6.0f)));
    }

    @Test
    public void actionNamesBelongToEachCloneAndEachParse() throws Exception {
        PacketBundleContainer ship = new PacketBundleContainer(6.2f, new GUID());
        ship.addPacketBundle(new ActionPacketBundle("Ship Order", "WBE"), "Ship Order");
        // The clone has its own list of action names, so adding to it leaves the original with one
        // bundle and one name. Names are joined by commas in the order added.
        PacketBundleContainer copy = (PacketBundleContainer) ship.clone();
        copy.addPacketBundle(new ActionPacketBundle("Pack Order", "WBE"), "Pack Order");
        assertEquals("Ship Order,Pack Order", copy.getActionNames());
        assertEquals(1, ship.packetBundleCount());
        assertEquals("Ship Order", ship.getActionNames());

        PacketBundleContainer bill = new PacketBundleContainer(6.2f, new GUID());
        bill.addPacketBundle(new ActionPacketBundle("Bill Order", "WBE"), "Bill Order");
        PacketBundleContainer parsed = new PacketBundleContainer(ship.toXML());
        // fromString replaces the parsed content rather than adding to it, so only the second
        // text's bundle and name remain.
        parsed.fromString(bill.toXML());
        assertEquals(1, parsed.packetBundleCount());
        assertEquals("Bill Order", parsed.getActionNames());
    }

    @Test
    public void clearedBundleClonesWithAnEmptyWorkflow() throws Exception {
        PacketBundle b = build("Event", 6.2f).getPacketBundle(0);
        b.clear();
        // After clear, the clone's workflow ID is empty.
        assertTrue(((PacketBundle) b.clone()).getWorkflowInfo().getWorkflowID().isEmpty());
    }

    @Test
    public void removeTakesTheBundleLastReturnedByNext() throws Exception {
        PacketBundleContainer c = new PacketBundleContainer(6.2f, new GUID());
        for (String name : new String[] { "A", "B", "C", "D" }) {
            c.addPacketBundle(new ActionPacketBundle(name, "WBE"), name);
        }
        // remove takes the element last returned by next: after two calls that is B, and after a
        // third call it is C, which leaves A and D.
        ListIterator it = c.packetBundleIterator();
        it.next();
        it.next();
        c.remove(it);
        it.next();
        c.remove(it);
        assertEquals(2, c.packetBundleCount());
        assertEquals("A D", c.getPacketBundle(0).getName() + " " + c.getPacketBundle(1).getName());
    }

    /**
     * Sets the name and type and returns the same object with its own type, so a field can be
     * created and configured in one expression.
     */
    private static <T extends AsField> T field(T f, String name, int type) {
        f.setName(name);
        f.setDataType(type);
        return f;
    }

    @Test
    public void packetsBuiltFromModelObjectsAreWrittenAndRead() throws Exception {
        RepEvent event = new RepEvent();
        event.setName("Order Placed");
        AsEventField qty = field(new AsEventField(), "qty", AsField.INTEGER);
        // The field's default value becomes the packet field's value, read back as qty=7:Integer.
        qty.setDefaultValue("7");
        event.add(qty);
        EventPacket ep = new EventPacket(event, 6.2f);

        RepAction action = new RepAction();
        action.setName("Ship Order");
        AsActionField carrier = field(new AsActionField(), "carrier", AsField.STRING);
        AsExp exp = new AsExp();
        exp.add(new AsOperand(new AsConstant("Post")));
        // The carrier's definition is an expression with one constant operand, so its packet value
        // is "Post".
        carrier.set(new AsDefinition(exp));
        action.add(carrier);
        // no definition: not added to the packet
        action.add(field(new AsActionField(), "unused", AsField.STRING));
        ActionPacket ap = new ActionPacket(action, 6.2f);

        RepActionBundle rab = new RepActionBundle("Ship Order", null);
        rab.setTouchpoint("Shipper");
        rab.setConnectorQueue(RepBundle.CONNECTOR_QUEUE_TYPE.RELIABLE);
        WorkflowInfo wi = new WorkflowInfo(StreamID.getStreamID("S-9"), WorkflowID.getWorkflowID("BEEF"));
        ActionPacketBundle apb = new ActionPacketBundle(rab, wi);
        apb.addActionPacket(ap);
        assertEquals("Shipper", apb.getTouchpoint());
        // The reliable queue type reads back as 2, and the bundle has a non-null GUID even though
        // none was set.
        assertEquals(2, apb.getQueueType());
        assertNotNull(apb.getGuid());

        PacketBundleContainer actions = new PacketBundleContainer(apb, 6.2f);
        // Only carrier is read back, because the field without a definition was never added to the
        // packet.
        PacketBundleContainer parsed = new PacketBundleContainer(actions.toXML(true));
        assertEquals(describe(actions), describe(parsed));
        assertEquals("Ship Order", parsed.getActionNames());
        assertTrue(parsed.hasActionPacketBundles());
        Packet readAction = parsed.getPacketBundle(0).getPacket("Ship Order");
        assertEquals(1, readAction.getFieldCount());
        assertEquals("Post", readAction.getField("carrier").getValue());

        EventPacketBundle epb = new EventPacketBundle("Order Placed", "Shop");
        epb.addEventPacket(ep);
        // The event container is given the name "Shop" explicitly, while the action container
        // above was built from the bundle and version alone.
        PacketBundleContainer events = new PacketBundleContainer("Shop", epb, 6.2f);
        parsed = new PacketBundleContainer(events.toXML());
        assertEquals(describe(events), describe(parsed));
        PacketField read = parsed.getPacketBundle(0).getPacket("Order Placed").getFirstField();
        assertEquals("qty=7:Integer", read.getName() + "=" + read.getValue() + ":" + read.getTypeAsString());
        assertTrue(parsed.hasEventPacketBundles());
    }

    @Test
    public void actionBundleConvertsToEventBundle() throws Exception {
        for (float v : new float[] { 2.2f, 6.2f }) {
            ActionPacketBundle apb = (ActionPacketBundle) build("Action", v).getPacketBundle(0);
            // Queue type, id and stream carry over into the event bundle.
            apb.setQueueType(2);
            EventPacketBundle epb = apb.convertToEventPacketBundle(new AsProject(), v);
            assertEquals("Event", epb.getType());
            assertEquals(2, epb.getQueueType());
            assertEquals("bundle-1", epb.getGuid());
            assertEquals("S-17", epb.getWorkflowInfo().getStreamID().toString());
            // the workflow is not carried into the event
            assertTrue(epb.getWorkflowInfo().getWorkflowID().isEmpty());
            // Apart from the workflow, the converted bundle describes the same as the source once
            // the source's contextId text is swapped for the one the converted bundle prints.
            assertEquals(describe(apb).replace("contextId:ABCD", "contextId:FACE"), describe(epb), "v" + v);
        }
        // below 2.2 there is nothing to convert
        assertNull(((ActionPacketBundle) build("Action", 1.0f).getPacketBundle(0))
            .convertToEventPacketBundle(new AsProject(), 1.0f));
    }

    @Test
    public void resultBundleConvertsToEventBundleOfTheProject() throws Exception {
        AsProject project = new AsProject();
        RepActionBundle shipOrder = new RepActionBundle("Ship Order", null);
        RepEvent shipped = new RepEvent();
        shipped.setName("Shipped");
        RepEvent shippedOrder = new RepEvent();
        shippedOrder.setName("Shipped Order");
        shippedOrder.setBaseAsset(new AsReference(shipped));
        // The result bundle comes from shipOrder.createResult. It is renamed, marked active and
        // given a reference to Shipped Order, an event whose base asset is Shipped.
        RepEventBundle result = shipOrder.createResult();
        result.setName("Ship Order Done");
        result.setActiveResult(true);
        result.add(new AsReference(shippedOrder));
        project.add(shipOrder);
        project.add(shipped);
        project.add(shippedOrder);
        project.add(result);

        EventPacketBundle reply = new EventPacketBundle("Ship Order", "Shipper");
        reply.setWorkflowInfo(WorkflowID.getWorkflowID("ABCD"), StreamID.getStreamID("S-17"));
        reply.setGuid("bundle-1");
        EventPacket shippedPacket = new EventPacket("Shipped", 6.2f);
        shippedPacket.addField("carrier", "Post", "String");
        reply.addEventPacket(shippedPacket);
        reply.addEventPacket(new EventPacket("Unknown", 6.2f));
        // The reply, an event bundle, is turned into a bundle typed Result.
        ResultPacketBundle rpb = reply.convertToResultPacketBundle();
        assertEquals("Result", rpb.getType());

        // read back from a result container, then mapped onto the project's result bundle
        PacketBundleContainer results = new PacketBundleContainer(6.2f, new GUID());
        results.addPacketBundle(rpb);
        PacketBundleContainer c = new PacketBundleContainer(results.toXML());
        assertEquals("Result", c.getType());
        PacketBundle read = c.getPacketBundle(0);
        assertEquals(describe(rpb), describe(read));
        // Mapping goes by bundle name to the project's active result bundle. Ship Order becomes
        // Ship Order Done, and the packet Shipped becomes Shipped Order, the event based on
        // Shipped. The packet Unknown matches no event and is kept.
        EventPacketBundle epb = read.convertToEventPacketBundle(project, 6.2f);
        assertEquals("Ship Order Done", epb.getName());
        // the event keeps the result's stream and id
        assertEquals("S-17", epb.getWorkflowInfo().getStreamID().toString());
        assertEquals("bundle-1", epb.getGuid());
        assertEquals("Post", epb.getPacket("Shipped Order").getField("carrier").getValue());
        assertNotNull(epb.getPacket("Unknown"));

        // a bundle that is not typed Result is not mapped
        rpb.setType("Event");
        assertEquals("Ship Order", rpb.convertToEventPacketBundle(project, 6.2f).getName());
        // no active result bundle of that name: null
        rpb.setType("Result");
        rpb.setName("Pack Order");
        assertNull(rpb.convertToEventPacketBundle(project, 6.2f));
    }

    @Test
    public void clockBundleWritesItsOwnContainer() throws Exception {
        ClockEventPacketBundle clock = new ClockEventPacketBundle();
        clock.setTime(new Date("2009-01-02T03:04:05.000Z"));
        clock.setLoginfo("tick");
        // the server writes any bundle through PacketBundle.toXml(float)
        PacketBundle bundle = (PacketBundle) clock.clone();
        // toXml on the bundle returns a whole container, and the version it is given is not the
        // one written. The text reads back as version 2.2 with the name _Clock, the clock's log
        // info and its time as the timestamp.
        PacketBundleContainer c = new PacketBundleContainer(bundle.toXml(6.2f));
        assertEquals("_Clock", c.getName());
        assertEquals(2.2f, c.getVersion());
        assertEquals("com.ibm.wbe.Clock", c.getSystem());
        assertEquals("tick", c.getLoginfo());
        assertEquals(new Date("2009-01-02T03:04:05.000Z").getTime(), c.getTimestamp().getTime());
        assertEquals(ClockEventPacketBundle.s_objectName,
            c.getPacketBundle(0).packetIterator().next().getName());
    }

    @Test
    public void parsesFilesStreamsAndBundleTexts() throws Exception {
        // 1.0: each event element is one bundle holding one packet, touchpoint is the adapter name
        PacketBundleContainer old = new PacketBundleContainer();
        // The 1.0 file is read by its path. Its container reports that the timestamp is not from
        // the event, and the bundle's touchpoint is the container name.
        assertTrue(old.load(Paths.get(getClass().getResource("/packet/event-1.0.xml").toURI()).toString()));
        assertEquals("Shop|1.0|shop.example|old adapter|Event", old.getName() + "|" + old.getVersion() + "|"
            + old.getSystem() + "|" + old.getLoginfo() + "|" + old.getType());
        assertFalse(old.timestampIsFromEvent());
        assertEquals("Shop", old.getPacketBundle(0).getTouchpoint());
        // The date is compared in the form Date.toXMLString produces, so the assertion does not
        // depend on what that form looks like.
        assertTrue(describe(old.getPacketBundle(0)).endsWith("  packet Order Placed\n   order id=42:Integer\n"
            + "   placed=" + new Date("2009-01-02T03:04:05.000Z").toXMLString() + ":DateTime\n"));

        // 6.2 with a namespace prefix
        String expected = "Shipper|6.2|shop.example|2009-01-02T03:04:05.000Z|sent by shop\n"
            + " bundle Ship Order (contextId:ABCD,instance:S-17) bundle-1\n"
            + "  packet Ship Request\n   order id=42:Integer\n   carrier=Post:String\n";
        PacketBundleContainer prefixed = new PacketBundleContainer(
            getClass().getResourceAsStream("/packet/action-6.2-prefixed.xml"));
        assertEquals(expected, describe(prefixed));
        assertEquals("Ship Order", prefixed.getActionNames());
        String text = new String(getClass().getResourceAsStream("/packet/action-6.2-prefixed.xml").readAllBytes(),
            StandardCharsets.UTF_8);
        // Changing only the bundle's type attribute to Result keeps the same describe text but
        // yields a ResultPacketBundle.
        prefixed = new PacketBundleContainer(text.replace("type=\"Action\"", "type=\"Result\""));
        assertEquals(expected, describe(prefixed));
        assertTrue(prefixed.getPacketBundle(0) instanceof ResultPacketBundle);

        // with the caller's parser, and from a byte stream
        PacketBundleContainer events = build("Event", 2.2f);
        String xml = events.toXML();
        assertEquals(describe(events), describe(new PacketBundleContainer(xml, AsXmlUtils.getDOMParser())));
        // The round trip through a byte stream reproduces the XML text exactly, not just the
        // described values.
        assertEquals(xml, new PacketBundleContainer(
            new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).toXML());

        // bundles on their own
        PacketBundle event = build("Event", 2.2f).getPacketBundle(0);
        // A bundle's own text parses back through the bundle constructors; the action bundle
        // constructor also takes the version.
        assertEquals(describe(event), describe(new EventPacketBundle(event.toXml(2.2f))));
        PacketBundle action = build("Action", 6.2f).getPacketBundle(0);
        assertEquals(describe(action), describe(new ActionPacketBundle(action.toXml(6.2f), 6.2f)));
    }

    @Test
    public void rejectsPacketsItCannotRead() throws Exception {
        // A minimal 2.2 container with one Event bundle holding one packet with one Integer field,
        // which parses to one bundle. Each bad case below changes one thing in it.
        String bundle = "<connector-bundle name='B' type='Event'><connector-object name='P'>"
            + "<field name='n' type='Integer'>1</field></connector-object></connector-bundle>";
        assertEquals(1, new PacketBundleContainer("<connector name='C' version='2.2'>" + bundle
            + "</connector>").packetBundleCount());

        // Each case pairs an input with the error code that the cause's text must contain: a root
        // other than connector, a missing version, an empty Integer value, or a bundle without a
        // type.
        String[][] bad = {
            { "<packet name='C' version='2.2'>" + bundle + "</packet>", "BEER1363E" },
            { "<connector name='C'>" + bundle + "</connector>", "BEER1364E" },
            { "<connector name='C' version='2.2'>" + bundle.replace(">1<", "><") + "</connector>", "BEER1372E" },
            { "<connector name='C' version='2.2'>" + bundle.replace(" type='Event'", "") + "</connector>",
                "BEER1362E" }, };
        for (String[] b : bad) {
            // The error arrives as a ProcessingException, and its cause carries the code.
            ProcessingException e = assertThrows(ProcessingException.class, () -> new PacketBundleContainer(b[0]));
            assertTrue(String.valueOf(e.getCause()).contains(b[1]), b[1] + " for " + b[0] + ": " + e.getCause());
        }

        // an empty string field is kept as ""
        assertEquals("", new PacketBundleContainer("<connector name='C' version='2.2'>" + bundle.replace(
            "Integer'>1<", "String'><") + "</connector>").getPacketBundle(0).getPacket("P").getField("n").getValue());
        // a bundle type the container does not know is read without bundles
        PacketBundleContainer unknown = new PacketBundleContainer("<connector name='C' version='2.2'>"
            + bundle.replace("'Event'", "'Alarm'") + "</connector>");
        assertEquals("Alarm", unknown.getType());
        assertEquals(0, unknown.packetBundleCount());
    }

    @Test
    public void fieldOfAnElementWithoutLocalNameIsWrittenUnderTheFallbackTag() throws Exception {
        // Under the DOM standard, elements made with createElement rather than createElementNS
        // have no local name. The field written from such an element uses UNDEFINED both for its
        // tag and for the child tag that holds the value 7.
        Document doc = AsXmlUtils.getDOMParser().newDocument();
        Element qty = doc.createElement("qty");
        qty.setAttribute("type", "Integer");
        qty.appendChild(doc.createTextNode("7"));
        Element packet = doc.createElement("packet");
        new PacketField(qty, 6.2f).toXml(doc, packet, 6.2f);
        Element written = (Element) packet.getFirstChild();
        assertEquals("UNDEFINED/UNDEFINED=7", written.getTagName() + "/"
            + ((Element) written.getFirstChild()).getTagName() + "=" + written.getTextContent());
    }
}
