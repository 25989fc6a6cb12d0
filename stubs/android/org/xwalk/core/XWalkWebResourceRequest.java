/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), a renderer that no registry here serves.
 * It renders nothing and runs no script: it only lets the project's code run.
 */
package org.xwalk.core;

import android.net.Uri;

public class XWalkWebResourceRequest {
    // the runtime's handle for the request, which a response is built on
    private final Object bridge = new Object();
    private final Uri url;

    public XWalkWebResourceRequest(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
