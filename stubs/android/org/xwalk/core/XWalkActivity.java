/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), a renderer that no registry here serves.
 * It renders nothing and runs no script: it only lets the project's code run.
 */
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;

public abstract class XWalkActivity extends Activity {

    /** Called once the activity has been created, as the runtime does once it is ready. */
    protected abstract void onXWalkReady();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onXWalkReady();
    }
}
