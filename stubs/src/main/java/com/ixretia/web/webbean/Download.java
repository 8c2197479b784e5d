// Stand-in for the web console framework: a page that is a file to download.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import java.io.IOException;
import java.io.InputStream;

public class Download extends WebBeanImpl {
    private String contentType;
    private String fileName;
    private byte[] data;

    public Download(Context context) {
        super(context);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** Takes the file's content from the stream. */
    public void initialize(Context context, InputStream in) throws InitializationException {
        try (InputStream s = in) {
            data = s == null ? new byte[0] : s.readAllBytes();
        } catch (IOException e) {
            throw new InitializationException("Cannot read the download", e);
        }
    }

    public byte[] getData() {
        return data;
    }
}
