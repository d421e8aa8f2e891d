package com.braritra.ciyam;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

import com.velbevik.iconics.IconicsDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuIconTest {

    @Test
    public void theActionBarSettingsIconIsAnIconDrawableOfActionBarSize() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar actionBar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        Drawable icon = actionBar.getMenu().findItem(R.id.action_app_settings).getIcon();

        assertTrue(icon instanceof IconicsDrawable);
        assertTrue(icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() == icon.getIntrinsicWidth());
    }
}
