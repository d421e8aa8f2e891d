/*
 * Builds a list of marks chosen by an instance type that a newInstance factory stores in the
 * arguments bundle, then lets the user reorder that list by distance from their current position.
 * onCreateView reads the inherited mInstanceType, runs the matching database query and installs a
 * MarkAdapter. The distance sort runs in order: onClick calls findMyLocation, then
 * onLocationChanged takes one fix and calls runSort or cancelSort, and sortByDistance computes the
 * new order off the UI thread. The flags isSortRunning and isSortedByDistance are shared by
 * onClick, runSort, cancelSort and onPause, and they decide whether the sort button starts a sort,
 * cancels one or is ignored.
 */
package com.braritra.ciyam.fragments;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MarkAdapter;
import com.braritra.ciyam.core.RecyclerItemAdapter;
import com.braritra.ciyam.core.SortableMark;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.CategoryMarkEntityDao;
import com.braritra.ciyam.db.FacilityEntityDao;
import com.braritra.ciyam.db.FacilityMarkEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.CategoryMarkDao;
import com.braritra.ciyam.models.marks.Facility;
import com.braritra.ciyam.models.marks.FacilityMark;
import com.braritra.ciyam.models.marks.FacilityMarkDao;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.MarkDao;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.telsanix.components.PersianButton;
import org.mapsforge.map.android.layer.MyLocationOverlay;

/**
 * Receives list item clicks through onItemClick and sort button clicks through onClick, and
 * overrides onLocationChanged to receive the position fix that a sort waits for.
 */
public class MarkListFragment extends BaseLocationFragment implements RecyclerItemAdapter.OnItemClickListener<Mark>, View.OnClickListener {

    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Set only for the category type (0) and the facility type (2) and null for every other type,
     * so getTitle falls back to the generic string for the other types.
     */
    private Category mSelectedCategory;
    private Facility mSelectedFacility;
    private static final String ARG_PARAM_ID_KEY = "ARG_PARAM_ID_KEY";
    private static final String ARG_QUERY_PARAM = "ARG_QUERY_PARAM";
    private static final String ARG_MIN_X_PARAM = "ARG_MIN_X_PARAM";
    private static final String ARG_MAX_X_PARAM = "ARG_MAX_X_PARAM";
    private static final String ARG_MIN_Y_PARAM = "ARG_MIN_Y_PARAM";
    private static final String ARG_MAX_Y_PARAM = "ARG_MAX_Y_PARAM";
    /**
     * Compared with equals against mInstanceType, so the Integer objects are compared by value,
     * while the bundle carries them as plain ints from 0 to 6.
     */
    public static final Integer SHOW_CATEGORY_MARKS_INSTANCE_TYPE = 0;
    public static final Integer SHOW_MARK_SUB_MARKS_INSTANCE_TYPE = 1;
    public static final Integer SHOW_FACILITY_MARKS_INSTANCE_TYPE = 2;
    public static final Integer SHOW_NEAR_CATEGORY_MARKS_INSTANCE_TYPE = 3;
    public static final Integer SHOW_NEAR_FACILITY_MARKS_INSTANCE_TYPE = 4;
    public static final Integer SHOW_QUERY_MARK_INSTANCE_TYPE = 5;
    public static final Integer SHOW_NEAR_QUERY_MARK_INSTANCE_TYPE = 6;
    /**
     * Filled once in onCreateView and never replaced by a sorted result, so runSort and the map
     * action always read the list in its loaded order.
     */
    private List<Mark> marks;
    private PersianButton sortByNearToMe;
    /**
     * Set true only after a sort succeeds, and while it is true onClick ignores the button.
     * cancelSort and onPause reset it to false.
     */
    private boolean isSortedByDistance = false;
    /**
     * Decides whether a button click starts a sort or cancels the sort already under way.
     */
    private boolean isSortRunning = false;

