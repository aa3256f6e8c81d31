package videoeditor;

/**
 * The video as an animated GIF.
 */
public class GifVideoActivity extends EditToolActivity {
    public GifVideoActivity() {
        // Ten frames a second at 320 pixels wide. The -1 keeps the aspect ratio.
        super(".gif", "-vf", "fps=10,scale=320:-1");
    }
}
