package videoeditor;

/**
 * The video without its sound.
 */
public class MuteVideoActivity extends EditToolActivity {
    public MuteVideoActivity() {
        // -an drops the sound, and the picture is copied without re-encoding.
        super(".mp4", "-an", "-vcodec", "copy");
    }
}
