package org.garnetor.xml.security;

/**
 * Key content written inside ds:KeyValue (RSA or DSA public key values).
 */
public abstract class KeyValueContent extends KeyContent {
}
