/*
 * Runs a text search over the selected map and shows, for each kind of result, how many streets,
 * marks, categories and facilities match; tapping a row opens the matching list screen. search()
 * chains four background count tasks, each wrapped as a SearchCountResult through a completion
 * source, keeps the non-empty ones in a shared list and fills the list view on the UI thread. A
 * near mode limits every count to a square around a point. That point comes either from the
 * arguments or from a location fix, and createBufferEnvelope must run before any near count or
 * near navigation, because both read bufferEnvelope. Two toggles switch between everywhere and
 * near, and near mode waits for onLocationChanged before it searches.
 */
package com.braritra.ciyam.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.RecentSearchSuggestionProvider;
import com.braritra.ciyam.core.SearchCountAdapter;
import com.braritra.ciyam.core.SearchCountResult;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.FacilityEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.CategoryDao;
import com.braritra.ciyam.models.marks.FacilityDao;
import com.braritra.ciyam.models.marks.MarkDao;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.buffer.BufferOp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.telsanix.components.PersianTextView;
import org.telsanix.components.PersianToggleButton;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.layer.MyLocationOverlay;

/**
 * Acts as the list listener for result rows and as the shared change listener for both toggles,
 * telling them apart by view id.
 */
public class SearchFragment extends BaseLocationFragment implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle keys for the query and for a fixed point; the instance type key comes from the base
     * class.
     */
    private static final String ARG_QUERY_PARAM = "ARG_QUERY_PARAM";
    private static final String ARG_LNG_PARAM = "lng_param";
    private static final String ARG_LAT_PARAM = "lat_param";

    /**
     * The query type searches everywhere and shows the toggles; the near type takes its point from
     * the arguments and hides the toggles.
     */
    public static final int SEARCH_QUERY_INSTANCE_TYPE = 0;
    public static final int SEARCH_NEAR_INSTANCE_TYPE = 1;

    private PersianToggleButton everyWhereButton;
    private PersianToggleButton nearButton;
    /**
     * Buffer radius handed to calculateDistance. It is static, so every instance shares the last
     * value loaded in onCreate.
     */
    public static int BUFFER_DISTANCE = 1000;

    /**
     * Starts empty so that a near-type instance shows the prompt text and does not search on its
     * own in onViewCreated.
     */
    private String query = "";
    private ListView resultListView;
    private PersianTextView emptyView;
    /**
     * Square around the current point, with X holding latitude and Y holding longitude as built in
     * createBufferEnvelope. It stays null until a near point is known.
     */
    private Envelope bufferEnvelope;

    /**
     * Chooses between the near and the everywhere queries in every count and in onItemClick. It is
     * set from the arguments, from a location fix, or cleared when location is turned off.
     */
    protected boolean mSearchNearBy = false;

    /**
     * Builds a query-type instance; the text is searched as soon as the view exists, unless it is
     * empty.
     */
    public static SearchFragment newInstance(int instanceType, String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putString(ARG_QUERY_PARAM, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a near instance; onCreate reads the point back from these two doubles and builds the
     * envelope from it.
     */
    public static SearchFragment newInstance(int instanceType, LatLong latLong) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putDouble(ARG_LAT_PARAM, latLong.latitude);
        args.putDouble(ARG_LNG_PARAM, latLong.longitude);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the shared static for every instance, before the near-search buffer is built
        // from it; the default of 1000 applies when no preference is saved.
        BUFFER_DISTANCE = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .getInt(MainActivity.BUFFER_DISTANCE_KEY, 1000);
        if (getArguments() != null) {
            mInstanceType = getArguments().getInt(ARG_INSTANCE_TYPE_PARAM);
            // Any other instance type leaves query empty and near mode off.
            if (mInstanceType == SEARCH_QUERY_INSTANCE_TYPE) {
                query = getArguments().getString(ARG_QUERY_PARAM);
            } else if (mInstanceType == SEARCH_NEAR_INSTANCE_TYPE) {
                mSearchNearBy = true;
                mLongitude = getArguments().getDouble(ARG_LNG_PARAM);
                mLatitude = getArguments().getDouble(ARG_LAT_PARAM);
                // The envelope is built here, before any view exists, so near counts and
                // navigation have bounds from the start.
                createBufferEnvelope();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        everyWhereButton = (PersianToggleButton) view.findViewById(R.id.tgb_everywhere);
        nearButton = (PersianToggleButton) view.findViewById(R.id.tgb_near);
        // A near instance has its point fixed by the arguments, so the toggles are hidden and
        // never get a listener.
        if (mInstanceType == SEARCH_NEAR_INSTANCE_TYPE) {
            everyWhereButton.setVisibility(View.GONE);
            nearButton.setVisibility(View.GONE);
        } else {
            nearButton.setOnCheckedChangeListener(this);
            everyWhereButton.setOnCheckedChangeListener(this);
        }
        resultListView = (ListView) view.findViewById(R.id.list);
        resultListView.setOnItemClickListener(this);
        emptyView = (PersianTextView) view.findViewById(R.id.empty);
        // The list shows emptyView when the adapter has no rows. Its text depends on whether
        // anything was searched yet.
        resultListView.setEmptyView(emptyView);
        if (query.equals("")) {
            emptyView.setText(getString(R.string.please_enter_search_query));
        } else {
            emptyView.setText(getString(R.string.item_not_found));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a non-empty query searches automatically; otherwise the screen waits for an outside
        // call to search.
        if (!query.equals("")) {
            search(query);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchCountResult result = (SearchCountResult) parent.getAdapter().getItem(position);
        // Rows come only from counts above zero, so this check mainly guards against a null item.
        if (result != null && result.getCount() > 0) {
            switch (result.getSearchType()) {
                case STREET:
                    // Street results take the raw point, because the road search works with a
                    // point and a radius. Marks, categories and facilities below take the envelope
                    // bounds in minX, maxX, minY, maxY order.
                    if (mSearchNearBy) {
                        getSuperActivity().replaceFragment(SearchResultFragment.newInstance(
                                SearchResultFragment.STREET_TYPE, query, mLatitude, mLongitude), true);
                    } else {
                        getSuperActivity().replaceFragment(SearchResultFragment.newInstance(
                                SearchResultFragment.STREET_TYPE, query), true);

                    }
                    break;
                case MARK:
                    if (mSearchNearBy) {
                        getSuperActivity().replaceFragment(MarkListFragment.newInstance(MarkListFragment.SHOW_NEAR_QUERY_MARK_INSTANCE_TYPE, query,
                                bufferEnvelope.getMinX(), bufferEnvelope.getMaxX(), bufferEnvelope.getMinY(), bufferEnvelope.getMaxY()), true);
                    } else {
                        getSuperActivity().replaceFragment(MarkListFragment.newInstance(MarkListFragment.SHOW_QUERY_MARK_INSTANCE_TYPE, query), true);
                    }
                    break;
                case CATEGORY:
                    if (mSearchNearBy) {
                        getSuperActivity().replaceFragment(MarkListFragment.newInstance(MarkListFragment.SHOW_NEAR_CATEGORY_MARKS_INSTANCE_TYPE, query,
                                bufferEnvelope.getMinX(), bufferEnvelope.getMaxX(), bufferEnvelope.getMinY(), bufferEnvelope.getMaxY()), true);
                    } else {
                        getSuperActivity().replaceFragment(CategoryListFragment.newInstance(CategoryListFragment.SHOW_QUERY_CATEGORIES_INSTANCE_TYPE, query), true);
                    }
                    break;
                case FACILITY:
                    if (mSearchNearBy) {
                        getSuperActivity().replaceFragment(MarkListFragment.newInstance(MarkListFragment.SHOW_NEAR_FACILITY_MARKS_INSTANCE_TYPE, query,
                                bufferEnvelope.getMinX(), bufferEnvelope.getMaxX(), bufferEnvelope.getMinY(), bufferEnvelope.getMaxY()), true);
                    } else {
                        getSuperActivity().replaceFragment(FacilityListFragment.newInstance(FacilityListFragment.QUERY_TYPE, query), true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the toggles exclusive. Setting the partner fires this listener again for the
        // partner, but that nested call finds this button already in the matching state, so it
        // goes only one level deep.
        if (buttonView.getId() == R.id.tgb_everywhere) {
            nearButton.setChecked(!isChecked);
        } else if (buttonView.getId() == R.id.tgb_near) {
            everyWhereButton.setChecked(!isChecked);
        }
        // When findMyLocation reports false, the toggles go back to everywhere and a plain search
        // runs. Otherwise no search happens here, and onLocationChanged runs it once a fix
        // arrives.
        if (nearButton.isChecked()) {
            if (!findMyLocation()) {
                everyWhereButton.setChecked(true);
                nearButton.setChecked(false);
                search(query);
            }
        } else {
            // Switching to everywhere stops pending location updates and clears near mode before
            // searching, so the counts ignore the old envelope.
            disableFindLocation();
            search(query);
        }
    }

    @Override
    public String getTitle() {
        return query.equals("") ? getString(R.string.search) : query;
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    public void search(String newQuery) {
        // Without a selected map, the road file path cannot be built. The search stops here and
        // query keeps its old value.
        if (getSuperActivity().getSelectedMap() == null) {
            getSuperActivity().showToast(getString(R.string.please_select_map));
            return;
        }

        query = newQuery;
        if (query.equals("")) {
            emptyView.setText(getString(R.string.please_enter_search_query));
        } else {
            emptyView.setText(getString(R.string.item_not_found));
        }
        // Every query that reaches this point is stored as a recent suggestion, including an empty
        // one.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                RecentSearchSuggestionProvider.AUTHORITY, RecentSearchSuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);

        // The wait dialog stays up until the final UI-thread step hides it.
        showWait(getString(R.string.please_wait));

        // Only the continuations append to this list, one after another, so rows always appear in
        // the order street, mark, category, facility.
        final List<SearchCountResult> finalList = new ArrayList<SearchCountResult>();

        searchStreetCount(query, new File(MarkMapApp.getAppPath() + getSuperActivity().getSelectedMap().getId(),
                getSuperActivity().getSelectedMap().getRoadFile()), mSearchNearBy, mLatitude, mLongitude)
                .continueWithTask(new Continuation<SearchCountResult, Task<SearchCountResult>>() {
                    @Override
                    public Task<SearchCountResult> then(Task<SearchCountResult> task) throws Exception {
                        // A failed or zero count is skipped, but the chain still goes on to the
                        // next kind, so one failing source does not hide the others.
                        if (!task.isFaulted() && task.getResult().getCount() > 0) {
                            finalList.add(task.getResult());
                        }
                        return searchMarkCount(query, mSearchNearBy, bufferEnvelope);
                    }
                }).continueWithTask(new Continuation<SearchCountResult, Task<SearchCountResult>>() {
            @Override
            public Task<SearchCountResult> then(Task<SearchCountResult> task) throws Exception {
                if (!task.isFaulted() && task.getResult().getCount() > 0) {
                    finalList.add(task.getResult());
                }
                return searchCategoriesCount(query, mSearchNearBy, bufferEnvelope);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWithTask(new Continuation<SearchCountResult, Task<SearchCountResult>>() {
            @Override
            public Task<SearchCountResult> then(Task<SearchCountResult> task) throws Exception {
                if (!task.isFaulted() && task.getResult().getCount() > 0) {
                    finalList.add(task.getResult());
                }
                return searchFacilitiesCount(query, mSearchNearBy, bufferEnvelope);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<SearchCountResult, Void>() {
            @Override
            public Void then(Task<SearchCountResult> task) throws Exception {
                if (!task.isFaulted() && task.getResult().getCount() > 0) {
                    finalList.add(task.getResult());
                }
                SearchCountAdapter adapter = new SearchCountAdapter(finalList);
                resultListView.setAdapter(adapter);
                hideWait();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<SearchCountResult> searchMarkCount(final String query, final boolean near, final Envelope envelope) {
        // The completion source turns the raw Long count into a SearchCountResult. It passes on
        // errors as faults, so search() sees isFaulted and drops the row.
        final Task<SearchCountResult>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                MarkEntityDao dao = new MarkEntityDao();
                // The near count keeps active marks whose latitude falls in the envelope's X range
                // and whose longitude falls in its Y range. With the query "park", the title must
                // contain "park".
                if (near) {
                    return dao.queryCount(dao.getQueryBuilder().and(MarkDao.Properties.Title.like("%" + query + "%"),
                            MarkDao.Properties.Active.eq(true), MarkDao.Properties.Latitude.between(envelope.getMinX(), envelope.getMaxX()),
                            MarkDao.Properties.Longitude.between(envelope.getMinY(), envelope.getMaxY())));
                } else {
                    return dao.queryCount(dao.getQueryBuilder().and(MarkDao.Properties.Title.like("%" + query + "%"), MarkDao.Properties.Active.eq(true)));
                }
            }
        }).continueWith(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(new SearchCountResult(
                            "\u0627\u0645\u0627\u06a9\u0646",
                            task.getResult(),
                            SearchCountResult.SearchType.MARK,
                            "{cif-office}"));
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    private Task<SearchCountResult> searchCategoriesCount(final String query, final boolean near, final Envelope buffer) {
        final Task<SearchCountResult>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Everywhere mode counts active categories whose titles match. Near mode counts
                // the marks in the envelope that belong to matching categories, so the number
                // counts marks, not categories.
                if (!near) {
                    CategoryEntityDao dao = new CategoryEntityDao();
                    return dao.queryCount(dao.getQueryBuilder().and(CategoryDao.Properties.Title.like("%" + query + "%"),
                            CategoryDao.Properties.Active.eq(true)));
                } else {
                    return (long) MarkListFragment.queryMarksByCategoryTitleAndEnvelope(query, buffer.getMinX(), buffer.getMaxX(),
                            buffer.getMinY(), buffer.getMaxY()).size();
                }
            }
        }).continueWith(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(new SearchCountResult(
                            "\u062f\u0633\u062a\u0647 \u0628\u0646\u062f\u06cc \u0647\u0627",
                            task.getResult(),
                            SearchCountResult.SearchType.CATEGORY,
                            "{gmd-layers}"));
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    private Task<SearchCountResult> searchFacilitiesCount(final String query, final boolean near, final Envelope buffer) {
        final Task<SearchCountResult>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Near mode counts marks in the envelope that carry a matching facility.
                // Everywhere mode counts active facilities whose titles match.
                if (near) {
                    return (long) MarkListFragment.queryMarksByFacilityTitleAndEnvelope(query, buffer.getMinX(), buffer.getMaxX(),
                            buffer.getMinY(), buffer.getMaxY()).size();
                } else {
                    FacilityEntityDao dao = new FacilityEntityDao();
                    return dao.queryCount(dao.getQueryBuilder().and(FacilityDao.Properties.Title.like("%" + query + "%"),
                            FacilityDao.Properties.Active.eq(true)));
                }
            }
        }).continueWith(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) throws Exception {
                // On failure the error is passed on without being printed, unlike the other three
                // counts.
                if (task.isFaulted()) {
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(new SearchCountResult(
                            "\u0627\u0645\u06a9\u0627\u0646\u0627\u062a",
                            task.getResult(),
                            SearchCountResult.SearchType.FACILITY,
                            "{gmd-view_headline}"));
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Counts roads whose names match, reading the road database inside the selected map's folder.
     * In near mode it also requires each road to intersect a circle around the point, with the
     * radius given in degrees.
     */
    private Task<SearchCountResult> searchStreetCount(final String query, final File dbFile, final boolean near, final double lat, final double lng) {
        final Task<SearchCountResult>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long result = 0;
                jsqlite.Database db = new jsqlite.Database();
                log(dbFile.getAbsolutePath());
                // The database is opened before the statement is prepared, and it is closed only
                // after the statement has been stepped and closed.
                db.open(dbFile.getAbsolutePath(), 2);

                String counterQuery = "SELECT count(name) FROM road where name like ? ORDER BY name;";

                // Locale.US keeps the decimal point a dot in the SQL. For lng 51.4, lat 35.7 and
                // 1000, this gives POINT(51.400000 35.700000) with radius 0.008983. The point is
                // written as longitude then latitude.
                if (near) {
                    counterQuery = String.format
                            (Locale.US, "SELECT count(name)" +
                                    "FROM road where name like ? " +
                                    "and ST_Intersects(geom," +
                                    "st_buffer(GeomFromText('POINT(%f %f)'),%f));"
                                    , lng
                                    , lat
                                    , calculateDistance(BUFFER_DISTANCE));
                }

                jsqlite.Stmt stmt = db.prepare(counterQuery);
                // the search text is bound as a parameter instead of being written into the SQL
                stmt.bind(1, "%" + query + "%");
                // A count query returns one row, so result ends up holding that single value. An
                // empty query becomes "%%" and matches every named road.
                while (stmt.step()) {
                    result = stmt.column_long(0);
                }
                stmt.close();
                db.close();

                return result;
            }
        }).continueWith(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(new SearchCountResult(
                            "\u062e\u06cc\u0627\u0628\u0627\u0646 \u0647\u0627",
                            task.getResult(),
                            SearchCountResult.SearchType.STREET,
                            "{faw-road}"));
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Divides a distance by a fixed constant to get the units used for the envelope and the SQL
     * buffer; for example, 1000 gives about 0.008983.
     */
    public static double calculateDistance(int distanceInMeters) {
        return distanceInMeters / 111319.49079327357;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed on the first fix, so each near request is served by a single
        // location reading.
        locationManager.removeUpdates(this);
        hideWait();

        if (location != null && getSuperActivity().getCurrentMapBoundingBox() != null) {
            // A fix outside the current map's bounding box is rejected. Unchecking the near toggle
            // goes through onCheckedChanged, which turns off location and reruns the plain search.
            if (!getSuperActivity().getCurrentMapBoundingBox().contains(MyLocationOverlay.locationToLatLong(location))) {
                mSearchNearBy = false;
                nearButton.setChecked(false);
                everyWhereButton.setChecked(true);
                getSuperActivity().showToast(getString(R.string.out_of_bounding_box));
                return;
            }
        }

        if (location == null) {
            mSearchNearBy = false;
            nearButton.setChecked(false);
            everyWhereButton.setChecked(true);
            getSuperActivity().showToast(getString(R.string.your_location_not_found));
        } else {
            // The new point replaces the one from before, and the envelope is rebuilt from it
            // before search() reads it.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mSearchNearBy = true;
            createBufferEnvelope();
            search(query);
        }
    }

    private void createBufferEnvelope() {
        GeometryFactory geometryFactory = new GeometryFactory();
        // X is given latitude and Y longitude, so minX and maxX bound latitude everywhere the
        // envelope is used.
        Point myLocationPoint = geometryFactory.createPoint(new Coordinate(mLatitude, mLongitude));
        // The envelope of a buffered point is a square of side twice the radius. For lat 35.7 and
        // a radius of 1000, minX is about 35.691017 and maxX about 35.708983.
        bufferEnvelope = BufferOp.bufferOp(myLocationPoint, calculateDistance(BUFFER_DISTANCE)).getEnvelopeInternal();
    }

    protected void disableFindLocation() {
        hideWait();
        // locationManager may still be null if location was never requested, so the check avoids
        // calling removeUpdates on it.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        mSearchNearBy = false;
    }
}
