/*
 * Robolectric tests that drive the launcher, the video editor and its snapshot tool through their
 * views. The launcher test finds the launch activity from the manifest and feeds three pick
 * results back: cancelled, a file: Uri and a MediaStore content: Uri. The editor tests open
 * VideoEditorActivity with Host.openEditor, which prepares FFmpeg first. They check the tool grid,
 * the toolbar, the play button, the seek bar and the snapshot, advancing the main looper's clock
 * wherever the editor posts work.
 */
package jsn.vvidvideomaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import Utility.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Only this path's string is used, carried through Uris and extras; the snapshot test
     * registers a frame under it.
     */
    private static final String VIDEO = "/sdcard/clip.mp4";

    @Test
    public void launcherOpensPickedVideoInEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is read from the manifest rather than named, so the test also confirms that
        // MainActivity is the launch target.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // The cast and isAdded together show that the drawer fragment was attached during setup.
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).isAdded());

        main.findViewById(R.id.btnSelectVideo).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        // A cancelled result must start nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A file: Uri must reach the editor as its plain path.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(VIDEO))));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(VIDEO, editor.getStringExtra("videopath"));

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.mp4");
        // The insert gives a content: Uri, so getPath takes its MediaStore query branch; the path
        // read back must contain /Movies/picked.
        Uri content = main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        assertTrue(shadow.getNextStartedActivity().getStringExtra("videopath").contains("/Movies/picked"));
    }

    @Test
    public void editorShowsVideoToolsAndBackArrow() throws Exception {
        VideoEditorActivity editor = Host.openEditor(VIDEO);
        // The editor plays the extra as a file: Uri.
        assertEquals("file://" + VIDEO, shadowOf((VideoView) editor.findViewById(R.id.vvVideoView)).getVideoURIString());
        GridView grid = (GridView) editor.findViewById(R.id.gvEditItem);
        // There are 12 tools, and position 10 is labelled Slow Motion.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Slow Motion", ((TextView) grid.getAdapter().getView(10, null, grid).findViewById(R.id.txtMenuLabel)).getText());

        Toolbar toolbar = (Toolbar) editor.findViewById(R.id.toolbar);
        assertEquals("Video Editor", toolbar.getTitle());
        ((View) ReflectionHelpers.getField(toolbar, "mNavButtonView")).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void playButtonAndSeekBarFollowTheVideo() throws Exception {
        VideoEditorActivity editor = Host.openEditor(VIDEO);
        VideoView video = (VideoView) editor.findViewById(R.id.vvVideoView);
        ImageView play = (ImageView) editor.findViewById(R.id.btnvideoPlay);
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekVideo);
        // The duration is in milliseconds, the same unit in which the seek bar's progress is
        // checked.
        shadowOf(video).setDuration(120000);

        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        video.seekTo(65000);
        // The timer and the seek bar change only through work posted on the main looper, so the
        // clock is advanced before they are read; 65000 ms shows as 1:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("1:05", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
        assertEquals(65000, seekBar.getProgress());
        // 3723000 ms is 3723 s, past one hour: 1 h, 2 min and 3 s.
        assertEquals("1:02:03", Utils.milliSecondsToTimer(3723000));

        seekBar.setProgress(30000);
        // Calling onStopTrackingTouch directly acts as the user lifting the thumb, which must seek
        // the video to the bar's progress.
        editor.onStopTrackingTouch(seekBar);
        assertEquals(30000, video.getCurrentPosition());

        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getBackground()).getCreatedFromResId());

        // onDestroy is protected, so it is called by reflection. After it, the updates must stop,
        // and the text stays at 1:05 although the video moved to 1 s.
        ReflectionHelpers.callInstanceMethod(editor, "onDestroy");
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1:05", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
    }

    @Test
    public void snapshotSavesTheFrameOrWarns() throws Exception {
        VideoEditorActivity editor = Host.openEditor(VIDEO);
        GridView grid = (GridView) editor.findViewById(R.id.gvEditItem);
        // Position 2 is the snapshot tool. With no frame registered for the video, the editor
        // warns and the output folder stays empty.
        grid.performItemClick(null, 2, 2);
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Utils.getOutputFolder().list().length);

        // A frame registered at time 0 for the video's Uri gives the retriever an 8x8 bitmap,
        // which becomes the folder's single file.
        ShadowMediaMetadataRetriever.addFrame(editor, Uri.fromFile(new File(VIDEO)), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        grid.performItemClick(null, 2, 2);
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Utils.getOutputFolder().list().length);
        // The dialog shown after the capture must close within one second of looper time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
