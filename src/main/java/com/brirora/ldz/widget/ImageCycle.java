/*
 * Shows a list of image paths as swipeable pages, one picture per page, with a row of dots in a
 * caller-supplied LinearLayout marking the current page. setWebResources builds one dot per path,
 * installs the inner adapter, then hooks page changes to select so the dot row follows swipes. The
 * adapter builds pages lazily, loading each path into a new ImageView with Glide, and it reads the
 * same paths list the dots were built from.
 */
package com.brirora.ldz.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brirora.ldz.R;

import java.util.List;

/**
 * 大图浏览: 一页一张图片 (网址或本地路径), 下面的圆点标出当前是第几张.
 */
public class ImageCycle extends ViewPager {

    /**
     * Read by the adapter on every getCount and instantiateItem, so it is set before the adapter
     * is installed.
     */
    private List<String> paths;
    private ImageView[] points;

    public ImageCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示 paths 的图片, 从第 start 张开始; indicator 里放圆点. */
    public void setWebResources(LinearLayout indicator, List<String> paths, int start) {
        this.paths = paths;
        indicator.removeAllViews();
        points = new ImageView[paths.size()];
        // Dot size is 8dp in pixels: with density 2.0 each dot is 16px square with 8px margins on
        // each side, so 16px lie between two dots.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < points.length; i++) {
            points[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(points[i], params);
        }
        setAdapter(new ImageAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The listener only hears changes of page; with start 0 the page does not change, so the
        // direct select call lights the first dot.
        setCurrentItem(start);
        select(start);
    }

    /**
     * Sets every dot's background, the one at position selected and all others unselected, so a
     * position outside the range leaves all dots unselected.
     */
    private void select(int position) {
        for (int i = 0; i < points.length; i++) {
            points[i].setBackgroundResource(i == position ? R.drawable.point_selected : R.drawable.point_unselected);
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page gets its own ImageView; destroyItem removes it from the pager when the
            // page is dropped.
            Glide.with(getContext()).load(paths.get(position)).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
