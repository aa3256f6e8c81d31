/*
 * Plays the video whose file path arrives as the "videopath" intent extra, with a seek bar and an
 * elapsed-time label, and offers a grid of editing operations. onCreate inflates the layout, then
 * builds the views, toolbar and grid in that order, and loads the FFmpeg binary into a public
 * static field. A handler task kept alive by playback, by releasing the seek bar and by nothing
 * else refreshes the seek bar and label every 100 ms; dragging the bar and onDestroy remove it.
 * Most grid positions forward the same path to a separate editing activity, while the snapshot
 * position grabs the frame at the current playback position, saves it and shows it for one second.
 */
package jsn.vvidvideomaker;

import Utility.Utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;

import unnamed.MenuGridAdapter;

import videoeditor.AddAudioVideoActivity;
import videoeditor.BaseActivity;
import videoeditor.CompressVideoActivity;
import videoeditor.ConvertVideoActivity;
import videoeditor.ExtractAudioActivity;
import videoeditor.FastMotionActivity;
import videoeditor.GifVideoActivity;
import videoeditor.ImageSeriesActivity;
import videoeditor.MuteVideoActivity;
import videoeditor.RotateVideoActivity;
import videoeditor.SlowMotionActivity;
import videoeditor.TrimVideoActivity;

