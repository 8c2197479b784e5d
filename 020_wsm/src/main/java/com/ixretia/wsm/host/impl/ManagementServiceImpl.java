/*
 * Exposes remote management operations for a WSM host: reading and replacing the host
 * configuration, publishing and unpublishing proxies, reconfiguring a proxy's policy assertions
 * from an XML element, and reporting proxy configuration, paths and statistics. Every public
 * operation is synchronized on the instance and delegates to the WsmHost and ProxyManager set
 * through the two register methods, so both must be registered before any other call. Configuring
 * a proxy parses the XML, asks reconfigureNecessary whether assertions must change, locks the
 * proxy, applies them through reconfigureProxyAssertions (which restores the old set on failure),
 * then sets options and enabled state and returns a response element. Internal exceptions are
 * rethrown as the structures-package exceptions, with their cause chains flattened into one
 * message by getExceptionMessages.
 */
package com.ixretia.wsm.host.impl;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.wsm.host.protocol.ConfigurationDocument;
import com.ixretia.schemas.ws.x2005.x04.wsm.host.protocol.ConfigurationResponseDocument;
import com.ixretia.schemas.ws.x2005.x04.wsm.host.protocol.Status;
import com.ixretia.schemas.ws.x2005.x04.wsm.host.protocol.UnprocessedAssertionInfo;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.container.AssertionContainer;
import com.ixretia.wsm.assertions.container.AssertionContainerHelper;
import com.ixretia.wsm.assertions.impl.AssertionSkelet;
import com.ixretia.wsm.exceptions.ConfigurationInterpretException;
import com.ixretia.wsm.host.ManagementService;
import com.ixretia.wsm.host.ProxyManager;
import com.ixretia.wsm.host.WsmHost;
import com.ixretia.wsm.host.structures.EndpointStatistics;
import com.ixretia.wsm.host.structures.ManagedServerException;
import com.ixretia.wsm.host.structures.ProxyNotDeployedException;
import com.ixretia.wsm.host.structures.ProxyNotDeployedProblem;
import com.ixretia.wsm.host.structures.ProxyPathConfigPair;
import com.ixretia.wsm.host.structures.ProxyPathConfigResponsePair;
import com.ixretia.wsm.host.structures.ProxyPathConfigResponsePairChoice;
import com.ixretia.wsm.host.structures.ProxyPathServiceUrlPair;
import com.ixretia.wsm.host.structures.ProxyPathStatisticsPair;
import com.ixretia.wsm.host.structures.ProxyPublisherException;
import com.ixretia.wsm.host.structures.ProxyServiceException;
import com.ixretia.wsm.host.structures.ProxyServiceProblem;
import com.ixretia.wsm.host.structures.StatisticsNotEnabledException;
import com.ixretia.wsm.host.structures.WsmHostConfig;
import com.ixretia.wsm.monitoring.MonitoringSetup;
import com.ixretia.wsm.monitoring.persistence.apis.DbReader;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.impl.ProxyBaseImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlsoap.schemas.ws.x2004.x09.policy.PolicyDocument;

/**
 * @exclude
 *
 */
public class ManagementServiceImpl implements ManagementService {
	
	/**
	 * Shared logger; the warn and error messages here stand in for the audit trail mentioned in
	 * several comments.
	 */
	private static final Category log = Category.getCategory(ManagementServiceImpl.class.getName());
	
	/**
	 * Zero-length template for toArray: an empty result returns this shared array itself, a
	 * non-empty one gets a new array of the right size.
	 */
	private static ProxyPathConfigPair[] EmptyProxyPathConfigPairs = new ProxyPathConfigPair[0];
	/**
	 * Same toArray template role as above, used for the proxy path lists returned by
	 * getProxiesForWs.
	 */
	private static String[] EmptyStringArray = new String[0];
	
	/**
	 * Null until registerWsmHost is called; getConfig and setConfig dereference it without a
	 * check.
	 */
	private WsmHost wsmHost;
	/**
	 * Null until registerProxyManager is called; nearly every operation dereferences it without a
	 * check.
	 */
	private ProxyManager proxyManager;
	
