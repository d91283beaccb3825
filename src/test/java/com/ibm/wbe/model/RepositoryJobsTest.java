/*
 * Drives the local Repository on the built-in database, ProcessProject's in-memory check-out
 * bookkeeping, and the time-based object repository. Before each test an admin session removes
 * every label and asset, so each test starts from an empty store. Most tests load the sample
 * project through addSample and then find Ship by its GUID. Sessions under different user names
 * act as concurrent users: one changes an asset, and another reloads its list to see the version,
 * lock holder and content. The time-based tests clear their table first, save events built by the
 * event helper, and query them by GUID, partition and fire time, reading the rows as
 * AbstractAssetMap.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.db.AbstractAssetMap;
import com.ibm.wbe.db.AbstractDbAssetStore;
import com.ibm.wbe.db.DbTimeBasedStore;
import com.ibm.wbe.utils.Date;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs D3 (the local repository over DbAssetStore, ProcessProject.main), M13 (ProcessProject's own
 * check-out bookkeeping) and D4 (the time-based object repository and its main) on the built-in
 * Derby database under wbe.home.
 */
class RepositoryJobsTest {

    private static final String PROJECT = "src/test/resources/project/sample-project.xml";
    private static final String PACKET = "src/test/resources/db/event-packet.xml";

    /**
     * Every user gets the same password, and authenticate runs only after both name and password
     * are set.
     */
    private static Repository login(Repository repository, String user) throws Exception {
        repository.setUsername(user);
        repository.setPassword("pw");
        repository.authenticate();
        return repository;
    }

    private static Repository login(String user) throws Exception {
        Repository repository = login(new Repository(), user);
        // Loads the asset list right after login, so a new session starts with the store's current
        // view.
        repository.getXMLAssetList(true);
        return repository;
    }

    /** Adds the assets of the sample project to the repository. */
    private static AsProject addSample(Repository repository) throws Exception {
        AsProject sample = new AsProject(PROJECT);
        for (Iterator it = sample.internalIterator(); it.hasNext();) {
            // Each meta object's RepObject is stored, so every sample asset starts at version 1 in
            // the repository.
            repository.add(((AsMetaObject) it.next()).getRepObject());
        }
        return sample;
    }

    private static GUID ship(AsProject sample) {
        // Type argument 0 and the name Ship select the asset that most tests work on.
        return sample.getMetaObject(0, "Ship").getGUID();
    }

    /** The version of an asset among the assets loaded by an iterator of meta objects. */
    static int versionOf(Iterator it, GUID guid) {
        while (it.hasNext()) {
            AsAssetMetaObject meta = (AsAssetMetaObject) it.next();
            if (meta.getGUID().equals(guid)) {
                return meta.getVersion();
            }
        }
        return -1;
    }

    @BeforeEach
    void emptyRepository() throws Exception {
        // Tests below count assets and labels, so anything left from an earlier test would break
        // them.
        Repository admin = login("admin");
        admin.removeAllLabels();
        admin.removeAll(true);
    }

    @Test
    void checkOutCheckInUnCheckOutAndRemove() throws Exception {
        Repository alice = login("alice");
        AsProject sample = addSample(alice);
        int count = sample.getCount();
        GUID ship = ship(sample);
        Repository bob = login("bob");
        // bob is a separate session, and the list he sees counts every sample asset.
        assertEquals(count, bob.getXMLAssetList(true).size());
        assertEquals("Ship", bob.get(ship).getName());

        RepObject doc = alice.checkOut(ship);
        // Each time bob must see alice's change he reloads his list before reading the meta
        // object.
        bob.getXMLAssetList(true);
        assertTrue(bob.getMetaObject(ship, false).isLocked());
        assertEquals("alice", bob.getMetaObject(ship, false).getLockHolder());
        doc.setDescription("shipped");
        alice.checkIn(doc);
        bob.getXMLAssetList(true);
        AsAssetMetaObject meta = bob.getMetaObject(ship, false);
        // The check-in raises the version from 1 to 2, drops the lock, and stores the new
        // description.
        assertEquals(2, meta.getVersion());
        assertFalse(meta.isLocked());
        assertEquals("shipped", bob.getRepositoryObject(meta, true).getDescription());

        alice.checkOut(ship);
        // unCheckOut releases the lock without making a new version.
        alice.unCheckOut(ship);
        bob.getXMLAssetList(true);
        assertFalse(bob.getMetaObject(ship, false).isLocked());

        // An AsProject built from bob's repository holds the same number of assets.
        assertEquals(count, new AsProject(bob).getCount());
        alice.remove(ship);
        assertEquals(count - 1, bob.getXMLAssetList(true).size());
    }

