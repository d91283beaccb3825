/*
 * Compares a remote Repository, which talks to an in-process RepositoryService on the loopback
 * address, with a local Repository on the same database. One service is started before all tests
 * and stopped after them, and before each test an admin session removes every label and asset. The
 * view helper writes every meta datum of each listed asset as one string and sorts the list, so
 * two repositories agree exactly when their views are equal. The tests run check-out, check-in,
 * labels, revert and removal through both paths and check that server-side failures reach the
 * caller with the same exception class and message. They also round-trip a Versions document
 * through marshal and unmarshal.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.db.DbAssetStore;
import com.ibm.wbe.db.IAsStorage;
import com.ibm.wbe.db.RepositoryService;
import com.ibm.wbe.db.SoapAssetStore;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.protocol.Versions;
import com.ibm.wbe.security.LoginManager;
import com.ibm.wbe.security.ns.DefaultLoginContext;
import com.ibm.wbe.session.UserSessionContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Job R1: new Repository(true) through SoapAssetStore and SoapHandlerProxy against the loopback
 * repository service, which answers from DbAssetStore on the same Derby database the local
 * repository uses.
 */
class RemoteRepositoryJobsTest {

    private static final String PROJECT = "src/test/resources/project/sample-project.xml";

    private static RepositoryService service;

    @BeforeAll
    static void startService() throws Exception {
        // Port 0 is passed and the tests always read the real port back through getPort.
        service = new RepositoryService("127.0.0.1", 0);
    }

    @AfterAll
    static void stopService() {
        service.stop();
    }

    /**
     * Repository(true) selects the remote path; host, port and credentials are all set before
     * authenticate is called.
     */
    private static Repository remote(String user, String password) throws Exception {
        Repository repository = new Repository(true);
        repository.setUsername(user);
        repository.setPassword(password);
        repository.setIPAddress("127.0.0.1");
        repository.setPort(service.getPort());
        repository.authenticate();
        return repository;
    }

    private static Repository local(String user, String password) throws Exception {
        Repository repository = new Repository();
        repository.setUsername(user);
        repository.setPassword(password);
        repository.authenticate();
        return repository;
    }

    /** What a repository lists, sorted: every meta datum of each asset. */
    private static List<String> view(Repository repository) {
        List<String> view = new ArrayList<String>();
        for (Object o : repository.getXMLAssetList(true)) {
            AsAssetMetaObject m = (AsAssetMetaObject) o;
            // Times go in as milliseconds, so two views agree only if both paths report the same
            // create and modification times as well as lock state and version.
            view.add(m.getGUID() + " " + m.getName() + " " + m.getType() + " v" + m.getVersion() + " " + m.getFolder()
                    + " " + m.isEnabled() + " " + m.isLocked() + " " + m.getLockHolder()
                    + " " + m.getCreateTime().getTime() + " " + m.getModificationTime().getTime());
        }
        // Sorting removes any difference in listing order between the two paths.
        Collections.sort(view);
        return view;
    }

