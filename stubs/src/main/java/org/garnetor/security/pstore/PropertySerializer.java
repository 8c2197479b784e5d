// Stand-in for the host protected store: turns a user property value into bytes and back.
package org.garnetor.security.pstore;

public interface PropertySerializer {
    byte[] encode(Object value);
    Object decode(byte[] data);
}