	/**
	 * @see com.ixretia.wsm.host.ManagementService#registerWsmHost(WsmHost)
	 */
	public void registerWsmHost(WsmHost wsmHost) {
		this.wsmHost = wsmHost;
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#registerProxyManager(ProxyManager)
	 */
	public void registerProxyManager(ProxyManager proxyManager) {
		this.proxyManager = proxyManager;
	}
	
	/**
	 * @see com.ixretia.wsm.host.ManagementService#getConfig()
	 */
	public synchronized WsmHostConfig getConfig() {
		return wsmHost.getConfig();
	}
	
	/**
	 * @see com.ixretia.wsm.host.ManagementService#setConfig(WsmHostConfig)
	 */
	public synchronized void setConfig(WsmHostConfig newConfig) throws ManagedServerException {
		try {
			wsmHost.setConfig(newConfig);
		} catch (com.ixretia.wsm.exceptions.ManagedServerException e) {
			log.error("error during remote configuration", e);
			// The internal exception type is replaced by the management-interface type of the same
			// name, keeping only the flattened message text.
			throw new ManagedServerException(getExceptionMessages(e));
		}
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#configProxy(String, Element, boolean)
	 */
	public synchronized Element configProxy(String proxyPath,
		Element configuration, boolean resetPreviousConfig) throws
		ProxyNotDeployedException, ProxyServiceException {
		
		// Remembered only so the failure logs below can report the state the proxy was left in
		// when no assertion change happened.
		boolean wasEnabled = false;
		// Set only at the points where this call takes the processing lock, so the finally block
		// never unlocks a lock it did not acquire.
		boolean needsUnlock = false;
		Proxy proxyService = null;
		
		try {				
			log.info("reconfiguring proxy " + proxyPath);
			
			proxyService = proxyManager.getProxyAt(proxyPath);
			
			wasEnabled = proxyService.isEnabled();
			
			//parse input structure
			ConfigurationDocument.Configuration config = 
				ConfigurationDocument.Factory.parse(configuration).getConfiguration();
			
			//If policy is present, apply it.
			ConfigurationResponseDocument.ConfigurationResponse.UnprocessedAssertions unprocessedAssertions = null;
			// Without a policy element, the existing assertions are either cleared (reset) or kept
			// untouched (incremental).
			if(config.isSetPolicy()) {
				PolicyDocument.Policy policy = config.getPolicy();
				
				//this shoud save time - if incremental is true, and new
				//policy contains no real assertions, then an empty policy
				//has already been applied so there is no need to redo it
				AssertionContainer[] ac = new AssertionContainer[1];
				// The one-element array ac is an out parameter: reconfigureNecessary stores the
				// parsed assertion container in ac[0] for the apply step below.
				boolean reconfigureNecessary = false;
				try {
					// resetPreviousConfig is inverted into the incremental flag: reset false means
					// the new assertions are merged with the current ones.
					reconfigureNecessary = reconfigureNecessary(proxyService,
						policy, !resetPreviousConfig, ac);
				} catch (ConfigurationInterpretException e) {
					throw new ProxyServiceException("problem extracting policy, " + 
						getExceptionMessages(e));
				}
				// The processing lock is taken only when assertions will actually be replaced, and
				// it is held until the finally block.
				if(reconfigureNecessary) {
					proxyService.lockProcessing();
					needsUnlock = true;
					unprocessedAssertions = reconfigureProxyAssertions(proxyService,
						ac[0], !resetPreviousConfig);
				} else {
					log.debug("only minimal or no reconfiguration necessary " +
						"for " + proxyPath);
				}
			} else {
				// Reset with no policy means the proxy ends up with no assertions at all.
				if(resetPreviousConfig) {
					proxyService.lockProcessing();
					needsUnlock = true;
					proxyService.clearAssertions();
				}
				//else leave the assertions as they are
			}
			
			//
			// apply options from configuration, status etc.
			//
		
			ProxyHelper.applyConfigurationOptions(proxyService, config);
			// Any status other than ENABLED, including an unset one, leads to a disabled proxy.
			boolean shouldBeEnabled = config.getStatus() == Status.ENABLED;
			
			//
			// set up the response
			//
			
			ConfigurationResponseDocument configResponseDoc =
				ConfigurationResponseDocument.Factory.newInstance();
			ConfigurationResponseDocument.ConfigurationResponse configurationResponse =
				configResponseDoc.addNewConfigurationResponse();		
			// Null here means either no reconfiguration was needed or every assertion was applied;
			// only then is the requested status honoured.
			if(unprocessedAssertions == null) {
				proxyService.setEnabled(shouldBeEnabled);
				log.info("proxy reconfiguration " + proxyPath + " successful, " +
					"proxy is in state " + (shouldBeEnabled?"ENABLED":"DISABLED"));
			} else {
				// A partly applied policy always leaves the proxy disabled whatever status was
				// requested, and the unapplied assertions are reported back in the response.
				proxyService.setEnabled(false);
				//this should be in an audit log
				log.warn("proxy reconfiguration " + proxyPath + " performed only"
					+ " partially, proxy in state DISABLED");
				log.warn("information about unprocessed assertions: " + 
					unprocessedAssertions.xmlText(AssertionContainer.PRETTY_XML_PRINT_FORMAT));
				configurationResponse.setUnprocessedAssertions(unprocessedAssertions);
			}
			// newDomNode on a document bean yields a DOM Document; its root element is the
			// ConfigurationResponse returned to the caller.
			return ((Document)configResponseDoc.newDomNode()).getDocumentElement();
		} catch(com.ixretia.wsm.proxy.ProxyServiceException e) {
			//this is really the problematic part as the proxy may be in
			//inconsistent state
			proxyService.setEnabled(false);
			//should log to audit log
			log.warn("problem applying policy, rollback unsuccessful, " +
				"leaving proxy " + proxyPath + " in inconsistent state but " +
				"DISABLED", e);
			// Reached for example when the assertion apply failed and the restore of the old
			// assertions failed too; the proxy is forced disabled before rethrowing.
			throw new ProxyServiceException("problem applying policy, " +
				"rollback unsuccessful, leaving proxy " + proxyPath + " in " +
				"inconsistent state but DISABLED, " +
				getExceptionMessages(e));
		} catch (com.ixretia.wsm.exceptions.ProxyNotDeployedException e) {
			//this should be in an audit log
			log.warn("request to reconfigure non-existing proxy " + proxyPath, e);
			throw new ProxyNotDeployedException(getExceptionMessages(e));
		} catch (XmlException e) {
			//this should be in an audit log
			log.warn("cannot interpret DOM configuration, incorrect DOM " +
				"structure, leaving proxy " + proxyPath + " " +
				(wasEnabled?"ENABLED":"DISABLED"), e);
			// Parsing happens before any lock or assertion change, so on malformed XML the proxy
			// keeps its previous assertions and enabled state.
			throw new ProxyServiceException("cannot interpret DOM configuration, " +
				"incorrect DOM structure, " + getExceptionMessages(e));
		} catch (ConfigurationInterpretException e) {
			//should be in audit log
			//means - could not change the assertions but old
			//configuration was successfully restored
			log.warn("problem applying policy, rollback successful, proxy " + 
				proxyPath + " completely restored - proxy is in state " +
				(wasEnabled?"ENABLED":"DISABLED"), e);
			// This exception arrives from reconfigureProxyAssertions only after its restore
			// succeeded; the enabled state is not touched on this path.
			throw new ProxyServiceException("problem applying policy, " +
				"rollback successful, proxy state completely restored, " +
				getExceptionMessages(e));
		} finally {
			// Runs on normal return as well as on every exception, releasing the lock taken for
			// assertion changes.
			if(needsUnlock)
				proxyService.unlockProcessing();
		}
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getProxyConfig(String)
	 */
	public synchronized Element getProxyConfig(String proxyPath)
		throws ProxyNotDeployedException {
		
		try {
		
			ConfigurationDocument doc =
				ConfigurationDocument.Factory.newInstance();
			
			//configuration
			
			ConfigurationDocument.Configuration config = doc.addNewConfiguration();
			// The status reflects the manager's current enabled flag, not the status last sent
			// through configProxy.
			config.setStatus(proxyManager.isProxyEnabled(proxyPath)?Status.ENABLED:Status.DISABLED);
			
			// policy
			
			PolicyDocument.Policy policy = config.addNewPolicy();
			XmlCursor cursor = policy.newCursor();
			// Moves the cursor past the start of the new empty policy element, so the copies below
			// are inserted as its children.
			cursor.toNextToken();
							
			Assertion[] assertionArray =
				proxyManager.getProxyAssertions(proxyPath).getAssertions();
			for(int i=0; i<assertionArray.length; i++) {
				// Each stored assertion is assumed to be an AssertionSkelet; any other Assertion
				// type fails here with a ClassCastException.
				GovernanceAssertionBase xmlBeanAssertion =
					((AssertionSkelet)assertionArray[i]).getAssertionAsXmlBean();
			
				XmlCursor assertionCursor = xmlBeanAssertion.newCursor();
				assertionCursor.copyXml(cursor);
				// Each temporary cursor is disposed right after use to release its XmlBeans
				// resources.
				assertionCursor.dispose();
			}
			
			cursor.dispose();
			
			return ((Document)doc.newDomNode()).getDocumentElement();
			
		} catch(com.ixretia.wsm.exceptions.ProxyNotDeployedException e) {
			//probably internal error should not happen
			//should be in audit log
			log.error("proxy not deployed", e);
			throw new ProxyNotDeployedException(getExceptionMessages(e));
		}
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#publishProxy(String, String, String, boolean, boolean)
	 */
	public synchronized void publishProxy(String proxyPath,
		String serviceUrl, String wsdlUrl, boolean enabled, boolean force) throws
			ProxyPublisherException {
		
		try {
			// With force, an already deployed proxy at the path is removed first so the publish
			// replaces it; without force, an existing path is left for the manager to handle.
			if(force && proxyManager.containsProxy(proxyPath)) {
				try {
					proxyManager.unpublishProxy(proxyPath);
				} catch (com.ixretia.wsm.exceptions.ProxyNotDeployedException e) {
					// containsProxy just reported the proxy present inside this synchronized
					// method, so a not-deployed failure here is treated as an internal
					// inconsistency.
					throw new IllegalStateException("internal error please report");
				}
			}
			proxyManager.publishProxy(proxyPath, serviceUrl, wsdlUrl, enabled);
			
			//should be in audit log
			log.info("proxy successsfully published in state " +
				(enabled?"ENABLED":"DISABLED"));
			
		} catch (com.ixretia.wsm.exceptions.ProxyPublisherException e) {
			//should be in audit log
			log.error("proxy publish failed", e);
			throw new ProxyPublisherException(getExceptionMessages(e));
		}
		
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#unpublishProxy(String)
	 */
	public synchronized void unpublishProxy(String proxyPath) throws
		ProxyPublisherException, ProxyNotDeployedException {
		
		try {
			proxyManager.unpublishProxy(proxyPath);
			
			//should be in audit log
			log.info("proxy " + proxyPath + " unpublished");
			
		} catch (com.ixretia.wsm.exceptions.ProxyPublisherException e) {
			//should be in audit log
			log.error("proxy unpublish failed", e);
			throw new ProxyPublisherException(getExceptionMessages(e));
		} catch (com.ixretia.wsm.exceptions.ProxyNotDeployedException e) {
			//should be in audit log
			log.error("could not undeploy non-existing proxy", e);
			throw new ProxyNotDeployedException(getExceptionMessages(e));
		}
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getAllProxyWsPairs()
	 */
	public synchronized ProxyPathServiceUrlPair[] getAllProxyWsPairs()
		throws ManagedServerException {
		
		Map allProxyWsPairs = proxyManager.getAllProxyWsPairs();
		// The array is sized from the map, and each entry becomes one pair of proxy path (key) and
		// service URL (value) in the map's iteration order.
		ProxyPathServiceUrlPair[] retVal = new ProxyPathServiceUrlPair[allProxyWsPairs.size()];
		
		Iterator it = allProxyWsPairs.entrySet().iterator();
		int i = 0;
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			retVal[i] = new ProxyPathServiceUrlPair((String)entry.getKey(),
				(String)entry.getValue());
			i++;
		}
		
		return retVal;
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getProxyStatistics(String)
	 */
	public synchronized EndpointStatistics getProxyStatistics(String proxyPath)
		throws ProxyNotDeployedException, StatisticsNotEnabledException {
		
		// Only a missing proxy is an error; a deployed proxy may still yield null statistics when
		// monitoring is too low or the read fails.
		if(proxyManager.containsProxy(proxyPath)) {
			//following method does not throw exception (will return null if
			//statistics were not enabled)
			return _getProxyStatistics(proxyPath);
			
		} else {
			throw new ProxyNotDeployedException("Proxy at path '" +
				proxyPath + "' is not deployed");
		}
	}
	
	/**
	 * Returns null rather than throwing in every failure case, so getAllStatistics can include
	 * proxies without statistics.
	 */
	private EndpointStatistics _getProxyStatistics(String proxyPath) {
		
		int level = 0;
		
		try {
			Proxy proxy = proxyManager.getProxyAt(proxyPath);
			// Assumes the proxy is a ProxyBaseImpl in order to reach its service endpoint and
			// monitoring level.
			ServiceEndpoint serviceEndpoint = ((ProxyBaseImpl)proxy).getServiceEndpoint();
			
			level = MonitoringSetup.getLevel(serviceEndpoint);
			// The endpoint's own path replaces the given one and is the key used for the
			// statistics lookup and the later log messages.
			proxyPath = serviceEndpoint.getPath();
		} catch (com.ixretia.wsm.exceptions.ProxyNotDeployedException e) {
			log.warn("No proxy at " + proxyPath);
			return null;
		}
		
		// Statistics are read only above level 1; for example level 1 logs a debug message and
		// returns null.
		if (level > 1) {
			try {
				MessageStatistics stat = DbReader.getUddiStatistics(proxyPath);
				EndpointStatistics retVal = new EndpointStatistics();
				retVal.endpointPath = stat.endpoint;
				retVal.startTime = stat.startTime;
				retVal.endTime = stat.endTime;
				retVal.invocations = stat.invocations;
				retVal.failures = stat.failures;
				retVal.violations = stat.violations;
				retVal.medInputBytes = stat.medInputBytes;
				retVal.medOutputBytes = stat.medOutputBytes;
				retVal.medResponseTime = stat.medResponseTime;
				retVal.avgInputBytes = stat.avgInputBytes;
				retVal.avgOutputBytes = stat.avgOutputBytes;
				retVal.avgResponseTime = stat.avgResponseTime;
				return retVal;

			}
			catch (Exception e) {
				// Any exception from the statistics read or the field copy is logged and turned
				// into a null result.
				log.debug("_getProxyStatistics(" + proxyPath + ")", e);
				log.warn("Unable to obtain statistics for endpoint at path '" + proxyPath + "', reason: " + e.getMessage());
				return null;
			}
		}			
		else
			log.debug("Monitoring level " + level + " of endpoint at path " + proxyPath + " disallows to get statistics.");
		return null;
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getProxiesForWs(String)
	 */
	public synchronized String[] getProxiesForWs(String webserviceUrl) {

		Set proxiesForWs = proxyManager.getProxiesForWs(webserviceUrl);
		// An empty set yields the shared zero-length array.
		return (String[])proxiesForWs.toArray(EmptyStringArray);
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getAllStatistics()
	 */
	public synchronized ProxyPathStatisticsPair[] getAllStatistics() {
		Map allProxyWsPairs = proxyManager.getAllProxyWsPairs();
		// A null map gives a null result rather than an empty array.
		if(allProxyWsPairs != null) {
			Set endpointPaths = allProxyWsPairs.keySet();
			ArrayList retVal = new ArrayList(endpointPaths.size());
			Iterator iterator = endpointPaths.iterator();
			while(iterator.hasNext()) {
				String path = (String)iterator.next();
				// Every proxy path gets a pair, even when its statistics are null.
				retVal.add(new ProxyPathStatisticsPair(path, _getProxyStatistics(path)));
			}
			return (ProxyPathStatisticsPair[])retVal.toArray(
				new ProxyPathStatisticsPair[retVal.size()]);
		} else {
			return null;
		}
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getProxyChartPath(String)
	 */
	public synchronized String getProxyChartPath(String proxyPath) throws
		ProxyNotDeployedException {
		if(proxyManager.containsProxy(proxyPath)) {
			// The chart location is the proxy path plus a fixed suffix, e.g. "/svc/a" becomes
			// "/svc/a/web/runtime5.html".
			return proxyPath + "/web/runtime5.html";
		} else {
			throw new ProxyNotDeployedException("Proxy at path '" +
				proxyPath + "' is not deployed");
		}
	}

	/**
	 * @see com.ixretia.wsm.host.ManagementService#getProxyLogsPath(String)
	 */
	public synchronized String getProxyLogsPath(String proxyPath) throws
		ProxyNotDeployedException {
		if(proxyManager.containsProxy(proxyPath)) {
			// Same pattern as the chart path, e.g. "/svc/a" becomes "/svc/a/messages".
			return proxyPath + "/messages";
		} else {
			throw new ProxyNotDeployedException("Proxy at path '" +
				proxyPath + "' is not deployed");
		}
	}

	/* (non-Javadoc)
	 * @see com.ixretia.wsm.host.ManagementService#configProxies(com.ixretia.wsm.host.structures.ProxyPathConfigPair[], boolean)
	 */
	public synchronized ProxyPathConfigResponsePair[] configProxies(
		ProxyPathConfigPair[] proxyConfigs, boolean resetPreviousConfigs) {
		
		// One response per input, in the same order; a failure on one proxy is recorded in its
		// pair and does not stop the others.
		ProxyPathConfigResponsePair[] retVal = 
			new ProxyPathConfigResponsePair[proxyConfigs.length];
		for(int i =0; i<retVal.length; i++) {
			
			retVal[i] = new ProxyPathConfigResponsePair();
			retVal[i].proxyPath = proxyConfigs[i].proxyPath;
			
			Element configProxyResponse = null;
			try {
				// configProxy is synchronized on the same instance, so this re-entrant call
				// acquires no new lock.
				configProxyResponse = configProxy(proxyConfigs[i].proxyPath,
					proxyConfigs[i].config, resetPreviousConfigs);
				// Choice 0 carries the response element, 1 a not-deployed problem and 2 a proxy
				// service problem.
				retVal[i].proxyPathConfigResponsePairChoice =
					new ProxyPathConfigResponsePairChoice(0,
							configProxyResponse);
			} catch (ProxyServiceException e) {
				ProxyServiceProblem problem = new ProxyServiceProblem();
				problem.message = getExceptionMessages(e);
				retVal[i].proxyPathConfigResponsePairChoice =
					new ProxyPathConfigResponsePairChoice(2,
						problem);
			} catch (ProxyNotDeployedException e) {
				ProxyNotDeployedProblem problem = new ProxyNotDeployedProblem();
				problem.message = getExceptionMessages(e);
				retVal[i].proxyPathConfigResponsePairChoice =
					new ProxyPathConfigResponsePairChoice(1,
						problem);
			}
		}
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ixretia.wsm.host.ManagementService#getProxiesConfig()
	 */
	public synchronized ProxyPathConfigPair[] getProxiesConfig()
		throws ManagedServerException {
		
		Map allProxyWsPairs = proxyManager.getAllProxyWsPairs();
		
		Vector retVal = new Vector();
		for(Iterator iter = allProxyWsPairs.entrySet().iterator();
			iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iter.next();
			String proxyPath = (String)entry.getKey();
			// A path listed by the manager but then reported missing is skipped, so the result can
			// be shorter than the map.
			try {
				retVal.add(new ProxyPathConfigPair(proxyPath,
					getProxyConfig(proxyPath)));
			} catch (ProxyNotDeployedException e) {
				log.warn("internal error: problem while retrieving proxy " +
					"configuration, synchronization problem, ignoring as " +
					"this is not critical, FIXME", e);
			}
		}
		
		return (ProxyPathConfigPair[])retVal.toArray(
			EmptyProxyPathConfigPairs);
	}

	/**
	 * Parses the policy into assertionContainerRetVal[0] and decides whether the proxy's
	 * assertions must be reapplied: incremental with no new assertions needs nothing, replacement
	 * needs work only if the new set differs from the current one, and incremental with new
	 * assertions always needs work.
	 */
	private boolean reconfigureNecessary(Proxy proxyService,
		PolicyDocument.Policy policy, boolean incremental,
		AssertionContainer[] assertionContainerRetVal)
		throws ConfigurationInterpretException {
		
		//extract assertions and parse
		try {
			// Filled before any return, so a caller that gets a normal result can always rely on
			// element 0 being set.
			assertionContainerRetVal[0] =
				AssertionContainerHelper.extractAssertions(policy);
		} catch (ConfigDataFormatException e1) {
			throw new ConfigurationInterpretException("could not " +
				"apply the given assertions, incorrect data", e1);
		}
		
		if (incremental && assertionContainerRetVal[0].isEmpty()) {
			return false;
		} else if (!incremental) {
			//if old and new assertions are the same, then do not bother
			AssertionContainer oldAssertions = proxyService.getAssertions();
			// Relies on AssertionContainer.equals to detect an identical assertion set and skip a
			// needless replacement.
			return !oldAssertions.equals(assertionContainerRetVal[0]);
		} else {
			//the important thing of course is that if incremental is true,
			//then there are some assertions to be reapplied which means that
			//all of them are to be reapplied (even those that may already have
			//been successfuly applied during previous proxy configuration - but
			//there is no way to find this out
			return true;
		}
	}

	private ConfigurationResponseDocument.ConfigurationResponse.UnprocessedAssertions
		reconfigureProxyAssertions(Proxy proxyService,
			AssertionContainer assertionsToApply, boolean incremental)
			throws com.ixretia.wsm.proxy.ProxyServiceException,
				ConfigurationInterpretException {
		
		ConfigurationResponseDocument.ConfigurationResponse.UnprocessedAssertions retVal = null;
		
		// Kept so a failed apply can be rolled back to the assertions the proxy had before this
		// call.
		AssertionContainer oldAssertions = proxyService.getAssertions();
		
		// Replacement clears first; incremental mode merges the current assertions into the new
		// set so the combined set is applied in one call.
		if(!incremental) {
			proxyService.clearAssertions();
		} else {
			assertionsToApply.merge(oldAssertions);
		}
		
		try {
			HashMap unprocessedAssertions = new HashMap();
			// applyAssertions records each assertion it could not apply as a key in the map, with
			// its ApplyResult as the value.
			proxyService.applyAssertions(assertionsToApply, unprocessedAssertions);
			if(unprocessedAssertions.size() > 0) {
				retVal = ConfigurationResponseDocument.ConfigurationResponse.UnprocessedAssertions.Factory.newInstance();
				for(Iterator iter = unprocessedAssertions.entrySet().iterator();
					iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iter.next();
					
					Assertion assertion = (Assertion)entry.getKey();
					Assertion.ApplyResult applyResult = (Assertion.ApplyResult)entry.getValue();
					
					UnprocessedAssertionInfo unprocessedAssertionInfo =
						retVal.addNewAssertion();
					unprocessedAssertionInfo.setName(assertion.getName());
					// Prefers the explicit fail message and otherwise falls back to the message of
					// the fail reason.
					unprocessedAssertionInfo.setReason(applyResult.getFailMessage() !=
						null ? applyResult.getFailMessage() :
						applyResult.getFailReason().getMessage()); 
				}
			}
		} catch (com.ixretia.wsm.proxy.ProxyServiceException e) {
			String proxyID = proxyService.getName();
			log.warn("proxy " + proxyID + " assertion reconfiguration " +
				"failed, restoring previous state");
			// If the restore itself fails, the original exception propagates instead of the one
			// thrown below.
			try {
				// The rollback reapplies the saved assertions; on success the failure is reported
				// as a ConfigurationInterpretException meaning the old state is back.
				restoreProxyAssertions(proxyService, oldAssertions);
			} catch (ConfigurationInterpretException e2) {
				log.error("proxy " + proxyID + " assertions could not be restored", e2);
				throw e;
			}
			log.info("proxy " + proxyID + " assertions successfully restored");
			throw new ConfigurationInterpretException("could not apply the " +
				"given assertions", e);
		}
		return retVal;
	}

	private void restoreProxyAssertions(Proxy proxyService,
		AssertionContainer assertions) throws ConfigurationInterpretException {
		
		try {
			Map unprocessedAssertions = new HashMap();
			// An empty saved set is restored by clearing, since there is nothing to apply.
			if(assertions.size() == 0) {
				proxyService.clearAssertions();
			} else {
				proxyService.applyAssertions(assertions, unprocessedAssertions);
			}
			// Even one assertion that cannot be reapplied counts as a failed restore.
			if(unprocessedAssertions.size() > 0) {
				throw new ConfigurationInterpretException("could not restore " +
					"old proxy setting, old assertions could not be re-applied," +
					" there are some unprocessed assertions");
			}
		} catch (com.ixretia.wsm.proxy.ProxyServiceException e1) {
			//this is the really special case - probably some serious change
			//of environment happened
			log.error("could not restore old proxy " + proxyService.getName() +
				" assertions", e1);
			// A proxy failure during the restore itself is reported as the same exception type,
			// with the cause only logged.
			throw new ConfigurationInterpretException("serious failure " +
				"occured, proxy is in disabled state, please check");
		}
	}
	
	/**
	 * Joins the message of the exception and of each cause down the chain, e.g. a top message "A"
	 * with cause "B" gives "A, caused by:\nB"; a null message appears as "null".
	 */
	private String getExceptionMessages(Throwable bottomException) {
		StringBuffer sb = new StringBuffer();
		sb.append(bottomException.getMessage());
		
		for(Throwable t = bottomException;
			(t = t.getCause())!=null;) {
			sb.append(", caused by:\n" + t.getMessage());
		}
		return sb.toString();
	}

}
