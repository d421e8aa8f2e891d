/*
 * Hosts every screen of the app in one container view, swapping fragments in and out. It holds the
 * state those fragments share through callbacks and getters: the selected map, route start and end
 * points, the routing graph, tile caches, the visible bounding box and update status. Start-up
 * runs through onCreate (logging, right-to-left layout, preferences, action bar), then either a
 * search intent or a splash fragment whose timeout opens the map list or launcher, registers for
 * push messages and may show a change log. Selecting a map checks its files on disk, opens its
 * mark database and extracts its route archive in the background, and a change of map clears
 * routing state. Connectivity callbacks start an update check against the REST backend for the
 * selected map.
 */
package com.braritra.ciyam;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.LevelFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.spi.FilterReply;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.graphhopper.GraphHopper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.core.CustomDialogClickListener;
import com.braritra.ciyam.core.DialogUtils;
import com.braritra.ciyam.core.PhoneModel;
import com.braritra.ciyam.db.DBManager;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.db.MetadataEntityDao;
import com.braritra.ciyam.fragments.BookmarkMarkFragment;
import com.braritra.ciyam.fragments.FavoriteFragment;
import com.braritra.ciyam.fragments.IFragmentDetail;
import com.braritra.ciyam.fragments.LauncherFragment;
import com.braritra.ciyam.fragments.MapFragment;
import com.braritra.ciyam.fragments.MapListFragment;
import com.braritra.ciyam.fragments.MapUpdateFragment;
import com.braritra.ciyam.fragments.MarkFragment;
import com.braritra.ciyam.fragments.RouteFragment;
import com.braritra.ciyam.fragments.SearchFragment;
import com.braritra.ciyam.fragments.SettingFragment;
import com.braritra.ciyam.fragments.UpdateFragment;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.Metadata;
import com.braritra.ciyam.models.marks.MetadataDao;
import com.braritra.ciyam.net.LoadDataResponseHandler;
import com.braritra.ciyam.net.LoadUpdateResponseHandler;
import com.braritra.ciyam.net.LoadUpdateResponseHandler.UpdateStatus;
import com.braritra.ciyam.net.RestClient;

