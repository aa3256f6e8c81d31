package jsn.vvidvideomaker;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's stand-in for the device: Build.CPU_ABI is the host's own ABI, so that FFmpeg loads a
 * binary, and that binary is then replaced by a link to Debian's ffmpeg.
 */
public class Host {
    /**
     * Opens the editor on a video, as the launcher does after a pick, with FFmpeg ready to run.
     */
    public static VideoEditorActivity openEditor(String videoPath) throws Exception {
        // Clearing the singleton makes FFmpeg bind to this test's activity and load its binary
        // again.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        // Maps the JVM's architecture to the Android ABI name, so that FFmpeg loads a binary for
        // this host.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "aarch64".equals(System.getProperty("os.arch")) ? "arm64-v8a" : "x86_64");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("videopath", videoPath);
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        int flags = info.flags;
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        // FFmpeg.getInstance writes flags & FLAG_DEBUGGABLE back into the app's ApplicationInfo; here
        // that object is the host's record of the installed package, which would lose FLAG_INSTALLED.
        info.flags = flags;
        // setup started the binary's load in AsyncTasks. Waiting keeps that copy from replacing
        // the link made below.
        waitForTasks();
        File ffmpeg = new File(editor.getFilesDir(), "ffmpeg");
        // createSymbolicLink fails if the file exists, so the loaded binary is removed first.
        ffmpeg.delete();
        // This needs ffmpeg at /usr/bin/ffmpeg on the host.
        Files.createSymbolicLink(ffmpeg.toPath(), Paths.get("/usr/bin/ffmpeg"));
        return editor;
    }

    /**
     * Waits for the AsyncTasks started so far, which run one after another, and delivers their
     * results on the main looper.
     */
    public static void waitForTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so when this one runs, all earlier ones have
        // finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // The tasks post their results to the main looper, and idle delivers them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
