/*
 * Three callbacks: one for the start, one for completion with a success flag, and one for an error
 * with a code and a text.
 */
package recorder;

/**
 * Told by VideoRecorder, on the main thread, how the recording it started goes.
 */
public interface RecordListener {

    void onRecordStarted();

    void onRecordComplete(boolean success);

    void onRecordError(int code, String error);
}
