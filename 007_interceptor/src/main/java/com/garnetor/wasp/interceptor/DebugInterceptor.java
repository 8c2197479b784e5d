// The interceptor that logs the messages of an endpoint
// into a debug file per endpoint path, under the directory of system property
// "wasp.debug.dir" (default: the temporary directory).
package com.garnetor.wasp.interceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;

public class DebugInterceptor implements TransportInterceptor {
    public void load(Configurable config) {
    }

    public void destroy() {
    }

    /** Copies the request into the endpoint's debug file as it is read. */
    public void intercept(Connection connection, InterceptorChain chain, int position) throws IOException {
        final File file = file(connection.getURI().getPath());
        if (connection.getInputMessage() == null)
            return;
        final FileOutputStream log = new FileOutputStream(file, true);
        connection.setInputMessage(new InputMessageWrapper(connection.getInputMessage()) {
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0)
                    log.write(b);
                return b;
            }

            public int read(byte[] buf, int off, int len) throws IOException {
                int n = super.read(buf, off, len);
                if (n > 0)
                    log.write(buf, off, n);
                return n;
            }

            public void close() throws IOException {
                log.close();
                super.close();
            }
        });
    }

    /** The URL of the debug file of the endpoint path. */
    public String getFileUrl(String path) {
        return file(path).toURI().toString();
    }

    /** Empties the debug file of the endpoint path. */
    public void cleanFile(String path) throws IOException {
        new FileOutputStream(file(path)).close();
    }

    private static File file(String path) {
        String dir = System.getProperty("wasp.debug.dir", System.getProperty("java.io.tmpdir"));
        return new File(dir, "debug" + path.replaceAll("[^A-Za-z0-9]", "_") + ".log");
    }
}
