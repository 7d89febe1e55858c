/*
 * WebMessagePort callback that keeps the three values given at construction. On each message it
 * passes them, together with the message, to com.microsoft.clarity.q.g_2.a.
 */
package com.microsoft.clarity.k;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

public final class J extends WebMessagePort.WebMessageCallback {
    public final M a;
    public final A b;
    public final int c;

    public J(M session, A handler, int type) {
        this.a = session;
        this.b = handler;
        this.c = type;
    }

    @Override
    public final void onMessage(WebMessagePort port, WebMessage message) {
        com.microsoft.clarity.q.g_2.a(new H(a, message, b, c), new I(a), null, 10);
    }
}
