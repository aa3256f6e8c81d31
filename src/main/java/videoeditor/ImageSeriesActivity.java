package videoeditor;

/**
 * One still image a second, in a folder of its own.
 */
public class ImageSeriesActivity extends EditToolActivity {
    public ImageSeriesActivity() {
        // %03d numbers the frames image_001.jpg, image_002.jpg and so on.
        super("/image_%03d.jpg", "-vf", "fps=1");
    }
}
