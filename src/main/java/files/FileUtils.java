/*
 * Builds the recordings folder under the public Movies directory, creating it on every call, and
 * maps a file or content Uri back to a file path.
 */
package files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The recordings folder, Movies/Video Call Recorder, the same place MainActivity files its
 * MediaStore rows under. Every getter gives that folder and creates it when missing.
 */
public class FileUtils {

    public static String getOutputDir(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Video Call Recorder");
        // mkdirs does nothing when the folder already exists, so repeating it on every call is
        // harmless.
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getOutputPath(Context context) {
        return getOutputDir(context);
    }

    public static String getRecordingPath(Context context) {
        return getOutputDir(context);
    }

    /**
     * A file: uri gives its own path; a content: uri the file path its provider keeps, or null
     * when it keeps none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources skips close when query returns null, and the null check then falls
        // through to returning null; a row whose DATA is NULL also gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
