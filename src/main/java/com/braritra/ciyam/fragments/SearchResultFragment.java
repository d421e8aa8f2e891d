/*
 * Lists roads or marks whose name contains the query text and opens the one the user taps. The
 * factory methods put the query, a result kind and, optionally, a center point into the arguments.
 * onCreate reads them back. onViewCreated shows a wait indicator, runs either the road search
 * against the selected map's road database file or the mark search through the entity DAO, and
 * fills the list from the finished task before hiding the indicator. In near mode both searches
 * keep only items around the center point; otherwise results come back in name order. A tap
 * replaces this fragment with a mark detail screen or a map showing the road.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.SearchResult;
import com.braritra.ciyam.core.SearchResultAdapter;
import com.braritra.ciyam.core.SortableMark;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.MarkDao;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * ARG_INSTANCE_TYPE_PARAM and mInstanceType are not declared here, so they are inherited;
 * onViewCreated depends on mInstanceType holding one of the two type constants below.
 */
public class SearchResultFragment extends BaseWaitableFragment implements AdapterView.OnItemClickListener{

    private static final String ARG_QUERY_PARAM = "query_param";
    private static final String ARG_NEAR_PARAM = "near_param";
    private static final String ARG_LAT_PARAM = "lat_param";
    private static final String ARG_LNG_PARAM = "lng_param";

    /**
     * Values for the type argument. With any other value neither search runs and the wait
     * indicator stays shown.
     */
    public static final int STREET_TYPE = 0;
    public static final int MARK_TYPE = 1;

    private String mQuery;
    private boolean mNear;
    /**
     * These stay 0 unless the near-mode factory was used.
     */
    private double mLat = 0;
    private double mLng = 0;
    private ListView itemsListView;

