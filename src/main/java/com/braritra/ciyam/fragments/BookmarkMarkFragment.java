/*
 * Shows one saved bookmark, loaded by id from the database, and lets the user share it, locate it,
 * edit it, delete it or route to it. newInstance packs the instance type and the bookmark id into
 * the arguments. onCreate reads the id back and queries the bookmark, and onViewCreated then fills
 * the title and description views from it, so the query must finish before the view is built. The
 * options menu and the two route buttons all act on that same mSelectedBookmarkMark: they edit it
 * in place and write it back, or they hand it to the hosting activity through
 * OnBookmarkFragmentInteractionListener. onAttach requires that listener and onDetach clears it.
 */
package com.braritra.ciyam.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.CustomDialogClickListener;
import com.braritra.ciyam.core.DialogUtils;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.BookmarkMarkDao;

import org.telsanix.components.PersianButton;
import org.telsanix.components.PersianCheckBox;
import org.telsanix.components.PersianEditText;
import org.telsanix.components.PersianTextView;
import org.telsanix.utils.TextUtils;

import java.util.Locale;

/**
 * Shows the details of a bookmark.
 * Activities that contain this fragment must implement the
 * {@link BookmarkMarkFragment.OnBookmarkFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BookmarkMarkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookmarkMarkFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Argument key for the database id of the bookmark to show; onCreate reads it back.
     */
    private static final String ARG_BOOKMARK_ID_PARAM = "bookmark_id";

    /**
     * Instance type meaning the fragment was opened from the map, so show on map goes back by
     * popping the back stack instead of opening a new map fragment.
     */
    public static final Integer INSTANCE_TYPE_SHOW_FROM_MAP = 1;

    /**
     * Kept as fields so the edit dialog can refresh the displayed title and description after
     * saving, without rebuilding the view.
     */
    private PersianTextView titleTextView;
    private PersianTextView descriptionTextView;

    /**
     * Bookmark loaded in onCreate; every menu action and both route buttons read or change this
     * one object.
     */
    private BookmarkMark mSelectedBookmarkMark;

    /**
     * Hosting activity, set in onAttach and cleared in onDetach; route requests go through it.
     */
    private OnBookmarkFragmentInteractionListener mListener;

    public BookmarkMarkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BookmarkMarkFragment.
     */
    public static BookmarkMarkFragment newInstance(Integer instanceType, Long bookmarkMarkID) {
        // putInt and putLong unbox instanceType and bookmarkMarkID, so both must be non-null.
        BookmarkMarkFragment fragment = new BookmarkMarkFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putLong(ARG_BOOKMARK_ID_PARAM, bookmarkMarkID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the bookmark is left null; otherwise the bookmark whose Id equals the
        // stored id is queried.
        if (getArguments() != null) {
            mSelectedBookmarkMark = new BookmarkMarkEntityDao().queryEntity(
                    BookmarkMarkDao.Properties.Id.eq(getArguments().getLong(ARG_BOOKMARK_ID_PARAM)));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for an activity that does not implement the listener; it is rethrown with
        // a message naming the activity.
        try {
            mListener = (OnBookmarkFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBookmarkFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops later clicks from calling into an activity the fragment has
        // left.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookmark_mark, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the bookmark menu, then gives each of its five actions a white icon sized for
        // the action bar.
        inflater.inflate(R.menu.menu_bookmark, menu);

        MenuItem miShowOnMap = menu.findItem(R.id.action_show_on_map);
        miShowOnMap.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_map)
                .color(Color.WHITE).actionBarSize());
        MenuItem miRouteToItem = menu.findItem(R.id.action_route_me);
        miRouteToItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_directions)
                .color(Color.WHITE).actionBarSize());
        MenuItem miEdit = menu.findItem(R.id.action_edit);
        miEdit.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_mode_edit).color(Color.WHITE)
                .actionBarSize());
        MenuItem miRemove = menu.findItem(R.id.action_remove);
        miRemove.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_delete).color(Color.WHITE)
                .actionBarSize());
        MenuItem miShare = menu.findItem(R.id.action_share);
        miShare.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_share).color(Color.WHITE)
                .actionBarSize());
        // Share is made visible here, whatever the menu resource sets.
        miShare.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent sharingIntent;
        switch (item.getItemId()) {
            case R.id.action_share:
                sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Builds plain share text from the bookmark title, the selected map's title and
                // id, and the coordinates. Locale.US keeps a dot as the decimal separator, and %f
                // prints six decimals, so latitude 35.7 becomes 35.700000.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.US,
                        "موقعیت %s (%s) در نرم افزار سیام.\n http://marklink.example/?m=%d&q=%f,%f",
                        mSelectedBookmarkMark.getTitle(), getSuperActivity().getSelectedMap().getTitle(),
                        getSuperActivity().getSelectedMap().getId(),
                        mSelectedBookmarkMark.getLatitude(), mSelectedBookmarkMark.getLongitude()));
                // A chooser lets the user pick the app that receives the text.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                return true;
            case R.id.action_show_on_map:
                // When opened from the map, popping returns to that map; otherwise a new map
                // fragment showing this bookmark is pushed.
                if (mInstanceType.equals(INSTANCE_TYPE_SHOW_FROM_MAP)) {
                    getFragmentManager().popBackStack();
                } else {
                    getSuperActivity().replaceFragment(MapFragment.newInstance(MapFragment.SHOW_BOOKMARK_TYPE,
                            mSelectedBookmarkMark.getId()), true);
                }
                // Uses break rather than return, so this item then also reaches the base class
                // handler below.
                break;
            case R.id.action_route_me:
                // Routing is handled by the activity; the fragment only passes it the bookmark.
                mListener.onSelectRouteMeToBookmark(mSelectedBookmarkMark);
                return true;
            case R.id.action_edit:
                // Builds a dialog from the add bookmark layout with save and cancel buttons; its
                // fields are filled after it is built, below.
                AlertDialog editBookmarkDialog = DialogUtils.createViewDialog(getActivity(), null,
                        getActivity().getLayoutInflater().inflate(R.layout.dialog_add_bookmark, null),
                        R.string.save, R.string.cancel, new CustomDialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                PersianEditText etTitle = (PersianEditText) dialog.findViewById(R.id.tv_title);
                                PersianEditText etDescription = (PersianEditText) dialog.findViewById(R.id.tv_description);
                                PersianCheckBox chkShowOnMap = (PersianCheckBox) dialog.findViewById(R.id.chk_show_on_map);
                                // An empty title keeps the dialog open, shows a toast and puts
                                // focus on the title field; nothing is saved.
                                if (TextUtils.isNullOrEmpty(etTitle)) {
                                    getSuperActivity().showToast(getString(R.string.please_enter_bookmark_title));
                                    etTitle.requestFocus();
                                } else {
                                    mSelectedBookmarkMark.setTitle(etTitle.getText().toString());
                                    // An empty description is stored as an empty string.
                                    mSelectedBookmarkMark.setDescription(TextUtils.isNullOrEmpty(etDescription) ?
                                            "" : etDescription.getText().toString());
                                    mSelectedBookmarkMark.setShowOnMap(chkShowOnMap.isChecked());

                                    // The on-screen text is refreshed from the edited object
                                    // before it is written to the database.
                                    titleTextView.setText(mSelectedBookmarkMark.getTitle());
                                    descriptionTextView.setText(mSelectedBookmarkMark.getDescription());

                                    BookmarkMarkEntityDao bookmarkMarkDao = new BookmarkMarkEntityDao();
                                    // Writes the edited bookmark back; only this branch dismisses
                                    // the dialog.
                                    bookmarkMarkDao.update(mSelectedBookmarkMark);
                                    dialog.dismiss();
                                }
                            }
                        }, new CustomDialogClickListener());
                // Prefills the dialog from the current bookmark, so save starts from its stored
                // title, description and show on map flag.
                PersianEditText etTitle = (PersianEditText) editBookmarkDialog.findViewById(R.id.tv_title);
                etTitle.setText(mSelectedBookmarkMark.getTitle());
                PersianEditText etDescription = (PersianEditText) editBookmarkDialog.findViewById(R.id.tv_description);
                etDescription.setText(mSelectedBookmarkMark.getDescription());
                PersianCheckBox chkShowOnMap = (PersianCheckBox) editBookmarkDialog.findViewById(R.id.chk_show_on_map);
                chkShowOnMap.setChecked(mSelectedBookmarkMark.getShowOnMap());
                return true;
            case R.id.action_remove:
                // Asks for confirmation. The yes listener deletes the bookmark and pops the back
                // stack, which leaves the detail screen of a removed bookmark.
                DialogUtils.createMessageDialog(getActivity(),
                        getString(R.string.are_you_sure), R.string.yes, R.string.no,
                        new CustomDialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                new BookmarkMarkEntityDao().deleteEntity(mSelectedBookmarkMark);
                                getFragmentManager().popBackStack();
                            }
                        },
                        new CustomDialogClickListener());
                return true;
        }
        // Unhandled items, and show on map after its break, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the labels from the bookmark loaded in onCreate and wires both route buttons to
        // onClick.
        titleTextView = (PersianTextView) view.findViewById(R.id.tv_title);
        descriptionTextView = (PersianTextView) view.findViewById(R.id.tv_description);
        titleTextView.setText(mSelectedBookmarkMark.getTitle());
        descriptionTextView.setText(mSelectedBookmarkMark.getDescription());

        PersianButton buttonRouteStart = (PersianButton) view.findViewById(R.id.button_route_start);
        buttonRouteStart.setOnClickListener(this);
        PersianButton buttonRouteEnd = (PersianButton) view.findViewById(R.id.button_route_end);
        buttonRouteEnd.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.bookmark_detail);
    }

    @Override
    public boolean getShowTitle() {
        return false;
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Lists the search and app settings menu items as hidden on this screen.
        return new int[]{R.id.action_search, R.id.action_app_settings};
    }

    @Override
    public void onClick(View view) {
        // Both buttons pass the same bookmark to the listener, as the route start point or the
        // route end point; clicks on other views are ignored.
        if (view.getId() == R.id.button_route_start) {
            mListener.onSelectAsRouteStartPoint(mSelectedBookmarkMark);
        } else if (view.getId() == R.id.button_route_end) {
            mListener.onSelectAsRouteEndPoint(mSelectedBookmarkMark);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnBookmarkFragmentInteractionListener {
        /**
         * Receives the shown bookmark when the user picks it as the route start.
         */
        void onSelectAsRouteStartPoint(BookmarkMark bookmarkMark);

        /**
         * Receives the shown bookmark when the user picks it as the route end.
         */
        void onSelectAsRouteEndPoint(BookmarkMark bookmarkMark);

        /**
         * Receives the shown bookmark when the user asks for a route to it from the menu.
         */
        void onSelectRouteMeToBookmark(BookmarkMark bookmarkMark);
    }
}
