/*
 * Stand-in for the starter of an outside crash-reporting/analytics kit that is not available
 * to this build. It sends nothing anywhere: it only logs which kits were started.
 */
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("KitStandIn", "started kit " + (kit == null ? "null" : kit.getClass().getName()));
        }
    }
}
