/*
 * Scales to the given size; the doubles are cut toward zero, so 99.9 gives 99.
 */
package cn.vipapps;

import android.graphics.Bitmap;

public class IMAGE {
    public static Bitmap zoom(Bitmap bitmap, double width, double height) {
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
