/*
 * Two tests drive MarkAdapter as a RecyclerView would: they create a view holder inside a bare
 * FrameLayout, bind position 0 and then inspect the holder's favoriteAction view. The first builds
 * a favourite Mark only in memory and checks that the icon is one character of the icon font,
 * carried with a TypefaceSpan of that font. The second stores a mark in map 7's database, lists it
 * from there and checks that a click on the action writes the favourite flag back to the stored
 * row.
 */
package com.braritra.ciyam.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.widget.FrameLayout;

import com.braritra.ciyam.db.DBManager;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.Mark;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkAdapterTest {

    @Test
    public void aFavouriteRowShowsTheBookmarkIconInTheAppIconFont() {
        // This mark is never stored; only its fields reach the adapter through the list it is
        // given.
        Mark mark = new Mark();
        mark.setTitle("نانوایی");
        mark.setAddress("خیابان آزادی");
        mark.setIsFavorite(true);
        mark.setIsNew(false);
        mark.setIsUpdated(false);
        MarkAdapter adapter = new MarkAdapter(Collections.singletonList(mark));
        // The FrameLayout is only the parent for inflation, giving a context and layout params;
        // the view type is 0.
        MarkAdapter.MarkViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);

        // The cast fails the test if the text is plain, because the glyph has to come with a span
        // that sets its typeface.
        Spanned icon = (Spanned) row.favoriteAction.getText();
        assertEquals(String.valueOf(CiyamIconFont.Icon.cif_bookmark_yes.getCharacter()), icon.toString());
        // The first span over the one character must carry the same typeface that CiyamIconFont
        // gives for this context.
        assertEquals(new CiyamIconFont().getTypeface(RuntimeEnvironment.getApplication()),
                icon.getSpans(0, 1, TypefaceSpan.class)[0].getTypeface());
    }

    @Test
    public void aPlaceWithNoAddressIsListedAndTappingItsUnsetFavouriteFlagMakesItAFavourite() {
        // This opens map 7's data.db, so the DAO below has tables to write to and read from.
        DBManager.initMarkDb(RuntimeEnvironment.getApplication(), 7L);
        Mark mark = new Mark();
        // Neither the address nor the favourite flag is set, so the row stores an unset favourite
        // and the bind must cope with a missing address.
        mark.setId(1L);
        mark.setTitle("نانوایی");
        mark.setIsNew(false);
        mark.setIsUpdated(false);
        new MarkEntityDao().insertOrReplaceEntity(mark);
        // Passing null as the condition reads every stored mark back, so the adapter gets the row
        // as the database returns it.
        MarkAdapter adapter = new MarkAdapter(new MarkEntityDao().queryEntitiesByArgs(null));
        MarkAdapter.MarkViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);

        // The check reads a fresh copy by key 1, so it sees only what the click wrote to the
        // database.
        row.favoriteAction.performClick();
        assertTrue(new MarkEntityDao().queryEntityByKey(1L).getIsFavorite());
    }
}
