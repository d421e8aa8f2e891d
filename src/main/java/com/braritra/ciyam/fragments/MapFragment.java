/*
 * Loads the selected local map file into a mapsforge MapView and restores the last zoom and centre
 * from preferences. It then draws overlays chosen by the instance type in its arguments: a single
 * mark, a list of marks, a category's marks, favourites, a route polyline, a street, or pickers
 * for route start and end points. The static newInstance overloads pack the type and its data into
 * a Bundle. onCreateView builds the view, and onViewCreated runs initializeMapView, which adds the
 * base tile layer, the mark layer and the shown bookmarks before prepareMapLayers adds the
 * type-specific overlays. Fitting the map to a set of points waits for onAfterDimensionSet,
 * because the zoom calculation needs the view's size. Taps and long presses drive a detail panel,
 * route point selection, bookmark creation and a bookmark action mode, and results go back to the
 * host activity through OnMapFragmentInteractionListener.
 */
package com.braritra.ciyam.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.IconicsButton;
import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.velbevik.iconics.typeface.IIcon;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.CiyamIconFont;
import com.braritra.ciyam.core.CustomDialogClickListener;
import com.braritra.ciyam.core.DialogUtils;
import com.braritra.ciyam.core.MarkLayer;
import com.braritra.ciyam.core.MarkMapFont;
import com.braritra.ciyam.core.SearchResult;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;
import com.braritra.ciyam.db.CategoryMarkEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.BookmarkMarkDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.CategoryMarkDao;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.MarkDao;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telsanix.components.PersianCheckBox;
import org.telsanix.components.PersianEditText;
import org.telsanix.components.PersianTextView;
import org.telsanix.utils.TextUtils;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewDimension;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.ExternalRenderTheme;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

/**
 * Implements View.OnClickListener for the two buttons of the mark detail panel. The same instance
 * is also registered as the base layer's press listener, the map dimension listener and the
 * location overlay listener, so the overridden onTapLayer, onLongPressLayer, onAfterDimensionSet,
 * onStartLocate and onReceiveLocation below receive those events.
 */
public class MapFragment extends BaseMapFragment implements View.OnClickListener {

    /**
     * PARAM_LAT_ARRAY_KEY and PARAM_LONG_ARRAY_KEY hold double arrays for SHOW_LAT_LONGS_TYPE but
     * single doubles for the SHOW_SINGLE_LOCATION overload. The reader has to match the writer:
     * createRouteLayer calls getDoubleArray and createSingleMarker calls getDouble.
     */
    public static final String PARAM_LONG_ARRAY_KEY = "PARAM_LONG_ARRAY_KEY";
    public static final String PARAM_LAT_ARRAY_KEY = "PARAM_LAT_ARRAY_KEY";
    private static final String PARAM_IDS_KEY = "PARAM_IDS_KEY";
    private static final String PARAM_LINE_STRING_KEY = "PARAM_LINE_STRING_KEY";
    private static final String PARAM_BB_ARRAY_KEY = "PARAM_BB_ARRAY_KEY";
    private static final String PARAM_ID_KEY = "PARAM_ID_KEY";
    /**
     * Instance types are stored under ARG_INSTANCE_TYPE_PARAM and compared with mInstanceType
     * through equals; prepareMapLayers picks the overlays by them. The value -1, set by the
     * no-argument newInstance, matches none of these constants and gives a plain map on which a
     * long press also offers to set route start and end points.
     */
    public static final Integer SHOW_MARK_TYPE = 0;
    public static final Integer ROUTE_START_TYPE = 1;
    public static final Integer ROUTE_END_TYPE = 2;
    public static final Integer SHOW_MARK_LIST_TYPE = 3;
    public static final Integer SHOW_FAVORITE_MARKS_TYPE = 4;
    public static final Integer SHOW_CATEGORY_MARKS_TYPE = 5;
    public static final Integer SHOW_LAT_LONGS_TYPE = 6;
    public static final Integer SHOW_STREET_TYPE = 7;
    public static final Integer SHOW_BOOKMARK_TYPE = 8;
    public static final Integer SHOW_SINGLE_LOCATION = 9;
    /**
     * True while location tracking is meant to be on. The location menu item toggles it,
     * onReceiveLocation clears it when a fix falls outside the map data, and initializeMapView
     * reads it to recreate the overlay when the view is rebuilt.
     */
    private boolean locationActive = false;
    private OnMapFragmentInteractionListener mListener;
    private MenuItem locationMenu;
    /**
     * Created lazily by createRouteStart and createRouteEnd and moved after that, not recreated.
     * The done menu item keeps a route picker open while the marker for its point is still null.
     */
    private Marker routeStartMarker;
    private Marker routeEndMarker;
    private RelativeLayout markDetailContainer;
    /**
     * Id of the item shown in the detail panel. isBookmarkMark tells whether it is a bookmark id
     * or a mark id, and that decides which detail fragment the show-detail button opens.
     */
    private Long mSelectedMarkId;
    private PersianTextView markTitleView;
    private PersianTextView markAddressView;
    private IconicsButton zoomInButton;
    private IconicsButton zoomOutButton;
    /**
     * Envelope of the points drawn by the list-style layers. Its x holds latitude and its y
     * longitude, because the coordinates are built as (lat, long). It stays null for zero or one
     * point and is read by onAfterDimensionSet.
     */
    private Envelope boundingBoxEnvelope = null;
    private boolean snapToLocationEnable = false;
    /**
     * One-shot flag: onAfterDimensionSet fits the map to the requested bounds the first time the
     * view gets a size, then clears it so later size changes leave the user's position alone.
     */
    private boolean zoomToBoundingBox = true;
    private boolean isBookmarkMark = false;
    /**
     * While this is non-null, a long press on a bookmark does not start a second action mode. The
     * selected bookmark and its marker below are the targets of edit, remove and move, and
     * isInMoveBookmark makes map taps move that marker.
     */
    private ActionMode mBookmarkActionMode = null;
    private BookmarkMark mSelectedBookmarkMark = null;
    private Marker mSelectedBookmarkMarker = null;
    private boolean isInMoveBookmark = false;
    /**
     * Taken from the activity in onCreate. It supplies the title, and initializeMapView reads the
     * zoom limits and theme file from it.
     */
    private MapModel mapModel;

    public MapFragment() {
    }

    /**
     * Type -1 gives the plain map with route options in the long-press menu.
     */
    public static MapFragment newInstance() {
        return newInstance(-1);
    }

    public static MapFragment newInstance(int instanceType) {
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        return newInstance(args);
    }

    /**
     * Used for the types whose layer builders read PARAM_ID_KEY: SHOW_MARK_TYPE,
     * SHOW_BOOKMARK_TYPE and SHOW_CATEGORY_MARKS_TYPE.
     */
    public static MapFragment newInstance(int instanceType, Long id) {
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putLong(PARAM_ID_KEY, id);
        return newInstance(args);
    }

    /**
     * Mark ids for SHOW_MARK_LIST_TYPE, read by createMarkListLayer.
     */
    public static MapFragment newInstance(int instanceType, long[] ids) {
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putLongArray(PARAM_IDS_KEY, ids);
        return newInstance(args);
    }

    /**
     * Parallel latitude and longitude arrays for SHOW_LAT_LONGS_TYPE. createPolyline and
     * createRouteLayer loop over the latitude array's length and index the longitude array with
     * the same index, so the two arrays must line up.
     */
    public static MapFragment newInstance(int instanceType, double[] lats, double[] longs) {
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putDoubleArray(PARAM_LAT_ARRAY_KEY, lats);
        args.putDoubleArray(PARAM_LONG_ARRAY_KEY, longs);
        return newInstance(args);
    }

    /**
     * The SHOW_SINGLE_LOCATION form stores single doubles under the same keys the array form uses.
     */
    public static MapFragment newInstance(int instanceType, double lat, double lng) {
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putDouble(PARAM_LAT_ARRAY_KEY, lat);
        args.putDouble(PARAM_LONG_ARRAY_KEY, lng);
        return newInstance(args);
    }

