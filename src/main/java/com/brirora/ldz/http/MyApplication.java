package com.brirora.ldz.http;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The application: the one http client, and the list of live activities so that a screen can close
 * the others (destoryActivity). When the system property "ldz.server" names a server (for example
 * http://127.0.0.1:38211), every request goes there instead, keeping its path and query.
 */
public class MyApplication extends Application {

    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                String server = System.getProperty("ldz.server");
                if (server != null && !server.isEmpty()) {
                    HttpUrl to = HttpUrl.get(server);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                }
                return chain.proceed(request);
            })
            .build();

    private static final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void destoryActivity(String simpleName) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
