package com.garnetor.wasp.security.soapauth;

/**
 * Which SOAP-header authentication a call uses (DIGEST, BASIC or NONE) and, on the client, the
 * name and password to send.
 */
public class AuthData {
    public static final int DIGEST = 0;
    public static final int BASIC = 1;
    public static final int NONE = 2;

    private final int authType;
    private final String userName;
    private final String password;

    public AuthData(int authType, String userName, String password) {
        this.authType = authType;
        this.userName = userName;
        this.password = password;
    }

    public int getAuthType() {
        return authType;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
