/*
 * Robolectric tests for the playback screen. Before each test a small file is written into the
 * app's output directory, and each launch registers a fake duration for that path. The screen is
 * then started with the path and title extras. The tests check that the player gets that path,
 * that sharing wraps a FileProvider content URI in a chooser, and that trimming starts the trim
 * screen only for durations over four seconds.
 */
package com.calneren.videocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calneren.videocallrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import files.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Its four zero bytes are not a real video. The tests rely only on its path and on the
     * metadata registered for that path.
     */
    private File recording;

    @Before
    public void setUp() throws Exception {
        recording = new File(FileUtils.getOutputDir(RuntimeEnvironment.getApplication()), "2024-01-01-10-00-00.mp4");
        // Files.write creates or truncates the file, so a copy left by an earlier test is
        // overwritten.
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 0});
    }

    /**
     * The duration is a string because MediaMetadataRetriever reports METADATA_KEY_DURATION as
     * text. The shadow returns exactly this value for the recording's data source.
     */
    private PlayVideo open(String durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(recording.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class)
                .putExtra("path", recording.getPath()).putExtra("title", recording.getName());
        PlayVideo activity = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
        // past the one-second guard on share and trim
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void playsTheRecording() {
        PlayVideo activity = open("5000");
        JzvdStd player = activity.findViewById(R.id.video_player);
        // The player's data source holds the path from the extra, and the title view shows the
        // name from the extra.
        assertEquals(recording.getPath(), player.jzDataSource.getCurrentUrl());
        assertEquals(recording.getName(), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Pressing start makes this player the library's current one and moves it into the
        // preparing state. The test checks no further than that.
        player.startButton.performClick();
        assertSame(player, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
    }

    @Test
    public void sharesTheFileThroughItsContentUri() {
        PlayVideo activity = open("5000");
        // As on a device, Movies lies in the external storage that the provider's external-path
        // names (Robolectric puts them apart); the provider's root cache is dropped with it.
        ShadowEnvironment.setExternalStorageDirectory(recording.getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity.findViewById(R.id.btnShare).performClick();

        // The share tap starts a chooser, and the real send intent rides in its EXTRA_INTENT. The
        // assertions unwrap it first.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.calneren.videocallrecorder.provider", uri.getAuthority());
        // The URI keeps the file name as its last segment. Only the directory part is replaced by
        // the provider's path name.
        assertEquals(recording.getName(), uri.getLastPathSegment());
    }

    @Test
    public void trimOpensTheTrimmerForVideosOverFourSeconds() {
        // 5000 ms is above the minimum, so the trimmer starts and gets the duration unchanged as
        // the same string.
        PlayVideo activity = open("5000");
        activity.findViewById(R.id.btnTrim).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(recording.getPath(), trim.getStringExtra("path"));
        assertEquals("5000", trim.getStringExtra("duration"));
        assertEquals(recording.getName(), trim.getStringExtra("name"));

        // Opening again registers 4000 ms for the same path. Exactly four seconds is refused, so
        // the minimum is exclusive: nothing starts and the minimum-duration toast appears instead.
        activity = open("4000");
        activity.findViewById(R.id.btnTrim).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.min_trim_video_duration_is_4_sec), ShadowToast.getTextOfLatestToast());
    }
}
