/*
 * Shows the start screen: a toolbar with its home arrow enabled, the app-list fragment set up as
 * the navigation drawer, and a button that asks the system for any video. When the picker answers
 * OK, BaseActivity.getPath turns the returned Uri into a path. That path goes to
 * VideoEditorActivity under the "videopath" extra, the key EditToolActivity also reads.
 */
package jsn.vvidvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import splash.AppListFragment;
import videoeditor.BaseActivity;

/**
 * The start screen: picks a video for the editor, with the app list as its drawer.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult, so only the video pick's answer starts the editor.
     */
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is declared in activity_main, so it can be found by id only after
        // setContentView has run.
        AppListFragment appListFragment = (AppListFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        appListFragment.setupDrawer(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        findViewById(R.id.btnSelectVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer to another request, starts nothing; the test checks that
        // RESULT_CANCELED leaves no started activity.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, VideoEditorActivity.class);
            intent.putExtra("videopath", getPath(data.getData()));
            startActivity(intent);
        }
    }
}
