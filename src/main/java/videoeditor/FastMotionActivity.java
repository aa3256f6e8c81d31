package videoeditor;

/**
 * The video and its sound at double speed.
 */
public class FastMotionActivity extends EditToolActivity {
    public FastMotionActivity() {
        // setpts halves the frame times and atempo doubles the sound speed, so both stay in step.
        super(".mp4", "-vf", "setpts=0.5*PTS", "-af", "atempo=2");
    }
}
