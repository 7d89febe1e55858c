package com.calneren.videocallrecorder.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calneren.videocallrecorder.R;
import com.google.android.material.slider.RangeSlider;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import files.FileUtils;
import trimmer.DeepVideoListener;
import trimmer.TrimListener;

/**
 * Shows a video with a range bar for its start and end, in whole seconds. saveVideo() cuts that
 * range of the MP4 into a new file in the output folder, off the UI thread, and tells the
 * TrimListener how it went.
 */
public class VideoTrimmerView extends FrameLayout {
    private final VideoView videoView;
    private final TextView infoText;
    private final RangeSlider rangeBar;
    private Uri videoUri;
    private TrimListener trimListener;
    private DeepVideoListener deepVideoListener;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_trimmer, this);
        videoView = findViewById(R.id.trimVideoView);
        infoText = findViewById(R.id.trimInfo);
        rangeBar = findViewById(R.id.trimRange);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(mp -> deepVideoListener.onDeepVideoDone());
        rangeBar.setLabelFormatter(VideoTrimmerView::formatTime);
        rangeBar.addOnChangeListener((slider, value, fromUser) -> onRangeChanged());
        findViewById(R.id.trimCancel).setOnClickListener(v -> trimListener.onTrimCancelled());
    }

    /**
     * The length of the video in seconds: the range bar runs from 0 to it, all of it chosen.
     */
    public void setMaxDuration(int seconds) {
        rangeBar.setValueTo(seconds);
        rangeBar.setValues(0f, (float) seconds);
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        trimListener = listener;
    }

    public void setOnDeepVideoListener(DeepVideoListener listener) {
        deepVideoListener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    private void onRangeChanged() {
        List<Float> range = rangeBar.getValues();
        videoView.seekTo((int) (range.get(0) * 1000));
        infoText.setText(formatTime(range.get(0)) + " - " + formatTime(range.get(1)));
    }

    private static String formatTime(float seconds) {
        return String.format(Locale.US, "%02d:%02d", (int) seconds / 60, (int) seconds % 60);
    }

    /**
     * A range under one second (start and end on the same mark) is an error. Otherwise the cut runs
     * on its own thread and its result comes back on the UI thread.
     */
    public void saveVideo() {
        List<Float> range = rangeBar.getValues();
        float start = range.get(0);
        float end = range.get(1);
        if (end - start < 1) {
            trimListener.onTrimError("trim_failed");
            return;
        }
        trimListener.showProgress();
        File target = new File(FileUtils.getOutputDir(getContext()),
                "Trim-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4");
        new Thread(() -> {
            try {
                cut(new File(videoUri.getPath()), target, start, end);
                post(() -> trimListener.onTrimSaved(Uri.fromFile(target), "Saved"));
            } catch (Exception e) {
                e.printStackTrace();
                target.delete();
                post(() -> trimListener.onTrimError("trim_failed"));
            }
        }).start();
    }

    /**
     * Every track is cut to the same times. The start moves back to the video's key frame at or
     * before it, so the new file begins with a frame that decodes alone.
     */
    private static void cut(File source, File target, double start, double end) throws IOException {
        checkBoxes(source);
        Movie movie = MovieCreator.build(source.getPath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<>());
        try {
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = keyFrameTime(track, start);
                    break;
                }
            }
            for (Track track : tracks) {
                long from = 0;
                long to = 0;
                double time = 0;
                long[] durations = track.getSampleDurations();
                for (int i = 0; i < durations.length; i++) {
                    if (time <= start) from = i;
                    if (time < end) to = i + 1;
                    time += (double) durations[i] / track.getTrackMetaData().getTimescale();
                }
                movie.addTrack(new CroppedTrack(track, from, to));
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
        } finally {
            for (Track track : tracks) track.close();
        }
    }

    /**
     * isoparser reads forever at a box that runs past the end of the file, so the file must be
     * whole MP4 boxes from start to end.
     */
    private static void checkBoxes(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long position = 0;
            while (position < in.length()) {
                in.seek(position);
                long size = in.readInt() & 0xffffffffL;
                in.readInt();
                if (size == 1) size = in.readLong();
                else if (size == 0) size = in.length() - position;
                if (size < 8 || position + size > in.length()) throw new IOException("Not an MP4 file: " + file);
                position += size;
            }
        }
    }

    private static double keyFrameTime(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double keyFrame = 0;
        double sampleTime = 0;
        for (int i = 0; i < durations.length && sampleTime <= time; i++) {
            // sync sample numbers count from 1
            if (Arrays.binarySearch(syncSamples, i + 1) >= 0) keyFrame = sampleTime;
            sampleTime += (double) durations[i] / track.getTrackMetaData().getTimescale();
        }
        return keyFrame;
    }

    public void onVideoSaved() {
        videoView.pause();
    }

    /**
     * Nothing was saved: the range goes back to the whole video.
     */
    public void onSaveAborted() {
        rangeBar.setValues(0f, rangeBar.getValueTo());
    }

    public void release() {
        videoView.stopPlayback();
    }
}
