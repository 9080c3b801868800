/*
 * Wraps Glide loads into an ImageView: a plain load that uses one placeholder for both loading and
 * error, and circular loads with Utils.CircleTransform that fall back to R.drawable.moren.
 */
package com.brirora.ldz.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brirora.ldz.R;

/**
 * 图片加载 (Glide).
 */
public class ImageLoader {

    public static void with(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** 圆形头像. */
    public static void circle(Context context, String url, Utils.CircleTransform transform, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.moren).error(R.drawable.moren).bitmapTransform(transform).into(imageView);
    }

    /** 没有头像时: 默认图片, 圆形. */
    public static void circle2(Context context, Utils.CircleTransform transform, ImageView imageView) {
        // Loads the drawable resource itself, so the default picture is also drawn round.
        Glide.with(context).load(R.drawable.moren).bitmapTransform(transform).into(imageView);
    }
}
