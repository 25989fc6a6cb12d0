/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), a renderer that no registry here serves.
 * It renders nothing and runs no script: it only lets the project's code run.
 */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final XWalkSettings settings = new XWalkSettings();
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XWalkResourceClient resourceClient;
    private String url;
    private String lastScript;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    /** The object the page reaches under this name. */
    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    /** Tells the resource client, on the main thread, what a runtime tells while it loads a page. */
    public void loadUrl(final String url) {
        this.url = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resourceClient == null || !url.equals(XWalkView.this.url)) {
                    return;
                }
                resourceClient.onLoadStarted(XWalkView.this, url);
                resourceClient.onProgressChanged(XWalkView.this, 50);
                resourceClient.onProgressChanged(XWalkView.this, 100);
                resourceClient.onLoadFinished(XWalkView.this, url);
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        lastScript = script;
    }

    /** The last script handed to evaluateJavascript. */
    public String getLastScript() {
        return lastScript;
    }

    public void resumeTimers() {
    }

    public void pauseTimers() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        resourceClient = null;
        javascriptInterfaces.clear();
    }
}