import it.gmariotti.changelibs.library.view.ChangeLogListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.telsanix.activities.BaseFragmentActivity;
import org.telsanix.components.PersianTextView;
import org.telsanix.connectivity.ConnectivityObserver;
import org.telsanix.connectivity.LiveConnectivityManager;
import org.telsanix.fragments.AbstractSplashFragment;
import org.telsanix.utils.FileUtils;
import org.telsanix.utils.KeyboardUtils;
import org.telsanix.utils.TypefaceUtils;
import org.json.JSONObject;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.AndroidPreferences;
import org.mapsforge.map.layer.cache.TileCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseFragmentActivity implements AbstractSplashFragment.OnSplashTimedOutListener, MapListFragment.OnMapListFragmentInteraction, FragmentManager.OnBackStackChangedListener, MapFragment.OnMapFragmentInteractionListener, FavoriteFragment.OnFavoriteFragmentInteractionListener, RouteFragment.OnRouteFragmentInteractionListener, MarkFragment.OnMarkFragmentInteractionListener, LauncherFragment.OnLauncherFragmentInteractionListener, BookmarkMarkFragment.OnBookmarkFragmentInteractionListener, ConnectivityObserver {

    public static final String BUFFER_DISTANCE_KEY = "BUFFER_DISTANCE_KEY";
    public static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
    /**
     * Name of the app-wide preferences file, which also holds the push registration values;
     * getMapSharedPreferences appends the selected map id to it to get a per-map file.
     */
    public static final String SHARED_PREFERENCE_KEY = "MARK_MAP_APP";
    public static final String MAP_VIEW_KEEP_SCREEN_ON = "MAP_VIEW_KEEP_SCREEN_ON";
    public static final String SNAP_TO_LOCATION = "SNAP_TO_LOCATION";
    public static final String SELECTED_MAP_ID = "SELECTED_MAP_ID";
    /**
     * Appended to the route file name, minus any ".zip" ending, to name the folder the route
     * archive is extracted into; for example "graph.zip" gives the folder "graphr".
     */
    public static final String ROUTE_FOLDER_POSTFIX = "r";
    /**
     * Holds the version code whose change log was last shown; onSplashTimedOut compares it with
     * the running version code.
     */
    private static final String CURRENT_APP_VERSION = "CURRENT_APP_VERSION";
    /**
     * The push registration id is stored under this key together with the version code it was
     * obtained on, stored under PROPERTY_APP_VERSION.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Boolean extra that marks an intent as coming from a push notification;
     * handleNotificationIntent acts only when it is present and true.
     */
    public static final String IS_NOTIFICATION = "IS_NOTIFICATION";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog shown from checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static, so it outlives a recreated activity within the process; the next fresh
     * initializeFragment shows MIGRATE_MESSAGE once and then clears this flag.
     */
    public static boolean SHOW_MIGRATE_MESSAGE = false;
    public static String MIGRATE_MESSAGE = "";
    public static final int CONTENT_FRAME_ID = R.id.container;
    /**
     * Application context, assigned in onCreate after initialize; the push registration code uses
     * it.
     */
    Context context;
    /**
     * The fragment last reported as shown, through updateFragment or a saved-state restore; search
     * handling checks it to reuse an existing SearchFragment.
     */
    protected Fragment currentFragment;


    public MenuItem searchMenuItem;
    public SearchView searchView;
    private AndroidPreferences preferencesFacade;
    /**
     * Non-null only after onMapSelected has found every required file of the map on disk.
     */
    private MapModel selectedMap;
    /**
     * Owned by this activity once handed over through onTileCacheCreated; destroyed when the map
     * changes and when the activity is destroyed.
     */
    private List<TileCache> tileCaches;
    /**
     * Start and end points shared with the routing screens; set by the mark, bookmark and location
     * callbacks below and cleared whenever the routing graph is reset.
     */
    private LatLong routeStartLatLong = null;
    private LatLong routeEndLatLong = null;
    private GraphHopper hopper;
    private boolean rtl = false;
    /**
     * A single instance mutated in place by checkForUpdate and then notified, so any holder of the
     * reference from getUpdateStatus sees the new values.
     */
    private UpdateStatus updateStatus = new UpdateStatus();
    private BoundingBox currentMapBoundingBox;
    GoogleCloudMessaging gcm;
    String regid;
    private Logger LOG = LoggerFactory.getLogger(getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging is configured before anything else logs. The action bar is set up before
        // initializeFragment hides it, and the typeface is refreshed last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        configureLogbackDirectly();
        forceRTLIfSupported();
        createSharedPreferences();
        this.initialize();
        context = getApplicationContext();
        // A launch that is itself a search opens the search screen directly and skips
        // initializeFragment, so no splash is added and no stored map is loaded on that path.
        if (!handleSearchIntent(getIntent())) {
            initializeFragment(savedInstanceState);
        }
        refreshTypeface();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * On API 17 and later the whole window is mirrored to right-to-left and the rtl flag is set;
     * on older versions the flag stays false, and isRtl reports it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.rtl = true;
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again on every supportInvalidateOptionsMenu call from updateFragment, so the search
        // item's visibility is recomputed each time a fragment is attached.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            searchMenuItem.setIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_search).color(Color.WHITE).actionBarSize());
            // Search is offered only while a map is selected; onMapSelected also toggles this item
            // when the selection changes later.
            searchMenuItem.setVisible(this.getSelectedMap() != null);

        }


        MenuItem appSettingItem = menu.findItem(R.id.action_app_settings);
        if (appSettingItem != null) {
            appSettingItem.setIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_settings).color(Color.BLACK).actionBarSize());
        }


        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Binds the view to this activity's searchable configuration from the search service.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setIconified(true);
        searchView.setQueryRefinementEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false lets the SearchView apply its own handling to each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // An already shown SearchFragment runs the new query in place and is reported
                // again through updateFragment; otherwise a new one is pushed on the back stack.
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    SearchFragment searchFragment = (SearchFragment) currentFragment;
                    searchFragment.search(s);
                    updateFragment(searchFragment);
                } else {
                    replaceFragment(SearchFragment.newInstance(SearchFragment.SEARCH_QUERY_INSTANCE_TYPE, s), true);
                }
                // Clearing the text with submit set to false empties the view for the next query
                // without submitting again, and hiding the keyboard returns the screen to the
                // results.
                searchView.setQuery("", false);
                KeyboardUtils.hideSoftKeyboard(MainActivity.this, searchView.getWindowToken());
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each handler returns true when it consumed the intent, so a location link wins over a
        // search, and a notification is handled only when neither applied.
        if (!handleSendLocation(intent)) {
            if (!handleSearchIntent(intent)) {
                handleNotificationIntent(intent);
            }
        }

    }

    /**
     * Turns a push notification's collapse key into an action. A plain message only shows a
     * dialog, while the update kinds ask first and, on OK, open the data update screen, the app's
     * store page for this package, or the map file update screen. A missing or unknown key does
     * nothing.
     */
    private void handleNotificationIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(IS_NOTIFICATION) && bundle.getBoolean(IS_NOTIFICATION, false)) {
            String nType = bundle.getString("collapse_key");
            if (nType != null) {
                // 0: message, 1: data update, 2: app update, 3: map file update, -1: unknown
                int type;

                switch (nType) {
                    case "ciyam_msg":
                        type = 0;
                        break;
                    case "ciyam_update_data":
                        type = 1;
                        break;
                    case "ciyam_update_app":
                        type = 2;
                        break;
                    case "ciyam_update_file":
                        type = 3;
                        break;
                    default:
                        type = -1;
                        break;
                }
                switch (type) {
                    case 0:
                        DialogUtils.showMessageDialog(MainActivity.this, bundle.getString("message"));
                        break;
                    case 1:

                        // The first listener's override runs on OK; the second listener has no
                        // override, so cancel only runs the base class's click handling.
                        DialogUtils.createMessageDialog(MainActivity.this, bundle.getString("message"), R.string.ok, R.string.cancel, new CustomDialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                replaceFragment(UpdateFragment.newInstance(), true);
                            }
                        }, new CustomDialogClickListener());
                        break;
                    case 2:
                        DialogUtils.createMessageDialog(MainActivity.this, bundle.getString("message"), R.string.ok, R.string.cancel, new CustomDialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                            }
                        }, new CustomDialogClickListener());
                        break;
                    case 3:
                        DialogUtils.createMessageDialog(MainActivity.this, bundle.getString("message"), R.string.ok, R.string.cancel, new CustomDialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                replaceFragment(MapUpdateFragment.newInstance(), true);

                            }
                        }, new CustomDialogClickListener());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true only for ACTION_SEARCH intents. The query goes to a shown SearchFragment, or a
     * new one is pushed on the back stack.
     */
    private boolean handleSearchIntent(Intent intent) {
        boolean result = true;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // An empty query expands the search view instead of leaving it collapsed, once the
            // options menu has made it; a launch that is itself a search comes before that.
            if (query.equals("") && searchView != null) {
                searchView.setIconified(false);
            }
            if (currentFragment != null && currentFragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) currentFragment;
                searchFragment.search(query);
            } else {
                replaceFragment(SearchFragment.newInstance(SearchFragment.SEARCH_QUERY_INSTANCE_TYPE, query), true);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Turns a VIEW intent into a single-location map screen and returns whether it did. This
     * requires a selected map. The app's own share-link form is read from the text after the last
     * "?": "m=5&q=35.7,51.4" gives map id 5 and coordinates 35.7, 51.4. A maps link is read from
     * the text after the last "q=". Any parse error is caught, logged, and reported as false.
     */
    private boolean handleSendLocation(Intent intent) {
        boolean result = true;
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                if (selectedMap != null) {
                    String searchQuery = intent.getDataString();
                    if (searchQuery != null) {
                        if (searchQuery.contains("marklink.example")) {
                            String[] qParts = null;
                            Long mapId = null;
                            // Each parameter is cut with substring(2), which assumes the parameter
                            // text begins with its two-character key such as "m=" or "q=".
                            String[] mp = searchQuery.substring(searchQuery.lastIndexOf("?") + 1).split("&");
                            for (String p : mp) {
                                if (p.contains("m=")) {
                                    mapId = Long.valueOf(p.substring(2));
                                } else if (p.contains("q=")) {
                                    qParts = p.substring(2).split(",");
                                }
                            }
                            if (mapId != null) {
                                MapEntityDao mapEntityDao = new MapEntityDao();
                                MapModel mapModel = mapEntityDao.queryEntity(MapModelDao.Properties.Id.eq(mapId));
                                if (mapModel == null) {
                                    showToast(getString(R.string.map_not_found));
                                    result = false;
                                } else {
                                    // A link for another map switches the selection first, through
                                    // the same path the map list uses, before the location screen
                                    // is pushed.
                                    if (!selectedMap.getId().equals(mapId)) {
                                        onMapSelected(mapModel);
                                    }
                                    // Exactly two comma-separated parts are required;
                                    // "35.7,51.4,10" or a missing q yields false without
                                    // navigating.
                                    if (qParts != null && qParts.length == 2) {
                                        double latitude = Double.valueOf(qParts[0]);
                                        double longitude = Double.valueOf(qParts[1]);
                                        replaceFragment(MapFragment.newInstance(MapFragment.SHOW_SINGLE_LOCATION, latitude, longitude), true);
                                    } else {
                                        result = false;
                                    }
                                }
                            } else {
                                result = false;
                            }
                        } else if (searchQuery.contains("maps.google")) {
                            String[] qParts = null;
                            qParts = searchQuery.substring(searchQuery.lastIndexOf("q=") + 2).split(",");
                            if (qParts.length == 2) {
                                double latitude = Double.valueOf(qParts[0]);
                                double longitude = Double.valueOf(qParts[1]);
                                replaceFragment(MapFragment.newInstance(MapFragment.SHOW_SINGLE_LOCATION, latitude, longitude), true);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }

            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            LOG.error(e.getMessage());
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is pushed on the back stack; the call still goes to the superclass so other
        // items keep their default handling.
        if (item.getItemId() == R.id.action_app_settings) {
            replaceFragment(SettingFragment.newInstance(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the splash with the map list when no map is selected, or the launcher otherwise,
     * without a back stack entry, so back never returns to the splash. The launch intent is
     * checked again for a location link now that the stored map is loaded. Then push registration
     * and the change log run, and finally any notification extras on the launch intent are
     * handled.
     */
    @Override
    public void onSplashTimedOut() {
        try {
            if (selectedMap == null) {
                MapListFragment mapListFragment = MapListFragment.newInstance(MapListFragment.FIRST_SELECT_INSTANCE_TYPE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mapListFragment).commit();
            } else {
                LauncherFragment dashboardFragment = LauncherFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, dashboardFragment).commit();
            }
            handleSendLocation(getIntent());
            getSupportActionBar().show();
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            // An empty result means there is no stored id, or it was stored by another app
            // version, so registration runs again.
            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                // Registration runs on a background thread. onSuccessTask sends the id to the
                // backend only if that succeeded and passes any fault straight to continueWith,
                // which stores the id only when the whole chain succeeded.
                registerGcm().onSuccessTask(new Continuation<String, Task<String>>() {
                    @Override
                    public Task<String> then(Task<String> task) throws Exception {
                        return sendRegistrationIdToBackend(MainActivity.this.context, task.getResult());
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws Exception {
                        if (!task.isFaulted()) {
                            log(task.getResult());
                            regid = task.getResult();
                            storeRegistrationId(MainActivity.this.context, regid);
                        } else {
                            task.getError().printStackTrace();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                log(regid);
            }
        } else {
            log("No valid Google Play Services APK found.");
        }
        // The stored version defaults to 0, so a first install also shows the change log; the
        // current version code is saved right after the dialog is created, so it appears once per
        // version.
        int installed_version = getSharedPreferences(SHARED_PREFERENCE_KEY, MODE_PRIVATE).getInt(CURRENT_APP_VERSION, 0);
        int versionCode = MarkMapApp.getVersionCode(getApplication());
        if (installed_version != versionCode) {
            ChangeLogListView chgListView = (ChangeLogListView) getLayoutInflater().inflate(R.layout.dialog_change_log, null);
            DialogUtils.createViewDialog(this, null, chgListView, R.string.close, null, new CustomDialogClickListener(), null);
            getSharedPreferences(SHARED_PREFERENCE_KEY, MODE_PRIVATE).edit().putInt(CURRENT_APP_VERSION, versionCode).apply();
        }
        handleNotificationIntent(getIntent());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass must save first so the fragment manager's state is in the bundle before a
        // fragment reference is put into it.
        super.onSaveInstanceState(outState);
        // The fragment shown, added by a transaction, is saved under CURRENT_FRAGMENT for the
        // restore to find.
        if (currentFragment != null && currentFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT, currentFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // With a non-null bundle, initializeFragment only looks up the saved fragment reference;
        // no splash is added again.
        initializeFragment(savedInstanceState);
    }

    public AndroidPreferences getPreferencesFacade() {
        return preferencesFacade;
    }

    /**
     * With saved state, only the currentFragment reference is restored. On a fresh start it shows
     * any pending migration message once, re-selects the stored map id (0 when none is stored)
     * through onMapSelected, and adds the splash without a back stack entry while the action bar
     * is hidden. onSplashTimedOut shows the bar again.
     */
    protected void initializeFragment(Bundle inState) {
        FragmentManager fm = getSupportFragmentManager();
        if (inState != null) {
            currentFragment = fm.getFragment(inState, CURRENT_FRAGMENT);
        } else {
            if (SHOW_MIGRATE_MESSAGE) {
                DialogUtils.showMessageDialog(this, MIGRATE_MESSAGE);
                SHOW_MIGRATE_MESSAGE = false;
            }
            Long id = getSharedPreferences(SHARED_PREFERENCE_KEY, MODE_PRIVATE).getLong(SELECTED_MAP_ID, 0);
            MapEntityDao mapEntityDao = new MapEntityDao();
            // onMapSelected takes a null result as "no map" and clears the selection, so a missing
            // record is handled there.
            onMapSelected(mapEntityDao.queryEntityByKey(id));
            currentFragment = AbstractSplashFragment.newInstance();
            getSupportActionBar().hide();
            getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    private void createSharedPreferences() {
        // Map view preferences live in a file named after this class's simple name, separate from
        // the SHARED_PREFERENCE_KEY file.
        preferencesFacade = new AndroidPreferences(this.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE));
    }

    public List<TileCache> getTileCaches() {
        return tileCaches;
    }

    /**
     * The custom action bar view holds the title view that updateFragment writes to. Registering
     * as back stack listener keeps the up arrow in step with the stack depth from the first
     * transaction on.
     */
    private void initialize() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setCustomView(R.layout.view_actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        shouldDisplayHomeUp();
    }

    /**
     * Fragments call this when they are shown. It records them as current and rebuilds the options
     * menu. The title is taken from IFragmentDetail when the fragment implements it; any other
     * fragment leaves the previous title in place.
     */
    public void updateFragment(Fragment fragment) {
        currentFragment = fragment;
        log(currentFragment.getClass().getSimpleName() + " Attached.");
        supportInvalidateOptionsMenu();
        if (currentFragment instanceof IFragmentDetail) {
            IFragmentDetail fragmentDetail = (IFragmentDetail) currentFragment;
            PersianTextView titleTextView = (PersianTextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
            if (fragmentDetail.getShowTitle()) {
                titleTextView.setText(fragmentDetail.getTitle());
            } else {
                titleTextView.setText("");
            }
        }
    }

    /**
     * The fragment is tagged with its class's simple name. The four animations cover enter, exit,
     * pop enter and pop exit. Back stack entries are unnamed, so a pop removes only the latest
     * one.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    public MapModel getSelectedMap() {
        return selectedMap;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up removes one back stack entry instead of finishing the activity; onBackStackChanged
        // then refreshes the arrow.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    public void shouldDisplayHomeUp() {
        //Enable Up button only if there are entries in the back stack
        boolean hasBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);

    }

    @Override
    public void onMapSelected(MapModel map) {
        boolean mapFilesExists = false;
        if (map != null) {
            log(map.toString());
            if (this.selectedMap != map) {
                resetParams();
            }
            File mapDir = new File(MarkMapApp.getAppPath(), map.getId().toString());
            if (mapDir.exists()) {
                if (map.getDataFile() != null && FileUtils.checkFileExists(mapDir, map.getDataFile())) {
                    if (map.getRouteFile() != null && FileUtils.checkFileExists(mapDir, map.getRouteFile())) {
                        if (map.getRoadFile() != null && FileUtils.checkFileExists(mapDir, map.getRoadFile())) {
                            if (FileUtils.checkFileExists(mapDir, "data.db")) {
                                mapFilesExists = true;
                            }
                        }
                    }
                }
            }
            if (mapFilesExists) {
                this.selectedMap = map;
                // Opens the accepted map's own mark database before any screen reads marks.
                DBManager.initMarkDb(getApplication(), map.getId());
                String rName;
                // The route folder name drops a trailing ".zip" and adds ROUTE_FOLDER_POSTFIX:
                // "graph.zip" and "graph" both give "graphr".
                if (map.getRouteFile().endsWith(".zip")) {
                    rName = map.getRouteFile().substring(0, map.getRouteFile().lastIndexOf(".zip")) + ROUTE_FOLDER_POSTFIX;
                } else {
                    rName = map.getRouteFile() + ROUTE_FOLDER_POSTFIX;
                }
                File routeFolder = new File(mapDir, rName);
                // Extraction runs only when the folder is missing. It runs in the background and
                // its task is not awaited, so this method returns before the folder is filled.
                if (!routeFolder.exists()) {
                    File file = new File(mapDir, map.getRouteFile());
                    unzipFile(file, routeFolder, false);
                }
            } else {
                FileUtils.clearDirectory(mapDir);
                map.delete();
                this.selectedMap = null;
            }
            // Removing before adding keeps the activity registered once however often a map is
            // selected.
            LiveConnectivityManager.singleton(MainActivity.this).removeObserver(this);
            LiveConnectivityManager.singleton(MainActivity.this).addObserver(this);

            if (searchMenuItem != null) {
                searchMenuItem.setVisible(this.selectedMap != null);
            }
        } else {
            // A null map clears the selection and hides search, as well as resetting the routing
            // and tile state.
            this.selectedMap = null;
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }
            resetParams();
        }
    }


    /**
     * Background form of the file check in onMapSelected: the returned task resolves to true only
     * when the folder and all four files exist, and it carries any exception as a fault.
     */
    private Task<Boolean> checkMapFilesExists(final File mapDir, final MapModel map) {
        final Task<Boolean>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mapDir.exists() && map.getDataFile() != null && FileUtils.checkFileExists(mapDir, map.getDataFile()) && map.getRouteFile() != null && FileUtils.checkFileExists(mapDir, map.getRouteFile()) && map.getRoadFile() != null && FileUtils.checkFileExists(mapDir, map.getRoadFile()) && FileUtils.checkFileExists(mapDir, "data.db");

            }
        }).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.isFaulted()) {
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(task.getResult());
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * resetHopper already clears both route points; the tile caches are destroyed before the list
     * reference is dropped so their resources are released.
     */
    private void resetParams() {
        routeStartLatLong = null;
        routeEndLatLong = null;
        resetHopper();
        if (tileCaches != null) {
            this.destroyTileCaches();
            tileCaches = null;
        }
        currentMapBoundingBox = null;

    }

    public LatLong getRouteStartLatLong() {
        return routeStartLatLong;
    }

    public LatLong getRouteEndLatLong() {
        return routeEndLatLong;
    }

    @Override
    public void onTileCacheCreated(List<TileCache> tileCaches) {
        // The map fragment hands over its caches here; from then on this activity destroys them.
        this.tileCaches = tileCaches;
    }

    @Override
    public void onRouteStartPointSelected(LatLong latLong, boolean checkToNavigateToRouteFragment, boolean navigateToRouteFragment) {
        routeStartLatLong = latLong;
        if (checkToNavigateToRouteFragment) {
            checkRoutePoints();
        } else if (navigateToRouteFragment) {
            replaceFragment(RouteFragment.newInstance(), true);
        }
    }

    @Override
    public void onRouteEndPointSelected(LatLong latLong, boolean checkToNavigateToRouteFragment, boolean navigateToRouteFragment) {
        routeEndLatLong = latLong;
        if (checkToNavigateToRouteFragment) {
            checkRoutePoints();
        } else if (navigateToRouteFragment) {
            replaceFragment(RouteFragment.newInstance(), true);
        }
    }

    @Override
    public void onSetCurrentBoundingBox(BoundingBox boundingBox) {
        // Stored so other screens can read the map area last reported, through
        // getCurrentMapBoundingBox; resetParams clears it on map change.
        currentMapBoundingBox = boundingBox;
    }

    private void checkRoutePoints() {
        // Both points are required; with only one set, nothing happens and the caller's screen
        // stays shown.
        if (routeEndLatLong != null && routeStartLatLong != null) {
            replaceFragment(RouteFragment.newInstance(), true);
        }

    }

    @Override
    public void onMarkSelectedAsRouteStartPoint(Mark mark) {
        // The mark and bookmark callbacks in this group only store the point and never navigate.
        routeStartLatLong = new LatLong(mark.getLatitude(), mark.getLongitude());

    }

    @Override
    public void onMarkSelectedAsRouteEndPoint(Mark mark) {
        routeEndLatLong = new LatLong(mark.getLatitude(), mark.getLongitude());
    }

    @Override
    public void onBookmarkSelectedAsRouteStartPoint(BookmarkMark bookmarkMark) {
        routeStartLatLong = new LatLong(bookmarkMark.getLatitude(), bookmarkMark.getLongitude());

    }

    @Override
    public void onBookmarkSelectedAsRouteEndPoint(BookmarkMark bookmarkMark) {
        routeEndLatLong = new LatLong(bookmarkMark.getLatitude(), bookmarkMark.getLongitude());
    }

    /**
     * Extracts the archive into destination in the background and returns a task that resolves to
     * the destination's absolute path, or faults with the extraction error. With deleteSrc true,
     * the archive is deleted only after every entry was written.
     */
    private Task<String> unzipFile(final File file, final File destination, final boolean deleteSrc) {

        final Task<String>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // An exception in the extraction loop removes the partial destination and faults
                // the returned task, so a later selection extracts the archive again.
                try {
                    ZipInputStream zipIn = new ZipInputStream(new FileInputStream(file));
                    if (!destination.exists()) {
                        destination.mkdir();
                    }
                    String workingDir = destination.getAbsolutePath();
                    if (!workingDir.endsWith("/")) {
                        workingDir += "/";
                    }
                    ZipEntry entry;
                    int size;
                    byte[] buffer = new byte[4096];
                    while ((entry = zipIn.getNextEntry()) != null) {
                        // Each entry is resolved against the destination. Entries whose canonical
                        // path falls outside it, such as "../x", are logged and skipped rather
                        // than written.
                        File target = new File(workingDir, entry.getName());
                        if (!isInsideFolder(destination, target)) {
                            log("[SKIP] " + entry.getName());
                            continue;
                        }
                        if (entry.isDirectory()) {
                            if (!target.exists()) {
                                target.mkdirs();
                            }
                            log("[DIR] " + entry.getName());
                            continue;
                        }
                        // Parent folders are created for each file, since an archive need not list
                        // its directory entries before the files inside them.
                        target.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(target);

                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one entry through the 4096-byte
                        // buffer.
                        while ((size = zipIn.read(buffer)) != -1) {
                            fos.write(buffer, 0, size);
                        }

                        fos.close();
                        log("[FILE] " + entry.getName());
                    }
                    zipIn.close();
                    if (deleteSrc) file.delete();


                } catch (Exception e) {
                    log("FAILED");
                    log(e.getMessage());
                    FileUtils.clearDirectory(destination);
                    throw e;
                }
                return destination.getAbsolutePath();
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                if (task.isFaulted()) {
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(task.getResult());
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }


    /**
     * Canonical paths resolve "." and ".." segments. Appending the separator keeps a sibling with
     * a shared prefix out: with base "/m/graphr/", the file "/m/graphr2/a" is rejected while
     * "/m/graphr/a" is accepted.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public GraphHopper getHopper() {
        return hopper;
    }

    @Override
    public void onHopperLoaded(GraphHopper hopper) {
        this.hopper = hopper;
    }

    @Override
    public void onReverseRoute() {
        LatLong temp = routeStartLatLong;
        routeStartLatLong = routeEndLatLong;
        routeEndLatLong = temp;
    }

    @Override
    public void onSetMyLocationAsRouteStart(Location location) {
        routeStartLatLong = new LatLong(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onSetMyLocationAsRouteEnd(Location location) {
        routeEndLatLong = new LatLong(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void clearRouteLocations() {
        routeEndLatLong = null;
        routeStartLatLong = null;
    }

    public boolean isRtl() {
        return rtl;
    }

    public SharedPreferences getMapSharedPreferences() {
        // With a selected map, the per-map file is the key plus the map id, such as
        // "MARK_MAP_APP7" for id 7; without one, the app-wide file is used.
        return selectedMap != null ? getSharedPreferences(SHARED_PREFERENCE_KEY + selectedMap.getId(), MODE_PRIVATE) : getSharedPreferences(SHARED_PREFERENCE_KEY, MODE_PRIVATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops connectivity callbacks while the activity is paused.
        LiveConnectivityManager.singleton(this).removeObserver(this);
    }

    @Override
    public void manageNotification(boolean connectionEnabled) {
        // Only a regained connection triggers the update check; a lost connection is ignored.
        if (connectionEnabled) {
            this.checkForUpdate();
        }
    }

    /**
     * Asks the backend whether the selected map has newer road, route, theme or data versions. The
     * last sync time from metadata row 1 is sent when that row exists. On finish the activity
     * stops observing connectivity, so each registration yields one check. On success the result
     * is copied into the shared updateStatus, observers are notified, and the map's update flag is
     * saved.
     */
    private void checkForUpdate() {
        if (selectedMap != null) {
            MetadataEntityDao mDao = new MetadataEntityDao();
            Metadata metaData = mDao.queryEntity(MetadataDao.Properties.Id.eq(1));
            RequestParams params = new RequestParams();
            params.add("rov", selectedMap.getRoadVersion().toString());
            params.add("ruv", selectedMap.getRouteVersion().toString());
            params.add("tv", selectedMap.getThemeVersion().toString());
            params.add("dv", selectedMap.getDataVersion().toString());
            if (metaData != null) {
                params.add("ls", metaData.getLastSync());
            }
            RestClient.get(selectedMap.getId() + "/check-update", params, new LoadUpdateResponseHandler(new LoadDataResponseHandler<UpdateStatus>() {
                @Override
                public void onRequestFinish() {
                    LiveConnectivityManager.singleton(MainActivity.this).removeObserver(MainActivity.this);
                }

                @Override
                public void onRequestSuccess(UpdateStatus result) {
                    updateStatus.setAvailable(result.isAvailable());
                    updateStatus.setKind(result.getKind());
                    updateStatus.setMapId(result.getMapId());
                    log(result.toString());
                    updateStatus.notifyChanged();
                    selectedMap.setUpdateAvailable(result.isAvailable());
                    selectedMap.update();

                }
            }));
        }
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    private void destroyTileCaches() {
        // Each cache is destroyed before the list is emptied; callers that drop the list set their
        // reference to null afterwards.
        for (TileCache tileCache : this.tileCaches) {
            tileCache.destroy();
        }
        this.tileCaches.clear();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Caches are released on destroy only if a map fragment ever handed them over.
        if (tileCaches != null) {
            this.destroyTileCaches();
        }


    }

    @Override
    public void onRequestRefreshUpdate() {
        checkForUpdate();
    }

    /**
     * Closing the graph releases its resources before the reference is dropped. The route points
     * are cleared with it, so no point from the previous map is left behind.
     */
    public void resetHopper() {
        if (hopper != null) {
            hopper.close();
        }
        hopper = null;
        routeEndLatLong = null;
        routeStartLatLong = null;
    }

    public BoundingBox getCurrentMapBoundingBox() {
        return currentMapBoundingBox;
    }

    /**
     * Returns true only for a SUCCESS result. A user-recoverable problem offers an install dialog
     * that opens Play Services' own error dialog, yet this call still returns false, so
     * registration waits for the next splash timeout.
     */
    private boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                DialogUtils.createMessageDialog(this, getString(R.string.please_install_google_play_services), R.string.install, R.string.later, new CustomDialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        GooglePlayServicesUtil.getErrorDialog(resultCode, MainActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                }, new CustomDialogClickListener());

            } else {
                log("This device is not supported.");

            }
            return false;
        }
        return true;
    }


    /**
     * The id is saved together with the running version code, so getRegistrationId can discard it
     * after an app upgrade.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = MarkMapApp.getVersionCode(getApplication());
        log("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Returns "" when no id is stored or when it was stored on another version code. The MIN_VALUE
     * default means a missing version never equals a real one.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            log("Registration not found.");
            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = MarkMapApp.getVersionCode(getApplication());
        if (registeredVersion != currentVersion) {
            log("App version changed.");
            return "";
        }
        return registrationId;

    }

    private SharedPreferences getGcmPreferences(Context context) {
        // Uses the app-wide preferences file, so the registration values sit beside the change-log
        // version and the selected map id.
        return context.getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Reports the registration id and a JSON description of the device to the backend's
     * "register-gcm" endpoint. The task resolves with the same id on a JSON object success
     * response, and faults with the wrapped throwable on a failure with a text body.
     */
    private Task<String> sendRegistrationIdToBackend(Context context, final String regid) {
        final Task<String>.TaskCompletionSource taskCompletionSource = Task.create();
        RequestParams params = new RequestParams();
        params.put("register_id", regid);
        params.put("info", new Gson().toJson(new PhoneModel(context)));
        RestClient.get("register-gcm", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                taskCompletionSource.setError(new RuntimeException(throwable));

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                taskCompletionSource.setResult(regid);
            }
        });
        return taskCompletionSource.getTask();

    }

    /**
     * The blocking register call runs on a background thread and creates the messaging instance if
     * none exists yet. A fault is printed and then passed to the returned task.
     */
    private Task<String> registerGcm() {
        final Task<String>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                return gcm.register(AppSettings.gcmSenderId());
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(task.getResult());
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    protected void log(String msg) {
        LOG.info(msg);
    }

    protected void log(String key, String msg) {
        // SLF4J treats the first argument as the format pattern and the second as the value for
        // its first "{}" placeholder.
        LOG.info(key, msg);
    }

    /**
     * Replaces any existing logback setup with two root appenders. LevelFilter accepts only events
     * at exactly its level, so the file receives ERROR events only and logcat receives INFO events
     * only. WARN and DEBUG events reach neither.
     */
    private void configureLogbackDirectly() {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.reset();

        PatternLayoutEncoder encoder1 = new PatternLayoutEncoder();
        encoder1.setContext(lc);
        encoder1.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder1.start();

        final LevelFilter errorLevel = new LevelFilter();
        errorLevel.setLevel(Level.ERROR);
        errorLevel.setOnMatch(FilterReply.ACCEPT);
        errorLevel.setOnMismatch(FilterReply.DENY);
        errorLevel.start();

        FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
        fileAppender.setContext(lc);
        // The log file name is appended directly to the app path string, so that path's own ending
        // decides where the file lands.
        fileAppender.setFile(MarkMapApp.getAppPath() + "ciyam.log");
        fileAppender.setEncoder(encoder1);
        fileAppender.addFilter(errorLevel);

        fileAppender.start();

        PatternLayoutEncoder encoder2 = new PatternLayoutEncoder();
        encoder2.setContext(lc);
        encoder2.setPattern("[%thread] %msg%n");
        encoder2.start();

        final LevelFilter infoFilter = new LevelFilter();
        infoFilter.setLevel(Level.INFO);
        infoFilter.setOnMatch(FilterReply.ACCEPT);
        infoFilter.setOnMismatch(FilterReply.DENY);
        infoFilter.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(lc);
        logcatAppender.addFilter(infoFilter);
        logcatAppender.setEncoder(encoder2);
        logcatAppender.start();

        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        rootLogger.addAppender(fileAppender);
        rootLogger.addAppender(logcatAppender);


    }

    /**
     * Font type 0, which is also the default when nothing is stored, loads the app's typeface; any
     * other stored value resets it. The result becomes the inherited defaultTypeface.
     */
    public void refreshTypeface() {
        int type = this.getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, MODE_PRIVATE).getInt(TypefaceUtils.ARG_FONT_TYPE_KEY, 0);
        log("type :" + type);
        if (type == 0) {
            TypefaceUtils.initializeTypeface(this);
        } else {
            TypefaceUtils.resetTypeface();
        }
        defaultTypeface = TypefaceUtils.TYPEFACE;

    }

    @Override
    public void onSelectAsRouteStartPoint(BookmarkMark bookmarkMark) {
        routeStartLatLong = new LatLong(bookmarkMark.getLatitude(), bookmarkMark.getLongitude());
        replaceFragment(RouteFragment.newInstance(), true);

    }

    @Override
    public void onSelectAsRouteEndPoint(BookmarkMark bookmarkMark) {
        routeEndLatLong = new LatLong(bookmarkMark.getLatitude(), bookmarkMark.getLongitude());
        replaceFragment(RouteFragment.newInstance(), true);
    }

    @Override
    public void onSelectRouteMeToBookmark(BookmarkMark bookmarkMark) {
        // Only the end point is set; the start is left as it was, and the route screen opens in
        // ROUTE_TO_MARK_TYPE mode.
        routeEndLatLong = new LatLong(bookmarkMark.getLatitude(), bookmarkMark.getLongitude());
        replaceFragment(RouteFragment.newInstance(RouteFragment.ROUTE_TO_MARK_TYPE), true);
    }

    @Override
    public void onSelectAsRouteStartPoint(Mark mark) {
        routeStartLatLong = new LatLong(mark.getLatitude(), mark.getLongitude());
        replaceFragment(RouteFragment.newInstance(), true);
    }

    @Override
    public void onSelectAsRouteEndPoint(Mark mark) {
        routeEndLatLong = new LatLong(mark.getLatitude(), mark.getLongitude());
        replaceFragment(RouteFragment.newInstance(), true);
    }

    @Override
    public void onSelectRouteMeToMark(Mark mark) {
        // Same as the bookmark form above, but for a mark: the end point is set and the route
        // screen opens in ROUTE_TO_MARK_TYPE mode.
        routeEndLatLong = new LatLong(mark.getLatitude(), mark.getLongitude());
        replaceFragment(RouteFragment.newInstance(RouteFragment.ROUTE_TO_MARK_TYPE), true);
    }
}
