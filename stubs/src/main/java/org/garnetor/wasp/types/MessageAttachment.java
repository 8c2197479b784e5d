// Stand-in for the host server runtime: a binary attachment of a SOAP message (a stream of
// data and its content type), sent in or filled in by a service.
package org.garnetor.wasp.types;

import java.io.InputStream;

public class MessageAttachment {
    private InputStream data;
    private String contentType;

    public MessageAttachment() {
    }

    public InputStream getData() {
        return data;
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
