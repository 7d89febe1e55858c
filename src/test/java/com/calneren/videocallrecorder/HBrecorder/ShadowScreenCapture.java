/*
 * Gives tests the screen capture through two Robolectric shadows: Manager gives the projection and
 * Projection stands in for MediaProjection's system calls. The statics are written by the shadows
 * and read by the tests in this package. surface and width are overwritten on each new virtual
 * display, while stopped stays true until a test sets it back to false.
 */
package com.calneren.videocallrecorder.HBrecorder;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's screen capture, which Robolectric lacks: consent data with RESULT_OK gives a
 * projection, and the projection's virtual display remembers the surface and size it draws into.
 */
public class ShadowScreenCapture {

    /**
     * Surface of the last virtual display, which tests compare with the recorder's surface.
     */
    static Surface surface;
    /**
     * Width of the last virtual display.
     */
    static int width;
    /**
     * Set once the projection is stopped.
     */
    static boolean stopped;

    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // A refusal and missing data both give null, which the service must treat as a failed
            // start.
            if (resultCode != Activity.RESULT_OK || resultData == null) {
                return null;
            }
            // The real constructor is called, but Projection's empty __constructor__ replaces its
            // body, so the null binder and display manager are never touched.
            return ReflectionHelpers.callConstructor(MediaProjection.class, from(Context.class, RuntimeEnvironment.getApplication()),
                    from(IMediaProjection.class, null), from(DisplayManager.class, null));
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        /**
         * No system service exists to hold the callback, so registering it does nothing.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int w, int h, int dpi, int flags, Surface s,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            surface = s;
            width = w;
            // The display carries null internals. Only its surface is real, so the recorder can
            // draw through it.
            return ReflectionHelpers.callConstructor(VirtualDisplay.class, from(DisplayManagerGlobal.class, null),
                    from(Display.class, null), from(IVirtualDisplayCallback.class, null), from(Surface.class, s));
        }

        @Implementation
        protected void stop() {
            stopped = true;
        }
    }
}
