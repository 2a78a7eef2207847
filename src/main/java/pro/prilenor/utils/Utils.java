/*
 * Converts dp to pixels by multiplying by the display density; for example, 16 dp at density 2.0
 * gives 32 px.
 */
package pro.prilenor.utils;

import android.content.Context;

public class Utils {
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
