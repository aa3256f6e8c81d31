/*
 * Remuxes the video's streams into the container picked in the spinner, with every stream copied
 * by -c copy. The extension is taken from the selection at click time, not from the constructor.
 */
package videoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import jsn.vvidvideomaker.R;

/**
 * The video's streams in the container picked from the list.
 */
public class ConvertVideoActivity extends EditToolActivity {
    private Spinner formatSpinner;

    public ConvertVideoActivity() {
        super(null, "-c", "copy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formatSpinner = (Spinner) findViewById(R.id.spFormat);
        formatSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getExtension() {
        // E.g. picking mkv gives .mkv as the output's ending, and FFmpeg chooses the container
        // from it.
        return "." + formatSpinner.getSelectedItem();
    }
}
