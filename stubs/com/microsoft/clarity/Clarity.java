// Stand-in for the Microsoft Clarity SDK, which no registry here serves: initialises to nothing.
package com.microsoft.clarity;

import android.content.Context;

public final class Clarity {

    /**
     * Returns true without starting anything, unlike the real SDK.
     */
    public static Boolean initialize(Context context, ClarityConfig config) {
        return true;
    }
}
