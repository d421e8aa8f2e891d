/*
 * Lists categories in one of three modes chosen by the instance type in the arguments: active
 * parent categories, the active children of one category, or active categories whose title
 * contains a query, each sorted by title. The newInstance overloads store either a category id or
 * a query string along with the type. getAdapter reads the matching value back when the base list
 * asks for its adapter. Tapping a parent pushes another instance of this fragment for its
 * children, and tapping a leaf opens its marks. In both cases any new or updated flag on the
 * category is then cleared and saved.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.CategoryAdapter;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryDao;

/**
 * Lists categories: all parents, the sub categories of one category, or those matching a query.
 * Use the {@link CategoryListFragment#newInstance} factory methods to
 * create an instance of this fragment.
 */
public class CategoryListFragment extends BaseListFragment {
    /**
     * Argument keys; each instance sets only one of them, depending on which overload built it.
     */
    private static final String ARG_CATEGORY_ID_KEY = "ARG_CATEGORY_ID_KEY";
    private static final String ARG_CATEGORY_QUERY_KEY = "ARG_CATEGORY_QUERY_KEY";

    /**
     * Mode values stored under ARG_INSTANCE_TYPE_PARAM and compared against the inherited
     * mInstanceType in getAdapter.
     */
    public static final Integer SHOW_ALL_CATEGORIES_INSTANCE_TYPE = 0;
    public static final Integer SHOW_SUB_CATEGORIES_INSTANCE_TYPE = 1;
    public static final Integer SHOW_QUERY_CATEGORIES_INSTANCE_TYPE = 2;

    public static CategoryListFragment newInstance() {
        // The id 0 is not read in the all categories mode.
        return newInstance(SHOW_ALL_CATEGORIES_INSTANCE_TYPE, 0L);
    }

    public static CategoryListFragment newInstance(int instanceType, Long cid) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putLong(ARG_CATEGORY_ID_KEY, cid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Query mode: getAdapter later wraps the string in % for a LIKE match.
     */
    public static CategoryListFragment newInstance(int instanceType, String query) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putString(ARG_CATEGORY_QUERY_KEY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ListAdapter getAdapter() {
        CategoryEntityDao categoryDao = new CategoryEntityDao();
        CategoryAdapter adapter;
        // Sub category mode lists the active categories whose ParentId equals the stored id.
        if (mInstanceType.equals(SHOW_SUB_CATEGORIES_INSTANCE_TYPE)) {
            Long cid = getArguments().getLong(ARG_CATEGORY_ID_KEY);
            adapter = new CategoryAdapter(categoryDao.queryEntitiesByArgs(
                    categoryDao.getQueryBuilder().and(CategoryDao.Properties.ParentId.eq(cid),
                            CategoryDao.Properties.Active.eq(true)),
                    CategoryDao.Properties.Title), R.layout.item_category,
                    getActivity().getApplicationContext(), true);
        } else if (mInstanceType.equals(SHOW_QUERY_CATEGORIES_INSTANCE_TYPE)) {
            String query = getArguments().getString(ARG_CATEGORY_QUERY_KEY);
            adapter = new CategoryAdapter(categoryDao.queryEntitiesByArgs(
                    categoryDao.getQueryBuilder().and(CategoryDao.Properties.Title.like("%" + query + "%"),
                            CategoryDao.Properties.Active.eq(true)),
                    CategoryDao.Properties.Title), R.layout.item_category,
                    getActivity().getApplicationContext(), true);
        } else {
            // Any other type, including SHOW_ALL, lists active parent categories, and false is
            // passed as the adapter's last argument instead of true.
            adapter = new CategoryAdapter(categoryDao.queryEntitiesByArgs(
                    categoryDao.getQueryBuilder().and(CategoryDao.Properties.IsParent.eq(true),
                            CategoryDao.Properties.Active.eq(true)),
                    CategoryDao.Properties.Title), R.layout.item_category,
                    getActivity().getApplicationContext(), false);
        }
        return adapter;
    }

    @Override
    public String getTitle() {
        return getString(R.string.category_lst_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    public CategoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Category category = (Category) parent.getAdapter().getItem(position);
        if (category != null) {
            // Same drill-down as the launcher grid: parents open their children in sub category
            // mode, and leaves open their marks.
            if (category.getIsParent()) {
                getSuperActivity().replaceFragment(CategoryListFragment.newInstance(
                        SHOW_SUB_CATEGORIES_INSTANCE_TYPE, category.getId()), true);
            } else {
                getSuperActivity().replaceFragment(MarkListFragment.newInstance(
                        MarkListFragment.SHOW_CATEGORY_MARKS_INSTANCE_TYPE, category.getId()), true);
            }
            // After navigating, clearing both flags and calling update stores that the category
            // has been opened, so the next query returns it with both flags false.
            if (category.getIsNew() || category.getIsUpdated()) {
                category.setIsNew(false);
                category.setIsUpdated(false);
                category.update();
            }
        } else {
            log("Category is null.");
        }
    }
}
