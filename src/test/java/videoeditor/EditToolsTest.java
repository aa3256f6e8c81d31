/*
 * Runs each editing tool end to end on real media. One setup pass generates the clip and tone with
 * ffmpeg into static fields that every test then shares. Each test goes from the editor's grid
 * through `open`, which checks the launched intent names the expected tool and carries the path.
 * It then starts that tool, and `press` or `saved` clicks Run, waits for the background work and
 * reads the result text. Outputs are judged by parsing ffprobe's key=value lines.
 */
package videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import Utility.Utils;
import jsn.vvidvideomaker.Host;
import jsn.vvidvideomaker.R;
import jsn.vvidvideomaker.VideoEditorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each tool opened from its cell of the editor's grid on a generated 4 s 320x240 video with sound,
 * run by Debian's ffmpeg, its result read with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    private static File video;
    private static File audio;

    /**
     * Runs once before any test, so the tests read these files but must not change them.
     */
    @BeforeClass
    public static void makeMedia() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        video = new File(dir, "clip.mp4");
        audio = new File(dir, "tone.mp3");
        // Two lavfi inputs, a test pattern and a sine wave, are muxed into one file, giving a clip
        // with both a video and an audio stream.
        run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25", "-f", "lavfi", "-i", "sine=duration=4",
                "-pix_fmt", "yuv420p", video.getPath());
        // A 2 s tone, half the clip's length, lets the add-audio test see the output length follow
        // the new sound.
        run("ffmpeg", "-f", "lavfi", "-i", "sine=frequency=880:duration=2", audio.getPath());
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout puts ffmpeg's log, which it writes to stderr, into the
        // returned text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The "\A" delimiter makes the whole output one token, read before waitFor so a full pipe
        // cannot stall the process. On a command that prints nothing, next() throws.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        process.waitFor();
        return output;
    }

    private static String probe(String path) throws Exception {
        // `-v error` drops the banner, and `default=nw=1` prints bare lines such as
        // "codec_type=video", "width=320" and "height=240" that the tests match as substrings.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration,format_name",
                "-of", "default=nw=1", path);
    }

    private static double duration(String path) throws Exception {
        String probe = probe(path);
        // 9 is the length of "duration=". Only the format section asks for duration, so
        // "duration=4.000000\n" yields 4.0.
        int at = probe.indexOf("duration=") + 9;
        return Double.parseDouble(probe.substring(at, probe.indexOf('\n', at)));
    }

    /**
     * Opens the editor on the video, taps the tool's cell and starts the tool with the intent
     * that the editor sent.
     */
    private static EditToolActivity open(String videoPath, int cell, Class<? extends EditToolActivity> tool) throws Exception {
        VideoEditorActivity editor = Host.openEditor(videoPath);
        ((GridView) editor.findViewById(R.id.gvEditItem)).performItemClick(null, cell, cell);
        // Takes the intent the grid click launched, so the tool starts exactly as the editor would
        // start it.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(tool.getName(), intent.getComponent().getClassName());
        assertEquals(videoPath, intent.getStringExtra("videopath"));
        // setup() drives the activity through create, start and resume until it is visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(tool, intent).setup().get();
    }

    /**
     * Presses Run, waits for FFmpeg and returns what the tool told the user.
     */
    private static String press(EditToolActivity tool) throws Exception {
        tool.findViewById(R.id.btnRun).performClick();
        Host.waitForTasks();
        // The text is read only after waitForTasks returns, so it holds the finished outcome
        // rather than an in-progress state.
        return ((TextView) tool.findViewById(R.id.txtResult)).getText().toString();
    }

    private static String saved(EditToolActivity tool) throws Exception {
        String told = press(tool);
        assertTrue(told, told.startsWith("Saved to " + Utils.getOutputFolder()));
        // Strips the 9-character "Saved to " prefix, leaving the output file's path.
        return told.substring(9);
    }

    @Test
    public void extractAudioKeepsOnlyTheSound() throws Exception {
        String probe = probe(saved(open(video.getPath(), 0, ExtractAudioActivity.class)));
        assertTrue(probe.contains("codec_type=audio"));
        assertFalse(probe.contains("codec_type=video"));
    }

    @Test
    public void muteVideoDropsTheSound() throws Exception {
        String probe = probe(saved(open(video.getPath(), 1, MuteVideoActivity.class)));
        assertTrue(probe.contains("codec_type=video"));
        assertFalse(probe.contains("codec_type=audio"));
    }

    @Test
    public void imageSeriesWritesAnImageASecond() throws Exception {
        File folder = new File(saved(open(video.getPath(), 3, ImageSeriesActivity.class))).getParentFile();
        // A 4 s clip at one image a second gives at least 4 files next to the returned one.
        assertTrue(folder.list().length >= 4);
    }

    @Test
    public void gifVideoMakesAGif() throws Exception {
        assertTrue(probe(saved(open(video.getPath(), 4, GifVideoActivity.class))).contains("format_name=gif"));
    }

    @Test
    public void trimKeepsTheRangeAndRefusesABadOne() throws Exception {
        EditToolActivity trim = open(video.getPath(), 5, TrimVideoActivity.class);
        EditText start = (EditText) trim.findViewById(R.id.etStart);
        EditText end = (EditText) trim.findViewById(R.id.etEnd);
        assertEquals("Enter a start and an end after it", press(trim));
        start.setText("3");
        end.setText("1");
        assertEquals("Enter a start and an end after it", press(trim));
        // Both refusals must leave the output folder empty, so no file may be written before the
        // range check passes.
        assertEquals(0, Utils.getOutputFolder().list().length);

        start.setText("1");
        end.setText("3");
        // A range from 1 to 3 keeps 3 − 1 = 2 s, allowing 0.1 s of encoder rounding.
        assertEquals(2, duration(saved(trim)), 0.1);
    }

    @Test
    public void convertUsesThePickedContainer() throws Exception {
        EditToolActivity convert = open(video.getPath(), 6, ConvertVideoActivity.class);
        ((Spinner) convert.findViewById(R.id.spFormat)).setSelection(1);
        assertTrue(probe(saved(convert)).contains("format_name=matroska"));
    }

    @Test
    public void compressMakesASmallerFileOfTheSameLength() throws Exception {
        String path = saved(open(video.getPath(), 7, CompressVideoActivity.class));
        assertTrue(new File(path).length() < video.length());
        assertEquals(4, duration(path), 0.1);
    }

    @Test
    public void rotateSwapsWidthAndHeight() throws Exception {
        String probe = probe(saved(open(video.getPath(), 8, RotateVideoActivity.class)));
        // Turning the clip by a quarter turn makes 320x240 into 240x320, printed as adjacent
        // lines.
        assertTrue(probe.contains("width=240\nheight=320"));
    }

    @Test
    public void fastMotionHalvesTheLength() throws Exception {
        assertEquals(2, duration(saved(open(video.getPath(), 9, FastMotionActivity.class))), 0.1);
    }

    @Test
    public void slowMotionDoublesTheLength() throws Exception {
        // Half speed stretches 4 s to 8 s.
        assertEquals(8, duration(saved(open(video.getPath(), 10, SlowMotionActivity.class))), 0.1);
    }

    @Test
    public void addAudioUsesTheChosenSoundOrAsksForOne() throws Exception {
        EditToolActivity addAudio = open(video.getPath(), 11, AddAudioVideoActivity.class);
        assertEquals("Choose an audio file first", press(addAudio));

        addAudio.findViewById(R.id.btnChooseAudio).performClick();
        Intent pick = shadowOf(addAudio).getNextStartedActivity();
        assertEquals("audio/*", pick.getType());
        // Hands back the tone's file URI as if the user had picked it.
        shadowOf(addAudio).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        String path = saved(addAudio);
        assertTrue(probe(path).contains("codec_type=audio"));
        // The 4 s clip joined with the 2 s tone is expected to last about 2 s, the shorter track's
        // length.
        assertEquals(2, duration(path), 0.3);
    }

    @Test
    public void failedEditIsTold() throws Exception {
        // The path lies in the media folder but names no file, so FFmpeg fails and the tool must
        // report it.
        EditToolActivity mute = open(new File(video.getParent(), "missing.mp4").getPath(), 1, MuteVideoActivity.class);
        assertEquals("FFmpeg could not edit this video", press(mute));
    }
}
