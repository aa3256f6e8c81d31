/*
 * Reads start and end times in seconds from two fields made visible on the shared edit screen, and
 * turns them into a seek position and a length for FFmpeg.
 */
package videoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jsn.vvidvideomaker.R;

/**
 * The part of the video between a start and an end time, in seconds.
 */
public class TrimVideoActivity extends EditToolActivity {
    private EditText startText;
    private EditText endText;

    public TrimVideoActivity() {
        super(".mp4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startText = (EditText) findViewById(R.id.etStart);
        endText = (EditText) findViewById(R.id.etEnd);
        startText.setVisibility(View.VISIBLE);
        endText.setVisibility(View.VISIBLE);
    }

    @Override
    protected String[] getArguments() {
        try {
            double start = Double.parseDouble(startText.getText().toString());
            double end = Double.parseDouble(endText.getText().toString());
            // Equal or reversed times fall through to the message, as unparsable text does; e.g.
            // start 5 and end 12.5 give -ss 5.0 -t 7.5.
            if (end > start)
                return new String[]{"-ss", String.valueOf(start), "-t", String.valueOf(end - start)};
        } catch (NumberFormatException e) {
        }
        showMessage("Enter a start and an end after it");
        return null;
    }
}
