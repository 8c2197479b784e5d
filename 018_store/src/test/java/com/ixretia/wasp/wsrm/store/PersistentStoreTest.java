package com.ixretia.wasp.wsrm.store;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.garnetor.util.LongSet;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.transaction.CurrentTransaction;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentSequenceQueue;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;
import org.ixretia.wasp.wsrm.store.SequenceStore;
import org.ixretia.wasp.wsrm.store.SourceMessageStore;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;
import org.ixretia.wasp.wsrm.store.management.SequenceStoreManagement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The WS-RM store as the server loads it (PersistentStoreModule), on an embedded database. */
class PersistentStoreTest {

    /** A stored message. */
    public static class Msg implements Externalizable {
        String text;

        public Msg() {
        }

        Msg(String text) {
            this.text = text;
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeUTF(text);
        }

        public void readExternal(ObjectInput in) throws IOException {
            text = in.readUTF();
        }
    }

    static void start(String instance) throws Exception {
        Map props = new HashMap();
        props.put("wasp.config", "wsrm-store-server.xml");
        props.put("wasp.instance.name", instance);
        Wasp.init(props);
    }

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    static DbOutputSequenceData outSeq(String id, String wireId, String endpoint) {
        DbOutputSequenceData d = new DbOutputSequenceData();
        SequenceMetaData meta = new SequenceMetaData();
        meta.getReceived().add(1, 3);
        d.setCommon(id, wireId, endpoint, 5, 4, 1000L, 3, meta);
        d.setCurrentLength(3);
        return d;
    }

    static DbInputSequenceData inSeq(String id, String wireId, String endpoint) {
        DbInputSequenceData d = new DbInputSequenceData();
        d.setCommon(id, wireId, endpoint, 6, 4, 2000L, 0, new SequenceMetaData());
        d.setRest(true, new EndpointReference("http://localhost/acks"));
        return d;
    }

    @Test
    void sequencesAndMessagesSurviveRestartAndAreSplitByInstance() throws Exception {
        start("A-" + System.nanoTime());
        String instanceA = (String) Wasp.getInitialArguments().get("wasp.instance.name");
        assertEquals(7, CurrentTransaction.getMaximumTransactions());
        OutputSequenceStore seqs = (OutputSequenceStore) Context.getInstance(OutputSequenceStore.class);
        SourceMessageStore msgs = (SourceMessageStore) Context.getInstance(SourceMessageStore.class);
        seqs.insertSequence(outSeq("urn:s1", "w1", "/svc"));
        msgs.insert("urn:s1", 1, new Msg("hello"), null, 10L, false);
        ((PersistentSequenceQueue) Context.getInstance(PersistentSequenceQueue.class)).enqueueSequence("urn:s1", true, "q", 5);

        Wasp.destroy();
        start(instanceA);
        seqs = (OutputSequenceStore) Context.getInstance(OutputSequenceStore.class);
        msgs = (SourceMessageStore) Context.getInstance(SourceMessageStore.class);
        OutputSequenceStore.OutputSequenceData d = (OutputSequenceStore.OutputSequenceData) seqs.getSequence("urn:s1");
        assertEquals("w1", d.getWireId());
        assertEquals(3, d.getCurrentLength());
        assertEquals(-1, d.getProcessingId(), "a restart forgets the processing");
        assertTrue(d.getSequenceMetaData().getReceived().contains(1, 3));
        assertEquals("hello", ((Msg) msgs.select("urn:s1", 1, getClass().getClassLoader())).text);
        // after a restart the sequence's messages wait until it is unblocked
        assertFalse(msgs.select(10, getClass().getClassLoader()).hasNext());
        msgs.setBlocked("urn:s1", false);
        Iterator ready = msgs.select(10, getClass().getClassLoader());
        assertEquals("hello", ((Msg) ((MessageStore.MessageRecord) ready.next()).getMessage()).text);

        Wasp.destroy();
        start("B-" + System.nanoTime());
        seqs = (OutputSequenceStore) Context.getInstance(OutputSequenceStore.class);
        assertNull(seqs.getSequence("urn:s1"));
        assertNull(((PersistentSequenceQueue) Context.getInstance(PersistentSequenceQueue.class)).getFirstSequence("q"));
        assertEquals(instanceA, seqs.findSequenceOwner("w1"));
    }

