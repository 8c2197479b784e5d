// Stand-in for the host runtime's reader of a (possibly multipart) message body: the bytes of the
// message after its headers, parts and boundaries included, for a MIME-aware parser.
package com.garnetor.transport.mime;

import java.io.FilterInputStream;
import org.garnetor.transport.InputMessage;

public class MultipartInputMessage extends FilterInputStream {
    public MultipartInputMessage(InputMessage message) {
        super(message);
    }
}
