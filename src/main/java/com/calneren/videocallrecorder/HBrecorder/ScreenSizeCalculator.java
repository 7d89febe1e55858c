package com.calneren.videocallrecorder.HBrecorder;

import android.content.Context;
import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Derives recording dimensions from the real display size, capped by the device's high-quality
 * camcorder profile. setContext must run before getWidth or getHeight, or context is null when the
 * display is read.
 */
public class ScreenSizeCalculator {

    private Context context;
    ArrayList pendingList = new ArrayList();
    ArrayList historyList = new ArrayList();
    HashMap cacheMap = new HashMap();
    HashMap indexMap = new HashMap();

    static final class VideoDimensions {
        final int width;
        final int height;
        final int frameRate;
        final int dpi;
        VideoDimensions(int width, int height, int frameRate, int dpi) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.dpi = dpi;
        }
    }

    /**
     * Needs no instance state. maxWidth and maxHeight both -1 means no cap; percentage scales the
     * screen size before the cap is applied.
     */
    static VideoDimensions computeSize(int screenWidth, int screenHeight, int dpi,
                                       boolean isLandscape, int maxWidth, int maxHeight,
                                       int frameRate, int percentage) {
        // Multiplying before dividing keeps precision: 50 * 1080 / 100 = 540, whereas 1080 / 100 *
        // 50 would give 500.
        int targetWidth = percentage * screenWidth/100;
        int targetHeight = percentage * screenHeight/100;

        if (maxWidth == -1 && maxHeight == -1) {
            return new VideoDimensions(targetWidth, targetHeight, frameRate, dpi);
        }

        int selectedWidth, selectedHeight;
        // The cap is given in landscape terms, so in portrait its two sides are swapped before
        // comparing.
        if (isLandscape) {
            selectedWidth = maxWidth;
            selectedHeight = maxHeight;
        } else {
            selectedWidth = maxHeight;
            selectedHeight = maxWidth;
        }

        if (selectedWidth < targetWidth || selectedHeight < targetHeight) {
            // If either the video width or height exceeds the video size limit, then re-scale the video
            int newWidth = targetWidth;
            int newHeight = targetHeight;

            // A size of taller shape than the cap pins the height to the cap and scales the width
            // by the same ratio: 1080x2400 against 1080x1920 gives height 1920 and width
            // 1080 * 1920 / 2400 = 864. Any other pins the width, so 1440x2560 becomes 1080 wide
            // and 1920 high.
            if (targetWidth * selectedHeight < targetHeight * selectedWidth) { // Re-scale a taller video
                newHeight = selectedHeight;
                newWidth = (targetWidth * newHeight) / targetHeight;
            } else { // Re-scale a wider video
                newWidth = selectedWidth;
                newHeight = (targetHeight * newWidth) / targetWidth;
            }

            return new VideoDimensions(newWidth, newHeight, frameRate, dpi);
        } else {
            // If the video width & height are under the video size limit, then return the video at the same size
            return new VideoDimensions(targetWidth, targetHeight, frameRate, dpi);
        }
    }

    private ScreenSizeCalculator.VideoDimensions defaultVideoSize() {

        // Check the screen dimensions and calculate the video size
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

        int m_displayWidth = metrics.widthPixels;
        int m_displayHeight = metrics.heightPixels;
        int m_densityDpi = metrics.densityDpi;
        boolean m_inLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        // Without a profile, both cap sides become -1, meaning no cap, and the frame rate falls
        // back to 30.
        int m_videoMaxWidth = (camcorderProfile != null) ? camcorderProfile.videoFrameWidth : -1;
        int m_videoMaxHeight = (camcorderProfile != null) ? camcorderProfile.videoFrameHeight : -1;
        int m_videoFps = (camcorderProfile != null) ? camcorderProfile.videoFrameRate : 30;
        // 100 keeps the full screen size before the cap.
        final int percentSize = 100;

        return computeSize(m_displayWidth, m_displayHeight, m_densityDpi, m_inLandscape,
                m_videoMaxWidth, m_videoMaxHeight, m_videoFps, percentSize);
    }

    /**
     * Each call re-reads the display and orientation, so a width and a height read on either side
     * of a rotation may not match.
     */
    int getHeight(){
        return defaultVideoSize().height;
    }

    int getWidth() {
        return defaultVideoSize().width;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
