/*
 * Checks that list adapters clear every optional part of a row when getView gets back, as its
 * convertView, a row that was already bound to another item. Each test binds position 0 into a new
 * row, then binds position 1 into that same row object and checks that the parts the first item
 * filled are cleared. The FrameLayout serves as the parent for every getView call, and the method
 * run before each test opens map 7's database, where the review test stores its ratings and
 * reviews.
 */
package com.braritra.ciyam.core;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.braritra.ciyam.R;
import com.braritra.ciyam.db.DBManager;
import com.braritra.ciyam.db.RatingDetailEntityDao;
import com.braritra.ciyam.db.ReviewDetailEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.RatingDetail;
import com.braritra.ciyam.models.marks.ReviewDetail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A list row that scrolls out is bound again to another item: it shows only what that item has.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {

    /**
     * The parent handed to getView; it only supplies a context and layout params for inflation.
     */
    private final FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());

    @Before
    public void openMarkDb() {
        // The category test never touches the database, but opening it for every test keeps the
        // setup the same for both.
        DBManager.initMarkDb(RuntimeEnvironment.getApplication(), 7L);
    }

    /** As CategoryListFragment lists the categories a search finds, with their counts. */
    @Test
    public void aCategoryRowLosesTheDescriptionAndCountOfTheCategoryBefore() {
        // The bakery has a description and the value 2 where the food category below has nulls;
        // these are the parts that must vanish when the row is reused.
        Category bakery = new Category(1L, "نانوایی", "نان تازه", true, 2L, false, false, "office", "#D32F2F", 13, 18, 1, true, false, false);
        Category food = new Category(2L, "خوراکی", null, true, null, true, true, "office", "#D32F2F", 13, 18, 1, true, false, false);
        CategoryAdapter adapter = new CategoryAdapter(Arrays.asList(bakery, food), R.layout.item_category, RuntimeEnvironment.getApplication(), true);
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.counter).getVisibility());

        // The return value is ignored and the same row object is checked again, so the test relies
        // on the adapter filling the convertView it was given.
        adapter.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.counter).getVisibility());
        // The arrow is still expected for the second category, so clearing the other parts must
        // not hide it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.arrow).getVisibility());
    }

    /** As MarkFragment lists a place's reviews from its database. */
    @Test
    public void aReviewRowWithoutARatingShowsNoStars() {
        // The single rating, id 1 with 4.0, belongs to mark 102; the first review links to it
        // through its third argument, and the second review passes null there.
        new RatingDetailEntityDao().insertOrReplaceEntity(new RatingDetail(1L, 102L, "مریم", 4.0, "1394/03/12"));
        ReviewDetailEntityDao reviews = new ReviewDetailEntityDao();
        reviews.insertOrReplaceEntity(new ReviewDetail(1L, 102L, 1L, "مریم", "1394/03/12", "اورژانس سریع", 4, 1));
        reviews.insertOrReplaceEntity(new ReviewDetail(2L, 102L, null, "علی", "1394/04/02", "پارکینگ شلوغ است", 1, 1));
        // The reviews are read back with no condition, and the test expects the rated review at
        // position 0 and the unrated one at position 1.
        ReviewDetailAdapter adapter = new ReviewDetailAdapter(reviews.queryEntitiesByArgs(null), null);
        View row = adapter.getView(0, null, list);
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rate)).getRating(), 0);

        adapter.getView(1, row, list);
        // A rating of 0 means the four stars from the previous item were cleared and not left on
        // the reused row.
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.rate)).getRating(), 0);
    }
}
