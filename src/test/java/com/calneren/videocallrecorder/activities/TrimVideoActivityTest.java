/*
 * Robolectric tests that run the trim screen on a real five-second MP4 copied into the output
 * directory. Each test sets the range slider, presses save through the menu, and waits for the
 * background cut to finish the activity. The output is read back with mp4parser to check its
 * length and track count and that it begins on a sync sample. A successful cut also shows up in
 * the media scanner's saved paths and sets a flag in shared preferences. Cancel, an empty range
 * and a file that is not MP4 cover the paths where nothing is written.
 */
package com.calneren.videocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calneren.videocallrecorder.HBrecorder.NotificationReceiver;
import com.calneren.videocallrecorder.R;
import com.google.android.material.slider.RangeSlider;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import files.FileUtils;

/** Trims the five-second clip in src/test/resources (5 fps, a key frame each second, AAC audio). */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    /**
     * The clip is copied here, and trimmed files appear here with a Trim- prefix.
     */
    private File outputDir;
    private File clip;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        outputDir = new File(FileUtils.getOutputDir(context));
        clip = new File(outputDir, "2024-01-01-10-00-00.mp4");
        try (InputStream in = getClass().getResourceAsStream("/clip5s.mp4")) {
            // Files.copy without REPLACE_EXISTING throws if the target already exists, so each
            // test needs an output directory without the clip.
            Files.copy(in, clip.toPath());
        }
    }

    private TrimVideoActivity open(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class)
                .putExtra("path", video.getPath()).putExtra("duration", "5000").putExtra("name", video.getName());
        return Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
    }

    private RangeSlider rangeBar(TrimVideoActivity activity) {
        // The slider is nested inside the trimmer view, so it is looked up there.
        return activity.findViewById(R.id.video_trimmer_view).findViewById(R.id.trimRange);
    }

    /** Taps Save (after the one-second tap guard) and waits for the cut to report back. */
    private void save(TrimVideoActivity activity) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(activity).clickMenuItem(R.id.action_save_trim);
        // The cut runs off the main thread. The loop sleeps to give it time and idles the main
        // looper to deliver its result. It stops once the activity finishes or after 500 rounds of
        // 20 ms, about ten seconds.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File trimmed() {
        File[] files = outputDir.listFiles((dir, name) -> name.startsWith("Trim-"));
        // Returns null unless exactly one Trim- file exists, so a stray second output makes the
        // length check fail.
        return files.length == 1 ? files[0] : null;
    }

    private static double videoSeconds(File file) throws Exception {
        Movie movie = MovieCreator.build(file.getPath());
        Track video = movie.getTracks().get(0);
        // The first track must be the video track. The handler check fails at once otherwise.
        assertEquals("vide", video.getHandler());
        // the new file begins on a key frame, so it plays from its first frame
        assertEquals(1, video.getSyncSamples()[0]);
        // Track duration is counted in timescale units. For example, 2000 units at a timescale of
        // 1000 gives 2.0 s.
        return (double) video.getDuration() / video.getTrackMetaData().getTimescale();
    }

    @Test
    public void trimsOneToThreeSecondsIntoANewMp4() throws Exception {
        TrimVideoActivity activity = open(clip);
        // Key frames fall on whole seconds, so a 1 to 3 s range cuts exactly and the output lasts
        // 2.0 s.
        rangeBar(activity).setValues(1f, 3f);
        save(activity);

        assertTrue(activity.isFinishing());
        File out = trimmed();
        assertEquals(2.0, videoSeconds(out), 0.01);
        // There are two tracks because the audio is carried over along with the video.
        assertEquals(2, MovieCreator.build(out.getPath()).getTracks().size());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        // The run flag in the pref file is set only on this success path.
        assertTrue(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("run", false));
    }

    @Test
    public void aStartBetweenKeyFramesMovesBackToTheKeyFrame() throws Exception {
        TrimVideoActivity activity = open(clip);
        // A half-second step lets the slider hold 2.5.
        rangeBar(activity).setStepSize(0.5f);
        // The start at 2.5 s moves back to the key frame at 2 s. The 2 to 4 s output therefore
        // lasts 2.0 s rather than 1.5 s.
        rangeBar(activity).setValues(2.5f, 4f);
        save(activity);

        assertEquals(2.0, videoSeconds(trimmed()), 0.01);
    }

    @Test
    public void cancelPutsTheRangeBackAndSavesNothing() {
        TrimVideoActivity activity = open(clip);
        rangeBar(activity).setValues(1f, 2f);
        // Cancel puts the slider back to the full 0 to 5 s, keeps the screen open and writes no
        // file.
        activity.findViewById(R.id.trimCancel).performClick();

        assertEquals(Arrays.asList(0f, 5f), rangeBar(activity).getValues());
        assertFalse(activity.isFinishing());
        assertEquals(0, outputDir.listFiles((dir, name) -> name.startsWith("Trim-")).length);
    }

    @Test
    public void aTooShortRangeOrAFileThatIsNoMp4EndsInTheErrorPath() throws Exception {
        TrimVideoActivity activity = open(clip);
        // A zero-length range from 2 s to 2 s fails the cut. The screen shows the failure toast
        // and finishes, and its latest broadcast is an Exit tap sent to the notification receiver.
        rangeBar(activity).setValues(2f, 2f);
        save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.trim_failed), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent exit = sent.get(sent.size() - 1);
        assertEquals(NotificationReceiver.class.getName(), exit.getComponent().getClassName());
        assertEquals("Exit", exit.getStringExtra("button"));

        File notMp4 = new File(outputDir, "notes.mp4");
        // Text bytes under an .mp4 name fail to parse. They take the same error path and leave no
        // Trim- file.
        Files.write(notMp4.toPath(), "not a video".getBytes());
        activity = open(notMp4);
        save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.trim_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, outputDir.listFiles((dir, name) -> name.startsWith("Trim-")).length);
    }
}
