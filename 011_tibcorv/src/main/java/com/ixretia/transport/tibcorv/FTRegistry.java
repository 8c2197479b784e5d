package com.ixretia.transport.tibcorv;

import com.garnetor.debug.Category;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvFtMember;
import com.tibco.tibrv.TibrvFtMemberCallback;
import com.tibco.tibrv.TibrvQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.transport.tibcorv.FTMember;
import org.ixretia.transport.tibcorv.config.FTConfig;

/**
 * Keeps track of all fault tolerance groups that exist on the bus with
 * reference to who is an active member of the group
 */
public class FTRegistry implements TibrvFtMemberCallback {
	/**
	 * Logs under the Tibco category name, not this class's name.
	 */
	private static final Category log = Category.getCategory(Tibco.class.getName());

	private Map ftMembers = new HashMap();

	private Map ftGroups = new HashMap();

	private TibrvQueue messageQueue;

	public FTRegistry(TibrvQueue messageQueue) {
		this.messageQueue = messageQueue;
	}

	public void destroy() {
		for (Iterator i = ftMembers.values().iterator(); i.hasNext();) {
			((FTMemberImpl) i.next()).destroy();
		}
	}

	/**
	 * A null config means no fault tolerance, and the caller is always active. A member stored in
	 * the call context is read directly. Without one, registration runs and the flag is read via
	 * the group name.
	 */
	public boolean isActive(FTConfig ftConfig,
			Tibco.Bus bus,
			Map callContextData, // kvuli zapamatovani, ze 'ten' listener uz se
			// zaregistroval
			String subjectName) {
		if (ftConfig == null)
			return true;

		FTMemberImpl ftMember = (FTMemberImpl) callContextData
				.get("org.ixretia.transport.tibcorv.ftMember");
		// A context that has registered has the group's member stored, because register puts it
		// there on every registration.
		if (ftMember != null) { // uz je zaregistrovany pro tohle vlakno
			// kontextu na konkretni bus a subjekt
			synchronized (ftMember) {
				return ftMember.active;
			}
		}

		String groupName = (String) register(ftConfig,
				bus,
				callContextData,
				subjectName);

		boolean active;
		synchronized (ftMembers) {
			ftMember = (FTMemberImpl) ftGroups.get(groupName);
			active = ftMember.active;
		}
		return active;
	}

	/**
	 * Should be called when you want to be a FT group member.
	 * 
	 * @param ftConfig
	 * @return a key that you shall use when calling unregistration method.
	 */
	public Object register(FTConfig ftConfig,
			Tibco.Bus bus,
			Map callContextData,
			String subjectName) {
		// One member per group name, shared by all callers. useCount counts the registrations.
		// Config values left unset are passed to TibrvFtMember as 0.
		try {
			String groupName = ftConfig.getGroupName();
			synchronized (ftMembers) {
				FTMemberImpl ftMember = (FTMemberImpl) ftGroups.get(groupName);
				if (ftMember != null) { // mam zaznam
					ftMember.useCount++;
					callContextData.put(
							"org.ixretia.transport.tibcorv.ftMember", ftMember);
				} else {
					TibrvFtMember tibrvFtMember = new TibrvFtMember(
							messageQueue,
							this,
							bus.rvdTransport,
							groupName,
							getValue(ftConfig.getWeight()),
							getValue(ftConfig.getActiveGoal()),
							getValue(ftConfig.getHeartbeatInterval()),
							getValue(ftConfig.getPreparationInterval()),
							getValue(ftConfig.getActivationInterval()),
							null);
					ftMember = new FTMemberImpl(tibrvFtMember, subjectName);
					ftGroups.put(groupName, ftMember);
					ftMembers.put(tibrvFtMember, ftMember);
					callContextData.put(
							"org.ixretia.transport.tibcorv.ftMember", ftMember);

				}
			}
			return groupName;
		} catch (TibrvException e) {
			log.error("Failed to sign as a FT group member: " + e.getMessage());
			throw new RuntimeWrappedException(
					"Failed to sign as a FT group member", e);
		}
	}

	/**
	 * The key is the group name returned by register.
	 */
	public void unregister(Object key) {
		synchronized (ftMembers) {
			FTMemberImpl ftMember = (FTMemberImpl) ftGroups.get(key);
			if (ftMember != null) {
				if (--ftMember.useCount <= 0) {
					ftGroups.remove(key);
					ftMembers.remove(ftMember.ftMember);
					ftMember.destroy();
				}
			}
		}
	}

	/**
	 * Only activate (2) and deactivate (3) change the flag. Prepare (1) and any other action are
	 * ignored. The member's lock matches the one used in isActive.
	 */
	public void onFtAction(TibrvFtMember member,
			String ftGroupName,
			int action) {
		FTMemberImpl ftMember;

		synchronized (ftMembers) {
			ftMember = (FTMemberImpl) ftMembers.get(member);
		}
		if (ftMember != null) {
			synchronized (ftMember) {
				switch (action) {
					case 1 : // prepare to activate
						break;

					case 2 : // activate
						ftMember.active = true;
						log.debug("Member of FT group " + ftGroupName
								+ " related to subject " + ftMember.subjectName
								+ " activated.");
						break;

					case 3 : // deactivate
						ftMember.active = false;
						log.debug("Member of FT group " + ftGroupName
								+ " related to subject " + ftMember.subjectName
								+ " deactivated.");
						break;
				}
			}

		} else {
			log.debug("Unknown FT group member in onFtAction(" + member + ", "
					+ ftGroupName + ", " + action + ")");
		}
	}

	private static final int getValue(Integer value) {
		return (value == null) ? 0 : value.intValue();
	}

	private static final float getValue(Float value) {
		return (value == null) ? (float) 0.0 : value.floatValue();
	}

	private static class FTMemberImpl implements FTMember {
		TibrvFtMember ftMember;

		// kvuli debugovacimu vypisu
		String subjectName;

		/**
		 * False until the activation callback arrives, so a freshly registered member reports
		 * inactive.
		 */
		boolean active = false;

		int useCount;

		FTMemberImpl(TibrvFtMember ftMember, String subjectName) {
			this.ftMember = ftMember;
			this.subjectName = subjectName;
			useCount = 1;
		}

		public boolean isActive() {
			return active;
		}

		void destroy() {
			ftMember.destroy();
		}
	}
}
