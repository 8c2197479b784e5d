// Stand-in for the web console framework: a file upload field; the file is the one uploaded
// under its id.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import java.io.File;

public class InputFile extends WebBeanImpl {
    public InputFile(Context context) {
        super(context);
    }

    /** The uploaded file, or null when none was uploaded. */
    public File getFile() {
        return context.getUploadedFile(getId());
    }

    /** Deletes the uploaded file. */
    public void deleteFile() {
        File f = getFile();
        if (f != null)
            f.delete();
    }
}
