package Utility;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers of the editor screen and the edit tools.
 */
public class Utils {
    /**
     * The app's folder on external storage. Snapshots and the results of every edit tool go here.
     */
    public static File getOutputFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoMaker");
        // mkdirs returns false when the folder already exists, so its result is not checked, and
        // the File is returned either way.
        folder.mkdirs();
        return folder;
    }

    /**
     * Formats a position as m:ss, or as h:mm:ss from one hour on.
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        // Whole seconds, rounded down: 3723000 ms is 3723 s, shown as 1:02:03, and 65000 ms is
        // shown as 1:05.
        long seconds = milliSeconds / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void saveSnapShot(Bitmap snapshot) {
        // The millisecond time in the name tells snapshots apart.
        File file = new File(getOutputFolder(), "snapshot_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 on Bitmap's 0 to 100 scale.
            snapshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // A failed write is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }
}
