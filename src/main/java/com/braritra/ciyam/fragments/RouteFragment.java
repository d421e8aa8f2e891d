/*
 * Lets the user pick a route start and end, each from the map, the device location or favorites,
 * and shows the car route between them as a distance, a duration and a list of turn instructions.
 * When the view is created, it reuses the host's routing graph or loads one from the selected
 * map's folder on a background Bolts task. Once a graph exists, each change to the points goes
 * through checkForRun, which routes on a background thread and fills the views on the UI thread.
 * The points live in the host activity and change only through the listener interface, so this
 * fragment reads them back after each change. The whole route, or one instruction's points, can be
 * opened on a map fragment.
 */
package com.braritra.ciyam.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.AlgorithmOptions;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.util.Instruction;
import com.graphhopper.util.TranslationMap;
import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.Iconics;
import com.velbevik.iconics.IconicsDrawable;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.DialogUtils;
import com.braritra.ciyam.core.InstructionAdapter;
import com.braritra.ciyam.models.app.MapModel;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.telsanix.components.PersianButton;
import org.telsanix.components.PersianTextView;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.layer.MyLocationOverlay;

/**
 * Acts as the click listener for both point buttons and for the instruction rows. The host
 * activity must implement OnRouteFragmentInteractionListener, which onAttach enforces.
 */
