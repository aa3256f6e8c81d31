/*
 * Shows a list of promoted apps inside a navigation drawer. AppListLoader fetches a JSON document
 * in the background, puts the first nine entries into the static appList and the rest into
 * extraAppList, and saves both as JSON in the default SharedPreferences under cacheKey and
 * gridBackKey. When offline, the cached main list is shown instead. onCreateView calls loadApps,
 * which also registers a NetworkChangeReceiver; when connectivity returns, the receiver schedules
 * a new load 4 seconds later, and onDestroyView unregisters it. The hosting activity must call
 * setupDrawer before drawer callbacks, configuration changes or option items reach this fragment,
 * because drawerToggle is null until then.
 */
package splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import jsn.vvidvideomaker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.JsonConverter;
import unnamed.JsonFetcher;
import unnamed.TypeHolder;

public class AppListFragment extends Fragment {
    /**
     * Static, so the list outlives fragment instances, and loadApps shows it without fetching
     * again while it is non-empty. AppListLoader clears it before every fetch.
     */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    public static ArrayList<AppItem> extraAppList = new ArrayList<>();
    /**
     * Keys of the JSON response. The top-level "data" array holds objects that must each have all
     * four string keys, or getString throws and parsing stops at that entry.
     */
    static String jsonDataKey = "data";
    static String appNameKey = "app_name";
    static String appLinkKey = "app_link";
    static String appIconKey = "app_icon";
    static String accountLinkKey = "account_link";
    /**
     * Preference key under which the shuffled extra entries are saved.
     */
    public static String gridBackKey = "appgridback";
    BroadcastReceiver networkReceiver;
    /**
     * The fetch URL can be overridden with the "applist.url" system property; otherwise the
     * built-in default is used.
     */
    String appListUrl = System.getProperty("applist.url", "https://www.applist.example/json_data/jsn_13.php");
    /**
     * Preference key under which the main list of up to nine entries is cached.
     */
    String cacheKey = "applistmain";
    boolean awaitingNetwork = false;
    /**
     * Set true only when a fetch returns a non-null result. loadApps resets it when offline, and
     * NetworkChangeReceiver resets it on connectivity changes.
     */
    boolean appsLoaded = false;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * Read from the "drawer_learned" preference in onCreate and set on the first drawer opening.
     * Together with restoredState, it decides whether setupDrawer opens the drawer automatically.
     */
    private boolean drawerLearned;
    private boolean restoredState;
    private ListView appListView;
    private AppListAdapter appAdapter;

    /**
     * Returns whatever the converter makes of the stored string, which is null when nothing has
     * been saved under the key; callers test for null before showing the cache. The empty braces
     * create an anonymous subclass whose superclass signature keeps the ArrayList<AppItem> type
     * argument that erasure would otherwise drop.
     */
    public static ArrayList<AppItem> loadCachedApps(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        JsonConverter converter = new JsonConverter();
        String json = preferences.getString(key, null);
        return converter.fromJson(json, new TypeHolder<ArrayList<AppItem>>() {
        }.getType());
    }