    @Test
    void anAssetTheDatabaseRefusesIsNotTakenAsAdded() throws Exception {
        Repository alice = login("alice");
        AsProject sample = new AsProject(PROJECT);
        RepObject ship = sample.getRepObject(ship(sample), false);
        ship.setName("S".repeat(300)); // longer than the name column
        // add must throw, and a new session must then list nothing: the refused asset left no
        // entry behind.
        assertThrows(AsException.class, () -> alice.add(ship));
        assertTrue(login("bob").getXMLAssetList(true).isEmpty());
    }

    @Test
    void updateXMLAssetListDropsEveryVanishedAsset() throws Exception {
        Repository alice = login("alice");
        AsProject sample = addSample(alice);
        Repository bob = login("bob");
        alice.remove(ship(sample));
        alice.remove(sample.getMetaObject(0, "Order").getGUID());
        // true reports a change; afterwards bob's held list, read with false, must name exactly
        // the assets a new session lists.
        assertTrue(bob.updateXMLAssetList());
        java.util.List<String> fresh = new java.util.ArrayList<String>();
        java.util.List<String> held = new java.util.ArrayList<String>();
        for (Object meta : login("carol").getXMLAssetList(true)) {
            fresh.add(((AsAssetMetaObject) meta).getName());
        }
        for (Object meta : bob.getXMLAssetList(false)) {
            held.add(((AsAssetMetaObject) meta).getName());
        }
        Collections.sort(fresh);
        Collections.sort(held);
        assertEquals(fresh, held);
    }

    @Test
    void locksHeldByAnotherUserAreKept() throws Exception {
        Repository alice = login("alice");
        GUID ship = ship(addSample(alice));
        RepObject doc = alice.checkOut(ship);

        Repository bob = login("bob");
        // While alice holds the lock, each of bob's check-out, check-in, remove and undo fails,
        // and the holder and version 1 stay unchanged.
        assertThrows(AsObjectLockedException.class, () -> bob.checkOut(ship));
        assertThrows(AsException.class, () -> bob.checkIn(bob.get(ship)));
        assertThrows(AsObjectLockedException.class, () -> bob.remove(ship));
        assertThrows(AsException.class, () -> bob.unCheckOut(ship));
        bob.getXMLAssetList(true);
        assertEquals("alice", bob.getMetaObject(ship, false).getLockHolder());
        assertEquals(1, bob.getMetaObject(ship, false).getVersion());

        alice.checkIn(doc);
        // The lock holder can still check in, which makes version 2.
        assertEquals(2, alice.getMetaObject(ship, false).getVersion());
    }

