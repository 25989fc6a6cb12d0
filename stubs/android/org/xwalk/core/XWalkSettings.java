/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), a renderer that no registry here serves.
 * It renders nothing and runs no script: it only lets the project's code run.
 */
package org.xwalk.core;

public class XWalkSettings {
    public static final int LOAD_NO_CACHE = 2;

    public void setLoadWithOverviewMode(boolean overview) {
    }

    public void setJavaScriptEnabled(boolean flag) {
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
    }

    public void setAllowFileAccess(boolean allow) {
    }

    public void setSupportZoom(boolean support) {
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    public void setUseWideViewPort(boolean use) {
    }

    public void setSupportMultipleWindows(boolean support) {
    }

    public void setDomStorageEnabled(boolean flag) {
    }

    public void setLoadsImagesAutomatically(boolean flag) {
    }

    public void setAllowContentAccess(boolean allow) {
    }

    public void setCacheMode(int mode) {
    }
}