public class VideoEditorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so it is null until the first onCreate runs, and each new instance of this activity
     * replaces it with the instance FFmpeg.getInstance returns.
     */
    public static FFmpeg ffmpeg;
    private final Handler progressHandler = new Handler();
    /**
     * Labels and icons are paired by index, and the grid position of a tapped cell selects the
     * case in onItemClick. For example, position 2 is "Snapshot" and runs takeSnapshot. Reordering
     * one array without the other and the switch would mislabel actions.
     */
    public static String[] menuLabels = {"Extract Audio", "Mute Video", "Snapshot", "Image Series", "Gif", "Trim", "Convert", "Compress", "Rotate", "Fast Motion", "Slow Motion", "Add Audio"};
    public static int[] menuIcons = {R.mipmap.ic_audiotrack_black_48dp, R.mipmap.ic_volume_mute_black_48dp, R.mipmap.snapshot, R.mipmap.image_series, R.mipmap.ic_gif_black_48dp, R.mipmap.ic_content_cut_black_48dp, R.mipmap.convert, R.mipmap.compress, R.mipmap.ic_rotate_right_black_48dp, R.mipmap.fast_motion, R.mipmap.slow_motion, R.mipmap.add_audio};
    /**
     * Playback position in milliseconds, taken from VideoView.getCurrentPosition just before
     * takeSnapshot runs.
     */
    private int snapshotPosition;
    /**
     * Shows the current playback position formatted by Utils.milliSecondsToTimer, not the total
     * length.
     */
    private TextView durationText;
    /**
     * Once posted, this runnable reposts itself every 100 ms and runs until removeCallbacks is
     * called, at the latest in onDestroy. The max is reset on every tick because the duration may
     * not be known until the video has been prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            progressHandler.postDelayed(this, 100);
            durationText.setText(Utils.milliSecondsToTimer(videoView.getCurrentPosition()));
        }
    };
    private GridView editGrid;
    private ImageView playButton;
    private SeekBar seekBar;
    private VideoView videoView;
    private String videoPath;

    /**
     * Starts the video and posts the first progress tick 100 ms later; after that the runnable
     * keeps itself going.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdates();
    }

    private void scheduleProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     * The launching intent must carry extras with a "videopath" string, because getData reads it
     * before the URI is built.
     */
    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        getData();
        Uri path = Uri.fromFile(new File(videoPath));
        videoView.setVideoURI(path);
    }

    /**
     * The button shows the action the next tap will take: the pause icon while playing, the play
     * icon while paused. Pausing does not remove the progress task, so the bar keeps refreshing at
     * the paused position.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startPlayback();
        }
    }

    /**
     * The adapter receives the two parallel arrays, so grid position i shows menuLabels[i] with
     * menuIcons[i].
     */
    public void initGrid() {
        editGrid = (GridView) findViewById(R.id.gvEditItem);
        editGrid.setAdapter(new MenuGridAdapter(this, menuLabels, menuIcons));
        editGrid.setOnItemClickListener(this);
    }

    /**
     * Reads one frame from the file at snapshotPosition, shows it full screen in an undismissable
     * dialog, saves it through Utils.saveSnapShot, and closes the dialog after 1000 ms.
     */
    public void takeSnapshot() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(getApplicationContext(), Uri.fromFile(new File(videoPath)));
        // The 1000L literal makes the multiplication long. For example, 3,000,000 ms (50 minutes)
        // times 1000 is 3,000,000,000, which would overflow int's maximum of 2,147,483,647.
        final Bitmap snapshot = mmr.getFrameAtTime(snapshotPosition * 1000L); //time in microseconds
        try {
            // The retriever is released before the null check, so it is freed whether or not a
            // frame came back.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getFrameAtTime returns null when no frame can be extracted at that time, and the user
        // only gets a toast.
        if (snapshot == null)
            Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
        else {
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight() - 200;
            int width = display.getWidth() - 100;

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_snapshot);
            // Back cannot close the dialog; only the delayed dismiss posted below closes it.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing FLAG_DIM_BEHIND keeps the editor visible, not darkened, around the
            // snapshot.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ImageView imgSnap = (ImageView) dialog.findViewById(R.id.imgSnapshot);
            imgSnap.setImageBitmap(snapshot);
            dialog.show();
            Utils.saveSnapShot(snapshot);
            Toast.makeText(this, "Captured Snapshot", Toast.LENGTH_LONG).show();

            Handler handler = new Handler();
            // The dialog is dismissed 1000 ms after showing, on a fresh handler bound to the main
            // looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * The navigation icon finishes this activity, returning to whichever activity launched it.
     */
    void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Video Editor");
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.inflateMenu(R.menu.menu_done);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getData() {
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("videopath");
    }

    @Override
    public void onClick(View v) {

        // Only the play button registers this listener, so only its id is handled.
        switch (v.getId()) {

            case R.id.btnvideoPlay:
                togglePlayback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        initViews();
        initToolbar();
        initGrid();

        // loadBinary gets a bare LoadBinaryResponseHandler, so success and failure callbacks do
        // nothing. An FFmpegNotSupportedException is only printed, leaving the static field set
        // but without a loaded binary.
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending tick is removed before super.onDestroy so it cannot run against the views
        // after the activity is destroyed.
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each launching case forwards videoPath under the same "videopath" key that getData
        // reads, so every editing activity receives the file this screen is playing.
        switch (position) {
            case 0:
                Bundle extractBundle = new Bundle();
                extractBundle.putString("videopath", videoPath);
                Intent extractIntent = new Intent(VideoEditorActivity.this, ExtractAudioActivity.class);
                extractIntent.putExtras(extractBundle);
                startActivity(extractIntent);
                break;
            case 1:
                Bundle muteBundle = new Bundle();
                muteBundle.putString("videopath", videoPath);
                Intent muteIntent = new Intent(VideoEditorActivity.this, MuteVideoActivity.class);
                muteIntent.putExtras(muteBundle);
                startActivity(muteIntent);
                break;
            case 2:
                // The position is captured at tap time, so the snapshot is the frame currently on
                // screen, whether playing or paused.
                snapshotPosition = videoView.getCurrentPosition();
                takeSnapshot();
                break;
            case 3:
                Bundle seriesBundle = new Bundle();
                seriesBundle.putString("videopath", videoPath);
                Intent seriesIntent = new Intent(VideoEditorActivity.this, ImageSeriesActivity.class);
                seriesIntent.putExtras(seriesBundle);
                startActivity(seriesIntent);
                break;
            case 4:
                Bundle gifBundle = new Bundle();
                gifBundle.putString("videopath", videoPath);
                Intent gifIntent = new Intent(VideoEditorActivity.this, GifVideoActivity.class);
                gifIntent.putExtras(gifBundle);
                startActivity(gifIntent);
                break;
            case 5:
                Bundle trimBundle = new Bundle();
                trimBundle.putString("videopath", videoPath);
                Intent trimIntent = new Intent(VideoEditorActivity.this, TrimVideoActivity.class);
                trimIntent.putExtras(trimBundle);
                startActivity(trimIntent);
                break;
            case 6:
                Bundle convertBundle = new Bundle();
                convertBundle.putString("videopath", videoPath);
                Intent convertIntent = new Intent(VideoEditorActivity.this, ConvertVideoActivity.class);
                convertIntent.putExtras(convertBundle);
                startActivity(convertIntent);
                break;
            case 7:
                Bundle compressBundle = new Bundle();
                compressBundle.putString("videopath", videoPath);
                Intent compressIntent = new Intent(VideoEditorActivity.this, CompressVideoActivity.class);
                compressIntent.putExtras(compressBundle);
                startActivity(compressIntent);
                break;
            case 8:
                Bundle rotateBundle = new Bundle();
                rotateBundle.putString("videopath", videoPath);
                Intent rotateIntent = new Intent(VideoEditorActivity.this, RotateVideoActivity.class);
                rotateIntent.putExtras(rotateBundle);
                startActivity(rotateIntent);
                break;
            case 9:
                Bundle fastBundle = new Bundle();
                fastBundle.putString("videopath", videoPath);
                Intent fastIntent = new Intent(VideoEditorActivity.this, FastMotionActivity.class);
                fastIntent.putExtras(fastBundle);
                startActivity(fastIntent);
                break;
            case 10:
                Bundle slowBundle = new Bundle();
                slowBundle.putString("videopath", videoPath);
                Intent slowIntent = new Intent(VideoEditorActivity.this, SlowMotionActivity.class);
                slowIntent.putExtras(slowBundle);
                startActivity(slowIntent);
                break;
            case 11:
                Bundle addBundle = new Bundle();
                addBundle.putString("videopath", videoPath);
                Intent addIntent = new Intent(VideoEditorActivity.this, AddAudioVideoActivity.class);
                addIntent.putExtras(addBundle);
                startActivity(addIntent);
                break;
            case 12:
                Bundle splitBundle = new Bundle();
                splitBundle.putString("videopath", videoPath);
                break;
            case 13:
                Bundle setBundle = new Bundle();
                setBundle.putString("videopath", videoPath);
                break;
        }
    }

    /**
     * Seeking happens only when the drag ends, in onStopTrackingTouch, not on every progress
     * change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the ticks keeps the 100 ms task from moving the thumb back while the user drags
        // it.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
        // The bar's max is the duration in milliseconds, so progress is a millisecond position
        // that seekTo accepts directly. Updates restart afterwards, even if the video is paused.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdates();
    }
}