    @Test
    void labelsRevertAndCheckpoints() throws Exception {
        Repository alice = login("alice");
        AsProject sample = addSample(alice);
        GUID ship = ship(sample);
        alice.label("R1", false);
        assertEquals(Collections.singletonList("R1"), alice.getLabels());

        Date firstTime = alice.getMetaObject(ship, false).getModificationTime();
        // One hour, 3600000 milliseconds, after the first modification time; the check-in keeps
        // this time as the latest change.
        Date later = new Date(firstTime.getTime() + 3600000L);
        RepObject doc = alice.checkOut(ship);
        doc.setDescription("second");
        doc.setModificationTime(later);
        alice.checkIn(doc);

        // the current checkpoint is the latest change; an earlier one shows the first version
        assertEquals(new AsCheckPoint(later), login("carol").getCheckpoint());
        // A repository opened at a checkpoint of the first time lists Ship at version 1, and so
        // does label R1, which was taken before the change.
        Repository before = login(new Repository(new AsCheckPoint(firstTime)), "carol");
        assertEquals(1, versionOf(before.loadXMLAssetList(), ship));
        assertEquals(1, versionOf(login("dave").loadXMLAssetList("R1"), ship));

        // reverting needs the assets checked out; it stores the labelled content as new versions
        for (Object meta : alice.getXMLAssetList(true)) {
            alice.checkOut(((AsAssetMetaObject) meta).getGUID());
        }
        // Ship goes from 2 to 3: revert adds a version holding R1's content, which is the sample's
        // description, and releases the locks.
        alice.revert("R1");
        AsAssetMetaObject meta = alice.getMetaObject(ship, false);
        assertEquals(3, meta.getVersion());
        assertFalse(meta.isLocked());
        assertEquals(sample.getRepObject(ship, false).getDescription(),
                alice.getRepositoryObject(meta, true).getDescription());

        // An unknown label, a second removal of R1 and a null label name each throw AsException.
        assertThrows(AsException.class, () -> alice.revert("nope"));
        alice.removeLabel("R1");
        assertTrue(alice.getLabels().isEmpty());
        assertThrows(AsException.class, () -> alice.removeLabel("R1"));
        assertThrows(AsException.class, () -> alice.loadXMLAssetList((String) null));
    }

    @Test
    void readingTheCheckpointLeavesTheRepositoryAsItWas() throws Exception {
        Repository alice = login("alice");
        AsProject sample = addSample(alice);
        GUID ship = ship(sample);
        alice.label("R1", false);
        // A check-out followed at once by a check-in still makes version 2 after R1.
        alice.checkIn(alice.checkOut(ship));
        Repository bob = login("bob");
        String checkpoint = bob.getCheckpoint().toString();
        // Reading the checkpoint and the repository info must leave bob able to check out another
        // asset afterwards.
        assertTrue(bob.getRepositoryInfo().contains(checkpoint));
        assertNotNull(bob.checkOut(sample.getMetaObject(0, "Order").getGUID()));
        Repository dave = login("dave");
        dave.loadXMLAssetList("R1");
        dave.getCheckpoint();
        // After R1 is loaded, reading the checkpoint keeps the label set, and a plain reload still
        // gives R1's version 1.
        assertEquals("R1", dave.getLabel());
        assertEquals(1, versionOf(dave.loadXMLAssetList(), ship));
    }

    @Test
    void updateXMLAssetListTakesARenameAndAMove() throws Exception {
        Repository alice = login("alice");
        GUID ship = ship(addSample(alice));
        Repository bob = login("bob");
        RepObject doc = alice.checkOut(ship);
        doc.setName("Vessel");
        doc.setFolder("fleet");
        alice.checkIn(doc);
        // Name and folder change in one check-in; bob's update must find the asset under its new
        // name, with the new folder, at version 2.
        assertTrue(bob.updateXMLAssetList());
        AsAssetMetaObject meta = bob.getMetaObject(0, "Vessel");
        assertEquals("fleet", meta.getFolder());
        assertEquals(2, meta.getVersion());
    }

    @Test
    void duplicatesAreRefusedAndALabelMovesOnlyWhenOverwritten() throws Exception {
        Repository alice = login("alice");
        AsProject sample = addSample(alice);
        GUID ship = ship(sample);
        // Adding an asset whose GUID is already stored is refused.
        assertThrows(AsException.class, () -> alice.add(sample.getRepObject(ship, false)));

        alice.label("L", false);
        alice.checkIn(alice.checkOut(ship));
        // An existing label is refused without overwrite and keeps pointing at version 1; with
        // overwrite true it moves to version 2.
        assertThrows(AsException.class, () -> alice.label("L", false));
        assertEquals(1, versionOf(login("bob").loadXMLAssetList("L"), ship));
        alice.label("L", true);
        assertEquals(2, versionOf(login("bob").loadXMLAssetList("L"), ship));
    }

