/*
 * Setters translate option names into MediaRecorder constants and store plain numbers in fields.
 * startRecording packs all of them, together with the capture consent, into a foreground-service
 * intent. The service answers through the embedded ResultReceiver, whose result code picks the
 * listener method. getStatus reads ScreenRecordService's static state directly rather than
 * anything kept here.
 */
package recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.core.content.ContextCompat;

import com.calneren.videocallrecorder.HBrecorder.ScreenRecordService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import files.FileUtils;

/**
 * Collects the recording settings and starts ScreenRecordService with them and the screen-capture
 * result. The service reports back through a ResultReceiver to the listener. Until a setter is
 * called the recorder takes the microphone, H264 in MPEG-4 at 30 fps and 8 Mbps, at the screen's
 * own size.
 */
public class VideoRecorder {

    private final RecordListener listener;
    private boolean audioEnabled = true;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int videoEncoder = MediaRecorder.VideoEncoder.H264;
    private int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
    /**
     * Both are zero until setVideoSize is called, and they are sent to the service unchanged.
     */
    private int width, height;
    private int frameRate = 30;
    private int bitrate = 8000000;
    private String filePath;

    public VideoRecorder(Context context, RecordListener listener) {
        this.listener = listener;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * "DEFAULT", "CAMCODER" or "MIC".
     */
    public void setAudioSource(String source) {
        // Only these exact spellings match, so "CAMCORDER" spelt in full maps to MIC; a null name
        // throws NullPointerException.
        audioSource = source.equals("DEFAULT") ? MediaRecorder.AudioSource.DEFAULT
                : source.equals("CAMCODER") ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.MIC;
    }

    public void setVideoEncoder(String encoder) {
        // Switching on a null string throws NullPointerException; any other unknown name, such as
        // "AV1", falls back to H264.
        switch (encoder) {
            case "DEFAULT":
                videoEncoder = MediaRecorder.VideoEncoder.DEFAULT;
                break;
            case "H263":
                videoEncoder = MediaRecorder.VideoEncoder.H263;
                break;
            case "HEVC":
                videoEncoder = MediaRecorder.VideoEncoder.HEVC;
                break;
            case "MPEG_4_SP":
                videoEncoder = MediaRecorder.VideoEncoder.MPEG_4_SP;
                break;
            case "VP8":
                videoEncoder = MediaRecorder.VideoEncoder.VP8;
                break;
            default:
                videoEncoder = MediaRecorder.VideoEncoder.H264;
        }
    }

    /**
     * The service turns the size to the screen's orientation, so 1280x720 records a portrait
     * screen as 720x1280.
     */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setOutputFormat(String format) {
        // Unknown names, including "MPEG_4" itself, end as MPEG_4.
        outputFormat = format.equals("DEFAULT") ? MediaRecorder.OutputFormat.DEFAULT
                : format.equals("THREE_GPP") ? MediaRecorder.OutputFormat.THREE_GPP
                : format.equals("WEBM") ? MediaRecorder.OutputFormat.WEBM : MediaRecorder.OutputFormat.MPEG_4;
    }

    /**
     * Names a new file in the output folder after the current time and starts the service, which
     * begins recording at once.
     */
    public void startRecording(Intent data, int resultCode, Activity activity) {
        // The extension follows the format: WEBM gives .webm, THREE_GPP gives .3gp, and MPEG_4 or
        // DEFAULT gives .mp4.
        String extension = outputFormat == MediaRecorder.OutputFormat.WEBM ? ".webm"
                : outputFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
        // Names have one-second resolution, so two starts within the same second produce the same
        // path.
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        // getOutputDir creates the folder if needed, so the path's parent exists before the
        // service opens the file.
        filePath = new File(FileUtils.getOutputDir(activity), name + extension).getPath();

        // The ResultReceiver travels inside the intent and posts to the main looper, so every
        // listener call runs on the main thread, whatever thread the service reports from.
        Intent service = new Intent(activity, ScreenRecordService.class)
                .putExtra("code", resultCode)
                .putExtra("data", data)
                .putExtra("audio", audioEnabled)
                .putExtra("audioSource", audioSource)
                .putExtra("encoder", videoEncoder)
                .putExtra("format", outputFormat)
                .putExtra("width", width)
                .putExtra("height", height)
                .putExtra("fps", frameRate)
                .putExtra("bitrate", bitrate)
                .putExtra("path", filePath)
                .putExtra("listener", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Any code other than STARTED or COMPLETE counts as an error, and the
                        // bundle must then hold "code" and "error"; a null bundle there throws.
                        // Completion is always reported as success.
                        if (resultCode == ScreenRecordService.STARTED) {
                            listener.onRecordStarted();
                        } else if (resultCode == ScreenRecordService.COMPLETE) {
                            listener.onRecordComplete(true);
                        } else {
                            listener.onRecordError(resultData.getInt("code"), resultData.getString("error"));
                        }
                    }
                });
        // Starting the service in the foreground means it must call startForeground soon
        // afterwards, or the system stops it.
        ContextCompat.startForegroundService(activity, service);
    }

    /**
     * Null until startRecording has run; after that it holds the last path named, even if that
     * recording failed.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * -1 while nothing is recording, 1 while recording, 2 while paused.
     */
    public int getStatus() {
        if (!ScreenRecordService.isRecording) {
            return -1;
        }
        // Reads the live service instance, so this relies on instance being set whenever
        // isRecording is true.
        return ScreenRecordService.instance.paused ? 2 : 1;
    }
}
