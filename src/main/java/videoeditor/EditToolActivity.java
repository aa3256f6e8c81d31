package videoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import Utility.Utils;
import jsn.vvidvideomaker.R;
import jsn.vvidvideomaker.VideoEditorActivity;

/**
 * The screen of every edit tool: it runs the tool's FFmpeg options on the "videopath" video into a
 * new file of the app's output folder and tells the user where the result went or that FFmpeg
 * failed. A tool with inputs shows their views of activity_edit_tool and checks them in
 * getArguments.
 */
public abstract class EditToolActivity extends BaseActivity implements View.OnClickListener {
    protected String videoPath;
    protected TextView resultText;
    private final String extension;
    private final String[] arguments;

    /**
     * The extension ends the output's path; ImageSeriesActivity's is a file pattern in a new folder.
     */
    protected EditToolActivity(String extension, String... arguments) {
        this.extension = extension;
        this.arguments = arguments;
    }

    /**
     * The FFmpeg options between the input video and the output, or null to run nothing.
     */
    protected String[] getArguments() {
        return arguments;
    }

    protected String getExtension() {
        return extension;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tool);
        videoPath = getIntent().getStringExtra("videopath");
        resultText = (TextView) findViewById(R.id.txtResult);
        resultText.setText(videoPath);
        findViewById(R.id.btnRun).setOnClickListener(this);
    }

    protected void showMessage(String message) {
        resultText.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        String[] toolArguments = getArguments();
        // null means the tool has already shown the user why nothing runs.
        if (toolArguments == null)
            return;
        // For example MuteVideoActivity<millis>.mp4. ImageSeriesActivity's extension starts with
        // "/", which turns this name into a folder.
        final File output = new File(Utils.getOutputFolder(), getClass().getSimpleName() + System.currentTimeMillis() + getExtension());
        // This is only needed for the image-series folder, since the output folder already exists.
        output.getParentFile().mkdirs();
        // -y overwrites without a prompt, as no one can answer FFmpeg here. The video is always
        // input 0.
        ArrayList<String> command = new ArrayList<>(Arrays.asList("-y", "-i", videoPath));
        Collections.addAll(command, toolArguments);
        // -strict -2 lets FFmpeg use encoders it marks experimental. The output path must come
        // last.
        Collections.addAll(command, "-strict", "-2", output.getPath());
        try {
            VideoEditorActivity.ffmpeg.execute(command.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    showMessage("Saved to " + output.getPath());
                }

                @Override
                public void onFailure(String message) {
                    showMessage("FFmpeg could not edit this video");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // libffmpeg runs one command at a time, so a second Run waits for the first to end.
            showMessage("Another edit is still running");
        }
    }
}
