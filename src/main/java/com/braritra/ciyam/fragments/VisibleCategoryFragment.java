/*
 * Lets the user toggle category visibility through an expandable list whose groups are parent
 * categories sorted by title. onViewCreated loads those parents into a CategoryVisibleAdapter, and
 * each child click flips the clicked category's visibility, saves it, and redraws the list.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.CategoryVisibleAdapter;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryDao;

public class VisibleCategoryFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

    public static VisibleCategoryFragment newInstance() {
        return new VisibleCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visible_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.list);
        // Only categories with IsParent true are queried, ordered by Title; the child rows are
        // Category objects, as onChildClick casts them.
        CategoryVisibleAdapter adapter = new CategoryVisibleAdapter(new CategoryEntityDao().queryEntitiesByArgs(CategoryDao.Properties.IsParent.eq(true), CategoryDao.Properties.Title));
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_visible_categories);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int parentPosition, int childPosition, long id) {
        CategoryVisibleAdapter adapter = (CategoryVisibleAdapter) expandableListView.getExpandableListAdapter();
        Category category = (Category) adapter.getChild(parentPosition, childPosition);
        // True becomes false and false becomes true, while a null value becomes false, so the
        // first click on an unset category hides it.
        category.setIsVisible(category.getIsVisible() != null && !category.getIsVisible());
        category.update();
        adapter.notifyDataSetChanged();
        log(category.getTitle());
        // Returning true marks the click as handled.
        return true;
    }

}
