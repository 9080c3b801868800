/*
 * Static helpers for hashing, input checks, network and device queries, toasts, a double-click
 * guard, date differences, photo capture and bitmap cropping, encoding and rounding. Several
 * methods catch exceptions and return "", 0 or null instead of throwing. The only mutable state is
 * lastClickTime, which every caller of isFastDoubleClick shares.
 */
package com.brirora.ldz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类: md5, 手机号/密码校验, 网络, 提示, 图片处理.
 */
public class Utils {

    /**
     * Updated only when a click is accepted.
     */
    private static long lastClickTime;

    /** 32 位小写 md5. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned and %02x pads it to two hex digits, so 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 11 位手机号. */
    public static boolean isMobile(String mobile) {
        // A 1, then a digit from 3 to 9, then nine more digits: exactly 11 digits.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** 8-16位数字加字符组合. */
    public static boolean isPwd(String password) {
        // The two lookaheads reject all-digit and all-letter strings, and only ASCII letters and
        // digits are allowed. For example, "abcd1234" passes and "12345678" fails.
        return password != null && password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 平板: 屏幕尺寸 large 及以上. */
    public static boolean isTabletDevice(Context context) {
        // The mask keeps only the size bits, so both large and xlarge screens count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 本机 IPv4 地址, 没有时为 "". */
    public static String getIPAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 500 毫秒内的第二次点击. */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not move lastClickTime, so timing counts from the last accepted
        // click. Clicks at 0, 300 and 600 ms give false, true and false.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static DisplayMetrics getScreenWH(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** 从今天到 date ("yyyy-MM-dd") 的天数. */
    public static int differentDays(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date end = format.parse(date);
            // Formatting today and parsing it back drops the time of day, so both dates are
            // midnights. Tomorrow gives 1, and past dates give negative numbers.
            Date today = format.parse(format.format(Calendar.getInstance().getTime()));
            return (int) ((end.getTime() - today.getTime()) / (24 * 60 * 60 * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable date gives 0, the same result as today.
            return 0;
        }
    }

    /** 拍照(1, 未指定输出文件: 缩略图在 extras 的 "data") 或相册(2) 返回的图片. */
    public static Bitmap getPhoto(int requestCode, Intent data, Activity activity) {
        if (data == null) {
            return null;
        }
        try {
            // Any request code other than 1 is treated as a gallery result and read from the
            // content Uri.
            if (requestCode == 1) {
                return (Bitmap) data.getExtras().get("data");
            }
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 缩放到短边为 edgeLength, 再取中间的正方形. */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int shortSide = Math.min(width, height);
        // Example: 400x300 with edgeLength 150 gives a short side of 300, so it scales to 200x150
        // and is cropped at x=(200-150)/2=25, y=0 to 150x150.
        int scaledWidth = edgeLength * width / shortSide;
        int scaledHeight = edgeLength * height / shortSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - edgeLength) / 2, (scaledHeight - edgeLength) / 2, edgeLength, edgeLength);
    }

    public static String getBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // JPEG at quality 100; NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 圆形头像 (Glide 3). */
    public static class CircleTransform extends BitmapTransformation {

        public CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            // The centre square is cut first, so the circle is taken from the middle of the image.
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            // A pooled bitmap of the right size is reused when the pool has one.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            // The shader paints the square into a circle of radius size/2 centred in the result.
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id in its cache key; it is constant, so all instances share cached
            // results.
            return getClass().getName();
        }
    }
}
