/*
 * Adds an audio pick to the shared edit-tool screen: the choose button opens the system picker for
 * audio, and the returned Uri becomes a path shown in the result text. getArguments then builds
 * FFmpeg options that take the picture from the video and the sound from that file.
 */
package videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jsn.vvidvideomaker.R;

/**
 * The video with a chosen audio file as its sound, as long as the shorter of the two.
 */
public class AddAudioVideoActivity extends EditToolActivity {
    private String audioPath;

    public AddAudioVideoActivity() {
        // No fixed options; getArguments builds them once an audio path is known.
        super(".mp4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View chooseButton = findViewById(R.id.btnChooseAudio);
        chooseButton.setVisibility(View.VISIBLE);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                // Request code 0 is not checked on return, because this screen starts no other
                // activity for a result.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            audioPath = getPath(data.getData());
            resultText.setText(audioPath);
        }
    }

    @Override
    protected String[] getArguments() {
        // Null makes onClick return before any FFmpeg command is built.
        if (audioPath == null) {
            showMessage("Choose an audio file first");
            return null;
        }
        // The video is input 0 through EditToolActivity's -i and this file is input 1; the maps
        // take video from 0 and audio from 1, and the video is copied. With -shortest, e.g. a 60 s
        // video with 45 s of audio gives 45 s.
        return new String[]{"-i", audioPath, "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-shortest"};
    }
}
