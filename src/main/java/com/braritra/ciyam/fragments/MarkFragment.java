/*
 * Shows one place loaded by id from the local database. onCreate reads the mark, and onViewCreated
 * fills the texts, the favourite toggle, the route buttons and the tag, category and facility
 * lists. Reviews are fetched from the server on each connection notice, stored locally, then
 * listed under a rating summary. Route actions go to the host activity through
 * OnMarkFragmentInteractionListener, while other actions replace this screen with a map, list or
 * feedback fragment. The mark must be loaded before any view or menu method runs, since they all
 * use it without a null check.
 */
package com.braritra.ciyam.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.CategoryAdapter;
import com.braritra.ciyam.core.FacilityAdapter;
import com.braritra.ciyam.core.ReviewDetailAdapter;
import com.braritra.ciyam.core.TagAdapter;
import com.braritra.ciyam.db.FacilityEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.db.RatingDetailEntityDao;
import com.braritra.ciyam.db.ReviewDetailEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.Facility;
import com.braritra.ciyam.models.marks.FacilityMark;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.RatingDetail;
import com.braritra.ciyam.models.marks.ReviewDetail;
import com.braritra.ciyam.net.ILoadDataHandler;
import com.braritra.ciyam.net.LoadReviewsResponseHandler;
import com.braritra.ciyam.net.RestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.telsanix.components.PersianButton;
import org.telsanix.components.PersianTextView;
import org.telsanix.utils.ViewUtils;

/**
 * Shows the details of a place: its texts, tags, categories, facilities and reviews.
 * Activities that contain this fragment must implement the
 * {@link MarkFragment.OnMarkFragmentInteractionListener} interface.
 * Use the {@link MarkFragment#newInstance} factory methods to create an instance of this fragment.
 */
