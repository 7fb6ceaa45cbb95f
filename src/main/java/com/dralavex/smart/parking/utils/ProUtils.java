/*
 * Keeps the login state in SPUtils preferences: a token string whose emptiness alone decides
 * isLogin, and the member's info as JSON written and read with ApiFactory's Gson. It also formats
 * epoch times as text, measures and spins views, and checks for and starts one of two map apps
 * with a driving route. The map helpers take arrays ordered longitude first; openBaiduMap expects
 * BD-09 points, which gaoDeToBaidu produces from GCJ-02 ones.
 */
package com.dralavex.smart.parking.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.dralavex.smart.parking.api.ApiFactory;
import com.dralavex.smart.parking.client.model.ApiUserInfoBO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Login state (the token under SPUtils key RADISHSAAS_IS_BIND, the member's info as JSON under
 * KEY_USER_INFO), time formats, view helpers and the hand-over to installed map apps.
 */
public final class ProUtils {
    /**
     * Public key; any code that writes this preference changes what isLogin reports.
     */
    public static final String KEY_TOKEN = "RADISHSAAS_IS_BIND";
    private static final String KEY_USER_INFO = "KEY_USER_INFO";

    private ProUtils() {
    }

    public static String getToken() {
        // Gives "" when no token was saved, so callers get a string, never null.
        return SPUtils.getInstance().getString(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        // null is stored as "", so setToken(null) logs out the same way setToken("") does.
        SPUtils.getInstance().put(KEY_TOKEN, token == null ? "" : token);
    }

    public static boolean isLogin() {
        // Only emptiness is tested; the token itself is not checked with the server here.
        return !getToken().isEmpty();
    }

    /** The member's info saved at login, or null. */
    public static ApiUserInfoBO getUserInfo() {
        String json = SPUtils.getInstance().getString(KEY_USER_INFO, "");
        // An empty string is what saveUserInfo(null) leaves, so it maps back to null instead of
        // being parsed.
        return json.isEmpty() ? null : ApiFactory.getGson().fromJson(json, ApiUserInfoBO.class);
    }

    /** null forgets it. */
    public static void saveUserInfo(ApiUserInfoBO userInfo) {
        // Forgetting writes "" rather than removing the key; getUserInfo treats both as no info.
        if (userInfo == null) SPUtils.getInstance().put(KEY_USER_INFO, "");
        else SPUtils.getInstance().put(KEY_USER_INFO, ApiFactory.getGson().toJson(userInfo));
    }

    public static String setMyTime(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; time 0 gives
        // 1970-01-01 08:00:00 on a device in UTC+8, as the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public static String dateformat(Date date) {
        // Same format without seconds; a null date gives "".
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** The height the view wants with its current width. */
    public static int getLayoutParamsHeight(View view) {
        // A laid-out width is measured EXACTLY so wrapping text gets its real height; a width of 0
        // lets the view take any width.
        int width = view.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Only measure runs, so this is the wanted height; the view's current size is not changed.
        return view.getMeasuredHeight();
    }

    /** One turn of the view, e.g. a refresh icon. */
    public static void setAnimotion(View view) {
        // Pivots are 0.5 of the view's own size, so it turns about its centre from 0 to 360
        // degrees.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        // Constant speed and no repeat, so each call gives one even turn in 1000 ms.
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    private static boolean isInstalled(String packageName) {
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException is the "not
            // installed" answer.
            Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled("com.baidu.BaiduMap");
    }

    public static boolean isGdMapInstalled() {
        return isInstalled("com.autonavi.minimap");
    }

    /** AMap (GCJ-02) longitude, latitude to Baidu (BD-09) longitude, latitude. */
    public static double[] gaoDeToBaidu(double lng, double lat) {
        // Scales the angles of the small sine and cosine corrections below.
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        // z and theta are the polar form of (lng, lat), each nudged by a correction; they are
        // turned back to x and y and shifted, and returned in the same longitude, latitude order.
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    /** location: Baidu longitude, latitude. */
    public static void openBaiduMap(Context context, String name, double[] location) {
        // The URI wants latitude first, hence location[1] before location[0]; Uri.encode keeps
        // spaces or & in the name from breaking the query.
        open(context, "baidumap://map/direction?destination=latlng:" + location[1] + "," + location[0]
                + "|name:" + Uri.encode(name) + "&coord_type=bd09ll&mode=driving", "com.baidu.BaiduMap");
    }

    /** location: AMap longitude, latitude. */
    public static void openAmap(Context context, String name, double[] location) {
        // Same latitude-first swap as openBaiduMap.
        open(context, "amapuri://route/plan/?dlat=" + location[1] + "&dlon=" + location[0]
                + "&dname=" + Uri.encode(name) + "&dev=0&t=0", "com.autonavi.minimap");
    }

    private static void open(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinned to one package, so no chooser appears; if that app is absent startActivity throws
        // ActivityNotFoundException, which the isInstalled checks answer beforehand.
        intent.setPackage(packageName);
        // Needed when context is not an Activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
