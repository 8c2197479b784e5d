// Stand-in for the host runtime's xsd:dateTime format error
// (org.garnetor.wasp.serialization.xsdbuiltin.DateTimeException).
package org.garnetor.wasp.serialization.xsdbuiltin;

public class DateTimeException extends Exception {
    public DateTimeException(String message) {
        super(message);
    }
}