    @Test
    void managementSelectsAndDeletesByInstanceEndpointIdAndRange() throws Exception {
        String instance = "M-" + System.nanoTime();
        start(instance);
        OutputSequenceStore out = (OutputSequenceStore) Context.getInstance(OutputSequenceStore.class);
        InputSequenceStore in = (InputSequenceStore) Context.getInstance(InputSequenceStore.class);
        SourceMessageStore msgs = (SourceMessageStore) Context.getInstance(SourceMessageStore.class);
        out.insertSequence(outSeq("m:o1", "mw1", "/a"));
        out.insertSequence(outSeq("m:o2", "mw2", "/b"));
        in.insertSequence(inSeq("m:i1", "mw3", "/a"));
        for (int n = 1; n <= 5; n++)
            msgs.insert("m:o1", n, new Msg("m" + n), null, n, false);
        msgs.insert("m:o2", 1, new Msg("x"), null, 1, false);

        SequenceStoreManagement seqMgmt = (SequenceStoreManagement) Context.getInstance(SequenceStore.class);
        MessageStoreManagement msgMgmt = (MessageStoreManagement) Context.getInstance(SourceMessageStore.class);
        assertEquals(3, seqMgmt.selectAll(instance).size());
        assertEquals(0, seqMgmt.selectAll("no-such-instance").size());
        assertEquals(2, seqMgmt.selectByEndpoint("/a", null, instance).size());
        Collection byWire = seqMgmt.selectByWireId("mw3", instance);
        assertEquals(1, byWire.size());
        assertEquals("m:i1", ((SequenceStore.SequenceData) byWire.iterator().next()).getIdPK());
        assertEquals(0, seqMgmt.selectById("m:i1", SequenceStoreManagement.SequenceDirection.OUTPUT, instance).size());

        assertEquals(2, msgMgmt.select("m:o1", 2, 3, instance, getClass().getClassLoader()).size());
        assertEquals(2, msgMgmt.delete("m:o1", 2, 3, instance));
        assertEquals(3, msgMgmt.select("m:o1", instance, getClass().getClassLoader()).size());
        // the endpoint is that of the message's sequence
        assertEquals(3, msgMgmt.deleteByEndpoint("/a", "m:", instance));
        assertEquals(1, count(msgMgmt.select(getClass().getClassLoader())));

        // a prefix is matched literally: "m_" is no pattern for "m:"
        assertEquals(0, seqMgmt.deleteByPrefix("m_", SequenceStoreManagement.SequenceDirection.ANY, instance));
        assertEquals(3, seqMgmt.deleteByPrefix("m:", SequenceStoreManagement.SequenceDirection.ANY, instance));
        assertFalse(seqMgmt.select().hasNext());
    }

    @Test
    void acknowledgedMessagesAreDeletedByRanges() throws Exception {
        start("R-" + System.nanoTime());
        SourceMessageStore msgs = (SourceMessageStore) Context.getInstance(SourceMessageStore.class);
        for (int n = 1; n <= 6; n++)
            msgs.insert("r:1", n, new Msg("r" + n), new Msg("meta" + n), n, false);
        LongSet acked = new LongSet();
        acked.add(1, 2);
        acked.add(5);
        msgs.delete("r:1", acked);
        LongSet all = new LongSet();
        all.add(1, 6);
        Iterator meta = msgs.selectMetadata("r:1", all, getClass().getClassLoader());
        StringBuffer left = new StringBuffer();
        while (meta.hasNext())
            left.append(((Msg) meta.next()).text).append(' ');
        assertEquals("meta3 meta4 meta6 ", left.toString());
    }

    static int count(Iterator i) {
        int n = 0;
        for (; i.hasNext(); i.next())
            n++;
        return n;
    }
}
