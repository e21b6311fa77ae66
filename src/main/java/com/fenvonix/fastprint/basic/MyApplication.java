/*
 * Sets up app-wide services once per process. Static defaults give every SmartRefreshLayout a
 * classic header and footer. onCreate stores the application context, installs the shared OkHttp
 * client, configures Toaster and the update helper, and starts tracking live activities.
 * getContext and getActivityStack return null until onCreate has run.
 */
package com.fenvonix.fastprint.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.manager.token.RefreshTokenInterceptor;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import app.util.DimenUtil;
import app.util.SpUtils;

import java.util.Stack;
import java.util.concurrent.TimeUnit;

import com.hjq.toast.Toaster;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import update.UpdateAppUtils;

import helper.ToastStyle;

public class MyApplication extends Application {

    private static Context appContext;
    /**
     * Holds each activity from onActivityCreated until onActivityDestroyed, in creation order;
     * only the lifecycle callbacks write it, and they run on the main thread.
     */
    public static Stack<Activity> activityStore;

    static {
        // SmartRefreshLayout neither refreshes nor loads more without a header and a footer
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    private void initOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("OkHttp", message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        //创建一个请求分发器，便于设置请求的并发请求数
        Dispatcher dispatcher = new Dispatcher();
        // With one request per host, calls to the same server run one at a time and later ones
        // wait in the dispatcher queue, while at most three run across all hosts.
        dispatcher.setMaxRequests(3);//最大并发请求数
        dispatcher.setMaxRequestsPerHost(1);//每个主机最大请求数

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(600000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new RefreshTokenInterceptor())
                .dispatcher(dispatcher)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code running later in startup can already use getContext.
        MyApplication.appContext = getApplicationContext();
        initOkHttpClient();
        Toaster.init(this);
        Toaster.setStyle(new ToastStyle(this));
        // Toasts appear at the bottom, raised by 100 dp converted to pixels for this device.
        Toaster.setGravity(Gravity.BOTTOM, 0, DimenUtil.dp2px(this, 100.0F));

        //初始化应用升级工具类
        UpdateAppUtils.init(this);
        // Created before the callbacks are registered, so the first onActivityCreated finds it
        // non-null.
        activityStore = new Stack<Activity>();
        // 通过这个可以获得所有的Activity,通过Iterator进行遍历
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                activityStore.add(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activityStore.remove(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }
        });
        // Waits 500 ms on the main thread, then writes the empty latitude and longitude on a new
        // thread, keeping these preference writes off the main thread.
        new Handler().postDelayed(() -> {
            new Thread(() -> {
                //每次启动时清空地址
                SpUtils.getDefault().putString(SPKey.LATITUDE, "");
                SpUtils.getDefault().putString(SPKey.LONGITUDE, "");
            }).start();
        }, 500);
    }

    public static Context getContext() {
        return appContext;
    }

    public static Stack<Activity> getActivityStack() {
        return activityStore;
    }
}
