/*
 * Static helpers that all work through one stored activity, so init must run before showToast or
 * hasInternetAccess. showToast posts to that activity's UI thread, so it can be called from any
 * thread; hasInternetAccess asks the connectivity service whether an active network is connected.
 */
package com.zenlavex.wrapper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The host app's helpers that PlayerActivity calls; the host hands its activity over at start.
 */
public class CreativeWrapper {
    private static Activity baseAct;

    public static void init(Activity activity){
        baseAct = activity;
    }

    public static void showToast(final String message, final int duration){
        baseAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(baseAct, message, duration).show();
            }
        });
    }

    public static boolean hasInternetAccess(){
        ConnectivityManager cm = (ConnectivityManager) baseAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing active network gives false rather than throwing.
        return info != null && info.isConnected();
    }
}
