// Stand-in for the host runtime's writer of a (possibly multipart) message body: the bytes go to
// the message after its headers.
package com.garnetor.transport.mime;

import java.io.FilterOutputStream;
import java.io.IOException;
import org.garnetor.transport.OutputMessage;

public class MultipartOutputMessage extends FilterOutputStream {
    public MultipartOutputMessage(OutputMessage message) {
        super(message);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
