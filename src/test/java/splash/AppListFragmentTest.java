/*
 * Robolectric tests of the app-list drawer in MainActivity, fed by a local HTTP server whose URL
 * is passed in the applist.url system property. Before each test the fragment's static lists are
 * emptied and the active network is saved, so it can be switched off and back on through the
 * shadow ConnectivityManager. Most tests build MainActivity, then call Host.waitForTasks so the
 * fetch finishes and delivers its result. They check the list adapter, the cached lists, the
 * market: intent, the delayed reload on connectivity broadcasts, the receiver's removal and the
 * drawer's first-run opening.
 */
package splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Semaphore;

import jsn.vvidvideomaker.Host;
import jsn.vvidvideomaker.MainActivity;
import jsn.vvidvideomaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's app-list drawer, fed stubs/applist.json by a file server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {
    private static HttpServer server;
    /**
     * Starts with no permits; any request with a query string blocks on it until a test releases
     * one, so a fetch can be held open while a reload begins.
     */
    private static final Semaphore slowFeed = new Semaphore(0);
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @BeforeClass
    public static void serveFeed() throws Exception {
        final byte[] feed = Files.readAllBytes(Paths.get("stubs/applist.json"));
        // Port 0 lets the system pick a free port on the loopback address; useFeed reads the real
        // port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/applist.json", exchange -> {
            // Each held request takes one permit; the test using ?slow releases two, one for each
            // request it lets through.
            if (exchange.getRequestURI().getQuery() != null) {
                slowFeed.acquireUninterruptibly();
            }
            // The length is sent up front, so the client reads exactly the file's bytes.
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopFeed() {
        server.stop(0);
    }

    @Before
    public void clearLists() {
        // The lists are static fields and would otherwise carry apps over from the previous test.
        AppListFragment.appList.clear();
        AppListFragment.extraAppList.clear();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that a test can go offline and then restore the same network.
        network = connectivity.getActiveNetworkInfo();
    }

    private static void useFeed(String feedPath) {
        // Set before the activity is built, so that its first fetch uses this feed.
        System.setProperty("applist.url", "http://localhost:" + server.getAddress().getPort() + feedPath);
    }

    private MainActivity start(String feedPath) throws Exception {
        useFeed(feedPath);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the fetch task and delivers its result, so the list is filled before the
        // activity is returned.
        Host.waitForTasks();
        return main;
    }

    private void goOffline() {
        // Clearing the active network makes the device report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.listapps);
    }

    @Test
    public void onlineListShowsNineCachesAllAndOpensTappedApp() throws Exception {
        MainActivity main = start("/applist.json");
        ListView list = list(main);
        // The stub feed gives 9 listed apps and 3 extra ones, and both lists are cached under
        // their keys.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Photo Collage", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtAppName)).getText());
        assertEquals(3, AppListFragment.extraAppList.size());
        assertEquals(9, AppListFragment.loadCachedApps(main, "applistmain").size());
        assertEquals(3, AppListFragment.loadCachedApps(main, AppListFragment.gridBackKey).size());

        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping row 1 must open that app's market: link with ACTION_VIEW.
        assertEquals("market://details?id=ex.music", view.getDataString());
    }

    @Test
    public void failedFetchShowsEmptyList() throws Exception {
        // A 404 from the server still sets an adapter, just an empty one.
        assertEquals(0, list(start("/missing.json")).getAdapter().getCount());
    }

    @Test
    public void offlineShowsCachedListOrNothingAndAsksForInternet() throws Exception {
        goOffline();
        // Offline with an empty cache, no adapter is set at all.
        assertNull(list(start("/applist.json")).getAdapter());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // One online start fills the cache; clearing the in-memory list then leaves the offline
        // start with the cache alone.
        start("/applist.json");
        AppListFragment.appList.clear();
        goOffline();
        MainActivity main = start("/applist.json");
        assertEquals(9, list(main).getAdapter().getCount());
        list(main).performItemClick(null, 0, 0);
        // Offline, a tap starts nothing and shows a toast asking for a connection.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectivityBroadcastReloadsListFourSecondsLater() throws Exception {
        goOffline();
        MainActivity main = start("/applist.json");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The reload waits four seconds: after 3 s there is still no adapter, and after one more
        // second the fetch starts and waitForTasks lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(list(main).getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitForTasks();
        assertEquals(9, list(main).getAdapter().getCount());
    }

    @Test
    public void reloadDuringSlowFetchListsEachAppOnce() throws Exception {
        // The query string makes the server hold each request until permits are released.
        useFeed("/applist.json?slow");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The 4 s delay runs out while the first fetch is still blocked, so two fetches overlap; a
        // count of 9 shows the second did not add the same apps again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        slowFeed.release(2);
        Host.waitForTasks();
        assertEquals(9, list(main).getAdapter().getCount());
    }

    @Test
    public void closedScreenStopsListeningForNetwork() throws Exception {
        useFeed("/applist.json");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitForTasks();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        controller.get().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling past the 4 s delay after destroy must leave no receiver registered for the
        // broadcast.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
    }

    @Test
    public void drawerOpensItselfUntilLearnedAndHomeTogglesIt() throws Exception {
        MainActivity main = start("/applist.json");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // On a first start the drawer opens by itself.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The home item toggles the open drawer shut.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // No frames are drawn here: computeScroll stands in for the frame that ends the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        // Opening the drawer stores drawer_learned in the default preferences, and the next start
        // then leaves the drawer closed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("drawer_learned", false));
        MainActivity again = start("/applist.json");
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
