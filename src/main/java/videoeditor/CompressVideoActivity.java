package videoeditor;

/**
 * The video re-encoded at a lower quality, to a smaller file.
 */
public class CompressVideoActivity extends EditToolActivity {
    public CompressVideoActivity() {
        // A higher crf gives lower quality and a smaller file. x264 takes 0 to 51.
        super(".mp4", "-vcodec", "libx264", "-crf", "30", "-preset", "veryfast");
    }
}