    /**
     * Used for the types that look up a category, facility or parent mark by id. putLong unboxes
     * id, so a null id throws NullPointerException here.
     */
    public static MarkListFragment newInstance(int instanceType, Long id) {
        MarkListFragment fragment = new MarkListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_ID_KEY, id);
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by the near types (3, 4 and 6). The queries compare minX and maxX against latitude and
     * minY and maxY against longitude.
     */
    public static MarkListFragment newInstance(int instanceType, String query, double minX, double maxX, double minY, double maxY) {
        MarkListFragment fragment = new MarkListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putString(ARG_QUERY_PARAM, query);
        args.putDouble(ARG_MIN_X_PARAM, minX);
        args.putDouble(ARG_MAX_X_PARAM, maxX);
        args.putDouble(ARG_MIN_Y_PARAM, minY);
        args.putDouble(ARG_MAX_Y_PARAM, maxY);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by the plain query type (5), which has no envelope, so the envelope keys stay absent
     * from the bundle.
     */
    public static MarkListFragment newInstance(int instanceType, String query) {
        MarkListFragment fragment = new MarkListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putString(ARG_QUERY_PARAM, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mark_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_marks);
        emptyView = view.findViewById(R.id.empty);
        marks = new ArrayList<>();
        // marks starts empty, so a type outside 0 to 6 shows an empty list.
        if (mInstanceType.equals(SHOW_CATEGORY_MARKS_INSTANCE_TYPE)) {
            Long categoryId = getArguments().getLong(ARG_PARAM_ID_KEY);
            mSelectedCategory = new CategoryEntityDao().queryEntityByKey(categoryId);
            // The category and facility branches load link rows and keep only the marks whose
            // getActive is true. The other branches filter on the active flag inside the query.
            List<CategoryMark> categoryMarks = new CategoryMarkEntityDao().queryEntitiesByArgs(CategoryMarkDao.Properties.CategoryId.eq(mSelectedCategory.getId()));
            for (CategoryMark cm : categoryMarks) {
                if (cm.getMark().getActive()) {
                    marks.add(cm.getMark());
                }
            }
        } else if (mInstanceType.equals(SHOW_FACILITY_MARKS_INSTANCE_TYPE)) {
            Long facilityId = getArguments().getLong(ARG_PARAM_ID_KEY);
            mSelectedFacility = new FacilityEntityDao().queryEntityByKey(facilityId);
            List<FacilityMark> facilityMarks = new FacilityMarkEntityDao().queryEntitiesByArgs(FacilityMarkDao.Properties.FacilityId.eq(facilityId));
            for (FacilityMark fm : facilityMarks) {
                if (fm.getMark().getActive()) {
                    marks.add(fm.getMark());
                }
            }
        } else if (mInstanceType.equals(SHOW_MARK_SUB_MARKS_INSTANCE_TYPE)) {
            Long markId = getArguments().getLong(ARG_PARAM_ID_KEY);
            MarkEntityDao markEntityDao = new MarkEntityDao();
            // Replaces marks with the query result instead of adding to it. The query matches only
            // active marks whose ParentId equals the given id.
            marks = markEntityDao.queryEntitiesByArgs(markEntityDao.getQueryBuilder().and(MarkDao.Properties.ParentId.eq(markId),
                    MarkDao.Properties.Active.eq(true)), MarkDao.Properties.Title);
        } else if (mInstanceType.equals(SHOW_NEAR_CATEGORY_MARKS_INSTANCE_TYPE)) {
            String query = getArguments().getString(ARG_QUERY_PARAM);
            double minX = getArguments().getDouble(ARG_MIN_X_PARAM);
            double maxX = getArguments().getDouble(ARG_MAX_X_PARAM);
            double minY = getArguments().getDouble(ARG_MIN_Y_PARAM);
            double maxY = getArguments().getDouble(ARG_MAX_Y_PARAM);
            marks = queryMarksByCategoryTitleAndEnvelope(query, minX, maxX, minY, maxY);
        } else if (mInstanceType.equals(SHOW_NEAR_FACILITY_MARKS_INSTANCE_TYPE)) {
            String query = getArguments().getString(ARG_QUERY_PARAM);
            double minX = getArguments().getDouble(ARG_MIN_X_PARAM);
            double maxX = getArguments().getDouble(ARG_MAX_X_PARAM);
            double minY = getArguments().getDouble(ARG_MIN_Y_PARAM);
            double maxY = getArguments().getDouble(ARG_MAX_Y_PARAM);
            marks = queryMarksByFacilityTitleAndEnvelope(query, minX, maxX, minY, maxY);
        } else if (mInstanceType.equals(SHOW_QUERY_MARK_INSTANCE_TYPE)) {
            String query = getArguments().getString(ARG_QUERY_PARAM);
            marks = queryMarksByTitle(query);
        } else if (mInstanceType.equals(SHOW_NEAR_QUERY_MARK_INSTANCE_TYPE)) {
            String query = getArguments().getString(ARG_QUERY_PARAM);
            double minX = getArguments().getDouble(ARG_MIN_X_PARAM);
            double maxX = getArguments().getDouble(ARG_MAX_X_PARAM);
            double minY = getArguments().getDouble(ARG_MIN_Y_PARAM);
            double maxY = getArguments().getDouble(ARG_MAX_Y_PARAM);
            marks = queryMarksByTitleAndEnvelope(query, minX, maxX, minY, maxY);
        }
        MarkAdapter adapter = new MarkAdapter(marks);
        adapter.setOnItemClickListener(this);
        // The empty view is hidden only when there are rows. With no rows it is left as the layout
        // defines it.
        if (emptyView != null && adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * The format "%%%s%%" turns the query "cafe" into "%cafe%", so LIKE matches titles that
     * contain the text anywhere.
     */
    private List<Mark> queryMarksByTitleAndEnvelope(String query, double minX, double maxX, double minY, double maxY) {
        MarkEntityDao markEntityDao = new MarkEntityDao();
        return markEntityDao.queryEntitiesByArgs(markEntityDao.getQueryBuilder().and(MarkDao.Properties.Active.eq(true),
                MarkDao.Properties.Title.like(
                        String.format("%%%s%%",
                                query)
                ),
                MarkDao.Properties.Latitude.between(minX, maxX),
                MarkDao.Properties.Longitude.between(minY, maxY)
        ), MarkDao.Properties.Title);
    }

    /**
     * Same substring title match as the envelope version, but with no bounds on position.
     */
    private List<Mark> queryMarksByTitle(String query) {
        MarkEntityDao markEntityDao = new MarkEntityDao();
        return markEntityDao.queryEntitiesByArgs(markEntityDao.getQueryBuilder().and(MarkDao.Properties.Active.eq(true),
                MarkDao.Properties.Title.like(
                        String.format("%%%s%%",
                                query)
                )
        ), MarkDao.Properties.Title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortByNearToMe = (PersianButton) view.findViewById(R.id.button_sort_by_near);
        sortByNearToMe.setOnClickListener(this);
        // The sub-mark list is the only type that never offers the distance sort, because its
        // button is hidden here before any click can happen.
        if (mInstanceType.equals(SHOW_MARK_SUB_MARKS_INSTANCE_TYPE)) {
            sortByNearToMe.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        // Uses the category title first, then the facility title, and falls back to the fixed
        // string when neither was loaded.
        return mSelectedCategory != null ?
                mSelectedCategory.getTitle() : mSelectedFacility != null ?
                mSelectedFacility.getTitle() :
                getString(R.string.mark_list_fragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mark_list, menu);
        MenuItem showOnMapItem = menu.findItem(R.id.action_show_on_map);
        showOnMapItem.setIcon(
                new IconicsDrawable(
                        getActivity(),
                        GoogleMaterial.Icon.gmd_map)
                        .color(Color.WHITE)
                        .actionBarSize()
        );
        // The map action is shown for types 0, 3, 4 and 6 and hidden for types 1, 2 and 5.
        if (!mInstanceType.equals(SHOW_MARK_SUB_MARKS_INSTANCE_TYPE) &&
                !mInstanceType.equals(SHOW_FACILITY_MARKS_INSTANCE_TYPE) &&
                !mInstanceType.equals(SHOW_QUERY_MARK_INSTANCE_TYPE)) {
            showOnMapItem.setVisible(true);
        } else {
            showOnMapItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_on_map) {
            // The category type hands the map only the category id. The other shown types pass the
            // ids of the loaded marks, so marks with ids 7, 9 and 12 become {7, 9, 12}. The event
            // is consumed whichever branch runs.
            if (mInstanceType.equals(SHOW_CATEGORY_MARKS_INSTANCE_TYPE)) {
                getSuperActivity().replaceFragment(
                        MapFragment.newInstance(
                                MapFragment.SHOW_CATEGORY_MARKS_TYPE,
                                mSelectedCategory.getId()), true);
            } else if (!mInstanceType.equals(SHOW_MARK_SUB_MARKS_INSTANCE_TYPE)) {
                long[] ids = new long[marks.size()];
                for (int i = 0; i < marks.size(); i++) {
                    ids[i] = marks.get(i).getId();
                }
                getSuperActivity().replaceFragment(
                        MapFragment.newInstance(
                                MapFragment.SHOW_MARK_LIST_TYPE,
                                ids), true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public void onItemClick(Mark item) {
        // The new and updated flags are cleared and saved with update() only when one of them is
        // set, which avoids a database write on ordinary clicks. The detail screen then opens for
        // the mark's id.
        if (item != null) {
            if (item.getIsNew() || item.getIsUpdated()) {
                item.setIsNew(false);
                item.setIsUpdated(false);
                item.update();
            }
            getSuperActivity().replaceFragment(MarkFragment.newInstance(item.getId()), true);
        } else
            log("Mark is null.");
    }

    @Override
    public void onClick(View v) {
        // Once a sort has succeeded, clicks are ignored. Otherwise the first click asks for a
        // location and relabels the button Cancel, and a second click before a fix arrives stops
        // location updates and restores the label.
        if (v.getId() == R.id.button_sort_by_near && !isSortedByDistance) {
            if (!isSortRunning) {
                isSortRunning = true;
                findMyLocation();
                sortByNearToMe.setText(getString(R.string.cancel));
            } else {
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                    // Setting the manager to null means that onLocationChanged, which checks for
                    // null, does not remove updates a second time.
                    locationManager = null;
                }
                isSortedByDistance = false;
                isSortRunning = false;
                sortByNearToMe.setText(getString(R.string.sort_by_near_to_me));
                hideWait();
            }
        }
    }

    /**
     * Runs on a background thread and returns a new list, leaving existsMarks unchanged. Each mark
     * gets the plain planar distance between (latitude, longitude) pairs in degrees. For example,
     * a user at (35, 51) and a mark at (35.3, 51.4) give sqrt(0.09 + 0.16) = 0.5. The order
     * follows SortableMark's natural ordering.
     */
    public static Task<List<Mark>> sortByDistance(final List<Mark> existsMarks, final double mLat, final double mLng) {
        final Task<List<Mark>>.TaskCompletionSource tcs = Task.create();
        Task.callInBackground(new Callable<List<Mark>>() {
            @Override
            public List<Mark> call() throws Exception {
                Point myLocationPoint = new GeometryFactory().createPoint(new Coordinate(mLat, mLng));
                List<SortableMark> sortableMarks = new ArrayList<>();
                List<Mark> results = new ArrayList<>();
                for (Mark m : existsMarks) {
                    Point markPoint = new GeometryFactory().createPoint(new Coordinate(m.getLatitude(), m.getLongitude()));
                    DistanceOp distanceOp = new DistanceOp(myLocationPoint, markPoint);
                    sortableMarks.add(new SortableMark(m, distanceOp.distance()));
                }
                Collections.sort(sortableMarks);
                for (SortableMark sm : sortableMarks) {
                    results.add(sm.item);
                }
                return results;
            }
        }).continueWith(new Continuation<List<Mark>, Void>() {
            @Override
            public Void then(Task<List<Mark>> task) throws Exception {
                if (task.isFaulted()) {
                    tcs.setError(task.getError());
                } else {
                    tcs.setResult(task.getResult());
                }
                return null;
            }
        });
        return tcs.getTask();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location updates are removed as soon as a fix arrives, so only one fix is used per
        // click.
        if(locationManager != null){
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        // When the activity has a map bounding box, the fix must lie inside it, or the user sees a
        // toast and the sort is cancelled. Without a box, only a null location cancels the sort.
        if(getSuperActivity().getCurrentMapBoundingBox() != null){
            if (getSuperActivity().getCurrentMapBoundingBox().contains(
                    MyLocationOverlay.locationToLatLong(
                            location))) {
                // Stores the fix in the inherited mLatitude and mLongitude, which runSort then
                // passes to sortByDistance.
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                runSort();
            } else {
                getSuperActivity().showToast(getString(R.string.out_of_bounding_box));
                cancelSort();
            }
        } else {
            if(location == null) {
                getSuperActivity().showToast(getString(R.string.your_location_not_found));
                cancelSort();
            } else {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                runSort();
            }
        }
    }

    /**
     * Returns the button to its starting state so that the next click starts a new sort.
     */
    private void cancelSort() {
        hideWait();
        isSortRunning = false;
        isSortedByDistance = false;
        sortByNearToMe.setText(getString(R.string.sort_by_near_to_me));
    }

    private void runSort() {
        isSortRunning = true;
        // The continuation runs on Task.UI_THREAD_EXECUTOR because it replaces the adapter and
        // changes the button.
        MarkListFragment.sortByDistance(marks, mLatitude, mLongitude).continueWith(
                new Continuation<List<Mark>, Void>() {
                    @Override
                    public Void then(Task<List<Mark>> task) throws Exception {
                        // On success, the sorted result gets a fresh adapter and the button is
                        // hidden, so the sort cannot run again. On failure only the wait indicator
                        // is hidden, and isSortRunning stays true with the Cancel label, so the
                        // next click takes the cancel path.
                        if (!task.isFaulted()) {
                            MarkAdapter adapter = new MarkAdapter(task.getResult());
                            adapter.setOnItemClickListener(MarkListFragment.this);
                            if (emptyView != null && adapter.getItemCount() > 0) {
                                emptyView.setVisibility(View.GONE);
                            }
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setAdapter(adapter);
                            isSortedByDistance = true;
                            isSortRunning = false;
                            sortByNearToMe.setVisibility(View.GONE);
                        }
                        hideWait();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag lets onClick respond again after the fragment resumes.
        isSortedByDistance = false;
    }

    /**
     * The clause uses the alias T for the mark table. The arguments bind to the ? marks in order:
     * 1 for T.ACTIVE, the "%query%" pattern, minX and maxX for latitude, minY and maxY for
     * longitude, and 1 for C.ACTIVE. Because the join has no DISTINCT, a mark linked to two
     * matching categories appears twice.
     */
    public static List<Mark> queryMarksByCategoryTitleAndEnvelope(String query, double minX, double maxX, double minY, double maxY) {
        return new MarkEntityDao().rawQuery(" JOIN CATEGORY_MARK CM ON T._ID=CM.MARK_ID JOIN CATEGORY C ON C._ID=CM.CATEGORY_ID WHERE T.ACTIVE=? AND C.TITLE like ? AND T.LATITUDE BETWEEN ? AND ? AND T.LONGITUDE BETWEEN ? AND ? AND C.ACTIVE=? ORDER BY T.TITLE",
                1, "%" + query + "%",
                minX, maxX,
                minY, maxY,
                1);
    }

    /**
     * Same shape as the category query but joins through FACILITY_MARK and FACILITY, so the title
     * filter and the second active flag apply to the facility.
     */
    public static List<Mark> queryMarksByFacilityTitleAndEnvelope(String query, double minX, double maxX, double minY, double maxY) {
        return new MarkEntityDao().rawQuery(" JOIN FACILITY_MARK FM ON T._ID=FM.MARK_ID JOIN FACILITY F ON F._ID=FM.FACILITY_ID WHERE T.ACTIVE=? AND F.TITLE like ? AND T.LATITUDE BETWEEN ? AND ? AND T.LONGITUDE BETWEEN ? AND ? AND F.ACTIVE=? ORDER BY T.TITLE",
                1, "%" + query + "%",
                minX, maxX,
                minY, maxY,
                1);
    }
}
