/*
 * Lists the user's favorites, which are every stored BookmarkMark plus every Mark flagged as
 * favorite, in a RecyclerView. Tapping an item opens its detail screen. When the fragment was
 * created with a route type, the tap instead hands the item to the host activity as a route start
 * or end point and pops back. The sort button asks the base class for a location fix, and
 * onLocationChanged stores it and calls runSort. runSort runs sortByDistance in the background and
 * swaps in a new adapter on the UI thread. The flags isSortRunning and isSortedByDistance are
 * shared by the button handler, the location callback and the sort callback, and decide whether a
 * tap starts or cancels a sort.
 */
package com.braritra.ciyam.fragments;

import android.app.Activity;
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
import com.braritra.ciyam.core.FavoriteAdapter;
import com.braritra.ciyam.core.FavoriteItem;
import com.braritra.ciyam.core.RecyclerItemAdapter;
import com.braritra.ciyam.core.SortableFavoriteItem;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.BookmarkMark;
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

public class FavoriteFragment extends BaseLocationFragment implements RecyclerItemAdapter.OnItemClickListener<FavoriteItem>, View.OnClickListener {

    /**
     * Instance types compared against mInstanceType in onItemClick; any other value, such as the
     * -1 from the no-argument factory, means plain browsing.
     */
    public static final Integer ROUTE_START_TYPE = 1;
    public static final Integer ROUTE_END_TYPE = 2;
    /**
     * Set in onAttach and cleared in onDestroy, so it is only valid between those two callbacks.
     */
    private OnFavoriteFragmentInteractionListener mListener;

    /**
     * Filled in onCreateOptionsMenu, which may run before or after onCreateView; both methods
     * check the other's result so whichever runs second sets the item's visibility.
     */
    private MenuItem showOnMapItem;
    private PersianButton sortByNearToMe;
    private boolean isSortedByDistance = false;
    /**
     * True from a successful location request until the sorted list is shown or the user cancels;
     * while true, the sort button acts as a cancel button.
     */
    private boolean isSortRunning = false;
    /**
     * Keeps the load order (bookmarks first, then favorite marks); a distance sort produces a new
     * list and never reorders this one.
     */
    private List<FavoriteItem> favoriteItems;
    private RecyclerView recyclerView;
    private FavoriteAdapter adapter;
    private View emptyView;

    public static FavoriteFragment newInstance() {
        return newInstance(-1);
    }

    public static FavoriteFragment newInstance(int instanceType) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFavoriteFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The host activity must implement the listener, because onItemClick calls it
            // unconditionally in route modes; the rethrown exception names the offending activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFavoriteFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mark_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_marks);

        emptyView = view.findViewById(R.id.empty);
        favoriteItems = new ArrayList<>();
        // A null argument asks the DAO for all bookmarks without a filter; each one is wrapped
        // with a null Mark so isMark() later picks the bookmark branch.
        List<BookmarkMark> bookmarkMarks = new BookmarkMarkEntityDao().queryEntitiesByArgs(null);
        for (BookmarkMark b: bookmarkMarks) {
            favoriteItems.add(new FavoriteItem(null, b));
        }

        // Only marks whose IsFavorite property is true are loaded, each wrapped with a null
        // bookmark.
        List<Mark> marks = new MarkEntityDao().queryEntitiesByArgs(MarkDao.Properties.IsFavorite.eq(true));
        for (Mark m: marks) {
            favoriteItems.add(new FavoriteItem(m, null));
        }


        adapter = new FavoriteAdapter(favoriteItems);
        adapter.setOnItemClickListener(this);

        // Hides the menu item only when the list is empty and the menu already exists; if the menu
        // is created later, onCreateOptionsMenu applies the same count check.
        if (emptyView != null) {
            if (adapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (showOnMapItem != null) {
                    showOnMapItem.setVisible(false);
                }
            }
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sortByNearToMe = (PersianButton) view.findViewById(R.id.button_sort_by_near);
        sortByNearToMe.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mark_list, menu);

