/*
 * Lists active facilities whose title contains a query string and, on a tap, opens the marks of
 * that facility. newInstance stores the type and the query. getAdapter runs the query only for
 * QUERY_TYPE and otherwise gives the adapter an empty list.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.FacilityAdapter;
import com.braritra.ciyam.db.FacilityEntityDao;
import com.braritra.ciyam.models.marks.Facility;
import com.braritra.ciyam.models.marks.FacilityDao;

import java.util.ArrayList;
import java.util.List;

public class FacilityListFragment extends BaseListFragment {

    /**
     * The only instance type this fragment handles; it is compared against the inherited
     * mInstanceType.
     */
    public static final int QUERY_TYPE = 0;
    private static final String ARG_QUERY_PARAM = "query_param";

    public static FacilityListFragment newInstance(int type, String queryParam) {
        FacilityListFragment fragment = new FacilityListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, type);
        args.putString(ARG_QUERY_PARAM, queryParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ListAdapter getAdapter() {
        FacilityAdapter adapter;
        List<Facility> facilityList = new ArrayList<>();
        // mInstanceType is unboxed for the comparison with the int constant.
        if (mInstanceType == QUERY_TYPE) {
            String query = getArguments().getString(ARG_QUERY_PARAM);
            FacilityEntityDao facilityDao = new FacilityEntityDao();
            // Matches active facilities whose titles contain the query anywhere, as SearchFragment
            // counts them, sorted by title. % and _ in the query act as LIKE wildcards.
            facilityList = facilityDao.queryEntitiesByArgs(facilityDao.getQueryBuilder().and(FacilityDao.Properties.Title.like("%" + query + "%"),
                    FacilityDao.Properties.Active.eq(true)), FacilityDao.Properties.Title);
            adapter = new FacilityAdapter(facilityList);
        } else {
            // Any other type shows an empty list.
            adapter = new FacilityAdapter(facilityList);
        }
        return adapter;
    }

    @Override
    public String getTitle() {
        return getString(R.string.facilities);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Lists the search menu item as hidden on this screen.
        return new int[]{R.id.action_search};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the marks linked to the tapped facility, found by its id.
        Facility facility = (Facility) parent.getAdapter().getItem(position);
        getSuperActivity().replaceFragment(MarkListFragment.newInstance(MarkListFragment.SHOW_FACILITY_MARKS_INSTANCE_TYPE,
                facility.getId()), true);
    }
}
