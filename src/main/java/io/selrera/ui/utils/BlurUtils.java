/*
 * Produces a blurred copy of a view or bitmap: blurView captures the view into an ARGB_8888 bitmap
 * through captureView, then blurBitmap shrinks it, runs the RenderScript blur intrinsic on it and
 * destroys each RenderScript object it created before returning.
 */
package io.selrera.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurUtils {

    public static Bitmap blurView(View view) {
        return blurBitmap(view.getContext(), captureView(view));
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        final float NORMALIZED_RADIUS = 0.4f;
        // Shrinks each side to 40% before blurring, e.g. 1000x500 becomes 400x200; the result is
        // returned at this reduced size, not scaled back up.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * NORMALIZED_RADIUS),
                Math.round(bitmap.getHeight() * NORMALIZED_RADIUS), false);

        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // The blur intrinsic accepts radii above 0 and up to 25.
        final float BLUR_RADIUS = 8.5f;
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    public static Bitmap captureView(View view) {
        // The view needs a laid-out, non-zero size, since createBitmap rejects a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