        showOnMapItem = menu.findItem(R.id.action_show_on_map);
        showOnMapItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_map).color(Color.WHITE).actionBarSize());

        if (adapter != null) {
            showOnMapItem.setVisible(adapter.getItemCount() > 0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.action_show_on_map) {
            // The map screen is given its own favorites type and loads the marks itself; nothing
            // from this list is passed along.
            getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.SHOW_FAVORITE_MARKS_TYPE), true);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public String getTitle() {
        return getString(R.string.favorite_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public void onItemClick(FavoriteItem item) {
        if (item != null) {

            // In route modes the chosen item goes to the listener and the back stack is popped,
            // returning to the screen that asked for a point; for example, newInstance(1) reports
            // a start point.
            if (mInstanceType.equals(ROUTE_START_TYPE)) {
                if (item.isMark()) {
                    mListener.onMarkSelectedAsRouteStartPoint(item.getMark());
                } else {
                    mListener.onBookmarkSelectedAsRouteStartPoint(item.getBookmarkMark());
                }
                getFragmentManager().popBackStack();
            } else if (mInstanceType.equals(ROUTE_END_TYPE)) {
                if (item.isMark()) {
                    mListener.onMarkSelectedAsRouteEndPoint(item.getMark());
                } else {
                    mListener.onBookmarkSelectedAsRouteEndPoint(item.getBookmarkMark());
                }
                getFragmentManager().popBackStack();
            } else {
                if (item.isMark()) {
                    getSuperActivity().replaceFragment(MarkFragment.newInstance(item.getMark().getId()), true);
                } else {
                    // Opens the bookmark detail screen for the bookmark's id; the first argument
                    // is passed as 0.
                    getSuperActivity().replaceFragment(BookmarkMarkFragment.newInstance(0, item.getBookmarkMark().getId()), true);
                }
            }
        } else {
            log("Mark is null.");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationManager != null) {
            locationManager.removeUpdates(FavoriteFragment.this);
            locationManager = null;
        }

        // With a known map bounding box, the fix is used only if it falls inside it; otherwise the
        // fix is rejected with a toast and no sort runs. Without a box, any non-null fix is
        // accepted.
        if (getSuperActivity().getCurrentMapBoundingBox() != null) {
            if (getSuperActivity().getCurrentMapBoundingBox().contains(MyLocationOverlay.locationToLatLong(location))) {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                runSort();
            } else {
                getSuperActivity().showToast(getString(R.string.out_of_bounding_box));
            }
        } else {
            if (location == null) {
                getSuperActivity().showToast(getString(R.string.your_location_not_found));
            } else {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                runSort();
            }
        }
    }

    /**
     * Sorts the current favoriteItems around mLatitude and mLongitude, which the location callback
     * has just set.
     */
    private void runSort() {
        isSortRunning = true;
        // The continuation runs on Task.UI_THREAD_EXECUTOR because it replaces the RecyclerView's
        // adapter and changes view visibility, which must happen on the main thread.
        sortByDistance(favoriteItems, mLatitude, mLongitude).continueWith(new Continuation<List<FavoriteItem>, Void>() {
            @Override
            public Void then(Task<List<FavoriteItem>> task) throws Exception {
                if (task.isFaulted()) {
                    // A failed sort only logs the error and hides the wait indicator; the list,
                    // the flags and the button text keep their prior values.
                    task.getError().printStackTrace();
                } else {
                    // The sorted list goes into a fresh adapter local to this callback. The
                    // adapter field and favoriteItems keep the load order.
                    FavoriteAdapter adapter = new FavoriteAdapter(task.getResult());
                    adapter.setOnItemClickListener(FavoriteFragment.this);

                    if (emptyView != null && adapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }

                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);

                    isSortedByDistance = true;
                    isSortRunning = false;
                    // Once a sort is shown, the button is hidden, so the already-sorted branch in
                    // onClick is not reached from this view.
                    sortByNearToMe.setVisibility(View.GONE);
                }

                hideWait();

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the sorted flag on pause, so after returning to the fragment a tap is no longer
        // treated as already sorted.
        isSortedByDistance = false;
    }

    @Override
    public void onClick(View v) {
        // When neither sorted nor running, a tap requests a location and relabels the button as
        // cancel. While running, a tap stops location updates, resets both flags and restores the
        // label.
        if (v.getId() == R.id.button_sort_by_near) {
            if (isSortedByDistance) {
            } else {
                if (!isSortRunning) {
                    // Sorting does not start here. It starts only when onLocationChanged later
                    // receives a fix.
                    if (findMyLocation()) {
                        isSortRunning = true;
                        sortByNearToMe.setText(getString(R.string.cancel));
                    } else {
                        hideWait();
                        getSuperActivity().showToast(getString(R.string.please_turn_on_gps));
                    }
                } else {
                    if (locationManager != null) {
                        locationManager.removeUpdates(FavoriteFragment.this);
                        locationManager = null;
                    }
                    isSortedByDistance = false;
                    isSortRunning = false;
                    sortByNearToMe.setText(getString(R.string.sort_by_near_to_me));
                    hideWait();
                }
            }
        }
    }

    /**
     * Completes the returned task through a TaskCompletionSource, which relays the background
     * result or error. The input list is only read, and a new list is returned in sorted order.
     */
    public static Task<List<FavoriteItem>> sortByDistance(final List<FavoriteItem> existsItems, final double mLat, final double mLng) {
        final Task<List<FavoriteItem>>.TaskCompletionSource taskCompletionSource = Task.create();

        Task.callInBackground(new Callable<List<FavoriteItem>>() {
            @Override
            public List<FavoriteItem> call() throws Exception {
                Point myLocationPoint;
                // Latitude is used as x and longitude as y, so DistanceOp gives a planar distance
                // in degrees. For example, from (35.70, 51.40) to a mark at (35.73, 51.44) the
                // deltas are 0.03 and 0.04, giving 0.05.
                myLocationPoint = new GeometryFactory().createPoint(new Coordinate(mLat, mLng));
                List<SortableFavoriteItem> sortableFavoriteItems = new ArrayList<>();
                List<FavoriteItem> results = new ArrayList<>();

                DistanceOp distanceOp;

                for (FavoriteItem favoriteItem : existsItems) {
                    if (favoriteItem.isMark()) {

                        Point markPoint = new GeometryFactory().createPoint(new Coordinate(favoriteItem.getMark().getLatitude(), favoriteItem.getMark().getLongitude()));
                        distanceOp = new DistanceOp(myLocationPoint, markPoint);
                        sortableFavoriteItems.add(new SortableFavoriteItem(favoriteItem, distanceOp.distance()));
                    } else {
                        Point markPoint = new GeometryFactory().createPoint(new Coordinate(favoriteItem.getBookmarkMark().getLatitude(), favoriteItem.getBookmarkMark().getLongitude()));
                        distanceOp = new DistanceOp(myLocationPoint, markPoint);
                        sortableFavoriteItems.add(new SortableFavoriteItem(favoriteItem, distanceOp.distance()));
                    }
                }
                // The order comes from SortableFavoriteItem's comparison over the stored
                // distances. Collections.sort is stable, so items at equal distance keep their
                // load order.
                Collections.sort(sortableFavoriteItems);
                for (SortableFavoriteItem sortableFavoriteItem : sortableFavoriteItems) {
                    results.add(sortableFavoriteItem.item);
                }
                return results;
            }
        }).continueWith(new Continuation<List<FavoriteItem>, Void>() {
            @Override
            public Void then(Task<List<FavoriteItem>> task) throws Exception {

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
     * Must be implemented by the host activity and receives points chosen in the two route modes.
     */
    public interface OnFavoriteFragmentInteractionListener {
        void onMarkSelectedAsRouteStartPoint(Mark mark);

        void onBookmarkSelectedAsRouteStartPoint(BookmarkMark bookmarkMark);

        void onMarkSelectedAsRouteEndPoint(Mark mark);

        void onBookmarkSelectedAsRouteEndPoint(BookmarkMark bookmarkMark);
    }
}
