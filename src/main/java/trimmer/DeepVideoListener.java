/*
 * A single no-argument callback, so the listener learns only that the video became ready.
 */
package trimmer;

/**
 * Hears when the video in VideoTrimmerView is ready to play.
 */
public interface DeepVideoListener {
    void onDeepVideoDone();
}