    /**
     * Does nothing until setupDrawer has supplied drawerLayout.
     */
    private void closeDrawer(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * The click listener is installed first. If the static list is empty, the app list is fetched
     * when online and read from the cache otherwise. A new network receiver is registered on every
     * call and unregistered in onDestroyView.
     */
    private void loadApps() {
        awaitingNetwork = true;
        setupItemClicks();
        // A non-empty static list from an earlier fetch is reused without touching the network.
        if (appList.size() == 0) {

            if (isOnline()) {
                new AppListLoader(appListUrl, getActivity()).execute();
            } else {
                // Resetting appsLoaded lets a later delayed load fetch once the device is online
                // again.
                appsLoaded = false;

                if (loadCachedApps(getActivity(), cacheKey) != null) {
                    System.out.println("DD-" + loadCachedApps(getActivity(), cacheKey));
                    showCachedApps(getActivity());
                }
            }

        } else
            showAppList(getActivity());

        // Each call registers a new receiver in the activity, which onDestroyView pairs with an
        // unregister of the latest one.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, networkIntentFilter);
    }

    /**
     * A ListView keeps only one item click listener, so this replaces the drawer-closing listener
     * set in onCreateView. Position indexes the list that the adapter shows, cached or fetched.
     */
    private void setupItemClicks() {
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isOnline()) {
                    try {

                        // getItemAtPosition returns the AppItem the current adapter holds. A null
                        // or unopenable link makes parse or startActivity throw, which the catch
                        // turns into a toast.
                        Uri uri = Uri.parse(((AppItem) parent.getItemAtPosition(position)).getApp_Link());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("AppListFragment", "Could not open app link", e);
                        Toast.makeText(getActivity(), "Could not open this app", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Needs setupDrawer first; drawerLayout is null before it.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * fragmentId is the id of the drawer view in the activity's layout, and drawerLayout is the
     * layout that hosts it. Both are kept so closeDrawer and isDrawerOpen can use them later.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.mipmap.ic_launcher,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded())
                    return;
                // Rebuilds the activity's options menu to match the new drawer state. The isAdded
                // check above avoids calling getActivity on a detached fragment.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded())
                    return;
                // The first opening is recorded once with apply, so later launches no longer open
                // the drawer automatically.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("drawer_learned", true)
                            .apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // The drawer opens automatically only on a fresh start, not a restore, until the user has
        // opened it once.
        if (!drawerLearned && !restoredState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // syncState is posted so it runs after the layout has restored its open or closed state,
        // keeping the toggle's indicator consistent.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Builds a new adapter over the static appList each time, so the list shows whatever the last
     * fetch left in it, possibly nothing.
     */
    void showAppList(Context context) {
        appAdapter = new AppListAdapter(context, appList);
        appListView.setAdapter(appAdapter);
    }

    /**
     * Each call overwrites the key with the whole list as JSON. commit writes synchronously on the
     * calling thread, which is the UI thread when called from handleResult.
     */
    void saveAppList(Context context, ArrayList<AppItem> appList, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        JsonConverter converter = new JsonConverter();
        String json = converter.toJson(appList);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Reads and deserializes the cache again instead of reusing an earlier result.
     */
    void showCachedApps(Context context) {
        final AppListAdapter cachedAdapter = new AppListAdapter(
                context, loadCachedApps(context, cacheKey)
        );
        appListView.setAdapter(cachedAdapter);
    }

    /**
     * After a 4 second delay, this fetches only if no completed load has set appsLoaded, the
     * fragment is still added and the device is online.
     */
    public void loadAppsDelayed(final Context context) {
        System.out.println("DD-okok");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!appsLoaded && isAdded()) {
                    if (isOnline()) {
                        try {
                            if (appList.size() == 0) {
                                new AppListLoader(appListUrl, context).execute();
                            } else
                                showAppList(context);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }, 4000);

    }

    /**
     * Returns false before setupDrawer has run.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is created in setupDrawer, so this needs that call to have happened.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("drawer_learned", false);
        // A saved state means the fragment is being recreated, which suppresses the automatic
        // drawer opening in setupDrawer.
        if (savedInstanceState != null) {
            restoredState = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        appListView = (ListView) view.findViewById(R.id.listapps);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer(position);
            }
        });
        // The list view must exist before loadApps, which sets its adapter and replaces this
        // listener.
        loadApps();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in loadApps, which onCreateView triggers, so each view lifetime
        // registers and unregisters one receiver.
        getActivity().unregisterReceiver(networkReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Counts a connecting network as online. It needs an attached activity for getSystemService.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Runs the fetch on a background thread and parses and displays the result on the UI thread.
     * The execute arguments are ignored; the url field is used instead.
     */
    class AppListLoader extends AsyncTask<String, Void, JSONObject> {
        String url;
        JSONArray appItems = new JSONArray();
        Context context;

        AppListLoader(String url, Context context) {
            this.url = url;
            this.context = context;

        }

        /**
         * Both lists are cleared on the UI thread before the background fetch starts, and again
         * when a result arrives, so the results of overlapping loaders never pile onto each other.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            appList.clear();
            extraAppList.clear();
        }

        /**
         * Ignores args and fetches the url given to the constructor.
         */
        protected JSONObject fetchJson(String... args) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            return jsonFetcher.getJson(url);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return fetchJson(args);
        }

        /**
         * A null result means the fetch failed: the cached list is shown if there is one, else the
         * emptied appList.
         */
        protected void handleResult(JSONObject result) {
            if (result != null) {
                appsLoaded = true;
                appList.clear();
                extraAppList.clear();
                try {
                    // A missing "data" array throws here, skipping the loop and leaving both lists
                    // empty.
                    appItems = result.getJSONArray(jsonDataKey);

                    for (int i = 0; i < appItems.length(); i++) {
                        AppItem appItem = new AppItem();
                        JSONObject resultObject = appItems.getJSONObject(i);
                        String name = resultObject.getString(AppListFragment.appNameKey);
                        String link = resultObject.getString(AppListFragment.appLinkKey);
                        String account = resultObject.getString(AppListFragment.accountLinkKey);
                        String image = resultObject.getString(AppListFragment.appIconKey);

                        appItem.setApp_Name(name);
                        appItem.setApp_Link(link);
                        appItem.setApp_AccountLink(account);
                        appItem.setApp_ImageLink(image);

                        // the first nine entries form the main list, the rest go to the shuffled extra list
                        if (i < 9) {
                            // For example, with 12 entries, indexes 0 to 8 fill appList with 9
                            // items and indexes 9 to 11 go to extraAppList. The main cache is
                            // rewritten after each addition, so a JSONException partway through
                            // leaves the entries read so far saved.
                            appList.add(appItem);
                            saveAppList(context, appList, cacheKey);
                        } else if (i > 8) {
                            extraAppList.add(appItem);
                            // Shuffling after every addition leaves the final extra list in random
                            // order before each save under gridBackKey.
                            Collections.shuffle(extraAppList);
                            saveAppList(context, extraAppList, gridBackKey);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed fetch falls back to the cache only if one exists; otherwise, and after any
            // success, the static appList is shown, which may be empty.
            if (result == null && loadCachedApps(context, cacheKey) != null)
                showCachedApps(context);
            else
                showAppList(context);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // onPostExecute runs on the UI thread, which is why handleResult can set adapters on
            // the list view.
            handleResult(result);
        }
    }

    /**
     * Inner class, so it can use the fragment's isOnline, loadAppsDelayed and flags.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Per receiver instance: each receiver registered by loadApps starts with its own first
         * check.
         */
        boolean firstCheck = true;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("Network Available ", "Flag No 11");
            if (firstCheck) {
                firstCheck = false;
                awaitingNetwork = true;
                Log.d("Network Available ", "Flag No 22");
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Either network type being available is enough to go on; isOnline then checks for an
            // actual connection.
            if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {

                Log.d("Network Available ", "Flag No 1");

                if (isOnline()) {
                    Log.d("Network Available ", "Flag No 2");

                    // appsLoaded is cleared right after scheduling, so the delayed check 4 seconds
                    // later skips the fetch only if a load completes within that window.
                    loadAppsDelayed(context);
                    awaitingNetwork = false;
                    appsLoaded = false;
                }
            }

        }

    }
}
