package videoeditor;

/**
 * The video's sound track as an audio file.
 */
public class ExtractAudioActivity extends EditToolActivity {
    public ExtractAudioActivity() {
        // -vn drops the picture. The copied audio must fit the .m4a container.
        super(".m4a", "-vn", "-acodec", "copy");
    }
}
