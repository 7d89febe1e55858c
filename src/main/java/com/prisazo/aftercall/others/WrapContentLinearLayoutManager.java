package com.prisazo.aftercall.others;

import android.content.Context;

/**
 * The app's crash-guarded layout manager with an orientation and direction.
 */
public class WrapContentLinearLayoutManager extends com.calneren.videocallrecorder.WrapContentLinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }
}