    @Test
    void processProjectMainLoadsTheFirstAsset() throws Exception {
        addSample(login("admin"));
        // The directory comes from a system property that must be set, since getProperty gives
        // null and new File(null) throws NullPointerException; no report in it may name
        // ProcessProject as its source after main runs.
        File ffdc = new File(System.getProperty("com.ibm.wbe.ffdc.jse.output.dir"));
        ffdc.mkdirs();
        ProcessProject.main(new String[0]);
        for (File report : ffdc.listFiles()) {
            String text = new String(Files.readAllBytes(report.toPath()));
            assertFalse(text.contains("Source = " + ProcessProject.class.getName()), text);
        }
    }

    @Test
    void processProjectKeepsItsOwnCheckOuts() throws Exception {
        AsProject sample = new AsProject(PROJECT);
        GUID ship = ship(sample);
        ProcessProject project = new ProcessProject();
        project.add(sample.getRepObject(ship, false));
        project.setUsername("pat");
        // meta is the project's own meta object, and the asserts below read each change on it
        // directly without a reload.
        AsAssetMetaObject meta = project.getMetaObjectInternal(ship);
        int version = meta.getVersion();

        // A check-in without a prior check-out is refused.
        assertThrows(AsException.class, () -> project.checkIn(project.getRepObject(ship, false)));
        RepObject doc = project.checkOut(ship);
        assertTrue(meta.isLocked());
        assertEquals("pat", meta.getLockHolder());
        project.checkIn(doc);
        assertEquals(version + 1, meta.getVersion());
        assertFalse(meta.isLocked());

        project.checkOut(ship);
        // unCheckOut by meta object clears the lock and resets the holder to the empty string.
        assertNotNull(project.unCheckOut(meta));
        assertFalse(meta.isLocked());
        assertEquals("", meta.getLockHolder());
    }

    @Test
    void processProjectRefusesACheckOutOfAnotherUsersLock() throws Exception {
        GUID ship = ship(new AsProject(PROJECT));
        ProcessProject project = new ProcessProject();
        project.add(new AsProject(PROJECT).getRepObject(ship, false));
        project.setUsername("pat");
        project.checkOut(ship);
        // Changing the user name on the same project acts as another user: lee's check-out fails
        // and pat keeps the lock.
        project.setUsername("lee");
        assertThrows(AsObjectLockedException.class, () -> project.checkOut(ship));
        assertEquals("pat", project.getMetaObjectInternal(ship).getLockHolder());
    }

    @Test
    void processProjectRefusesACheckInOfAnotherUsersLock() throws Exception {
        GUID ship = ship(new AsProject(PROJECT));
        ProcessProject project = new ProcessProject();
        project.add(new AsProject(PROJECT).getRepObject(ship, false));
        project.setUsername("pat");
        RepObject doc = project.checkOut(ship);
        project.setUsername("lee");
        // lee cannot check in pat's copy, and pat still holds the lock afterwards.
        assertThrows(AsException.class, () -> project.checkIn(doc));
        assertEquals("pat", project.getMetaObjectInternal(ship).getLockHolder());
    }

    @Test
    void timeBasedObjectsMainSavesItsEvents() throws Exception {
        AsTimeBasedObjectRepository repository = new AsTimeBasedObjectRepository();
        // Clearing must succeed before main runs, so the count below covers only main's rows.
        assertTrue(repository.removeTimeBasedObjects());
        // The arguments are the event count and the packet file; exactly 25 rows must be stored,
        // and the first row's packet bundle contains D-7.
        AsTimeBasedObjectRepository.main(new String[] {"25", PACKET});
        Vector saved = repository.getTimeBasedObjects(true, null, false, 0);
        assertEquals(25, saved.size());
        AsTimeBasedMetaObject first = new AsTimeBasedMetaObject((AbstractAssetMap) saved.get(0));
        assertTrue(((AsTimeBasedEvent) first.getRepObject()).getEventPacketBundle().contains("D-7"));
    }

