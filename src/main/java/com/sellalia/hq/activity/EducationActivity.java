/*
 * Shows a swipeable sequence of padded full-size images, one per entry of ResourceIds.layoutIds,
 * with a row of indicator dots that follows the current page. initEvents builds the page views and
 * the dots together in one loop, so both lists have the same length and index i of each belongs to
 * the same page. initListeners then hands the pages to ImagePagerAdapter and the dots to
 * DotsPageListener. loadData sets the title and a white background on the video area.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.resourceids.ResourceIds;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资者教育
 */
public class EducationActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout llDots;
    private TextView tvBack;
    private TextView tvTitle;

    private LinearLayout videoLayout;

    private List<View> pageViews = new ArrayList<>();
    private List<ImageView> dotViews = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_education);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        tvTitle.setText("投资者教育");
        videoLayout.setBackgroundResource(android.R.color.white);
    }

    @Override
    protected void initEvents() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        videoLayout = (LinearLayout) findViewById(R.id.view_video);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        llDots = (LinearLayout) findViewById(R.id.ll_dots);

        // Pages and dots come from the same loop, so the i-th dot always stands for the i-th page.
        for (int i = 0; i < ResourceIds.layoutIds.length; i++) {
            ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Page padding is 10 dp converted to pixels, so it scales with screen density.
            int p = (int) DensityUtils.dip2px(this, 10.0f);
            imgView.setPadding(p, p, p, p);
            imgView.setImageResource(ResourceIds.layoutIds[i]);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(imgView);
            ImageView dotView = new ImageView(this);
            // Only the first dot starts selected, matching the pager's initial page 0.
            if (i == 0) {
                dotView.setImageResource(R.drawable.dot_select);
            } else {
                dotView.setImageResource(R.drawable.dot_normal);
            }
            // Dot spacing is 15 raw pixels on the left, unlike the page padding, which is
            // converted from dp.
            dotView.setPadding(15, 0, 0, 0);
            dotViews.add(dotView);
            llDots.addView(dotView);
        }
    }

    @Override
    protected void initListeners() {
        // Must run after initEvents has filled pageViews and dotViews; the adapter and listener
        // keep those same list objects.
        viewPager.setAdapter(new ImagePagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new DotsPageListener(dotViews));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    private class DotsPageListener implements ViewPager.OnPageChangeListener {

        private List<ImageView> dots;

        private DotsPageListener( List<ImageView> dots) {
            this.dots = dots;
        }
        /**
         * 选中页变化时，更新指示点
         */
        @Override
        public void onPageSelected(int position) {
            // Exactly one dot, the one at position, becomes selected and every other dot is reset,
            // whichever page was selected before.
            for (int i = 0; i < dots.size(); i++) {
                if (i == position) {
                    dots.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    dots.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }

        /**
         * position 正在当前的index
         * positionOffset:是当前页面滑动比例，如果页面向右翻动，这个值不断变大，最后在趋近1的情况后突变为0。如果页面向左翻动，这个值不断变小，最后变为0。
         * positionOffsetPixels:是当前页面滑动像素
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }


    private class ImagePagerAdapter extends PagerAdapter {

        private List<View> views;

        private ImagePagerAdapter( List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // The page count is fixed by the views built in initEvents.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are views built once and reused; destroyItem detaches the same view so it can
            // be added again when the page comes back into range.
            container.addView(views.get(position));
            return views.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position,
                            Object object) {
            container.removeView(views.get(position));

        }
    }
}