public class MarkFragment extends BaseConnectionRequiredFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ILoadDataHandler<LoadReviewsResponseHandler.ReviewList>,
        ReviewDetailAdapter.OnLikeReviewClickListener {

    /**
     * Bundle key for the mark id: written by newInstance and read back in onCreate.
     */
    private static final String ARG_MARK_ID_PARAM = "mark_id";

    /**
     * Compared with mInstanceType. With this type, "show on map" goes back to the map instead of
     * opening a new map screen.
     */
    public static final Integer SHOW_MAP_MARKER_DETAIL_TYPE = 1;

    /**
     * Set once in onCreate from the stored id. Every later method reads it directly, so the view
     * and menu code depends on that lookup having found a row.
     */
    private Mark mSelectedMark;
    private IconicsTextView favoriteView;
    private ListView reviewsListView;
    private RatingBar ratingSummaryBar;
    private PersianTextView ratingCountView;

    private OnMarkFragmentInteractionListener mListener;

    public MarkFragment() {
        // Required empty public constructor
    }

    public static MarkFragment newInstance(Long markId) {
        // -1 is the "no instance type" value of BaseFragment.
        return newInstance(-1, markId);
    }

    /**
     * Both values go into the arguments so they survive the framework recreating the fragment.
     * putLong and putInt unbox their values, so a null instanceType or markId throws
     * NullPointerException here.
     */
    public static MarkFragment newInstance(Integer instanceType, Long markId) {
        MarkFragment fragment = new MarkFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putLong(ARG_MARK_ID_PARAM, markId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only the id travels in the arguments; the mark itself is loaded fresh through a new
            // MarkEntityDao each time the fragment is created.
            mSelectedMark = new MarkEntityDao().queryEntityByKey(getArguments().getLong(ARG_MARK_ID_PARAM));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails on attach, not on the first route tap, so later calls through
            // mListener need no type check; the rethrown exception names the offending activity.
            mListener = (OnMarkFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMarkFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to the activity it has left.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showText((PersianTextView) view.findViewById(R.id.tv_title), mSelectedMark.getTitle());
        showText((PersianTextView) view.findViewById(R.id.tv_address), mSelectedMark.getAddress());
        showText((PersianTextView) view.findViewById(R.id.tv_description), mSelectedMark.getDescription());
        // The open state has three outcomes: null hides the line, while true and false pick the
        // open or closed string.
        showText((PersianTextView) view.findViewById(R.id.tv_open_state), mSelectedMark.getIsOpen() == null ? null :
                getString(mSelectedMark.getIsOpen() ? R.string.mark_is_open : R.string.mark_is_closed));

        favoriteView = (IconicsTextView) view.findViewById(R.id.action_favorite);
        favoriteView.setOnClickListener(this);
        // showFavorite writes into favoriteView, so it must run after the lookup above.
        showFavorite();

        view.findViewById(R.id.button_route_start).setOnClickListener(this);
        view.findViewById(R.id.button_route_end).setOnClickListener(this);
        PersianButton buttonSubMarks = (PersianButton) view.findViewById(R.id.button_sub_marks);
        buttonSubMarks.setOnClickListener(this);
        // The sub-marks button shows only for departments; a null department flag counts as false
        // and hides it.
        buttonSubMarks.setVisibility(Boolean.TRUE.equals(mSelectedMark.getIsDepartment()) ? View.VISIBLE : View.GONE);

        showList(view.findViewById(R.id.section_tags), (ListView) view.findViewById(R.id.list_tags),
                new TagAdapter(mSelectedMark.getTags()));
        // Categories are reached through CategoryMark join rows and unwrapped, so the adapter
        // holds Category objects, which onItemClick tells apart by type.
        List<Category> categories = new ArrayList<>();
        for (CategoryMark categoryMark : mSelectedMark.getCategories()) {
            categories.add(categoryMark.getCategory());
        }
        showList(view.findViewById(R.id.section_categories), (ListView) view.findViewById(R.id.list_categories),
                new CategoryAdapter(categories, R.layout.item_category, getActivity(), false));
        List<Facility> facilities = new ArrayList<>();
        FacilityEntityDao facilityEntityDao = new FacilityEntityDao();
        // A FacilityMark holds only a facility id, so each facility is loaded by key, one query
        // per join row.
        for (FacilityMark facilityMark : mSelectedMark.getFacilities()) {
            facilities.add(facilityEntityDao.queryEntityByKey(facilityMark.getFacilityId()));
        }
        showList(view.findViewById(R.id.section_facilities), (ListView) view.findViewById(R.id.list_facilities),
                new FacilityAdapter(facilities));

        // Kept in fields because they are filled later, when the reviews response arrives in
        // onRequestSuccess.
        reviewsListView = (ListView) view.findViewById(R.id.list_reviews);
        ratingSummaryBar = (RatingBar) view.findViewById(R.id.rating_summary);
        ratingCountView = (PersianTextView) view.findViewById(R.id.rating_count);
    }

    /**
     * PersianTextView cannot take null, so a missing text hides its view.
     */
    private void showText(PersianTextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * The lists sit in one scrolling page, so each is stretched to its rows; an empty list hides its
     * section.
     */
    private void showList(View section, ListView listView, ListAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ViewUtils.createNonScrollListView(listView);
        section.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showFavorite() {
        // A null favourite flag is treated as not favourite, as in MarkAdapter.
        if (Boolean.TRUE.equals(mSelectedMark.getIsFavorite())) {
            // The braces are iconics markup naming a "cif" icon; the text colour then marks the
            // saved state.
            favoriteView.setText("{cif-bookmark-yes}");
            favoriteView.setTextColor(getResources().getColor(R.color.markmap_orange_color));
        } else {
            favoriteView.setText("{cif-bookmark-plus}");
            favoriteView.setTextColor(getResources().getColor(R.color.text_color_light));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mark, menu);
        // The three action icons are drawn from the Google Material font in white at action-bar
        // size.
        menu.findItem(R.id.action_show_on_map).setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_map)
                .color(Color.WHITE).actionBarSize());
        menu.findItem(R.id.action_route_me).setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_directions)
                .color(Color.WHITE).actionBarSize());
        menu.findItem(R.id.action_share).setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_share)
                .color(Color.WHITE).actionBarSize());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Locale.US keeps the link's numbers in Latin digits with a decimal point.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.US,
                        "موقعیت %s (%s) در نرم افزار سیام.\n http://marklink.example/?m=%d&q=%f,%f",
                        mSelectedMark.getTitle(), getSuperActivity().getSelectedMap().getTitle(),
                        getSuperActivity().getSelectedMap().getId(),
                        mSelectedMark.getLatitude(), mSelectedMark.getLongitude()));
                // With map id 3 and a mark at 35.7, 51.4, the format gives
                // m=3&q=35.700000,51.400000, since %f prints six decimals. The chooser lets the
                // user pick which app receives the text.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                return true;
            case R.id.action_show_on_map:
                // Opened from the map's detail strip, popping the back stack returns to that map.
                if (mInstanceType.equals(SHOW_MAP_MARKER_DETAIL_TYPE)) {
                    // equals compares the Integer values, so any instance type boxed to 1 takes
                    // this branch.
                    getFragmentManager().popBackStack();
                } else {
                    // From any other entry point, a map screen in SHOW_MARK_TYPE mode, set to this
                    // mark's id, replaces this one.
                    getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.SHOW_MARK_TYPE,
                            mSelectedMark.getId()), true);
                }
                return true;
            case R.id.action_route_me:
                // The route itself is planned by the host activity, which receives the loaded
                // mark.
                mListener.onSelectRouteMeToMark(mSelectedMark);
                return true;
            case R.id.action_report_mark_diff:
                // Opens the feedback form in its mark-difference mode, carrying this mark's id.
                getSuperActivity().replaceFragment(FeedbackFragment.newInstance(FeedbackFragment.MARK_DIFF_TYPE,
                        mSelectedMark.getId()), true);
                return true;
        }
        // Items not handled above, such as those of the base menu, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_route_start) {
            mListener.onSelectAsRouteStartPoint(mSelectedMark);
        } else if (view.getId() == R.id.button_route_end) {
            mListener.onSelectAsRouteEndPoint(mSelectedMark);
        } else if (view.getId() == R.id.button_sub_marks) {
            getSuperActivity().replaceFragment(MarkListFragment.newInstance(
                    MarkListFragment.SHOW_MARK_SUB_MARKS_INSTANCE_TYPE, mSelectedMark.getId()), true);
        } else if (view.getId() == R.id.action_favorite) {
            // Toggles the flag, with null and false both becoming true. The icon is redrawn before
            // the row is written, so the tap shows at once.
            mSelectedMark.setIsFavorite(!Boolean.TRUE.equals(mSelectedMark.getIsFavorite()));
            showFavorite();
            mSelectedMark.update();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Categories and facilities open their places, as their own lists do. Tag rows open nothing.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Category) {
            getSuperActivity().replaceFragment(MarkListFragment.newInstance(
                    MarkListFragment.SHOW_CATEGORY_MARKS_INSTANCE_TYPE, ((Category) item).getId()), true);
        } else if (item instanceof Facility) {
            getSuperActivity().replaceFragment(MarkListFragment.newInstance(
                    MarkListFragment.SHOW_FACILITY_MARKS_INSTANCE_TYPE, ((Facility) item).getId()), true);
        }
    }

    @Override
    public void onConnectionAvailable() {
        // The reviews load on each connection notice, unless a load is still running.
        if (!isRunning) {
            loadReviews();
        }
    }

    private void loadReviews() {
        // Set before the request goes out, so a connection notice during the load does not start a
        // second one; onRequestFinish clears it again.
        isRunning = true;
        RequestParams params = new RequestParams();
        params.put("markId", mSelectedMark.getId().toString());
        // The relative path is the selected map's id followed by "/reviews", for example
        // "3/reviews" for map 3, with markId sent as a request parameter.
        RestClient.get(getSuperActivity().getSelectedMap().getId() + "/reviews", params,
                new LoadReviewsResponseHandler(this));
    }

    @Override
    public void onRequestStart() {
        // The wait view stays up until cancel or success hides it; failure shows an error instead.
        showWait(getString(R.string.please_wait));
    }

    @Override
    public void onRequestCancel() {
        hideWait();
    }

    @Override
    public void onRequestFinish() {
        // Clearing the guard here lets the next connection notice load the reviews again.
        isRunning = false;
    }

    @Override
    public void onRequestSuccess(LoadReviewsResponseHandler.ReviewList result) {
        // The ratings are stored before the reviews, so each stored review finds its rating.
        RatingDetailEntityDao ratingDetailEntityDao = new RatingDetailEntityDao();
        for (RatingDetail ratingDetail : result.ratingDetails) {
            ratingDetailEntityDao.insertOrReplaceEntity(ratingDetail);
        }
        ReviewDetailEntityDao reviewDetailEntityDao = new ReviewDetailEntityDao();
        for (ReviewDetail reviewDetail : result.reviewDetails) {
            reviewDetailEntityDao.insertOrReplaceEntity(reviewDetail);
        }
        // The summary is optional. Without it, the bar and count keep what they showed before;
        // with a count of 12, the count reads "(12)".
        if (result.ratingSummary != null) {
            ratingSummaryBar.setRating(result.ratingSummary.getRating().floatValue());
            ratingCountView.setText(String.format(Locale.US, "(%d)", result.ratingSummary.getCount()));
        }
        // The list is rebuilt from the fetched reviews each time, not from the stored rows. It is
        // stretched to its rows like the other lists on the page.
        reviewsListView.setAdapter(new ReviewDetailAdapter(result.reviewDetails, this));
        ViewUtils.createNonScrollListView(reviewsListView);
        hideWait();
    }

    @Override
    public void onRequestFailure(int code, String message) {
        showError(message);
    }

    @Override
    public void onLikeReviewClicked(Long reviewID) {
        // Without a connection the like is refused with a toast and no request is sent.
        if (!isConnectionEnabled) {
            getSuperActivity().showToast(getString(R.string.no_internet_connection));
        } else {
            RequestParams params = new RequestParams();
            // The like goes to the selected map's id followed by "/like-review", with reviewId as
            // a request parameter; for map 3 the path is "3/like-review".
            params.put("reviewId", reviewID.toString());
            RestClient.get(getSuperActivity().getSelectedMap().getId() + "/like-review", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Reloads the reviews so the row shows its new helpful count.
                            loadReviews();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // The exception message is passed through translateMessage before it
                            // is shown as a toast.
                            getSuperActivity().showToast(translateMessage(getActivity(), error.getMessage()));
                        }
                    });
        }
    }

    @Override
    public String getTitle() {
        // The place's own title serves as the screen title.
        return mSelectedMark.getTitle();
    }

    @Override
    public boolean getShowTitle() {
        return false;
    }

    @Override
    public int[] getHiddenMenuItems() {
        return new int[]{R.id.action_search, R.id.action_app_settings};
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMarkFragmentInteractionListener {
        /**
         * Each callback receives the mark loaded in onCreate.
         */
        void onSelectAsRouteStartPoint(Mark mark);

        /**
         * Called with the loaded mark when the route-end button is tapped.
         */
        void onSelectAsRouteEndPoint(Mark mark);

        /**
         * Called from the route-me menu action, with the loaded mark as the destination.
         */
        void onSelectRouteMeToMark(Mark mark);
    }
}
