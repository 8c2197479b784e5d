// Stand-in for the host server runtime: told when an asynchronous call is answered or times out.
package org.ixretia.wasp.async;

public interface AsyncCallback {
    void onResponse(AsyncConversation conversation);

    void onTimeout(AsyncConversation conversation);
}