    /**
     * Each call makes fresh GUIDs for the object, the event and the original event; the workflow
     * is set only when one is given.
     */
    private static AsTimeBasedEvent event(int partition, long fireTime, WorkflowInfo workflow) {
        AsTimeBasedEvent event = new AsTimeBasedEvent();
        event.setGUID();
        event.setEventGUID(new GUID());
        event.setOrigEventGUID(new GUID());
        event.setEventName("Order");
        event.setPartitionID(partition);
        if (workflow != null) {
            event.setWorkflowInfo(workflow);
        }
        event.setCreateTime();
        event.setFireTime(new Date(fireTime));
        return event;
    }

    @Test
    void timeBasedObjectsByIdPartitionAndTime() throws Exception {
        AsTimeBasedObjectRepository repository = new AsTimeBasedObjectRepository();
        repository.removeTimeBasedObjects();
        long t = 1230000000000L;
        WorkflowInfo flow = new WorkflowInfo(new StreamID().toString(), new GUID().toString());
        // Partition 1 holds events[2] at t+2000, events[0] at t+3000 and events[3] at t+4000,
        // while events[1] is in partition 2 at t+1000; only events[2] carries the workflow.
        AsTimeBasedEvent[] events = {
            event(1, t + 3000, null), event(2, t + 1000, null), event(1, t + 2000, flow), event(1, t + 4000, null) };
        for (AsTimeBasedEvent event : events) {
            repository.save(event);
        }

        // Looking up by events[2]'s GUID returns its single row with partition, fire time and
        // workflow stream intact.
        Vector byId = repository.getTimeBasedObjects(events[2].getGUID(), false);
        assertEquals(1, byId.size());
        AsTimeBasedMetaObject meta = new AsTimeBasedMetaObject((AbstractAssetMap) byId.get(0));
        assertEquals(1, meta.getPartitionID());
        assertEquals(t + 2000, meta.getFireTime().getTime());
        assertEquals(flow.getStreamID().toString(), meta.getWorkflowInfo().getStreamID().toString());

        // partition 1, earliest first, capped at two; partition zero takes the others
        assertEquals(Arrays.asList(events[2].getGUID().toString(), events[0].getGUID().toString()),
                ids(repository.getTimeBasedObjects(false, new String[] {"1"}, false, 2)));
        // With the flag true the query gives the rows outside partition 1, which is only
        // events[1], and 0 places no cap.
        assertEquals(Collections.singletonList(events[1].getGUID().toString()),
                ids(repository.getTimeBasedObjects(false, new String[] {"1"}, true, 0)));

        DbTimeBasedStore store = new DbTimeBasedStore();
        store.login();
        // Looking up by original event GUID finds the single row saved for events[3].
        assertEquals(1, store.GetTBList(events[3].getOrigEventGUID().toString()).size());

        // Removing by workflow deletes events[2]. Clearing partition 1 at cut-off t+3000 for
        // events[0]'s type then removes one row, events[0], whose fire time equals the cut-off, as
        // the final list of only events[3] shows.
        assertTrue(repository.removeTimeBasedObjects(flow));
        assertEquals(1, repository.clearOldTimeBasedObject(new Date(t + 3000), events[0].getType(),
                new String[] {"1"}, false));
        assertTrue(repository.removeTimeBasedObject(events[1].getGUID()));
        assertEquals(Collections.singletonList(events[3].getGUID().toString()),
                ids(repository.getTimeBasedObjects(false, null, false, 0)));
    }

