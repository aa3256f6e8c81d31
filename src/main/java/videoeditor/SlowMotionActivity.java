package videoeditor;

/**
 * The video and its sound at half speed.
 */
public class SlowMotionActivity extends EditToolActivity {
    public SlowMotionActivity() {
        // setpts doubles the frame times. 0.5 is the lowest tempo that a single atempo takes.
        super(".mp4", "-vf", "setpts=2*PTS", "-af", "atempo=0.5");
    }
}
