// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// A fault-tolerance group member: of the members of a group, the activeGoal ones with the highest
// weight (earlier joiners first on a tie) are active; each change is reported through the queue as
// action 1 (prepare) then 2 (activate), or 3 (deactivate). The intervals are taken but not timed.
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TibrvFtMember {
    private static final Map<String, List<TibrvFtMember>> groups = new HashMap<String, List<TibrvFtMember>>();

    private final TibrvQueue queue;
    private final TibrvFtMemberCallback callback;
    private final String group;
    private final int weight;
    private final int activeGoal;
    private boolean active = false;

    public TibrvFtMember(TibrvQueue queue, TibrvFtMemberCallback callback, TibrvTransport transport,
            String groupName, int weight, int activeGoal, double heartbeatInterval,
            double preparationInterval, double activationInterval, Object closure) throws TibrvException {
        if (groupName == null || groupName.length() == 0)
            throw new TibrvException("empty group name");
        this.queue = queue;
        this.callback = callback;
        this.group = groupName;
        this.weight = weight;
        this.activeGoal = activeGoal < 1 ? 1 : activeGoal;
        synchronized (groups) {
            List<TibrvFtMember> members = groups.get(groupName);
            if (members == null)
                groups.put(groupName, members = new ArrayList<TibrvFtMember>());
            int i = 0;
            while (i < members.size() && members.get(i).weight >= weight)
                i++;
            members.add(i, this);
            rebalance(members);
        }
    }

    public void destroy() {
        synchronized (groups) {
            List<TibrvFtMember> members = groups.get(group);
            if (members == null || !members.remove(this))
                return;
            active = false;
            if (members.isEmpty())
                groups.remove(group);
            else
                rebalance(members);
        }
    }

    private static void rebalance(List<TibrvFtMember> members) {
        int goal = members.get(0).activeGoal;
        for (int i = 0; i < members.size(); i++) {
            TibrvFtMember m = members.get(i);
            boolean shouldBeActive = i < goal;
            if (shouldBeActive && !m.active) {
                m.active = true;
                m.report(1);
                m.report(2);
            } else if (!shouldBeActive && m.active) {
                m.active = false;
                m.report(3);
            }
        }
    }

    private void report(final int action) {
        queue.post(new Runnable() {
            public void run() {
                callback.onFtAction(TibrvFtMember.this, group, action);
            }
        });
    }
}
