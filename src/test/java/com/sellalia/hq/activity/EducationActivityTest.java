/*
 * Opens 投资者教育 (investor education), the first entry of the list on the fifth bottom tab, and
 * checks the slide screen. The pager must hold four pages, with four dot images under it. Moving
 * the pager to index 2 must mark the third dot with dot_select, and the third slide's image must
 * be created from edu_page_3.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 投资者教育 from the 更多 tab: the four pinned slides, one dot each. */
@RunWith(RobolectricTestRunner.class)
public class EducationActivityTest {

    @Test
    public void moreTabOpensTheSlides() {
        QLMainActivity main = AppRunner.startToMain();
        RadioGroup tabs = main.findViewById(R.id.rl_btm);
        ((RadioButton) tabs.getChildAt(4)).performClick();
        // The list appears only after the tab switch, so the test waits up to 3 s for it before
        // reading its adapter.
        AppRunner.waitFor(() -> main.findViewById(R.id.lv_more) != null, 3000);
        ListView more = main.findViewById(R.id.lv_more);
        assertEquals("投资者教育", more.getAdapter().getItem(0));
        // The item click passes a null view and only position 0, which is enough for the list's
        // item listener to open the slide screen.
        more.performItemClick(null, 0, 0);
        EducationActivity education = AppRunner.open(shadowOf(main).getNextStartedActivity());

        ViewPager pager = education.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        LinearLayout dots = education.findViewById(R.id.ll_dots);
        assertEquals(4, dots.getChildCount());
        pager.setCurrentItem(2);
        // getCreatedFromResId reports the resource a drawable was loaded from, so dots and slides
        // are identified by resource id rather than by pixels.
        assertEquals(R.drawable.dot_select, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.edu_page_3, shadowOf(((ImageView) pager.getChildAt(2)).getDrawable()).getCreatedFromResId());
    }
}