    /**
     * Near-mode factory: lat and lng become the center for the area filter and the distance
     * ordering.
     */
    public static SearchResultFragment newInstance(int type,String query , double lat , double lng) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY_PARAM, query);
        args.putInt(ARG_INSTANCE_TYPE_PARAM, type);
        args.putBoolean(ARG_NEAR_PARAM, true);
        args.putDouble(ARG_LAT_PARAM, lat);
        args.putDouble(ARG_LNG_PARAM, lng);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Name-only factory. No center is stored, so both searches match over all data.
     */
    public static SearchResultFragment newInstance(int type,String query) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY_PARAM, query);
        args.putInt(ARG_INSTANCE_TYPE_PARAM, type);
        args.putBoolean(ARG_NEAR_PARAM, false);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchResultFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuery = getArguments().getString(ARG_QUERY_PARAM);
            mNear = getArguments().getBoolean(ARG_NEAR_PARAM);
            // Coordinates are read only in near mode, which keeps them at 0 for the name-only
            // factory.
            if(mNear){
                mLat = getArguments().getDouble(ARG_LAT_PARAM);
                mLng = getArguments().getDouble(ARG_LNG_PARAM);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemsListView = (ListView)view.findViewById(R.id.items);
        itemsListView.setOnItemClickListener(this);
        // The indicator is hidden by whichever continuation handles the results.
        showWait(getString(R.string.please_wait));
        // The type chosen in the factory decides which search runs; the two branches are
        // exclusive.
        if(mInstanceType==STREET_TYPE){
            // The road file is the selected map's road file name inside a folder made of the app
            // path plus the map id. The continuation runs on the UI thread because it touches the
            // ListView.
            searchStreet(mQuery, new File(MarkMapApp.getAppPath() + getSuperActivity().getSelectedMap().getId(), getSuperActivity().getSelectedMap().getRoadFile())).continueWith(new Continuation<List<SearchResult>, Void>() {
                @Override
                public Void then(Task<List<SearchResult>> task) throws Exception {
                    // A failed street query leaves the list empty.
                    if (!task.isFaulted()) {
                        SearchResultAdapter adapter = new SearchResultAdapter(task.getResult());
                        itemsListView.setAdapter(adapter);
                    }
                    hideWait();
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);
        }else if(mInstanceType==MARK_TYPE){
            // searchMarks returns a task that is already complete, so this continuation does not
            // wait for other work.
            searchMarks(mQuery).continueWith(new Continuation<List<SearchResult>, Void>() {
                @Override
                public Void then(Task<List<SearchResult>> task) throws Exception {
                    SearchResultAdapter adapter = new SearchResultAdapter(task.getResult());
                    itemsListView.setAdapter(adapter);
                    hideWait();
                    return null;
                }
            });
        }
    }

    @Override
    public int[] getHiddenMenuItems() {
        return new int[]{R.id.action_search};
    }

    @Override
    public String getTitle() {
        // An empty query falls back to the generic search-result title.
        return !mQuery.equals("")?mQuery:getString(R.string.search_result);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }


    /**
     * Runs the DAO queries on the calling thread and returns an already completed task, so callers
     * use the same Task form as the road search.
     */
    private Task<List<SearchResult>> searchMarks(String query){
        Task<List<SearchResult>>.TaskCompletionSource taskCompletionSource = Task.create();
        List<SearchResult> results = new ArrayList<>();
        MarkEntityDao entityDao = new MarkEntityDao();
        if(mNear){
            // The point stores latitude as x and longitude as y, matching how the envelope's x and
            // y bounds are applied to the Latitude and Longitude columns below.
            Point pt = new GeometryFactory().createPoint(new Coordinate(mLat, mLng));
            // Only the bounding box of this buffer filters rows, so marks in the box corners
            // outside the disc still pass.
            Geometry bufferGeom = BufferOp.bufferOp(pt, SearchFragment.calculateDistance(SearchFragment.BUFFER_DISTANCE));
            List<SortableMark> sortableMarks = new ArrayList<>();
            // LIKE with % on both sides matches the query anywhere in the title. Only active marks
            // come back, ordered by title before the distance sort.
            List<Mark> marks = entityDao.queryEntitiesByArgs(entityDao.getQueryBuilder().and(
                    MarkDao.Properties.Title.like("%" + query + "%"),
                    MarkDao.Properties.Active.eq(true),
                    MarkDao.Properties.Latitude.between(bufferGeom.getEnvelopeInternal().getMinX(), bufferGeom.getEnvelopeInternal().getMaxX()),
                    MarkDao.Properties.Longitude.between(bufferGeom.getEnvelopeInternal().getMinY(), bufferGeom.getEnvelopeInternal().getMaxY())
            ),MarkDao.Properties.Title);
            for (Mark mark : marks) {
                Point pt2 = new GeometryFactory().createPoint(new Coordinate(mark.getLatitude(), mark.getLongitude()));
                // A planar distance in coordinate units between the center and the mark, stored
                // with the mark for sorting.
                DistanceOp distanceOp = new DistanceOp(pt, pt2);
                log("Distance:"+ distanceOp.distance());
                sortableMarks.add(new SortableMark(mark,distanceOp.distance()));
            }
            // Reorders by SortableMark's natural order, built from the mark together with the
            // distance computed above.
            Collections.sort(sortableMarks);
            for (SortableMark sortableMark:sortableMarks){
                results.add(new SearchResult(sortableMark.item.getTitle(),sortableMark.item));
            }
        }else{
            // Without a center, matches keep the title order returned by the query.
            for (Mark mark : entityDao.queryEntitiesByArgs(entityDao.getQueryBuilder().and(
                            MarkDao.Properties.Title.like("%" + query + "%"),
                            MarkDao.Properties.Active.eq(true)
                    ), MarkDao.Properties.Title)
                    ) {
                results.add(new SearchResult(mark.getTitle(),mark));
            }
        }

        taskCompletionSource.setResult(results);
        return taskCompletionSource.getTask();
    }


    /**
     * Opens the road database and runs one query, reading the name, geometry text and bounding-box
     * text of each row. Any exception becomes a faulted task instead of a throw.
     */
    private Task<List<SearchResult>> searchStreet(String query, File dataBaseFile){
        Task<List<SearchResult>>.TaskCompletionSource taskCompletionSource = Task.create();
        List<SearchResult> results = new ArrayList<>();
        String sql =null;
        try
        {
            Database db = new Database();
            log(dataBaseFile.getAbsolutePath());
            db.open(dataBaseFile.getAbsolutePath(), 2);
            sql = "SELECT name,AsText(geom),St_AsText(Envelope(geom))as bb FROM road where name like ? ORDER BY name;";
            if(mNear){
                // Near mode swaps in a query that keeps roads intersecting a buffer around the
                // center and orders them by distance. The point is written as longitude then
                // latitude, and Locale.US keeps the decimal separator a dot.
                sql = String.format(Locale.US, "SELECT name,AsText(geom),St_AsText(Envelope(geom))as bb,distance(geom,GeomFromText('POINT(%f %f)')) as dis FROM road where name like ? and ST_Intersects(geom,st_buffer(GeomFromText('POINT(%f %f)'),%f)) ORDER BY dis;", mLng,mLat,mLng,mLat,SearchFragment.calculateDistance(SearchFragment.BUFFER_DISTANCE));
            }
            Stmt stmt = db.prepare(sql);
            // the search text is bound as a parameter instead of being spliced into the SQL
            stmt.bind(1, "%" + query + "%");
            // Each row's first three columns fill one SearchResult. The distance column is not
            // read.
            while(stmt.step()){
                results.add(new SearchResult(stmt.column_string(0),stmt.column_string(1),stmt.column_string(2)));
            }
            stmt.close();
            db.close();
            taskCompletionSource.setResult(results);
        }
        catch (Exception e)
        {
            // The error reaches the caller through the task, where the street continuation checks
            // isFaulted.
            taskCompletionSource.setError(e);
            e.printStackTrace();
        }
        return taskCompletionSource.getTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from the adapter set in onViewCreated. A mark result opens its detail
        // fragment; any other result opens the map with the road line and its bounds.
        SearchResult searchResult = (SearchResult) parent.getAdapter().getItem(position);
        if(searchResult!=null){
            if(searchResult.isMark())
                getSuperActivity().replaceFragment(MarkFragment.newInstance(searchResult.getMark().getId()), true);
            else{
                // The bounds array order is min latitude, min longitude, max latitude, max
                // longitude.
                getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.SHOW_STREET_TYPE, searchResult.getLineString() , new double[]{
                        searchResult.getMinLatitude(),
                        searchResult.getMinLongitude(),
                        searchResult.getMaxLatitude(),
                        searchResult.getMaxLongitude()
                }), true);
            }
        }
    }

}
