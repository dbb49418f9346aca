package com.briroto.android.controls.map.glympsemap;

import android.os.Bundle;

/**
 * These are the lifecycle calls BrirotoMapFragment forwards to its map view.
 */
public interface MapLifecycle {
    public void onLowMemory();

    public void onDestroy();

    public void onPause();

    public void onResume();

    public void onSaveInstanceState(Bundle bundle);
}
