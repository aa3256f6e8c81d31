package videoeditor;

/**
 * The video turned 90 degrees clockwise.
 */
public class RotateVideoActivity extends EditToolActivity {
    public RotateVideoActivity() {
        // transpose=1 turns the picture clockwise. A filter means the video is re-encoded.
        super(".mp4", "-vf", "transpose=1");
    }
}