    /** The simple class name and message of what the call throws. */
    private static String failure(Executable call) {
        // assertThrows fails the test if nothing, or something other than an AsException, is
        // thrown; the returned text lets two failures be compared as strings.
        AsException e = assertThrows(AsException.class, call);
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    private static String description(Repository repository, GUID guid) throws Exception {
        // The meta object is looked up without reload, and its content is then read to get the
        // description.
        return repository.getRepositoryObject(repository.getMetaObject(guid, false), true).getDescription();
    }

    @BeforeEach
    void emptyRepository() throws Exception {
        Repository admin = local("admin", "pw");
        admin.removeAllLabels();
        // Labels are removed before the assets, and this cleanup goes through the local path.
        admin.removeAll(true);
    }

    @Test
    void remoteRepositoryGivesWhatTheLocalOneGives() throws Exception {
        Repository alice = remote("alice", "pw");
        AsProject sample = new AsProject(PROJECT);
        for (Iterator it = sample.internalIterator(); it.hasNext();) {
            alice.add(((AsMetaObject) it.next()).getRepObject());
        }
        GUID ship = sample.getMetaObject(0, "Ship").getGUID();
        Repository bob = local("bob", "pw");
        // bob reads locally what alice added remotely, one entry for each sample asset.
        assertEquals(sample.getCount(), view(bob).size());
        assertEquals(view(bob), view(alice));

        RepObject doc = alice.checkOut(ship);
        assertEquals(view(bob), view(alice));
        // The lock taken through the service shows in the local view with alice as holder.
        assertEquals("alice", bob.getMetaObject(ship, false).getLockHolder());
        doc.setDescription("shipped");
        alice.checkIn(doc);
        alice.checkOut(ship);
        // A check-out undone by unCheckOut adds no version, so Ship is at version 2 when R1 is
        // taken.
        alice.unCheckOut(ship);
        alice.label("R1", false);
        doc = alice.checkOut(ship);
        doc.setDescription("second");
        // This check-in makes version 3, while R1 keeps version 2, which carol's new session
        // confirms below.
        alice.checkIn(doc);
        assertEquals(view(bob), view(alice));
        assertEquals("second", description(bob, ship));
        assertEquals("second", description(alice, ship));
        assertEquals(Collections.singletonList("R1"), alice.getLabels());
        assertEquals(2, RepositoryJobsTest.versionOf(remote("carol", "pw").loadXMLAssetList("R1"), ship));

        for (Object meta : alice.getXMLAssetList(true)) {
            alice.checkOut(((AsAssetMetaObject) meta).getGUID());
        }
        // Reverting stores R1's content as a new version: 3 becomes 4, and the description goes
        // back to shipped, the text R1 holds.
        alice.revert("R1");
        assertEquals(view(bob), view(alice));
        assertEquals(4, alice.getMetaObject(ship, false).getVersion());
        assertEquals("shipped", description(alice, ship));

        alice.remove(ship);
        alice.removeLabel("R1");
        assertTrue(alice.getLabels().isEmpty());
        // Removing an asset and deleting a label remotely both show in bob's local view: one asset
        // fewer and no labels.
        assertEquals(sample.getCount() - 1, view(bob).size());
        assertEquals(view(bob), view(alice));
        alice.logout();
    }

    @Test
    void failuresOnTheServerReachTheCallerAsTheLocalOnesDo() throws Exception {
        // the shipped authentication (None) refuses an empty password
        assertThrows(AsAuthenticationException.class, () -> local("alice", ""));
        assertThrows(AsAuthenticationException.class, () -> remote("alice", ""));

        Repository alice = remote("alice", "pw");
        AsProject sample = new AsProject(PROJECT);
        RepObject ship = sample.getRepObject(sample.getMetaObject(0, "Ship").getGUID(), false);
        alice.add(ship);
        alice.checkOut(ship.getGUID());

        // locked by another user, whether the check-out is refused by the server or by Repository
        UserSessionContext bob = LoginManager.getLoginManager().login("bob", "pw", new DefaultLoginContext());
        // A bare SoapAssetStore beside a DbAssetStore lets the same two calls run once on the
        // database and once through the service, both with bob's session.
        SoapAssetStore soap = new SoapAssetStore();
        soap.setHost("127.0.0.1");
        soap.setPort(service.getPort());
        AsAssetMetaObject missing = new AsAssetMetaObject();
        missing.setGUID(new GUID());
        List<String> failures = new ArrayList<String>();
        for (IAsStorage store : new IAsStorage[] { new DbAssetStore(), soap }) {
            store.login(bob);
            AsAssetMetaObject meta = new AsAssetMetaObject();
            meta.setGUID(ship.getGUID());
            // Ship is locked by alice, so getting it with the lock flag set must throw; the second
            // call asks for a GUID that was never stored.
            failures.add(failure(() -> store.get(bob, meta, true, false)));
            failures.add(failure(() -> store.get(bob, missing, false, false)));
        }
        assertTrue(failures.get(0).startsWith("AsObjectLockedException: "), failures.get(0));
        // The first two entries come from the database store and the next two from the service, so
        // equality means class names and messages arrive unchanged.
        assertEquals(failures.subList(0, 2), failures.subList(2, 4));
        Repository bobs = remote("bob", "pw");
        bobs.getXMLAssetList(true);
        // Through a full remote Repository the check-out is refused with the specific locked
        // exception as well.
        assertThrows(AsObjectLockedException.class, () -> bobs.checkOut(ship.getGUID()));

        // unknown or missing labels
        assertThrows(AsException.class, () -> alice.revert("nope"));
        assertThrows(AsException.class, () -> alice.removeLabel("nope"));
        // Comparing the simple class name requires a null label to be refused with the base
        // AsException, not a subclass.
        assertTrue(failure(() -> alice.label(null, false)).startsWith("AsException: "));
        assertTrue(alice.getLabels().isEmpty());
        // An unknown label gives an empty iterator rather than an exception.
        assertTrue(!alice.loadXMLAssetList("nope").hasNext());
    }

    @Test
    void assetListsAreCastorDocuments() throws Exception {
        Versions versions = new Versions();
        Asset asset = new Asset();
        asset.setId(new GUID().toString());
        asset.setName("Ship");
        asset.setVersion(3);
        asset.setLock(true);
        versions.addAsset(asset);
        // validate runs before marshal, so the document written below has passed the generated
        // checks.
        versions.validate();
        StringWriter out = new StringWriter();
        versions.marshal(out);
        // Reading the written XML back must give the same id, version and lock flag.
        Versions read = Versions.unmarshal(new StringReader(out.toString()));
        assertEquals(1, read.getAssetCount());
        assertEquals(asset.getId(), read.getAsset(0).getId());
        assertEquals(3, read.getAsset(0).getVersion());
        assertTrue(read.getAsset(0).getLock());
    }
}
