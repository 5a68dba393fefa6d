/*
 * Drives the welcome screen under Robolectric across two launches. On the first launch, a
 * five-page guide shows a row of dots: the current page's dot is red and the others are white.
 * Tapping the sign-in cell on that launch finishes the screen. A second launch then finishes at
 * once and starts the login screen, so something the first launch stored must carry over into the
 * second.
 */
package com.dortanor.jianghu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortanor.jianghu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Reads which resource the dot at this index was built from, using the Robolectric shadow of
     * its drawable. The child must be an ImageView whose drawable was made from a resource id.
     */
    private static int dotImage(LinearLayout dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsTheGuideAndTheNextStartGoesToLogin() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome_guide_img);
        LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.ll_guide_point_container);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(R.mipmap.guide_point_red, dotImage(dots, 0));
        assertEquals(R.mipmap.guide_point_white, dotImage(dots, 1));

        // Jumping to the last page, index 4, moves the red mark from dot 0 to dot 4, so the dots
        // follow the pager's current page.
        pager.setCurrentItem(4);
        assertEquals(R.mipmap.guide_point_red, dotImage(dots, 4));
        assertEquals(R.mipmap.guide_point_white, dotImage(dots, 0));
        welcome.findViewById(R.id.ll_wei_xin_login).performClick();
        assertTrue(welcome.isFinishing());

        // This launch runs in the same test and the same app data, so it sees what the first
        // launch stored and skips the guide.
        WelcomeActivity again = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
