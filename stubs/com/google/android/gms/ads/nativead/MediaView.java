// Stand-in for the Google Mobile Ads SDK, which no registry here serves: loads never fill.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the content; the real view displays it.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
