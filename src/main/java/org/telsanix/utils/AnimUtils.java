/*
 * Gives a ListView a layout animation in which its rows fade in from transparent to opaque over
 * 350 ms, one after another.
 */
package org.telsanix.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class AnimUtils
{
    public static void setListViewAnimation(ListView lv, long miliseconds)
    {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(350);
        set.addAnimation(animation);

        // All offsets are zero, so rows stay in place; this part adds only its miliseconds
        // duration to the set.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(miliseconds);
        set.addAnimation(animation);

        // Each row starts 0.35 of the animation's duration after the one before it.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.35f);
        lv.setLayoutAnimation(controller);
    }
}
