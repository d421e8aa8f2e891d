/*
 * Builds the home grid of main categories and a button showing totals, then sends taps on to
 * deeper lists. onCreateView queries the active main categories, sorted by title, into a
 * CategoryAdapter and counts active marks and active categories for the button label. A tapped
 * parent category opens its sub categories in CategoryListFragment, and any other category opens
 * its marks in MarkListFragment. The show all button opens the full category list.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.CategoryAdapter;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryDao;
import com.braritra.ciyam.models.marks.MarkDao;

import java.util.List;

import org.telsanix.components.PersianButton;

/**
 * Shows the main categories in a grid.
 * Use the {@link CategoryLauncherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CategoryLauncherFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Only defers to the base class; no arguments are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CategoryLauncherFragment.
     */
    public static CategoryLauncherFragment newInstance() {
        // Takes no parameters, so the arguments bundle stays empty.
        CategoryLauncherFragment fragment = new CategoryLauncherFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryLauncherFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category_launcher, container, false);
        GridView gridCategories = (GridView) view.findViewById(R.id.grid_view_categories);
        CategoryEntityDao categoryDao = new CategoryEntityDao();
        // Only categories that are both main and active, ordered by title.
        List<Category> categoryList = categoryDao.queryEntitiesByArgs(
                categoryDao.getQueryBuilder().and(CategoryDao.Properties.IsMain.eq(true),
                        CategoryDao.Properties.Active.eq(true)),
                CategoryDao.Properties.Title);
        CategoryAdapter categoryAdapter = new CategoryAdapter(categoryList,
                getActivity().getApplicationContext());
        gridCategories.setAdapter(categoryAdapter);
        gridCategories.setOnItemClickListener(this);

        PersianButton buttonShowAll = (PersianButton) view.findViewById(R.id.button_show_all);
        buttonShowAll.setOnClickListener(this);
        // Counts every active mark and every active category, main or not. With 120 marks and 15
        // categories, the label format gets 120 and 15 filled in, in that order.
        Long count = new MarkEntityDao().queryCount(MarkDao.Properties.Active.eq(true));
        Long countCategory = new CategoryEntityDao().queryCount(CategoryDao.Properties.Active.eq(true));
        buttonShowAll.setText(String.format("نمایش %d مکان در %d دسته بندی", count, countCategory));

        return view;
    }

    @Override
    public String getTitle() {
        // No title; getShowTitle also returns false for this screen.
        return null;
    }

    @Override
    public boolean getShowTitle() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Takes the adapter item at the tapped position; a null item is only logged.
        Category category = (Category) parent.getAdapter().getItem(position);
        if (category != null) {
            // Parent categories drill down to their children; leaf categories open their marks.
            if (category.getIsParent()) {
                getSuperActivity().replaceFragment(CategoryListFragment.newInstance(
                        CategoryListFragment.SHOW_SUB_CATEGORIES_INSTANCE_TYPE, category.getId()), true);
            } else {
                getSuperActivity().replaceFragment(MarkListFragment.newInstance(
                        MarkListFragment.SHOW_CATEGORY_MARKS_INSTANCE_TYPE, category.getId()), true);
            }
        } else {
            log("Category is null.");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the show all button is handled; it opens the list of all parent categories.
        if (view.getId() == R.id.button_show_all) {
            getSuperActivity().replaceFragment(CategoryListFragment.newInstance(), true);
        }
    }
}
