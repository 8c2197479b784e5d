package com.garnetor.xml.security;

import java.util.Stack;

/**
 * The namespace declarations in force while canonicalizing: one entry per open element, pushed
 * at its start and removed at its end.
 */
public class PrefixesStack extends Stack {

    /** Forgets the declarations of the element that just ended. */
    public void unregisterPrefixes() {
        if (!isEmpty()) {
            pop();
        }
    }
}
