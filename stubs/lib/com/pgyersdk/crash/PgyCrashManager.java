/* Stand-in for the pgyer crash reporter SDK: register() only says it reports nothing. Not the SDK. */
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {

    public static void register() {
        Log.i("PgyCrashManager", "stand-in: crash reporting is off");
    }
}
