// Stand-in for the host runtime's xsd:dateTime value
// (org.garnetor.wasp.serialization.xsdbuiltin.DateTime): parsed from and written as the
// lexical form; a value without a time zone is taken as UTC.
package org.garnetor.wasp.serialization.xsdbuiltin;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DateTime {
    private final XMLGregorianCalendar value;

    public DateTime(String lexical) throws DateTimeException {
        try {
            XMLGregorianCalendar c = factory().newXMLGregorianCalendar(lexical.trim());
            if (c.getXMLSchemaType() != DatatypeConstants.DATETIME)
                throw new DateTimeException("not an xsd:dateTime: " + lexical);
            if (c.getTimezone() == DatatypeConstants.FIELD_UNDEFINED)
                c.setTimezone(0);
            value = c;
        } catch (IllegalArgumentException e) {
            throw new DateTimeException("not an xsd:dateTime: " + lexical);
        }
    }

    public DateTime(Date date) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        value = factory().newXMLGregorianCalendar(c);
    }

    public Date toJavaUtilDate() {
        return value.toGregorianCalendar().getTime();
    }

    public String toString() {
        return value.toXMLFormat();
    }

    private static DatatypeFactory factory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
