package videoeditor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Turns a picked file: Uri into its path, and a content: Uri into the path that MediaStore's
     * DATA column holds for it, or null when it has none.
     */
    public String getPath(Uri uri) {
        // A file: Uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        // Only DATA is asked for, so it is column 0.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // When the query finds no row, the result stays null.
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