    /**
     * Keeps the rows in their returned order, so the order asserts above hold.
     */
    private static java.util.List<String> ids(Vector rows) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (Object row : rows) {
            ids.add((String) ((AbstractAssetMap) row).get("id"));
        }
        return ids;
    }

    @Test
    void timeBasedObjectsByIdLeaveOutTheContentUnlessAsked() throws Exception {
        AsTimeBasedObjectRepository repository = new AsTimeBasedObjectRepository();
        repository.removeTimeBasedObjects();
        AsTimeBasedEvent event = event(1, 1230000000000L, null);
        repository.save(event);
        // With false the row map leaves out the content column; with true it includes it.
        assertFalse(((AbstractAssetMap) repository.getTimeBasedObjects(event.getGUID(), false).get(0)).containsKey("content"));
        assertTrue(((AbstractAssetMap) repository.getTimeBasedObjects(event.getGUID(), true).get(0)).containsKey("content"));
    }

    @Test
    void aLabelOnAnotherVersionIsRefusedAndOnTheSameVersionAccepted() throws Exception {
        Repository alice = login("alice");
        AsProject sample = new AsProject(PROJECT);
        GUID ship = ship(sample);
        // Every sample asset except Ship goes in first, so REL-1 is taken before Ship exists.
        for (Iterator it = sample.internalIterator(); it.hasNext();) {
            RepObject asset = ((AsMetaObject) it.next()).getRepObject();
            if (!asset.getGUID().equals(ship)) {
                alice.add(asset);
            }
        }
        alice.label("REL-1", false);
        alice.add(sample.getRepObject(ship, false));
        alice.checkIn(alice.checkOut(ship));
        // the other assets carry REL-1 on the same version already: accepted, and Ship gets it on v2
        alice.label("REL-1", false);
        assertEquals(2, versionOf(login("bob").loadXMLAssetList("REL-1"), ship));

        alice.checkIn(alice.checkOut(ship));
        // Ship is now at version 3 while REL-1 is on version 2, so relabelling without overwrite
        // is refused and the label stays on 2.
        assertThrows(AsException.class, () -> alice.label("REL-1", false));
        assertEquals(2, versionOf(login("bob").loadXMLAssetList("REL-1"), ship));
    }

    @Test
    void anAssetReadByNameComesOnceWhateverItsVersions() throws Exception {
        Repository alice = login("alice");
        GUID ship = ship(addSample(alice));
        alice.checkIn(alice.checkOut(ship));
        // Two check-ins take Ship from version 1 to 3.
        alice.checkIn(alice.checkOut(ship));
        AsObjectList read = new AsObjectList();
        int type = alice.getMetaObject(ship, false).getType();
        // Reads through the storage by name and type; the call must return true and give one
        // entry, the latest version 3, rather than one entry per version.
        assertTrue(alice.m_storage.get(alice.m_userCtx, "Ship", type, false, true, read));
        assertEquals(1, read.size());
        assertEquals(3, ((AsAssetMetaObject) read.get(0)).getVersion());
    }

    @Test
    void aListLockKeepsTheLockOfAnotherUser() throws Exception {
        Repository alice = login("alice");
        GUID ship = ship(addSample(alice));
        Repository bob = login("bob");
        alice.checkOut(ship);
        AsObjectList list = new AsObjectList();
        list.add(bob.getMetaObject(ship, false));
        // A list lock through bob's store on an asset alice holds throws, and alice stays the
        // holder.
        assertThrows(AsObjectLockedException.class,
                () -> ((AbstractDbAssetStore) bob.m_storage).lock(bob.m_userCtx, list));
        bob.getXMLAssetList(true);
        assertEquals("alice", bob.getMetaObject(ship, false).getLockHolder());
    }

    @Test
    void aCheckInOverAnotherSessionsVersionFails() throws Exception {
        Repository first = login("zoe");
        GUID ship = ship(addSample(first));
        RepObject mine = first.checkOut(ship);
        Repository second = login("zoe");
        // The same user in a second session may check out the same asset, and its check-in makes
        // version 2.
        RepObject theirs = second.checkOut(ship);
        theirs.setDescription("session 2");
        second.checkIn(theirs);

        mine.setDescription("session 1");
        // The first session's check-in was based on version 1 and fails; its own meta object still
        // shows 1, while a new session sees version 2 with the second session's text.
        assertThrows(AsException.class, () -> first.checkIn(mine));
        assertEquals(1, first.getMetaObject(ship, false).getVersion());
        Repository bob = login("bob");
        AsAssetMetaObject meta = bob.getMetaObject(ship, false);
        assertEquals(2, meta.getVersion());
        assertEquals("session 2", bob.getRepositoryObject(meta, true).getDescription());
    }
}
