package com.ixretia.wasp.management.console.web.task.utils;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;

/** Base of the console's utility tasks: starts each page with a fresh form. */
public abstract class Utility extends SecureDomainConsoleTask {
    public void processPage() throws WebException {
        super.processPage();
        form.initialize(context, null);
    }
}
