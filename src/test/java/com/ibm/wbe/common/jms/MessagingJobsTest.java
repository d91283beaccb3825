package com.ibm.wbe.common.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.utils.WhGlobalResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.DeliveryMode;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs J1 and J2: the JMS layer against an embedded ActiveMQ broker, reached through the shipped
 * messaging settings (vm://localhost).
 */
class MessagingJobsTest {
    private static final String QUEUE = "dynamicQueues/wbe.test.queue";
    private static final String SHARED_QUEUE = "dynamicQueues/wbe.test.shared";
    private static final String TOPIC = "dynamicTopics/wbe.test.topic";
    private static BrokerService broker;

    @BeforeAll
    static void startBroker() throws Exception {
        // A repair gives up after two failed attempts instead of the default 120 s.
        WhGlobalResources.setProperty("as.director.server.jms.connection.max.retry.attempts", "2");
        broker = startBroker("localhost");
    }

    @AfterAll
    static void stopBroker() throws Exception {
        JMSConnectionManager.getSharedInstance().close();
        broker.stop();
        broker.waitUntilStopped();
    }

    private static BrokerService startBroker(String name) throws Exception {
        BrokerService b = new BrokerService();
        b.setBrokerName(name);
        b.setPersistent(false);
        b.setUseJmx(false);
        b.setUseShutdownHook(false);
        b.start();
        b.waitUntilStarted();
        return b;
    }

    private static String text(Message m) throws JMSException {
        return m == null ? null : ((TextMessage) m).getText();
    }

    /** J1: the shared manager carries messages on a queue, a topic and a temporary queue. */
    @Test
    void sharedManagerSendsAndReceivesOnQueueTopicAndTemporaryQueue() throws Exception {
        JMSConnectionManager mgr = JMSConnectionManager.getSharedInstance();
        JMSConsumer queueIn = mgr.createQueueConsumer(SHARED_QUEUE);
        JMSConsumer topicIn = mgr.createConsumer(TOPIC);
        JMSProducer queueOut = mgr.createQueueSender(SHARED_QUEUE);
        JMSProducer topicOut = mgr.createTopicPublisher(TOPIC);
        JMSTemporaryObject reply = mgr.createTemporaryQueue();
        JMSConsumer replyIn = mgr.createQueueConsumer(reply);
        JMSProducer replyOut = mgr.createProducer(reply);
        mgr.startConnections();

        queueOut.sendMessage(queueOut.createTextMessage("to queue"));
        topicOut.sendMessage(topicOut.createTextMessage("to topic"));
        replyOut.sendMessage(replyOut.createTextMessage("to reply"));
        mgr.sendTextMessage("by name", SHARED_QUEUE, false, Map.of("kind", "note"));

        assertEquals("to queue", text(queueIn.receive(5000)));
        assertEquals("to topic", text(topicIn.receive(5000)));
        assertEquals("to reply", text(replyIn.receive(5000)));
        Message byName = queueIn.receive(5000);
        assertEquals("by name", text(byName));
        assertEquals("note", byName.getStringProperty("kind"));
        assertNull(queueIn.receiveNoWait());
    }

    /** Topic users get topic sessions: temporary topics and durable subscriptions. */
    @Test
    void temporaryTopicAndDurableSubscriptionWorkOnTopicSessions() throws Exception {
        JMSConnectionManager mgr = JMSConnectionManager.newInstance();
        // ActiveMQ takes durable subscriptions only on a connection with a client ID, which one
        // connection at a time may hold: a manager for topics alone, its ID in the provider URL.
        JMSConnectionManager subscriber = JMSConnectionManager.newInstance(
                "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "vm://localhost?jms.clientID=wbe-test",
                "TopicConnectionFactory", null, null, null);
        try {
            JMSTemporaryObject temp = mgr.createTemporaryTopic();
            assertInstanceOf(TemporaryTopic.class, temp.getUnderlyingJSMObject());
            JMSConsumer tempIn = mgr.createConsumer(temp);
            JMSProducer tempOut = mgr.createProducer(temp);
            JMSProducer durableOut = mgr.createTopicPublisher("dynamicTopics/wbe.test.durable");
            mgr.startConnections();
            tempOut.sendMessage(tempOut.createTextMessage("temporary"));
            assertEquals("temporary", text(tempIn.receive(5000)));

            subscriber.createDurableTopicConsumer("dynamicTopics/wbe.test.durable", "wbe-sub").close();
            subscriber.startConnections();
            // Published while the subscriber is closed: the subscription keeps it.
            durableOut.sendMessage(durableOut.createTextMessage("kept"));
            JMSConsumer durable = subscriber.createDurableTopicConsumer("dynamicTopics/wbe.test.durable", "wbe-sub");
            assertEquals("kept", text(durable.receive(5000)));
        }
        finally {
            subscriber.close();
            mgr.close();
        }
    }

    /**
     * After the broker drops the connections, a failed send repairs them; listeners, delivery modes
     * and the users of a temporary topic come back.
     */
    @Test
    void failedSendRepairsConnectionsAfterBrokerRestart() throws Exception {
        JMSConnectionManager mgr = JMSConnectionManager.newInstance();
        try {
            LinkedBlockingQueue<Message> heard = new LinkedBlockingQueue<>();
            JMSConsumer topicIn = mgr.createTopicConsumer(TOPIC);
            topicIn.setMessageListener(heard::add, true);
            JMSProducer topicOut = mgr.createProducer(TOPIC);
            JMSConsumer queueIn = mgr.createConsumer(QUEUE);
            JMSProducer queueOut = mgr.createProducer(QUEUE);
            queueOut.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            JMSTemporaryObject tempTopic = mgr.createTemporaryTopic();
            JMSConsumer tempIn = mgr.createConsumer(tempTopic);
            JMSProducer tempOut = mgr.createProducer(tempTopic);
            mgr.startConnections();
            // Made before the broker goes: messages are not made on a broken session.
            Message toTopic = topicOut.createTextMessage("after topic repair");
            Message toQueue = queueOut.createTextMessage("after queue repair");
            Message toTemp = tempOut.createTextMessage("after temporary topic repair");

            broker.stop();
            broker.waitUntilStopped();
            broker = startBroker("localhost");

            long start = System.nanoTime();
            queueOut.sendMessage(toQueue);
            Message repaired = queueIn.receive(5000);
            assertEquals("after queue repair", text(repaired));
            assertEquals(DeliveryMode.NON_PERSISTENT, repaired.getJMSDeliveryMode());
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
            tempOut.sendMessage(toTemp);
            assertEquals("after temporary topic repair", text(tempIn.receive(5000)));
            topicOut.sendMessage(toTopic);
            assertEquals("after topic repair", text(heard.poll(5, TimeUnit.SECONDS)));
            // The temporary topic's own destination, as a reply address, reaches its consumer.
            // The send's own new connection learns of the temporary topic from the broker's
            // advisories, which may come a moment later: until then it is refused as deleted.
            for (int tries = 1; ; tries++) {
                try {
                    mgr.sendTextMessage("reply", tempTopic.getUnderlyingJSMObject(), false, null);
                    break;
                } catch (InvalidDestinationException notYetKnown) {
                    if (tries == 50) {
                        throw notYetKnown;
                    }
                    Thread.sleep(100);
                }
            }
            assertEquals("reply", text(tempIn.receive(5000)));
        }
        finally {
            mgr.close();
        }
    }

    /**
     * startConnections repairs a connection the broker dropped and gives back every lock it took,
     * so close from another thread returns.
     */
    @Test
    void startConnectionsRepairsDroppedConnectionAndReleasesItsLocks() throws Exception {
        // async=false: the connection learns of the drop while the broker stops, so start fails.
        JMSConnectionManager mgr = JMSConnectionManager.newInstance(
                "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "vm://localhost?create=false&async=false",
                "TopicConnectionFactory", null, null, null);
        JMSConsumer in = mgr.createTopicConsumer(TOPIC);
        JMSProducer out = mgr.createTopicPublisher(TOPIC);
        broker.stop();
        broker.waitUntilStopped();
        broker = startBroker("localhost");

        mgr.startConnections();
        out.sendMessage(out.createTextMessage("after repair"));
        assertEquals("after repair", text(in.receive(5000)));
        CompletableFuture.runAsync(mgr::close).get(5, TimeUnit.SECONDS);
    }

    /** When the broker stays away the repair gives up and the topic users report a bad connection. */
    @Test
    void repairGivesUpWhenBrokerIsGone() throws Exception {
        BrokerService gone = startBroker("wbe-gone");
        JMSConnectionManager mgr = JMSConnectionManager.newInstance(
                "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "vm://wbe-gone?create=false",
                "TopicConnectionFactory", "QueueConnectionFactory", null, null);
        try {
            JMSConsumer in = mgr.createTopicConsumer(TOPIC);
            JMSProducer out = mgr.createTopicPublisher(TOPIC);
            mgr.startConnections();
            Message lost = out.createTextMessage("lost");
            gone.stop();
            gone.waitUntilStopped();

            assertThrows(JMSException.class, () -> out.sendMessage(lost));
            assertTrue(in.badConnection());
        }
        finally {
            mgr.close();
        }
    }

    /** close from another thread ends a receive that waits with no message coming. */
    @Test
    void closeEndsAReceiveThatWaitsForever() throws Exception {
        JMSConnectionManager mgr = JMSConnectionManager.newInstance();
        JMSConsumer in = mgr.createQueueConsumer("dynamicQueues/wbe.test.idle");
        mgr.startConnections();
        CompletableFuture<Message> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return in.receive();
            } catch (JMSException e) {
                throw new CompletionException(e);
            }
        });
        while (!in.controlLock.isLocked()) {
            Thread.sleep(10);
        }
        CompletableFuture.runAsync(in::close).get(5, TimeUnit.SECONDS);
        assertNull(waiting.get(5, TimeUnit.SECONDS));
        mgr.close();
    }

    /** Unknown JNDI name, producer used before the connections start, closed manager. */
    @Test
    void errorPaths() throws Exception {
        JMSConnectionManager mgr = JMSConnectionManager.newInstance();
        JMSException unknown = assertThrows(JMSException.class, () -> mgr.createConsumer("no.such.name"));
        assertInstanceOf(javax.naming.NamingException.class, unknown.getLinkedException());

        JMSProducer early = mgr.createQueueSender(QUEUE);
        assertThrows(JMSException.class, () -> early.sendMessage(early.createTextMessage("too early")));

        mgr.close();
        assertThrows(IllegalStateException.class, () -> mgr.createProducer(QUEUE));
        assertThrows(IllegalStateException.class, () -> mgr.createTemporaryQueue());
    }

    /** J2: text and object messages survive serialisation with properties and correlation id. */
    @Test
    void serializableMessageRebuildsTextAndObjectMessages() throws Exception {
        JMSConnectionManager mgr = JMSConnectionManager.newInstance();
        try {
            JMSProducer out = mgr.createProducer(QUEUE);

            TextMessage tm = out.createTextMessage("payload");
            tm.setJMSCorrelationID("42");
            tm.setIntProperty("count", 7);
            HashMap<String, String> body = new HashMap<>();
            body.put("a", "b");
            ObjectMessage om = out.createObjectMessage(body);
            om.setJMSCorrelationID("43");
            om.setStringProperty(JMSMessageProperties.COMMAND, "run");

            Message[] rebuilt = new Message[2];
            Message[] originals = { tm, om };
            for (int i = 0; i < 2; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                    oos.writeObject(new SerializableMessage(originals[i]));
                }
                try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                    rebuilt[i] = ((SerializableMessage) ois.readObject()).getMessage(out);
                }
            }

            Message t = rebuilt[0];
            assertEquals("payload", text(t));
            assertEquals(7, t.getIntProperty("count"));
            assertEquals("42", t.getJMSCorrelationID());
            ObjectMessage o = (ObjectMessage) rebuilt[1];
            assertEquals(body, o.getObject());
            assertEquals("run", o.getStringProperty(JMSMessageProperties.COMMAND));
            assertEquals("43", o.getJMSCorrelationID());
        }
        finally {
            mgr.close();
        }
    }

    /** J2: a payload that cannot be serialised fails the write instead of leaving a broken stream. */
    @Test
    void serializableMessageReportsPayloadThatCannotBeWritten() throws Exception {
        ArrayList<Object> payload = new ArrayList<>(List.of(new Object()));
        ObjectMessage om = (ObjectMessage) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ObjectMessage.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "getObject" -> payload;
                    case "getJMSCorrelationID" -> "44";
                    case "getPropertyNames" -> Collections.emptyEnumeration();
                    default -> null;
                });
        assertThrows(NotSerializableException.class,
                () -> new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new SerializableMessage(om)));
    }
}
