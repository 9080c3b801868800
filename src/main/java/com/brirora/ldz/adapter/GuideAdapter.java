/*
 * Pages through a fixed array of ImageViews, using each view itself as the page object.
 */
package com.brirora.ldz.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页: 一页一张图.
 */
public class GuideAdapter extends PagerAdapter {
    private ImageView[] imgViews;

    public GuideAdapter(ImageView[] imgViews) {
        this.imgViews = imgViews;
    }

    @Override
    public int getCount() {
        return imgViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity check matches a page to its
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imgViews[position]);
        return imgViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave the container here, because an Android view can have only one parent
        // and is added again when its page returns.
        container.removeView(imgViews[position]);
    }
}
