/*
 * Undoes a security assertion by removing its provider name from the endpoint's accepting-provider
 * list and writing the list back.
 */
package com.ixretia.wsm.assertions.impl.security;

import com.ixretia.wsm.assertions.Assertion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class SecurityEliminator implements Assertion.Eliminator {

    private String providerName;


    public SecurityEliminator(String securityProvider) {
        this.providerName = securityProvider; 
    }


    public boolean removeAssertion(ServiceEndpoint endpoint, ServiceClient client) throws WaspInternalException {
        try {
            // List.remove(Object) drops only the first match: ["HttpBasic","A"] becomes ["A"]. A
            // name that is not present leaves the list unchanged.
            List current = new ArrayList(Arrays.asList(WaspSecurity.getAcceptingProviders(endpoint.getContext())));
            if (current.contains(providerName)) {
                current.remove(providerName);
            }
            WaspSecurity.setAcceptingProviders(endpoint.getContext(), (String[])current.toArray(new String[0]));
            return true;
		} catch (Exception e) {
            // Any failure while reading or writing the provider list is wrapped together with the
            // provider name. On success the method always returns true.
            throw new WaspInternalException("Unable to unregister " + providerName + " security provider", e);
		}
    }
}
