package com.meihillman.commonlib.ui;

import android.app.Activity;

/**
 * Stand-in for the app wall, a list of other apps that an ad service fills. That service is not
 * rebuilt here, so the screen opens and lists nothing.
 */
public class AppWallListActivity extends Activity {
}
