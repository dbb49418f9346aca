/*
 * Builds a full-size RelativeLayout container with a logo image pinned to its bottom-right corner,
 * and reuses that container across onCreateView calls. The lifecycle callbacks for low memory,
 * destroy, pause, resume and saved state are passed to mapView after casting it to MapLifecycle,
 * each only when mapView is non-null. onGlobalLayout asks mapListener to refresh when one is set.
 * Logo size and margins are converted from dp with display metrics captured while the view is
 * being created.
 */
package com.briroto.android.controls.map.glympsemap;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briroto.android.bounds.BoundsCalculator;
import com.briroto.android.bounds.BoundsListener;
import com.briroto.android.bounds.Region;

public class BrirotoMapFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, Region {

    final int flagMask = 131072;
    final int sizeLimit = 3136136;

    private ViewGroup container;
    private RelativeLayout.LayoutParams containerParams;

    private ImageView logoView;
    private RelativeLayout.LayoutParams logoParams;

    private DisplayMetrics displayMetrics;
    private Handler handler;

    private BoundsCalculator mapListener;

    private BoundsListener mapView;

    public BrirotoMapFragment() {

        containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
        handler = new Handler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The null check lets these callbacks run safely before any map view has been set.
        if (mapView != null)
            ((MapLifecycle)mapView).onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            ((MapLifecycle)mapView).onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null)
            ((MapLifecycle)mapView).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null)
            ((MapLifecycle)mapView).onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (mapView != null)
            ((MapLifecycle)mapView).onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context activity = getActivity();

        // Check if we already have a view.
        if (this.container != null && this.container.getParent() != null) {
            // We have a view, we need to remove it from its old parent.
            ((ViewGroup)this.container.getParent()).removeView(this.container);
        }
        // The container is built only once; later calls return the same instance, which was
        // detached above because a view can have only one parent.
        if (this.container == null)
        {
            // Create the container and the logo view.
            this.container = new RelativeLayout(activity);
            this.container.setLayoutParams(containerParams);

            this.logoView = new android.widget.ImageView(activity);
            // loadDrawable may return null, which leaves the ImageView empty instead of failing.
            this.logoView.setImageDrawable(loadDrawable("briroto_logo_blue"));
            this.logoView.setScaleType(ImageView.ScaleType.FIT_XY);

            Resources resources = activity.getResources();
            // displayMetrics must be set before the dpToPx calls below, which depend on it.
            displayMetrics = resources.getDisplayMetrics();
            // The logo is 51 by 16 dp; at a density of 2.0 that gives 102 by 32 pixels, with the
            // float results truncated by the casts.
            logoParams = new RelativeLayout.LayoutParams((int)dpToPx(51), (int)dpToPx(16));
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int horz = (int)dpToPx(5);
            int vert = (int)dpToPx(4);
            logoParams.setMargins(horz, vert, horz, vert);
            this.logoView.setLayoutParams(logoParams);
            // Alpha is on a 0 to 255 scale, so 204 makes the logo 204/255, about 80 percent,
            // opaque.
            this.logoView.setAlpha(204);
            this.container.addView(this.logoView);
        }


        return this.container;
    }

    /**
     * Finds the drawable by resource name in the app's package; getIdentifier returns 0 when no
     * drawable has that name, and null is returned in that case or when the fragment has no
     * activity.
     */
    private Drawable loadDrawable(String id)
    {
        Context activity = getActivity();
        BitmapDrawable drawable = null;
        if (activity != null)
        {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier(id, "drawable", activity.getPackageName());
            if (resourceId != 0) {
                drawable = (BitmapDrawable)resources.getDrawable(resourceId);
            }
        }

        return drawable;
    }

    @Override
    public void onGlobalLayout() {
        // Refreshes only when a bounds calculator has been set.
        if (this.mapListener != null) {
            mapListener.refresh();
        }
    }

    /**
     * applyDimension with COMPLEX_UNIT_DIP multiplies by displayMetrics.density, so 5 dp at
     * density 1.5 gives 7.5, which callers truncate to 7.
     */
    public float dpToPx(float dp) {
        // Formula: dp = pixels / (dpi / 160)
        // therefore,
        // pixels = dp * (dpi / 160)

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