public class RouteFragment extends BaseWaitableFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private OnRouteFragmentInteractionListener mListener;
    private PersianButton selectStartPoint;
    private PersianButton selectEndPoint;
    /**
     * True only while loadGraphStorage runs. It is volatile because it is written before the
     * background load starts and read on the UI thread.
     */
    private volatile boolean prepareInProgress = false;
    private GraphHopper hopper;
    private MapModel mapModel;
    private ListView listView;
    /**
     * Holds the latest routing result, even one that carries errors. The show-on-map action checks
     * hasErrors before using it.
     */
    private GHResponse lastResponse;
    private MenuItem showOnMapItem;
    private MenuItem reverseItem;
    private PersianTextView distanceTextView;
    private PersianTextView millisTextView;
    private MenuItem clearResultItem;
    public static final int ROUTE_TO_MARK_TYPE = 1;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * True from the moment a location request is registered until the first fix arrives. While it
     * is true, the clear action cancels the request instead of clearing the route.
     */
    private boolean isBusyForLocation = false;

    public static RouteFragment newInstance() {
        // Stores -1 as the instance type. Because that does not equal ROUTE_TO_MARK_TYPE, the
        // fragment does not look up the device location by itself.
        return RouteFragment.newInstance(-1);
    }
    public static RouteFragment newInstance(int instanceType) {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        fragment.setArguments(args);
        return fragment;
    }

    public RouteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here because prepare, called from onViewCreated, needs the map's id and route file
        // name to find the graph folder.
        mapModel = getSuperActivity().getSelectedMap();
        return inflater.inflate(R.layout.fragment_route, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectStartPoint = (PersianButton) view.findViewById(R.id.select_start_point_button);
        selectEndPoint = (PersianButton) view.findViewById(R.id.select_end_point_button);
        // Runs only after both buttons are found, because these checks set the button text.
        checkStartPoint();
        checkEndPoint();
        selectStartPoint.setOnClickListener(this);
        selectEndPoint.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.list1);
        listView.setOnItemClickListener(this);
        distanceTextView = (PersianTextView) view.findViewById(R.id.distance);
        distanceTextView.setVisibility(View.GONE);
        millisTextView = (PersianTextView) view.findViewById(R.id.millis);
        millisTextView.setVisibility(View.GONE);
        // Runs last because it may route at once, and the result callback writes to the list and
        // text views found above.
        prepare();
    }

    private void checkEndPoint() {
        // The "{gmd-check}" token is turned into a check-mark icon on the button by the Iconics
        // builder, so a chosen end point is marked. Without a point, the plain label is restored.
        if(getSuperActivity().getRouteEndLatLong() != null) {
            selectEndPoint.setText(getString(R.string.select_end_point) + "{gmd-check}");
            new Iconics.IconicsBuilder().ctx(getActivity()).on(selectEndPoint).build();
        } else {
            selectEndPoint.setText(getString(R.string.select_end_point));
        }
    }

    private void checkStartPoint() {
        // Same marking as checkEndPoint, applied to the start button.
        if(getSuperActivity().getRouteStartLatLong() != null) {
            selectStartPoint.setText(getString(R.string.select_start_point) + "{gmd-check}");
            new Iconics.IconicsBuilder().ctx(getActivity()).on(selectStartPoint).build();
        } else {
            selectStartPoint.setText(getString(R.string.select_start_point));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clearer message when the host does not implement the listener,
            // because every point change goes through mListener.
            mListener = (OnRouteFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRouteFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Drops a pending location request, so its callback does not fire after mListener has been
        // cleared.
        if(locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_route, menu);
        reverseItem = menu.findItem(R.id.action_reverse);
        reverseItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_swap_vert).actionBarSize().color(Color.WHITE));

        showOnMapItem = menu.findItem(R.id.action_show_on_map);
        showOnMapItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_map).color(Color.WHITE).actionBarSize());

        clearResultItem = menu.findItem(R.id.action_clear_result);
        clearResultItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_clear).color(Color.WHITE).actionBarSize());

        // Shows the map action only when a route's instructions are already listed, so the state
        // is restored when the menu is rebuilt.
        if(listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0)
            showOnMapItem.setVisible(true);
        if(getSuperActivity().getRouteEndLatLong() != null || getSuperActivity().getRouteStartLatLong() != null)
            clearResultItem.setVisible(true);
        // The menu can be created after a routing has begun, so the progress view is put back on
        // the reverse item here.
        if (isRunning) {
            MenuItemCompat.setActionView(reverseItem, R.layout.actionbar_progress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.action_reverse) {
            // The host swaps the points. While the graph is still loading, routing is skipped here
            // because finishPrepare calls checkForRun when the load ends.
            mListener.onReverseRoute();
            if(!prepareInProgress)
                checkForRun();
        }  else if (item.getItemId() == R.id.action_clear_result) {
            // While waiting for a location fix, this action only cancels that request and removes
            // the progress indicators. The route points are kept.
            if(isBusyForLocation) {
                hideWait();
                if(reverseItem != null)
                    MenuItemCompat.setActionView(reverseItem, null);
                if(locationManager != null && locationListener != null)
                    locationManager.removeUpdates(locationListener);
                isBusyForLocation = false;
            } else {
                // Otherwise it clears both points in the host, then resets the buttons, the
                // instruction list and both text views, and forgets the last response.
                mListener.clearRouteLocations();
                clearResultItem.setVisible(false);
                showOnMapItem.setVisible(false);
                lastResponse = null;
                checkEndPoint();
                checkStartPoint();
                listView.setAdapter(null);
                distanceTextView.setText("");
                distanceTextView.setVisibility(View.GONE);
                millisTextView.setText("");
                millisTextView.setVisibility(View.GONE);
            }
        } else if (item.getItemId() == R.id.action_show_on_map) {
            if(lastResponse != null && !lastResponse.hasErrors()) {
                // Copies the route's polyline into parallel latitude and longitude arrays of equal
                // length. The map fragment receives these arrays.
                double[] lats = new double[lastResponse.getPoints().getSize()];
                double[] longs = new double[lastResponse.getPoints().getSize()];
                for (int j = 0; j < lastResponse.getPoints().getSize(); j++) {
                    lats[j] = lastResponse.getPoints().getLatitude(j);
                    longs[j] = lastResponse.getPoints().getLongitude(j);
                }
                getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.SHOW_LAT_LONGS_TYPE, lats, longs), true);
            }
        }
        else result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public String getTitle() {
        return getString(R.string.route_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public int[] getHiddenMenuItems() {
        // The search action is the single entry returned.
        return new int[] {R.id.action_search};
    }

    public interface OnRouteFragmentInteractionListener {
        void onHopperLoaded(GraphHopper hopper);
        void onReverseRoute();
        void clearRouteLocations();
        void onSetMyLocationAsRouteStart(Location location);
        void onSetMyLocationAsRouteEnd(Location location);
    }

    @Override
    public void onClick(View view) {
        // The same three choices are offered for both buttons. The index chosen in the dialog maps
        // to them in this order: 0 for the map, 1 for my location, 2 for favorites.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialog_menu);
        arrayAdapter.add(getString(R.string.select_from_map));
        arrayAdapter.add(getString(R.string.select_my_location));
        arrayAdapter.add(getString(R.string.select_from_favorite));
        if(view.getId() == R.id.select_start_point_button) {
            DialogUtils.showListDialog(getActivity(), arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            getSuperActivity().replaceFragment(
                                    MapFragment.newInstance(MapFragment.ROUTE_START_TYPE), true);
                            break;
                        case 1:
                            // Type 0 means route start, and type 1, used for the end button, means
                            // route end.
                            setMyLocationAsRoutePoint(0);
                            break;
                        case 2:
                            getSuperActivity().replaceFragment(
                                    FavoriteFragment.newInstance(FavoriteFragment.ROUTE_START_TYPE), true);
                            break;
                    }
                }
            });
        } else if(view.getId() == R.id.select_end_point_button) {
            DialogUtils.showListDialog(getActivity(), arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.ROUTE_END_TYPE), true);
                            break;
                        case 1:
                            setMyLocationAsRoutePoint(1);
                            break;
                        case 2:
                            getSuperActivity().replaceFragment(FavoriteFragment.newInstance(FavoriteFragment.ROUTE_END_TYPE), true);
                            break;
                    }
                }
            });
        }
    }

    private void prepare() {
        // A graph already held by the host is reused. Otherwise, one is loaded only when its
        // folder exists on disk. If the folder is missing, nothing happens: hopper stays null and
        // no routing runs.
        if(getSuperActivity().getHopper() == null) {
            File mapsFolder = new File(MarkMapApp.getAppPath() + File.separator + mapModel.getId() + File.separator);
            // the routing graph folder is named after the route file with an "r" suffix
            String routeFolderName = mapModel.getRouteFile().endsWith(".zip") ?
                    mapModel.getRouteFile().substring(0, mapModel.getRouteFile().lastIndexOf(".zip")) + MainActivity.ROUTE_FOLDER_POSTFIX :
                    mapModel.getRouteFile() + MainActivity.ROUTE_FOLDER_POSTFIX;
            // For example, a route file "city.zip" gives the folder "city" plus
            // ROUTE_FOLDER_POSTFIX, inside the map's id folder under the app path.
            File destFolder = new File(mapsFolder, routeFolderName);
            if(destFolder.exists()) {
                // Set before the load starts, so a reverse pressed meanwhile does not try to
                // route.
                prepareInProgress = true;
                loadGraphStorage(destFolder.getAbsolutePath())
                        .continueWith(new Continuation<GraphHopper, Void>() {
                            @Override
                            public Void then(Task<GraphHopper> task) throws Exception {
                                // A fragment left while the graph loaded has no host to tell.
                                if (!isAdded())
                                    return null;
                                if (task.isFaulted()) {
                                    // On failure, the user is told, and the selected map's route
                                    // version is lowered by one and saved through update(). hopper
                                    // stays null.
                                    getSuperActivity().showToast(getResources().getString(R.string.cannot_load_route_data));
                                    getSuperActivity().getSelectedMap().setRouteVersion(getSuperActivity().getSelectedMap().getRouteVersion() - 1);
                                    getSuperActivity().getSelectedMap().update();
                                } else {
                                    hopper = task.getResult();
                                    // Passes the loaded graph to the host, which can then return
                                    // it through getHopper the next time this fragment is shown.
                                    mListener.onHopperLoaded(hopper);
                                }
                                // Runs in both cases, so prepareInProgress is always cleared when
                                // a load attempt ends.
                                finishPrepare();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        } else {
            hopper = getSuperActivity().getHopper();
            // When opened to route to a mark, the device location becomes the start, and
            // checkForRun routes once the mark is set as the end.
            if(mInstanceType.equals(ROUTE_TO_MARK_TYPE))
                setMyLocationAsRoutePoint(0);
            checkForRun();
        }

    }

    private Task<GraphHopper> loadGraphStorage(final String path) {
        // Forwards the background task's result or error to a separate task that the caller
        // continues on the UI thread. Errors are also printed.
        final Task<GraphHopper>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<GraphHopper>() {
            @Override
            public GraphHopper call() throws Exception {
                // Sets up a mobile instance with contraction hierarchies on the "fastest"
                // weighting and the car encoder before load reads the graph at path.
                GraphHopper tmpHopp = new GraphHopper().forMobile();
                tmpHopp.setCHEnable(true);
                tmpHopp.setCHWeighting("fastest");
                tmpHopp.setEncodingManager(new EncodingManager(EncodingManager.CAR));
                tmpHopp.load(path);
                return tmpHopp;
            }
        }).continueWith(new Continuation<GraphHopper, Void>() {
            @Override
            public Void then(Task<GraphHopper> task) throws Exception {
                if (task.isFaulted()) {
                    taskCompletionSource.setError(task.getError());
                    task.getError().printStackTrace();
                } else {
                    taskCompletionSource.setResult(task.getResult());
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    private Task<GHResponse> calculatePath(final GraphHopper graphHopper, final LatLong fromLatLong, final LatLong toLatLong) {
        final Task<GHResponse>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<GHResponse>() {
            @Override
            public GHResponse call() throws Exception {
                // Bidirectional Dijkstra is asked for explicitly, and the "instructions" hint
                // makes the response carry turn instructions for the list.
                GHRequest req = new GHRequest(fromLatLong.latitude, fromLatLong.longitude,
                        toLatLong.latitude, toLatLong.longitude).
                        setAlgorithm(AlgorithmOptions.DIJKSTRA_BI);
                req.getHints().put("instructions", "true");
                return graphHopper.route(req);
            }
        }).continueWith(new Continuation<GHResponse, Void>() {
            @Override
            public Void then(Task<GHResponse> task) throws Exception {
                if (task.isFaulted()) {
                    taskCompletionSource.setError(task.getError());
                    task.getError().printStackTrace();
                } else {
                    taskCompletionSource.setResult(task.getResult());
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Called on the UI thread after each load attempt. It routes only when the graph actually
     * loaded.
     */
    private void finishPrepare() {
        prepareInProgress = false;
        if (hopper != null) {
            if(mInstanceType.equals(ROUTE_TO_MARK_TYPE))
                setMyLocationAsRoutePoint(0);
            checkForRun();
        }
    }

    private void checkForRun() {
        // Routing needs a graph and both points. If any is missing, nothing happens and the
        // current results stay on screen.
        if (hopper != null && getSuperActivity().getRouteStartLatLong() != null && getSuperActivity().getRouteEndLatLong() != null) {
            if(reverseItem != null) {
                // The wait dialog and the progress view are shown only when the menu already
                // exists.
                showWait(getString(R.string.please_wait));
                if(reverseItem != null)
                    MenuItemCompat.setActionView(reverseItem, R.layout.actionbar_progress);
            }

            calculatePath(hopper, getSuperActivity().getRouteStartLatLong(), getSuperActivity().getRouteEndLatLong())
                    .continueWith(new Continuation<GHResponse, Void>() {
                        @Override
                        public Void then(Task<GHResponse> task) throws Exception {
                            // A routing that threw is told as a response with that error.
                            GHResponse response = task.isFaulted() ? new GHResponse().addError(task.getError()) : task.getResult();
                            lastResponse = response;
                            if (!response.hasErrors()) {
                                // The instruction texts are translated with the "fa.txt" asset,
                                // imported into a map for the default locale.
                                TranslationMap.TranslationHashMap tr = new TranslationMap.TranslationHashMap(Locale.getDefault());
                                tr.doImport(getActivity().getAssets().open(
                                        "fa.txt"));

                                if (response != null) {
                                    showOnMapItem.setVisible(true);
                                    clearResultItem.setVisible(true);
                                    // Distance in meters is cut to tenths of a kilometer: 12345 /
                                    // 100 = 123.45, cast to 123, then / 10 gives 12.3.
                                    distanceTextView.setText(getString(R.string.distance) + (int)(response.getDistance() / 100) / 10f + getString(R.string.km));
                                    distanceTextView.setVisibility(View.VISIBLE);
                                    // Duration in milliseconds is rounded to whole minutes: 754000
                                    // / 60000 = 12.57, which rounds to 13.
                                    millisTextView.setText(getString(R.string.millis) + Math.round(response.getMillis() / (60 * 1000f)) + getString(R.string.minute));
                                    millisTextView.setVisibility(View.VISIBLE);
                                    InstructionAdapter adapter = new InstructionAdapter(response.getInstructions(), tr);
                                    listView.setAdapter(adapter);
                                }

                            } else {
                                // Each routing error's message is logged before the single toast.
                                for (Throwable throwable : response.getErrors()) {
                                    log(throwable.getMessage());
                                }
                                getSuperActivity().showToast(getString(R.string.error_routing));
                            }
                            // These steps run after both success and error, so the progress
                            // indicators never stay on after a routing.
                            if(reverseItem != null)
                                MenuItemCompat.setActionView(reverseItem, null);
                            hideWait();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter holds Instruction objects. The points of the tapped one are copied into
        // arrays and shown on a map fragment.
        Instruction instruction = (Instruction)adapterView.getAdapter().getItem(i);
        if(instruction != null) {
            double[] lats = new double[instruction.getPoints().getSize()];
            double[] longs = new double[instruction.getPoints().getSize()];
            for (int j = 0; j < instruction.getPoints().getSize(); j++) {
                lats[j] = instruction.getPoints().getLatitude(j);
                longs[j] = instruction.getPoints().getLongitude(j);
            }
            getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.SHOW_LAT_LONGS_TYPE, lats, longs), true);
        }
    }

    private void setMyLocationAsRoutePoint(final int type) {
        // Type 0 sets the route start and type 1 the route end. Each call replaces the fields
        // locationManager and locationListener.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A request still waiting for its fix is dropped, so only the new listener stays registered.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        // A zero time and a zero distance ask for updates as often as possible. Only the first fix
        // is used, because the listener removes itself.
        float minDistance = 0;
        long minTime = 0;
        boolean isProviderEnable = false;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Unregistering the listener removes it from every provider it was registered
                // with, so a second fix from another provider does not arrive.
                locationManager.removeUpdates(this);
                isBusyForLocation = false;
                // When the host knows the current map's bounding box, a fix outside it is refused
                // with a toast and no point is set. With no box, the fix is always used.
                if(getSuperActivity().getCurrentMapBoundingBox() != null) {
                    if (getSuperActivity().getCurrentMapBoundingBox().contains(MyLocationOverlay.locationToLatLong(location))) {
                        if(type == 0) {
                            mListener.onSetMyLocationAsRouteStart(location);
                            checkStartPoint();
                        }
                        else if(type == 1) {
                            mListener.onSetMyLocationAsRouteEnd(location);
                            checkEndPoint();
                        }
                        // Routing is tried after each accepted point. It runs only if the other
                        // point is also set.
                        checkForRun();
                    } else {
                        getSuperActivity().showToast(getString(R.string.out_of_bounding_box));
                    }
                } else {
                    if(type == 0) {
                        mListener.onSetMyLocationAsRouteStart(location);
                        checkStartPoint();
                    }
                    else if(type == 1) {
                        mListener.onSetMyLocationAsRouteEnd(location);
                        checkEndPoint();
                    }
                    checkForRun();
                }

                // The progress indicators are cleared even when the fix was refused.
                if(reverseItem != null)
                    MenuItemCompat.setActionView(reverseItem, null);
                hideWait();
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // The same listener is registered with both the GPS and the network provider when both are
        // enabled, and the first fix from either is used.
        for (String s : locationManager.getProviders(true)) {
            if ((LocationManager.GPS_PROVIDER.equals(s) || LocationManager.NETWORK_PROVIDER.equals(s))) {
                if(reverseItem != null)
                    MenuItemCompat.setActionView(reverseItem, R.layout.actionbar_progress);
                showWait(getString(R.string.determine_your_location));
                isBusyForLocation = true;
                locationManager.requestLocationUpdates(s, minTime, minDistance, locationListener);
                isProviderEnable = true;
            }
        }
        // If neither GPS nor network is enabled, the user is told and no wait state is entered.
        if(!isProviderEnable)
            DialogUtils.showMessageDialog(getActivity(), getString(R.string.no_location_provider_available));
    }
}
