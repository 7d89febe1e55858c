/*
 * TimerTask that, each time it runs, passes a new a_2 built from its owner to g_2.a.
 */
package com.microsoft.clarity.k;

import java.util.TimerTask;

public final class b_2 extends TimerTask {
    public final d_2 a;

    public b_2(d_2 owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        com.microsoft.clarity.q.g_2.a(new a_2(a), null, null, 14);
    }
}
