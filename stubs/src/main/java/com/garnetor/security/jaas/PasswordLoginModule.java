// Stand-in for the host security runtime's name/password check: the password must equal the
// user's "password" property in the protected store.
package com.garnetor.security.jaas;

import org.garnetor.security.jaas.NamePasswordCredential;

public class PasswordLoginModule extends WaspLoginModule {
    protected String authenticate() {
        String name = handler.getName();
        if (name == null || handler.getPassword() == null || handler.getUserStore() == null)
            return null;
        Object stored = handler.getUserStore().getUserProperty(name, "password");
        if (stored == null || !stored.equals(handler.getPassword()))
            return null;
        credentials.add(new NamePasswordCredential(name, handler.getPassword()));
        return name;
    }
}
