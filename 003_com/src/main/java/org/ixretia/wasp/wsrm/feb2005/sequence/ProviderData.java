/*
 * Stream persistence hook: store writes to an output stream, and load reads an Object back. Both
 * may throw IOException.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ProviderData {

    void store(OutputStream outputStream) throws IOException;

    Object load(InputStream inputStream) throws IOException;

}
