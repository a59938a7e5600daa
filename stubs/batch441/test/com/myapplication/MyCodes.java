package batch441.test.com.myapplication;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for outside code whose work its caller does not show. It does nothing, so
 * MainActivity.onCreate goes on.
 */
public class MyCodes {
    public static void start(Context context, Application application) {
    }
}
