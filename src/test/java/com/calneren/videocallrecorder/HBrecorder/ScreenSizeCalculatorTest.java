/*
 * Checks how computeSize fits a screen size into a cap. The cap is turned to match the screen's
 * orientation, both sides shrink by the same factor, and the size is kept when it already fits or
 * the cap is -1.
 */
package com.calneren.videocallrecorder.HBrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenSizeCalculatorTest {

    @Test
    public void recordingSizeIsScaledDownToTheCapKeepingTheAspect() {
        // Portrait: the landscape cap 1920x1080 is turned, the width pinned to 1080.
        ScreenSizeCalculator.VideoDimensions portrait =
                ScreenSizeCalculator.computeSize(1440, 2560, 480, false, 1920, 1080, 30, 100);
        // 1440x2560 and the turned cap 1080x1920 share the 9:16 aspect, so the factor 0.75 meets
        // both sides at once.
        assertEquals(1080, portrait.width);
        assertEquals(1920, portrait.height);
        ScreenSizeCalculator.VideoDimensions landscape =
                ScreenSizeCalculator.computeSize(2560, 1440, 480, true, 1920, 1080, 30, 100);
        assertEquals(1920, landscape.width);
        assertEquals(1080, landscape.height);
        // Under the cap, or with no cap (-1), the screen size stays.
        ScreenSizeCalculator.VideoDimensions small =
                ScreenSizeCalculator.computeSize(720, 1280, 320, false, -1, -1, 30, 100);
        // 720x1280 passes through unchanged when there is no cap.
        assertEquals(720, small.width);
        assertEquals(1280, small.height);
    }

    @Test
    public void aScreenLongerThanTheCapIsPinnedAtItsLongSide() {
        // 1080x2400 is taller than the turned cap 1080x1920: the height is pinned to 1920.
        ScreenSizeCalculator.VideoDimensions portrait =
                ScreenSizeCalculator.computeSize(1080, 2400, 420, false, 1920, 1080, 30, 100);
        // The height ratio 1920/2400 = 0.8 is below the width ratio 1080/1080 = 1, so it is used:
        // 1080 x 0.8 = 864.
        assertEquals(864, portrait.width);
        assertEquals(1920, portrait.height);
        ScreenSizeCalculator.VideoDimensions landscape =
                ScreenSizeCalculator.computeSize(2400, 1080, 420, true, 1920, 1080, 30, 100);
        assertEquals(1920, landscape.width);
        assertEquals(864, landscape.height);
    }
}
