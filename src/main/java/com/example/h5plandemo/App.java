/*
 * Once, when the application process creates its Application and before any activity starts, this
 * sets up Bugly crash reporting and calls ScreenDensityUtil.init with 960.
 */
package com.example.h5plandemo;

import android.app.Application;
import android.util.Log;

import com.example.h5plandemo.util.ScreenDensityUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("msgd", "萌不起乐园启动");
        //bugly配置
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        ScreenDensityUtil.init(this, 960.0F);

    }

}