    /**
     * SHOW_STREET_TYPE: a multi-line string parsed by SearchResult.convertMultilineString, and a
     * four-value box that onAfterDimensionSet reads in order as minLat, minLong, maxLat, maxLong.
     */
    public static MapFragment newInstance(int instanceType, String lineString, double[] bb) {
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putString(PARAM_LINE_STRING_KEY, lineString);
        args.putDoubleArray(PARAM_BB_ARRAY_KEY, bb);
        return newInstance(args);
    }

    /**
     * Every public overload ends here, so the type and its data travel as fragment arguments and
     * are still there when the framework re-creates the fragment.
     */
    private static MapFragment newInstance(Bundle args) {
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // With a map model the title is the map_fragment string, a space and the map's title;
        // without one it is the string alone.
        return mapModel != null ? getString(R.string.map_fragment) + " " + mapModel.getTitle() : getString(R.string.map_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view exists. onCreateView checks the selected map again and pops the
        // fragment when it is null, so initializeMapView does not run without a map.
        mapModel = getSuperActivity().getSelectedMap();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_map, menu);

        // locationMenu is kept so the location callbacks can swap its icon and progress view;
        // onReceiveLocation does nothing while it is null.
        locationMenu = menu.findItem(R.id.action_location);
        locationMenu.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_gps_fixed).color(Color.WHITE).actionBarSize());
        MenuItem doneItem = menu.findItem(R.id.action_done);
        doneItem.setIcon(new IconicsDrawable(getActivity(), MarkMapFont.Icon.ran_ok).color(Color.WHITE).actionBarSize());
        // The done action is visible only in the route start and route end pickers.
        doneItem.setVisible(mInstanceType.equals(ROUTE_START_TYPE) || mInstanceType.equals(ROUTE_END_TYPE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // The icon shows the action: gps_fixed while tracking is off, location_searching right
        // after it is turned on.
        if (item.getItemId() == R.id.action_location) {
            if (locationActive) {
                item.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_gps_fixed).color(Color.WHITE).actionBarSize());
                myLocationOverlay.disableMyLocation();
                mapView.getLayerManager().getLayers().remove(myLocationOverlay);
            } else {
                // Each enable builds and adds a new overlay. Disable stops location updates and
                // takes the layer off.
                myLocationOverlay = createLocationOverlay();
                mapView.getLayerManager().getLayers().add(myLocationOverlay);
                item.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_location_searching).color(Color.WHITE).actionBarSize());
                myLocationOverlay.enableMyLocation(true);
            }
            locationActive = !locationActive;
        } else if (item.getItemId() == R.id.action_done) {
            // A route picker closes only when a marker exists for the point it picks; otherwise a
            // toast asks for a point and the fragment stays.
            if ((mInstanceType.equals(ROUTE_START_TYPE) && routeStartMarker == null) || (mInstanceType.equals(ROUTE_END_TYPE) && routeEndMarker == null))
                getSuperActivity().showToast(getString(R.string.please_select_route_point));
            else
                getFragmentManager().popBackStack();
        } else {
            // Items not handled here go to BaseMapFragment, whose result is returned.
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. Any other activity fails here, with a
            // message naming it, instead of failing later at the first callback.
            mListener = (OnMapFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMapFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so later callbacks do not reach an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop when the fragment pauses. locationActive keeps its value, so a
        // rebuilt view turns tracking on again in initializeMapView.
        if (myLocationOverlay != null) {
            if (myLocationOverlay.isMyLocationEnabled()) {
                myLocationOverlay.disableMyLocation();
            }
        }
        // Finishing the mode runs onDestroyActionMode, which clears the action mode and the move
        // flag.
        if (mBookmarkActionMode != null)
            mBookmarkActionMode.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a map there is nothing to show: the fragment is popped and builds no view.
        if (getSuperActivity().getSelectedMap() == null) {
            log("Selected map is null");
            getFragmentManager().popBackStack();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        markDetailContainer = (RelativeLayout) rootView.findViewById(R.id.mark_detail);
        markTitleView = (PersianTextView) markDetailContainer.findViewById(R.id.mark_title);
        markAddressView = (PersianTextView) markDetailContainer.findViewById(R.id.mark_address);
        IconicsButton markDetailShowButton = (IconicsButton) markDetailContainer.findViewById(R.id.show_mark_detail);
        markDetailShowButton.setOnClickListener(this);
        IconicsButton markDetailCloseButton = (IconicsButton) markDetailContainer.findViewById(R.id.close_mark_detail);
        markDetailCloseButton.setOnClickListener(this);
        zoomInButton = (IconicsButton) rootView.findViewById(R.id.zoomIn);
        zoomOutButton = (IconicsButton) rootView.findViewById(R.id.zoomOut);
        RelativeLayout mapContainer = (RelativeLayout) rootView.findViewById(R.id.map_container);
        // The MapView is built in code and added to map_container. Its model is initialised from
        // the activity's preferences facade before any layer or listener is added.
        mapView = new MapView(getActivity());
        mapView.getModel().init(getSuperActivity().getPreferencesFacade());
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mapContainer.addView(mapView);
        // The tile caches are held by the activity. The first fragment creates them and hands them
        // over through onTileCacheCreated, and later instances reuse them. initializeMapView
        // builds the base layer on the first cache and purges every cache when the scale factor
        // changes.
        if (getSuperActivity().getTileCaches() == null) {
            tileCaches = createTileCaches();
            mListener.onTileCacheCreated(tileCaches);
        } else {
            tileCaches = getSuperActivity().getTileCaches();
        }

        // Each button steps the map one zoom level. The zoom listener in initializeMapView
        // disables them at the map model's limits.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.getModel().mapViewPosition.zoomIn();
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.getModel().mapViewPosition.zoomOut();
            }
        });
        TextView mapCopyRight = (TextView) rootView.findViewById(R.id.map_copy_right);
        mapCopyRight.setClickable(true);
        // The attribution is HTML with a link; LinkMovementMethod makes that link respond to
        // touches.
        mapCopyRight.setMovementMethod(LinkMovementMethod.getInstance());
        String mapCopyRightText = "<a href='http://www.mapmaker.example'>Mapmaker &#169; 1394</a>";
        mapCopyRight.setText(Html.fromHtml(mapCopyRightText));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Map setup runs here, after onCreateView, so mapView, the zoom buttons and the detail
        // panel already exist when layers and listeners use them.
        initializeMapView();
    }

    @Override
    public void onStartLocate(boolean startLocation) {
        // Called when the location overlay starts locating. True puts a progress view on the
        // location menu item; false means no location provider is available, and a message dialog
        // says so.
        if (startLocation) {
            if (locationMenu != null)
                MenuItemCompat.setActionView(locationMenu, R.layout.actionbar_progress);
        } else
            DialogUtils.showMessageDialog(getActivity(), getString(R.string.no_location_provider_available));
    }

    @Override
    public void onReceiveLocation(Location location) {
        if (locationMenu != null) {
            if (location != null) {
                // The fix is converted to a LatLong so it can be checked against the bounding box
                // of the map data.
                LatLong latLong = MyLocationOverlay.locationToLatLong(location);
                // A fix outside the map data's bounding box recentres on the data's start position
                // and switches tracking off, as the location button does.
                if (baseLayer != null && !baseLayer.getMapDataStore().boundingBox().contains(latLong)) {
                    mapView.getModel().mapViewPosition.setCenter(baseLayer.getMapDataStore().startPosition());
                    getSuperActivity().showToast(getString(R.string.out_of_bounding_box));
                    myLocationOverlay.disableMyLocation();
                    mapView.getLayerManager().getLayers().remove(myLocationOverlay);
                    locationActive = false;
                    locationMenu.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_gps_fixed).color(Color.WHITE).actionBarSize());
                } else {
                    // Inside the box, and also for a null location, the icon changes to gps_off.
                    // In every case the progress view set by onStartLocate is removed next.
                    locationMenu.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_gps_off).color(Color.WHITE).actionBarSize());
                }
            } else
                locationMenu.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_gps_off).color(Color.WHITE).actionBarSize());
            MenuItemCompat.setActionView(locationMenu, null);
        }
    }

    @Override
    public boolean onTapLayer(Layer layer, LatLong tapLatLong, Point layerXY, Point tapXY) {
        // Taps are claimed in priority order: moving the selected bookmark marker first, then
        // placing a route point in the two picker modes. Returning false leaves any other tap
        // unhandled by this listener.
        boolean isHandled = true;
        if (isInMoveBookmark && mSelectedBookmarkMarker != null) {
            mSelectedBookmarkMarker.setLatLong(tapLatLong);
            mSelectedBookmarkMarker.requestRedraw();
        } else if (mInstanceType.equals(ROUTE_START_TYPE)) {
            createRouteStart(tapLatLong);
        } else if (mInstanceType.equals(ROUTE_END_TYPE)) {
            createRouteEnd(tapLatLong);
        } else
            isHandled = false;
        return isHandled;
    }

    @Override
    public boolean onLongPressLayer(Layer layer, final LatLong tapLatLong, Point layerXY, Point tapXY) {
        // The order of the items fixes the switch indices below: 0 search nearby, 1 report a map
        // difference, 2 add bookmark, 3 share, 4 route start, 5 route end. Items 4 and 5 are added
        // only on the plain map (-1) and in street view, so indices 4 and 5 cannot come up in
        // other modes.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialog_menu);
        arrayAdapter.add(getString(R.string.search_nearby));
        arrayAdapter.add(getString(R.string.report_map_diff));
        arrayAdapter.add(getString(R.string.add_bookmark_mark));
        arrayAdapter.add(getString(R.string.send_to_other));
        if (mInstanceType.equals(-1) || mInstanceType.equals(SHOW_STREET_TYPE)) {
            arrayAdapter.add(getString(R.string.set_as_start_route_point));
            arrayAdapter.add(getString(R.string.set_as_end_route_point));
        }
        DialogUtils.showListDialog(getActivity(), arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        getSuperActivity().replaceFragment(SearchFragment.newInstance(
                                SearchFragment.SEARCH_NEAR_INSTANCE_TYPE, tapLatLong), true);
                        break;
                    case 1:
                        getSuperActivity().replaceFragment(FeedbackFragment.newInstance(FeedbackFragment.LOCATION_ERROR_TYPE, tapLatLong), true);
                        break;
                    case 2:
                        showAddBookmarkDialog(tapLatLong);
                        break;
                    case 3:
                        // Sharing first asks for a message. An empty input shows a toast and keeps
                        // the prompt open.
                        DialogUtils.createPromptDialog(getActivity(),
                                getString(R.string.please_enter_message), R.string.share, R.string.cancel, new CustomDialogClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PersianEditText persianEditText = (PersianEditText) dialog.findViewById(R.id.et_input);
                                        if (TextUtils.isNullOrEmpty(persianEditText)) {
                                            getSuperActivity().showToast(getString(R.string.please_enter_message));
                                        } else {
                                            dialog.dismiss();
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            // Locale.US keeps the map id and the coordinates in
                                            // ASCII digits with a dot as the decimal separator. %f
                                            // prints six decimals, so a latitude of 35.7 becomes
                                            // 35.700000. The entered message and the map title
                                            // fill the two %s slots, and the map id fills %d.
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.US, "\u0645\u0648\u0642\u0639\u06cc\u062a %s (%s) \u062f\u0631 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0633\u06cc\u0627\u0645.\n http://marklink.example/?m=%d&q=%f,%f",
                                                    persianEditText.getText().toString(), getSuperActivity().getSelectedMap().getTitle(), getSuperActivity().getSelectedMap().getId(),
                                                    tapLatLong.latitude, tapLatLong.longitude));
                                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                                        }
                                    }
                                }, new CustomDialogClickListener());
                        break;
                    case 4:
                        createRouteStart(tapLatLong);
                        break;
                    case 5:
                        createRouteEnd(tapLatLong);
                        break;
                }
            }
        });
        return true;
    }

    /**
     * The tapped point is passed into the listener's data field and read back from it when the
     * user saves.
     */
    private void showAddBookmarkDialog(final LatLong tapLatLong) {
        DialogUtils.createViewDialog(getActivity(), getString(R.string.add_bookmark_mark),
                getActivity().getLayoutInflater().inflate(R.layout.dialog_add_bookmark, null),
                R.string.save, R.string.cancel, new CustomDialogClickListener(tapLatLong) {
                    @Override
                    public void onClick(View view) {
                        LatLong latLong = (LatLong) this.data;
                        PersianEditText title = (PersianEditText) dialog.findViewById(R.id.tv_title);
                        PersianEditText description = (PersianEditText) dialog.findViewById(R.id.tv_description);
                        PersianCheckBox showOnMap = (PersianCheckBox) dialog.findViewById(R.id.chk_show_on_map);
                        // An empty title keeps the dialog open and moves focus to the title field.
                        // An empty description is stored as an empty string.
                        if (TextUtils.isNullOrEmpty(title)) {
                            getSuperActivity().showToast(getString(R.string.please_enter_bookmark_title));
                            title.requestFocus();
                        } else {
                            BookmarkMark bookmarkMark = new BookmarkMark();
                            bookmarkMark.setTitle(title.getText().toString());
                            bookmarkMark.setDescription(TextUtils.isNullOrEmpty(description) ? "" : description.getText().toString());
                            bookmarkMark.setShowOnMap(showOnMap.isChecked());
                            bookmarkMark.setLatitude(latLong.latitude);
                            bookmarkMark.setLongitude(latLong.longitude);
                            BookmarkMarkEntityDao bookmarkMarkEntityDao = new BookmarkMarkEntityDao();
                            // The bookmark is saved whether or not it is shown. Only a shown
                            // bookmark gets a marker now, and initializeMapView draws shown
                            // bookmarks again when the map is rebuilt.
                            bookmarkMarkEntityDao.insertOrReplaceEntity(bookmarkMark);
                            dialog.dismiss();
                            if (bookmarkMark.getShowOnMap())
                                addBookmarkToMap(bookmarkMark);
                        }
                    }
                }, new CustomDialogClickListener());
    }

    @Override
    public void onAfterDimensionSet(MapViewDimension mapViewDimension) {
        if (!zoomToBoundingBox)
            log("Zoom to bounding box is false.");
        else {
            // The flag is cleared before the type checks, so the fit runs at most once, even when
            // no bounds were available that time.
            zoomToBoundingBox = false;
            if (mInstanceType.equals(SHOW_STREET_TYPE)) {
                // Street bounds come straight from the arguments. The list-style types below use
                // the envelope built by their layer builders, which stays null for zero or one
                // point; a single point is centred instead.
                double[] bb = getArguments().getDoubleArray(PARAM_BB_ARRAY_KEY);
                zoomToBound(bb[0], bb[1], bb[2], bb[3]);
            } else if (mInstanceType.equals(SHOW_LAT_LONGS_TYPE)) {
                // Envelope x is latitude and y is longitude, so getMinX and getMaxX supply the
                // latitude bounds and getMinY and getMaxY the longitude bounds.
                if (boundingBoxEnvelope != null)
                    zoomToBound(boundingBoxEnvelope.getMinX(), boundingBoxEnvelope.getMinY(),
                            boundingBoxEnvelope.getMaxX(), boundingBoxEnvelope.getMaxY());
                else
                    log("Bounding box is null !");
            } else if (mInstanceType.equals(SHOW_MARK_LIST_TYPE)) {
                if (boundingBoxEnvelope != null)
                    zoomToBound(boundingBoxEnvelope.getMinX(), boundingBoxEnvelope.getMinY(),
                            boundingBoxEnvelope.getMaxX(), boundingBoxEnvelope.getMaxY());
                else
                    log("Bounding box is null !");
            } else if (mInstanceType.equals(SHOW_CATEGORY_MARKS_TYPE)) {
                if (boundingBoxEnvelope != null)
                    zoomToBound(boundingBoxEnvelope.getMinX(), boundingBoxEnvelope.getMinY(),
                            boundingBoxEnvelope.getMaxX(), boundingBoxEnvelope.getMaxY());
                else
                    log("Bounding box is null !");
            } else if (mInstanceType.equals(SHOW_FAVORITE_MARKS_TYPE)) {
                if (boundingBoxEnvelope != null)
                    zoomToBound(boundingBoxEnvelope.getMinX(), boundingBoxEnvelope.getMinY(),
                            boundingBoxEnvelope.getMaxX(), boundingBoxEnvelope.getMaxY());
                else
                    log("Bounding box is null !");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.show_mark_detail) {
            // An id of 0 opens nothing. Bookmarks open BookmarkMarkFragment and marks open
            // MarkFragment, each with its id.
            if (!mSelectedMarkId.equals(0L)) {
                if (isBookmarkMark)
                    getSuperActivity().replaceFragment(BookmarkMarkFragment.newInstance(BookmarkMarkFragment.INSTANCE_TYPE_SHOW_FROM_MAP, mSelectedMarkId), true);
                else
                    getSuperActivity().replaceFragment(
                            MarkFragment.newInstance(MarkFragment.SHOW_MAP_MARKER_DETAIL_TYPE, mSelectedMarkId), true);
            }
        } else if (view.getId() == R.id.close_mark_detail) {
            hideMarkDetail();
        }
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Route pickers and street view hide search and app settings; other types use
        // BaseMapFragment's list.
        if (mInstanceType.equals(ROUTE_START_TYPE) || mInstanceType.equals(ROUTE_END_TYPE) || mInstanceType.equals(SHOW_STREET_TYPE))
            return new int[]{R.id.action_search, R.id.action_app_settings};
        else
            return super.getHiddenMenuItems();
    }

    private void initializeMapView() {
        // A stored scale factor that differs from the current default purges every tile cache
        // before the default changes, so tiles drawn at the old scale are not shown again.
        float userScaleFactor = DisplayModel.getDefaultUserScaleFactor();
        float scaleFactor = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).getFloat(CURRENT_SCALE_FACTOR_KEY, userScaleFactor);
        if (scaleFactor != userScaleFactor) {
            for (TileCache tileCache : tileCaches) {
                tileCache.purge();
            }
            DisplayModel.setDefaultUserScaleFactor(scaleFactor);
        }
        SharedPreferences sharedPreferences = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // The snap setting must be read before createLocationOverlay, which copies it into each
        // new overlay.
        snapToLocationEnable = sharedPreferences.getBoolean(MainActivity.SNAP_TO_LOCATION, false);
        log("Snap : " + snapToLocationEnable);
        mapView.setKeepScreenOn(sharedPreferences.getBoolean(MainActivity.MAP_VIEW_KEEP_SCREEN_ON, false));
        SharedPreferences mapSharedPreferences = getSuperActivity().getMapSharedPreferences();
        mapView.setClickable(true);
        // Registers this fragment for onAfterDimensionSet, where bounds fitting happens once the
        // view has a size.
        mapView.getModel().mapViewDimension.setMapViewDimensionListener(this);
        mapView.setBuiltInZoomControls(false);

        // Zoom limits come from the map model; the zoom listener below disables the buttons at the
        // same values.
        mapView.getModel().mapViewPosition.setZoomLevelMax(mapModel.getMaxZoom());
        mapView.getModel().mapViewPosition.setZoomLevelMin(mapModel.getMinZoom());
        mapView.getMapScaleBar().setVisible(true);

        // The map data file sits in a folder named after the map id under the app path.
        File file = new File(MarkMapApp.getAppPath() + File.separator + getSuperActivity().getSelectedMap().getId(),
                getSuperActivity().getSelectedMap().getDataFile());
        log(file.getAbsolutePath());
        MapFile mapFile = new MapFile(file);

        // The base tile layer uses the first tile cache and this fragment as its press listener,
        // so onTapLayer and onLongPressLayer above receive taps on the map itself.
        baseLayer = AndroidUtil.createTileRendererLayer(tileCaches.get(0),
                mapView.getModel().mapViewPosition, mapFile, getRenderTheme(), false, true);

        // The data's bounding box is reported to the activity. The same box limits panning below
        // and is checked against location fixes in onReceiveLocation.
        mListener.onSetCurrentBoundingBox(baseLayer.getMapDataStore().boundingBox());
        baseLayer.setOnLayerPressListener(this);
        mapView.getLayerManager().getLayers().add(baseLayer);

        // Layers are drawn in the order they are added, so the mark layer lies over the tiles, and
        // markers added later for bookmarks and by prepareMapLayers lie over both. The mark scale
        // comes from preferences, with 1.0 when none is stored.
        MarkLayer markLayer = new MarkLayer(getActivity(), mapView, (byte) 13, sharedPreferences.getFloat(MarkLayer.CURRENT_MARK_SCALE_FACTOR_KEY, 1.0f));
        markLayer.setOnLayerPressListener(new Layer.OnLayerPressListener() {
            @Override
            public boolean onTapLayer(Layer layer, LatLong latLong, Point layerXY, Point tapXY) {
                MarkLayer markLayer = (MarkLayer) layer;
                // Marks can be tapped only at or above the layer's draw zoom level; a hit opens
                // the detail panel and consumes the tap.
                if (mapView.getModel().mapViewPosition.getZoomLevel() >= markLayer.getDrawZoomLevel()) {
                    Mark mark = markLayer.tappedMark(tapXY);
                    if (mark != null) {
                        showMarkDetail(mark);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onLongPressLayer(Layer layer, LatLong latLong, Point point, Point point1) {
                return false;
            }
        });
        mapView.getLayerManager().getLayers().add(markLayer);

        mapView.getModel().mapViewPosition.setOnZoomLevelChanged(new MapViewPosition.OnZoomLevelChanged() {
            @Override
            public void onZoomChanged() {
                // Example with a maximum of 18 and a minimum of 6: at 18 zoom in is disabled, at 6
                // zoom out is disabled, and in between both are enabled.
                if (mapView.getModel().mapViewPosition.getZoomLevel() >= mapModel.getMaxZoom())
                    zoomInButton.setEnabled(false);
                else
                    zoomInButton.setEnabled(true);
                if (mapView.getModel().mapViewPosition.getZoomLevel() <= mapModel.getMinZoom())
                    zoomOutButton.setEnabled(false);
                else
                    zoomOutButton.setEnabled(true);
            }
        });

        // restore the last position from preferences, falling back to the map's start values
        byte zoomLevel = (byte) mapSharedPreferences.getInt(CURRENT_ZOOM_KEY, 0);
        // A stored zoom of 0 means none was saved, so the map file's start zoom is used.
        if (zoomLevel == 0)
            zoomLevel = baseLayer.getMapDataStore().startZoomLevel();
        mapView.getModel().mapViewPosition.setZoomLevel(zoomLevel);
        // Coordinates are stored as strings and parsed here, with "0" when missing.
        Double lat = Double.valueOf(mapSharedPreferences.getString(CURRENT_LAT_KEY, "0"));
        Double lng = Double.valueOf(mapSharedPreferences.getString(CURRENT_LONG_KEY, "0"));
        LatLong latLong = new LatLong(lat, lng);
        // Either coordinate being exactly 0 counts as no saved position: a stored latitude of 35.7
        // with a longitude of 0 falls back to the data's start position.
        if (lat == 0 || lng == 0)
            latLong = baseLayer.getMapDataStore().startPosition();
        mapView.getModel().mapViewPosition.setCenter(latLong);
        mapView.getModel().mapViewPosition.animateTo(latLong);

        // Panning is kept inside the bounding box of the map data.
        mapView.getModel().mapViewPosition.setMapLimit(baseLayer.getMapDataStore().boundingBox());

        // Brings tracking back when the view is rebuilt while it was on.
        if (locationActive) {
            log("Location enabled");
            myLocationOverlay = createLocationOverlay();
            mapView.getLayerManager().getLayers().add(myLocationOverlay);
            myLocationOverlay.enableMyLocation(true);
        }

        BookmarkMarkEntityDao bookmarkMarkEntityDao = new BookmarkMarkEntityDao();
        // Bookmarks flagged ShowOnMap get a marker on the map whatever the instance type.
        List<BookmarkMark> bookmarkMarkList = bookmarkMarkEntityDao.queryEntitiesByArgs(BookmarkMarkDao.Properties.ShowOnMap.eq(true));
        for (BookmarkMark bookmarkMark : bookmarkMarkList)
            addBookmarkToMap(bookmarkMark);
        // Type-specific overlays come last, so they are drawn on top of the earlier layers.
        prepareMapLayers();
    }

    private XmlRenderTheme getRenderTheme() {
        XmlRenderTheme renderTheme;
        // The theme falls back in three steps: the map's own theme file in its folder, then
        // theme.xml from the app assets, then the library's built-in OSMARENDER theme.
        if (mapModel != null && mapModel.getThemeFile() != null) {
            try {
                renderTheme = new ExternalRenderTheme(new File(MarkMapApp.getAppPath() + File.separator + mapModel.getId(), mapModel.getThemeFile()));
                return renderTheme;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            renderTheme = new AssetsRenderTheme(getActivity(), "", "theme.xml");
        } catch (IOException e) {
            e.printStackTrace();
            renderTheme = InternalRenderTheme.OSMARENDER;
        }
        return renderTheme;
    }

    private void prepareMapLayers() {
        if (mInstanceType.equals(SHOW_MARK_TYPE)) {
            createMarkLayer();
        } else if (mInstanceType.equals(SHOW_BOOKMARK_TYPE)) {
            createBookmarkLayer();
        } else if (mInstanceType.equals(ROUTE_START_TYPE)) {
            // Both pickers draw the route points the activity already holds; the start and end
            // cases differ only in which marker is added first.
            if (getSuperActivity().getRouteStartLatLong() != null) {
                routeStartMarker = createRouteMarker(
                        getSuperActivity().getRouteStartLatLong(), getResources().getColor(R.color.markmap_red_color),
                        MarkMapFont.Icon.ran_route_a);
                mapView.getLayerManager().getLayers().add(routeStartMarker);
            }
            if (getSuperActivity().getRouteEndLatLong() != null) {
                routeEndMarker = createRouteMarker(getSuperActivity().getRouteEndLatLong(),
                        getResources().getColor(R.color.markmap_red_color), MarkMapFont.Icon.ran_route_b);
                mapView.getLayerManager().getLayers().add(routeEndMarker);
            }
        } else if (mInstanceType.equals(ROUTE_END_TYPE)) {
            if (getSuperActivity().getRouteEndLatLong() != null) {
                routeEndMarker = createRouteMarker(getSuperActivity().getRouteEndLatLong(), getResources().getColor(R.color.markmap_red_color),
                        MarkMapFont.Icon.ran_route_b);
                mapView.getLayerManager().getLayers().add(routeEndMarker);
            }
            if (getSuperActivity().getRouteStartLatLong() != null) {
                routeStartMarker = createRouteMarker(
                        getSuperActivity().getRouteStartLatLong(), getResources().getColor(R.color.markmap_red_color),
                        MarkMapFont.Icon.ran_route_a);
                mapView.getLayerManager().getLayers().add(routeStartMarker);
            }
        } else if (mInstanceType.equals(SHOW_MARK_LIST_TYPE)) {
            createMarkListLayer();
        } else if (mInstanceType.equals(SHOW_CATEGORY_MARKS_TYPE)) {
            createCategoryMarksLayer();
        } else if (mInstanceType.equals(SHOW_FAVORITE_MARKS_TYPE)) {
            createFavoriteMarksLayer();
        } else if (mInstanceType.equals(SHOW_LAT_LONGS_TYPE)) {
            createRouteLayer();
        } else if (mInstanceType.equals(SHOW_SINGLE_LOCATION)) {
            createSingleMarker();
        } else if (mInstanceType.equals(SHOW_STREET_TYPE)) {
            createStreetLayer();
        }
    }

    private void createStreetLayer() {
        String streetPolyLine = getArguments().getString(PARAM_LINE_STRING_KEY);
        // Each line of the multi-line string becomes its own polyline, so separate parts of a
        // street are not joined together.
        List<List<LatLong>> latLongs = SearchResult.convertMultilineString(streetPolyLine);
        for (List<LatLong> latLongList : latLongs) {
            Polyline polyline = createPolyline(latLongList);
            mapView.getLayerManager().getLayers().add(polyline);
        }
    }

    private void createRouteLayer() {
        double[] latArray = getArguments().getDoubleArray(PARAM_LAT_ARRAY_KEY);
        double[] longArray = getArguments().getDoubleArray(PARAM_LONG_ARRAY_KEY);
        Polyline polyline = createPolyline(latArray, longArray);
        mapView.getLayerManager().getLayers().add(polyline);

        // These run through createRouteStart and createRouteEnd, which also report the points back
        // through the listener.
        createRouteStart(getSuperActivity().getRouteStartLatLong());
        createRouteEnd(getSuperActivity().getRouteEndLatLong());

        // Zero points: neither a centre nor an envelope. One point: centred. More: an envelope for
        // onAfterDimensionSet; points (35.70, 51.40) and (35.75, 51.35) give minX 35.70, maxX
        // 35.75, minY 51.35, maxY 51.40.
        boundingBoxEnvelope = null;
        if (latArray.length == 1)
            mapView.getModel().mapViewPosition.setCenter(new LatLong(latArray[0], longArray[0]));
        else if (latArray.length > 1) {
            Coordinate[] coordinates = new Coordinate[latArray.length];
            for (int i = 0; i < latArray.length; i++)
                coordinates[i] = new Coordinate(latArray[i], longArray[i]);
            boundingBoxEnvelope = new GeometryFactory().createLineString(coordinates).getEnvelopeInternal();
        }
    }

    private void createSingleMarker() {
        double latitude = getArguments().getDouble(PARAM_LAT_ARRAY_KEY);
        double longitude = getArguments().getDouble(PARAM_LONG_ARRAY_KEY);
        LatLong latLong = new LatLong(latitude, longitude);
        // The zoom is set before centring. The marker comes from createRouteMarker, whose offset
        // puts the bottom of the icon on the point.
        mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
        Marker marker = createRouteMarker(latLong, getActivity().getResources().getColor(R.color.markmap_red_color),
                MarkMapFont.Icon.ran_location_alt);
        mapView.getLayerManager().getLayers().add(marker);
        mapView.getModel().mapViewPosition.setCenter(latLong);
        mapView.getLayerManager().redrawLayers();
    }

    private void createFavoriteMarksLayer() {
        List<Mark> marks;
        MarkEntityDao markEntityDao = new MarkEntityDao();
        // Favourite marks are read straight from the database, whatever their category.
        marks = markEntityDao.queryEntitiesByArgs(MarkDao.Properties.IsFavorite.eq(true));
        for (Mark mark : marks) {
            Marker marker = createMarkMarker(mark, getResources().getColor(R.color.markmap_red_color));
            marker.setOnLayerPressListener(new Layer.OnLayerPressListener() {
                @Override
                public boolean onTapLayer(Layer layer, LatLong latLong, Point layerXY, Point tapXY) {
                    Marker marker = (Marker) layer;
                    // A tap counts only above zoom 12 and inside the marker's bitmap; the Mark is
                    // read back from the tag set below.
                    if (marker != null && mapView.getModel().mapViewPosition.getZoomLevel() > 12 && marker.contains(layerXY, tapXY)) {
                        if (layer.getTag() != null) {
                            Mark mark = (Mark) layer.getTag();
                            showMarkDetail(mark);
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean onLongPressLayer(Layer layer, LatLong latLong, Point point, Point point1) {
                    return false;
                }
            });
            marker.setTag(mark);
            mapView.getLayerManager().getLayers().add(marker);
        }
        boundingBoxEnvelope = null;
        // Same rule as createRouteLayer: one mark is centred, several produce an envelope, none
        // leaves the view alone.
        if (marks.size() == 1)
            mapView.getModel().mapViewPosition.setCenter(new LatLong(marks.get(0).getLatitude(), marks.get(0).getLongitude()));
        else if (marks.size() > 1)
            boundingBoxEnvelope = createMarkCoordinate(marks).getEnvelopeInternal();
    }

    private void createCategoryMarksLayer() {
        List<Mark> marks = new ArrayList<>();
        // Bundle.getLong returns 0 when the key is missing.
        Long categoryId = getArguments().getLong(PARAM_ID_KEY);
        log("Create category %d marks", categoryId);
        CategoryMarkEntityDao categoryMarkEntityDao = new CategoryMarkEntityDao();
        List<CategoryMark> categoryMarks = categoryMarkEntityDao.queryEntitiesByArgs(CategoryMarkDao.Properties.CategoryId.eq(categoryId));
        for (CategoryMark categoryMark : categoryMarks) {
            // Inactive marks are skipped and left out of marks, so the centre or envelope covers
            // only drawn markers.
            if (categoryMark.getMark().getActive()) {
                marks.add(categoryMark.getMark());
                Marker marker = createMarkMarker(categoryMark.getMark(), categoryMark.getCategory(), getResources().getColor(R.color.markmap_red_color));
                marker.setOnLayerPressListener(new Layer.OnLayerPressListener() {
                    @Override
                    public boolean onTapLayer(Layer layer, LatLong latLong, Point layerXY, Point tapXY) {
                        Marker marker = (Marker) layer;
                        if (marker != null && mapView.getModel().mapViewPosition.getZoomLevel() > 12 && marker.contains(layerXY, tapXY)) {
                            if (layer.getTag() != null) {
                                Mark mark = (Mark) layer.getTag();
                                showMarkDetail(mark);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onLongPressLayer(Layer layer, LatLong latLong, Point point, Point point1) {
                        return false;
                    }
                });
                marker.setTag(categoryMark.getMark());
                mapView.getLayerManager().getLayers().add(marker);
            }
        }
        boundingBoxEnvelope = null;
        if (marks.size() == 1)
            mapView.getModel().mapViewPosition.setCenter(new LatLong(marks.get(0).getLatitude(), marks.get(0).getLongitude()));
        else if (marks.size() > 1)
            boundingBoxEnvelope = createMarkCoordinate(marks).getEnvelopeInternal();
    }

    private void createMarkListLayer() {
        List<Long> markIds = new ArrayList<>();
        long[] markArray = getArguments().getLongArray(PARAM_IDS_KEY);
        for (int i = 0; i < markArray.length; i++)
            markIds.add(markArray[i]);
        List<Mark> marks;
        MarkEntityDao markEntityDao = new MarkEntityDao();
        // The query keeps marks whose id is in the list and whose Active flag is true; a duplicate
        // id in the array still yields its mark once.
        marks = markEntityDao.queryEntitiesByArgs(markEntityDao.getQueryBuilder().and(MarkDao.Properties.Id.in(markIds),
                MarkDao.Properties.Active.eq(true)));
        for (Mark mark : marks) {
            if (mark.getActive()) {
                Marker marker = createSimpleMarkMarker(mark, getResources().getColor(R.color.markmap_red_color));
                marker.setOnLayerPressListener(new Layer.OnLayerPressListener() {
                    @Override
                    public boolean onTapLayer(Layer layer, LatLong latLong, Point layerXY, Point tapXY) {
                        Marker marker = (Marker) layer;
                        if (marker != null && mapView.getModel().mapViewPosition.getZoomLevel() > 12 && marker.contains(layerXY, tapXY)) {
                            if (layer.getTag() != null) {
                                Mark mark = (Mark) layer.getTag();
                                showMarkDetail(mark);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onLongPressLayer(Layer layer, LatLong latLong, Point point, Point point1) {
                        return false;
                    }
                });
                marker.setTag(mark);
                mapView.getLayerManager().getLayers().add(marker);
            }
        }
        boundingBoxEnvelope = null;
        if (marks.size() == 1)
            mapView.getModel().mapViewPosition.setCenter(new LatLong(marks.get(0).getLatitude(), marks.get(0).getLongitude()));
        else if (marks.size() > 1)
            boundingBoxEnvelope = createMarkCoordinate(marks).getEnvelopeInternal();
    }

    private void createMarkLayer() {
        Long markId = getArguments().getLong(PARAM_ID_KEY);
        MarkEntityDao markEntityDao = new MarkEntityDao();
        // A missing mark is only logged, and the map keeps its restored position.
        Mark mark = markEntityDao.queryEntityByKey(markId);
        if (mark != null) {
            LatLong latLong = new LatLong(mark.getLatitude(), mark.getLongitude());
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
            Marker marker = createRouteMarker(latLong, getActivity().getResources().getColor(R.color.markmap_red_color), MarkMapFont.Icon.ran_location_alt);
            mapView.getLayerManager().getLayers().add(marker);
            mapView.getModel().mapViewPosition.setCenter(latLong);
            mapView.getLayerManager().redrawLayers();
        } else
            log("Mark " + markId + " not found!");
    }

    private void createBookmarkLayer() {
        Long markId = getArguments().getLong(PARAM_ID_KEY);
        BookmarkMarkEntityDao bookmarkMarkEntityDao = new BookmarkMarkEntityDao();
        BookmarkMark mark = bookmarkMarkEntityDao.queryEntityByKey(markId);
        if (mark != null) {
            LatLong latLong = new LatLong(mark.getLatitude(), mark.getLongitude());
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
            mapView.getModel().mapViewPosition.setCenter(latLong);
            // A bookmark flagged ShowOnMap already has a marker from initializeMapView, so an
            // extra marker is added only for a hidden bookmark.
            if (!mark.getShowOnMap()) {
                Marker marker = createRouteMarker(latLong, getActivity().getResources().getColor(R.color.markmap_red_color), MarkMapFont.Icon.ran_location_alt);
                mapView.getLayerManager().getLayers().add(marker);
                mapView.getLayerManager().redrawLayers();
            }
        } else
            log("Mark " + markId + " not found!");
    }

    private Geometry createMarkCoordinate(List<Mark> marks) {
        // Latitude goes into x and longitude into y, which is how onAfterDimensionSet reads the
        // envelope.
        Coordinate[] coordinates = new Coordinate[marks.size()];
        for (int i = 0; i < marks.size(); i++)
            coordinates[i] = new Coordinate(marks.get(i).getLatitude(), marks.get(i).getLongitude());
        return new GeometryFactory().createMultiPoint(coordinates);
    }

    private void zoomToBound(double minLat, double minLong, double maxLat, double maxLong) {
        // Uses the centre of the box and the zoom level that LatLongUtils finds for the box to fit
        // the view's current size and tile size. The view must already have a size, which is why
        // onAfterDimensionSet calls this.
        BoundingBox boundingBox = new BoundingBox(minLat, minLong, maxLat, maxLong);
        Dimension dimension = mapView.getModel().mapViewDimension.getDimension();
        mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(boundingBox.getCenterPoint(),
                LatLongUtils.zoomForBounds(dimension, boundingBox, mapView.getModel().displayModel.getTileSize())));
    }

    private Polyline createPolyline(double[] latArray, double[] longArray) {
        // Stroke: green at alpha 200 of 255, dashes 25 on and 15 off, width 12.
        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        paintStroke.setStyle(Style.STROKE);
        paintStroke.setColor(Color.argb(200, 0, 204, 51));
        paintStroke.setDashPathEffect(new float[]{25, 15});
        paintStroke.setStrokeWidth(12);
        Polyline polyline = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
        // Points go straight into the polyline's own list, in array order.
        List<LatLong> geoPoints = polyline.getLatLongs();
        for (int i = 0; i < latArray.length; i++)
            geoPoints.add(new LatLong(latArray[i], longArray[i]));
        return polyline;
    }

    /**
     * Same style as the array overload, for a ready-made list of points.
     */
    private Polyline createPolyline(List<LatLong> latLongs) {
        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        paintStroke.setStyle(Style.STROKE);
        paintStroke.setColor(Color.argb(200, 0, 204, 51));
        paintStroke.setDashPathEffect(new float[]{25, 15});
        paintStroke.setStrokeWidth(12);
        Polyline polyline = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
        List<LatLong> geoPoints = polyline.getLatLongs();
        for (LatLong latLong : latLongs)
            geoPoints.add(latLong);
        return polyline;
    }

    private Marker createMarkMarker(Mark mark, Category category, int color) {
        IIcon iIcon;
        // Favourites get a star. Other marks map the category's mobile icon to an enum constant,
        // so "gas-station" becomes cif_gas_station; a name with no constant throws
        // IllegalArgumentException and falls back to ran_location_alt.
        if (Boolean.TRUE.equals(mark.getIsFavorite()))
            iIcon = MarkMapFont.Icon.ran_star;
        else {
            try {
                iIcon = CiyamIconFont.Icon.valueOf("cif_" + category.getMobileIcon().replace("-", "_"));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                iIcon = MarkMapFont.Icon.ran_location_alt;
            }
        }
        Bitmap bitmap = createMarkerBitmap(getActivity(), iIcon.getName(), getResources().getColor(R.color.markmap_red_color), MarkLayer.CURRENT_MARK_SCALE_FACTOR);
        // Offsets of 0, 0 centre the bitmap on the point.
        return new Marker(new LatLong(mark.getLatitude(), mark.getLongitude()), bitmap, 0, 0);
    }

    private Marker createMarkMarker(Mark mark, int color) {
        // A plain location pin, or a star for favourites, drawn in the given colour through
        // createMarkerBitmap.
        String iconName = MarkMapFont.Icon.ran_location.getName();
        if (Boolean.TRUE.equals(mark.getIsFavorite()))
            iconName = MarkMapFont.Icon.ran_star.getName();
        Bitmap bitmap = createMarkerBitmap(getActivity(), iconName, color, MarkLayer.CURRENT_MARK_SCALE_FACTOR);
        return new Marker(new LatLong(mark.getLatitude(), mark.getLongitude()), bitmap, 0, 0);
    }

    private Marker createSimpleMarkMarker(Mark mark, int color) {
        // The icon is drawn at marker_size and raised by half its height, so its bottom sits on
        // the point.
        String iconName = MarkMapFont.Icon.ran_location_alt.getName();
        IconicsDrawable drawable = new IconicsDrawable(getActivity().getApplicationContext(), iconName);
        drawable.color(color).sizeRes(R.dimen.marker_size);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        return new Marker(new LatLong(mark.getLatitude(), mark.getLongitude()), bitmap, 0,
                -(bitmap.getHeight() / 2));
    }

    private void createRouteEnd(LatLong tappedLatLong) {
        // An existing marker is moved and redrawn. The listener gets the point plus two flags:
        // true for the plain map (-1) and true for street view.
        if (routeEndMarker == null) {
            routeEndMarker = createRouteMarker(tappedLatLong, getResources().getColor(R.color.markmap_red_color), MarkMapFont.Icon.ran_route_b);
            mapView.getLayerManager().getLayers().add(routeEndMarker);
        } else {
            routeEndMarker.setLatLong(tappedLatLong);
            routeEndMarker.requestRedraw();
        }
        mListener.onRouteEndPointSelected(tappedLatLong, mInstanceType.equals(-1), mInstanceType.equals(SHOW_STREET_TYPE));
    }

    /**
     * Same as createRouteEnd, for the start marker and onRouteStartPointSelected.
     */
    private void createRouteStart(LatLong tappedLatLong) {
        if (routeStartMarker == null) {
            routeStartMarker = createRouteMarker(tappedLatLong, getResources().getColor(R.color.markmap_red_color), MarkMapFont.Icon.ran_route_a);
            mapView.getLayerManager().getLayers().add(routeStartMarker);
        } else {
            routeStartMarker.setLatLong(tappedLatLong);
            routeStartMarker.requestRedraw();
        }
        mListener.onRouteStartPointSelected(tappedLatLong, mInstanceType.equals(-1), mInstanceType.equals(SHOW_STREET_TYPE));
    }

    private Marker createRouteMarker(LatLong latLong, int color, MarkMapFont.Icon iconFont) {
        IconicsDrawable drawable = new IconicsDrawable(getActivity(), iconFont);
        drawable.color(color).sizeRes(R.dimen.marker_size);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        // Integer division sets the offset: a 48 px bitmap is raised 24 px, and a 47 px bitmap 23
        // px.
        return new Marker(latLong, bitmap, 0, -(bitmap.getHeight() / 2));
    }

    public static Bitmap createMarkerBitmap(Context context, String iconName, int color, float scaleFactor) {
        // create the base
        IconicsTextView iconicsTextView = new IconicsTextView(context);
        setViewBackground(iconicsTextView, context.getResources().getDrawable(R.drawable.marker_shape));
        iconicsTextView.setGravity(Gravity.CENTER);
        // The dimension is in pixels. It is scaled by scaleFactor and divided by density, and
        // setTextSize reads the result as sp: 24 px at scale 1.0 and density 2.0 gives 12.
        iconicsTextView.setTextSize((int) (context.getResources().getDimension(R.dimen.text_size_small) * scaleFactor / context.getResources().getDisplayMetrics().density));
        iconicsTextView.setTextColor(color);
        iconicsTextView.setShadowLayer(1.0f, 1.0f, 1.0f, context.getResources().getColor(R.color.text_color_light));
        // Names are turned into the braced token form: "ran_star" becomes "{ran-star}", and
        // "{ran_star}" also becomes "{ran-star}".
        if (!iconName.startsWith("{"))
            iconName = "{" + iconName;
        if (!iconName.endsWith("}"))
            iconName += "}";
        iconName = iconName.replace("_", "-");
        iconicsTextView.setText(iconName);
        Bitmap bitmap = viewToBitmap(context, iconicsTextView);
        // IMPORTANT WHEN USING MAPSFORGE
        bitmap.incrementRefCount();
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setViewBackground(View v, Drawable drawable) {
        // API 16 and later use setBackground, and older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    public static Bitmap viewToBitmap(Context context, View view) {
        // measure view
        view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()),
                View.MeasureSpec.getSize(view.getMeasuredHeight()));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // create bitmap
        view.setDrawingCacheEnabled(true);
        // create drawable
        Drawable d = new BitmapDrawable(context.getResources(), android.graphics.Bitmap.createBitmap(view.getDrawingCache()));
        view.setDrawingCacheEnabled(false);
        // return bitmap
        return AndroidGraphicFactory.convertToBitmap(d);
    }

    private void showMarkDetail(Mark mark) {
        // The panel is shared with bookmarks. isBookmarkMark set to false makes the show button
        // open MarkFragment for this id.
        markDetailContainer.setVisibility(View.VISIBLE);
        markTitleView.setText(mark.getTitle());
        markAddressView.setText(mark.getAddress());
        mSelectedMarkId = mark.getId();
        isBookmarkMark = false;
    }

    private void hideMarkDetail() {
        // Only the visibility changes; the selected id stays as it was.
        markDetailContainer.setVisibility(View.GONE);
    }

    private MyLocationOverlay createLocationOverlay() {
        // Each call builds a new overlay with the current snap setting and reports to
        // onStartLocate and onReceiveLocation.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_my_location);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        MyLocationOverlay locationOverlay = new MyLocationOverlay(getActivity(), mapView.getModel().mapViewPosition, bitmap);
        locationOverlay.setSnapToLocationEnabled(snapToLocationEnable);
        locationOverlay.setOnLocationOverlayListeners(this);
        return locationOverlay;
    }

    private void addBookmarkToMap(final BookmarkMark bookmarkMark) {
        LatLong latLong = new LatLong(bookmarkMark.getLatitude(), bookmarkMark.getLongitude());
        IconicsDrawable drawable = new IconicsDrawable(getActivity(), CiyamIconFont.Icon.cif_select);
        drawable.actionBarSize().color(getResources().getColor(R.color.markmap_red_color));
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        // The icon is raised by half its height, like the route markers, so its bottom sits on the
        // bookmark's point.
        Marker marker = new Marker(latLong, bitmap, 0, -(AndroidGraphicFactory.convertToBitmap(drawable).getHeight() / 2));
        // Bookmark taps work at any zoom, unlike the mark markers. Each listener captures its own
        // bookmark.
        marker.setOnLayerPressListener(new Layer.OnLayerPressListener() {
            @Override
            public boolean onTapLayer(Layer layer, LatLong latLong, Point layerXY, Point tapXY) {
                Marker marker = (Marker) layer;
                if (marker != null && marker.contains(layerXY, tapXY)) {
                    showBookmarkDetail(bookmarkMark);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onLongPressLayer(Layer layer, LatLong latLong, Point layerXY, Point tapXY) {
                // A long press starts the action mode only when none is active, and records the
                // bookmark and marker that its actions will change.
                if (mBookmarkActionMode == null) {
                    Marker marker = (Marker) layer;
                    if (marker != null && marker.contains(layerXY, tapXY)) {
                        mSelectedBookmarkMark = bookmarkMark;
                        mSelectedBookmarkMarker = marker;
                        mBookmarkActionMode = getSuperActivity().startSupportActionMode(mActionModeCallback);
                        return true;
                    }
                }
                return false;
            }
        });
        mapView.getLayerManager().getLayers().add(marker);
    }

    private void showBookmarkDetail(BookmarkMark bookmarkMark) {
        markDetailContainer.setVisibility(View.VISIBLE);
        markTitleView.setText(bookmarkMark.getTitle());
        markAddressView.setText(bookmarkMark.getDescription());
        mSelectedMarkId = bookmarkMark.getId();
        isBookmarkMark = true;
    }

    /**
     * Action mode for a long-pressed bookmark, working on mSelectedBookmarkMark and
     * mSelectedBookmarkMarker.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.menu_bookmark, menu);
            // The bookmark is already on the map, so show-on-map is hidden and move is made
            // visible.
            menu.findItem(R.id.action_show_on_map).setVisible(false);
            MenuItem routeMeItem = menu.findItem(R.id.action_route_me);
            routeMeItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_directions)
                    .color(Color.WHITE).actionBarSize());
            MenuItem editItem = menu.findItem(R.id.action_edit);
            editItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_mode_edit)
                    .color(Color.WHITE).actionBarSize());
            MenuItem removeItem = menu.findItem(R.id.action_remove);
            removeItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_delete)
                    .color(Color.WHITE).actionBarSize());
            MenuItem moveBookmarkItem = menu.findItem(R.id.action_move_bookmark);
            moveBookmarkItem.setIcon(new IconicsDrawable(getActivity(), MarkMapFont.Icon.ran_location_alt)
                    .color(Color.WHITE).actionBarSize());
            moveBookmarkItem.setVisible(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle(mSelectedBookmarkMark.getTitle());
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            boolean isHandled = true;
            switch (menuItem.getItemId()) {
                case R.id.action_edit:
                    // The dialog is created first, and its fields are filled from the selected
                    // bookmark after the switch case below builds it.
                    AlertDialog editDialog = DialogUtils.createViewDialog(getActivity(), null, getActivity().getLayoutInflater().inflate(R.layout.dialog_add_bookmark, null),
                            R.string.save, R.string.cancel, new CustomDialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PersianEditText title = (PersianEditText) dialog.findViewById(R.id.tv_title);
                                    PersianEditText description = (PersianEditText) dialog.findViewById(R.id.tv_description);
                                    PersianCheckBox showOnMap = (PersianCheckBox) dialog.findViewById(R.id.chk_show_on_map);
                                    if (TextUtils.isNullOrEmpty(title)) {
                                        getSuperActivity().showToast(getString(R.string.please_enter_bookmark_title));
                                        title.requestFocus();
                                    } else {
                                        mSelectedBookmarkMark.setTitle(title.getText().toString());
                                        mSelectedBookmarkMark.setDescription(TextUtils.isNullOrEmpty(description) ? "" : description.getText().toString());
                                        mSelectedBookmarkMark.setShowOnMap(showOnMap.isChecked());
                                        BookmarkMarkEntityDao bookmarkMarkEntityDao = new BookmarkMarkEntityDao();
                                        bookmarkMarkEntityDao.update(mSelectedBookmarkMark);
                                        // Unchecking show-on-map removes the marker and ends the
                                        // mode; otherwise the marker stays and the mode continues.
                                        if (!mSelectedBookmarkMark.getShowOnMap()) {
                                            mapView.getLayerManager().getLayers().remove(mSelectedBookmarkMarker);
                                            mSelectedBookmarkMarker = null;
                                            actionMode.finish();
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            }, new CustomDialogClickListener());
                    PersianEditText title = (PersianEditText) editDialog.findViewById(R.id.tv_title);
                    title.setText(mSelectedBookmarkMark.getTitle());
                    PersianEditText description = (PersianEditText) editDialog.findViewById(R.id.tv_description);
                    description.setText(mSelectedBookmarkMark.getDescription());
                    PersianCheckBox showOnMap = (PersianCheckBox) editDialog.findViewById(R.id.chk_show_on_map);
                    showOnMap.setChecked(mSelectedBookmarkMark.getShowOnMap());
                    break;
                case R.id.action_route_me:
                    // The mode ends before the bookmark goes to the listener.
                    actionMode.finish();
                    mListener.onSelectRouteMeToBookmark(mSelectedBookmarkMark);
                    break;
                case R.id.action_remove:
                    DialogUtils.createMessageDialog(getActivity(), getString(R.string.are_you_sure), R.string.yes, R.string.no,
                            new CustomDialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                    super.onClick(view);
                                    BookmarkMarkEntityDao bookmarkMarkEntityDao = new BookmarkMarkEntityDao();
                                    // The bookmark is deleted from the database before its marker
                                    // leaves the map. Finishing the mode resets only the mode and
                                    // the move flag, so mSelectedBookmarkMarker is still set when
                                    // it is removed.
                                    bookmarkMarkEntityDao.deleteEntity(mSelectedBookmarkMark);
                                    mSelectedBookmarkMark = null;
                                    actionMode.finish();
                                    mapView.getLayerManager().getLayers().remove(mSelectedBookmarkMarker);
                                    mSelectedBookmarkMarker = null;
                                }
                            }, new CustomDialogClickListener());
                    break;
                case R.id.action_move_bookmark:
                    // The item's checked state follows move mode. The first press lets onTapLayer
                    // move the marker; the second copies the marker's position into the bookmark
                    // and saves it. If the mode ends without the second press, the marker has
                    // moved on screen but the stored position is unchanged.
                    if (!menuItem.isChecked()) {
                        menuItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_check).color(Color.WHITE).actionBarSize());
                        getSuperActivity().showToast(getString(R.string.please_move_marker_now));
                        isInMoveBookmark = true;
                        menuItem.setChecked(true);
                    } else {
                        menuItem.setIcon(new IconicsDrawable(getActivity(), MarkMapFont.Icon.ran_location_alt)
                                .color(Color.WHITE).actionBarSize());
                        isInMoveBookmark = false;
                        mSelectedBookmarkMark.setLatitude(mSelectedBookmarkMarker.getLatLong().latitude);
                        mSelectedBookmarkMark.setLongitude(mSelectedBookmarkMarker.getLatLong().longitude);
                        BookmarkMarkEntityDao bookmarkMarkEntityDao = new BookmarkMarkEntityDao();
                        bookmarkMarkEntityDao.update(mSelectedBookmarkMark);
                        menuItem.setChecked(false);
                    }
                    break;
                default:
                    isHandled = false;
                    break;
            }
            return isHandled;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing this lets a later long press start a new action mode. A move not yet
            // saved ends with the action mode, so later taps no longer move the marker.
            mBookmarkActionMode = null;
            isInMoveBookmark = false;
        }
    };

    /**
     * Callbacks the host activity has to provide; onAttach enforces this.
     */
    public interface OnMapFragmentInteractionListener {
        /**
         * Called when the activity has no tile caches yet, so later fragments can reuse the new
         * ones.
         */
        void onTileCacheCreated(List<TileCache> tileCaches);

        /**
         * Called from initializeMapView with the bounding box of the map data.
         */
        void onSetCurrentBoundingBox(BoundingBox boundingBox);

        /**
         * isEmptyRoute is true on the plain map (type -1), and isStreetMap is true for the street
         * type.
         */
        void onRouteStartPointSelected(LatLong latLong, boolean isEmptyRoute, boolean isStreetMap);

        void onRouteEndPointSelected(LatLong latLong, boolean isEmptyRoute, boolean isStreetMap);

        /**
         * Called from the bookmark action mode after it has been finished.
         */
        void onSelectRouteMeToBookmark(BookmarkMark bookmarkMark);
    }
}
