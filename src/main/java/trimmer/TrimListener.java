/*
 * Four callbacks; onTrimSaved carries the result as a Uri and a status, and onTrimError carries
 * only a message.
 */
package trimmer;

import android.net.Uri;

/**
 * Hears how a save of VideoTrimmerView goes: started, saved (the new file and a status text),
 * cancelled or failed.
 */
public interface TrimListener {
    void showProgress();

    void onTrimSaved(Uri uri, String status);

    void onTrimCancelled();

    void onTrimError(String message);
}
