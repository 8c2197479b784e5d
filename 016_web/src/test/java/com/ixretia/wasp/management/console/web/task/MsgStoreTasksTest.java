package com.ixretia.wasp.management.console.web.task;

import static org.junit.jupiter.api.Assertions.*;

import com.ixretia.wasp.management.console.msgstore.web.task.MsgStoreMainTask;
import com.ixretia.wasp.management.console.msgstore.web.task.SequenceDetailsTask;
import com.ixretia.wasp.management.console.msgstore.web.webbean.PersistentMsgWebBean;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.wsrm.store.DbOutputSequenceData;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;
import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.RegistryFactory;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;
import org.ixretia.wasp.wsrm.store.SourceMessageStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The message-store console tasks on a server with the WS-RM store. */
class MsgStoreTasksTest {

    public static class Msg implements Externalizable {
        public void writeExternal(ObjectOutput out) {
        }

        public void readExternal(ObjectInput in) {
        }
    }

    /** Stands for the WS-RM module's registry factory; the detail task loads messages with its class loader. */
    public static class Factory extends RegistryFactory {
        public org.ixretia.wasp.wsrm.sequence.InputSequenceRegistry getInputSequenceRegistry() { return null; }
        public org.ixretia.wasp.wsrm.sequence.OutputSequenceRegistry getOutputSequenceRegistry() { return null; }
        public org.ixretia.wasp.wsrm.sequence.DuplexSequenceRegistry getDuplexSequenceRegistry() { return null; }
    }

    static void start(String instance) throws Exception {
        Map props = new HashMap();
        props.put("wasp.config", "wsrm-console-server.xml");
        props.put("wasp.instance.name", instance);
        Wasp.init(props);
        org.garnetor.wasp.Context.register(RegistryFactory.class.getName(), new Factory());
    }

    static void storeSequence(String id, int messages) throws Exception {
        DbOutputSequenceData d = new DbOutputSequenceData();
        d.setCommon(id, "wire-" + id, "/svc", 1, OneWaySequence.State.OPEN.getValue(), 0, 0, new SequenceMetaData());
        ((OutputSequenceStore) org.garnetor.wasp.Context.getInstance(OutputSequenceStore.class)).insertSequence(d);
        SourceMessageStore msgs = (SourceMessageStore) org.garnetor.wasp.Context.getInstance(SourceMessageStore.class);
        for (int n = 1; n <= messages; n++)
            msgs.insert(id, n, new Msg(), null, 0, false);
    }

    String run;

    @BeforeEach
    void stored() throws Exception {
        run = "r" + System.nanoTime();
        start("other-" + run);
        storeSequence("urn:other-" + run, 1);
        Wasp.destroy();
        start("this-" + run);
        storeSequence("urn:this-" + run, 2);
    }

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    static void collect(WebBean bean, Class type, List into) {
        if (type.isInstance(bean))
            into.add(bean);
        for (Iterator i = bean.childList().iterator(); i.hasNext();)
            collect((WebBean) i.next(), type, into);
    }

    static List render(SecureDomainConsoleTask task, Context context, Class type) throws Exception {
        task.processPage();
        ((WebBeanImpl) task.container.getMainGroup()).initialize(context, null);
        List found = new ArrayList();
        collect(task.container.getMainGroup(), type, found);
        return found;
    }

    @Test
    void mainTaskListsTheSequencesOfThisInstance() throws Exception {
        Context context = new Context();
        MsgStoreMainTask task = new MsgStoreMainTask();
        task.initialize(context);
        List lists = render(task, context, SortedGroupList.class);
        List rows = ((SortedGroupList) lists.get(0)).getRows();
        assertEquals(1, rows.size());
        Control link = (Control) ((WebBean) rows.get(0)).childList().get(0);
        assertEquals("urn:this-" + run, link.getLabel());
        assertEquals("true", link.getPropertyParameters().get("direction"));
        assertEquals(SequenceDetailsTask.ID, link.getTargetTaskId());
    }

    @Test
    void detailsTaskShowsOneSequenceWithItsMessages() throws Exception {
        Context context = new Context();
        SequenceDetailsTask task = new SequenceDetailsTask();
        task.initialize(context);
        context.getParams().setParameter("id", "urn:this-" + run);
        task.localSession.putValue("direction", Boolean.TRUE);
        assertEquals(2, render(task, context, PersistentMsgWebBean.class).size());

        SequenceDetailsTask other = new SequenceDetailsTask();
        Context otherContext = new Context();
        other.initialize(otherContext);
        otherContext.getParams().setParameter("id", "urn:other-" + run);
        other.localSession.putValue("direction", Boolean.TRUE);
        assertEquals(1, render(other, otherContext, ErrorBean.class).size(), "another instance's sequence is not shown");
    }
}
