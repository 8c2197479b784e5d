package com.garnetor.wasp.security.kerberos;

/**
 * Maps a Kerberos principal name ("user@REALM") to the server's user name: the realm is dropped
 * when it is the default realm of the Kerberos configuration.
 */
public class KrbNameMapper {
    private static final KrbNameMapper instance = new KrbNameMapper();

    public static KrbNameMapper getInstance() {
        return instance;
    }

    public String getWaspPrincipalName(String krbName) {
        int at = krbName.lastIndexOf('@');
        if (at < 0)
            return krbName;
        String realm = null;
        try {
            realm = KDCConfig.getInstance().getDefaultRealm();
        } catch (RuntimeException e) {
            // no Kerberos configuration: keep the full name
        }
        return krbName.substring(at + 1).equals(realm) ? krbName.substring(0, at) : krbName;
    }
}
