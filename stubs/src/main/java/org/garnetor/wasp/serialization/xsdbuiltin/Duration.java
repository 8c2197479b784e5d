// Stand-in for the host runtime's xsd:duration value: a length of time in milliseconds,
// parsed from and written as the lexical form (e.g. "PT30S").
package org.garnetor.wasp.serialization.xsdbuiltin;

import java.io.Serializable;
import java.util.Date;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Keeps an xsd:duration as milliseconds, measured from the epoch through javax.xml.datatype;
 * unparsable text raises DateTimeException, and equality compares milliseconds alone.
 */
public class Duration implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long millis;

    public Duration(long millis) {
        this.millis = millis;
    }

    public Duration(String lexical) throws DateTimeException {
        try {
            millis = factory().newDuration(lexical.trim()).getTimeInMillis(new Date(0));
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            throw new DateTimeException("not an xsd:duration: " + lexical);
        }
    }

    /** The length in milliseconds. */
    public long getValue() {
        return millis;
    }

    public String toString() {
        return factory().newDuration(millis).toString();
    }

    public boolean equals(Object o) {
        return o instanceof Duration && ((Duration) o).millis == millis;
    }

    public int hashCode() {
        return (int) (millis ^ (millis >>> 32));
    }

    private static DatatypeFactory factory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
