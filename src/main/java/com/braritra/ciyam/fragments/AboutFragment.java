/*
 * Shows a fixed list of about-screen entries and turns a tap on one into an action. Some entries
 * open an external page through an ACTION_VIEW intent, and others swap in another fragment through
 * the hosting MainActivity. onCreateView fills the list in a set order, and onItemClick maps each
 * position back to its action, so the two must change together.
 */
package com.braritra.ciyam.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braritra.ciyam.R;

public class AboutFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        // An empty Bundle still makes getArguments() non-null, so BaseFragment.onCreate reads the
        // instance type and falls back to -1.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ListView itemsListView = (ListView) view.findViewById(R.id.items);
        // Each row uses item_setting and puts its text in the title view; the adds below fix
        // positions 0 to 4, which onItemClick switches on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_setting, R.id.title
        );
        adapter.add(getString(R.string.check_for_update_software));
        adapter.add(getString(R.string.faq));
        adapter.add(getString(R.string.license));
        adapter.add(getString(R.string.app_changelog));
        adapter.add(getString(R.string.contact_us));
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Hides the app-settings and search actions while this screen is shown;
        // BaseFragment.onCreateOptionsMenu applies the list.
        return new int[]{R.id.action_app_settings, R.id.action_search};
    }

    @Override
    public String getTitle() {
        return getString(R.string.about_us);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i follows the add order in onCreateView: 0 update check, 1 FAQ, 2 license, 3
        // changelog, 4 contact; any other position does nothing.
        switch (i) {
            case 0:
                final String appPackageName = getSuperActivity().getPackageName(); // getPackageName() from Context or Activity object
                // Builds the store details page from the package name, so it points at whatever
                // package this build is installed as.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                break;
            case 1:
                getSuperActivity().replaceFragment(FAQFragment.newInstance(), true);
                break;
            case 2:
                getSuperActivity().replaceFragment(LicenseFragment.newInstance(), true);
                break;
            case 3:
                getSuperActivity().replaceFragment(ChangeLogFragment.newInstance(), true);
                break;
            case 4:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example")));
                break;
        }
    }
}
