/*
 * Lets the user set a route's start and end points by tapping a map inside a scrolling
 * configuration screen. createView runs on the UI thread, inflates the layout once and reuses it,
 * and wires an overlay that stops the scroll container from taking the map's gestures. It also
 * installs map tap and marker drag listeners that write coordinates into the RouteField value and
 * notify listeners. updateMarkers redraws both markers from that value after each tap and when the
 * view is built, and onDestroyView drops all view and map references.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.RouteField;
import io.selrera.ui.R;

public class RouteFieldWrapper extends FieldWrapperBase<RouteField, RouteField.Coordinates> {
    public enum PositionMode {
        MANUAL, GPS
    }

    /**
     * The current markers are kept so that updateMarkers can remove them before adding new ones.
     */
    private Marker startMarker;
    private Marker endMarker;
    private GoogleMap map;
    private View view;

    @Override
    public void createView(final FragmentActivity activity, final ViewGroup parent, final ViewCallback callback) {
        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                // The layout is inflated only on the first call; later calls reuse the same view
                // and set up its listeners again.
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    view = inflater.inflate(R.layout.field_route, parent, false);
                }

                // The scroll container is found by id from the root of the parent's hierarchy, so
                // the host layout must contain it.
                final ObservableScrollView scrollView = (ObservableScrollView) parent.getRootView().findViewById(R.id.activity_configure_action_scroll_container);
                ImageView overlay = (ImageView) view.findViewById(R.id.field_route_overlay);
                // Keep the scroll container from taking over touches while the map is being used
                overlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // DOWN and MOVE block interception and return false, so the touch still
                        // reaches the map beneath the overlay. UP allows interception again and
                        // consumes the event. Any other action, such as CANCEL, is consumed
                        // without allowing interception again.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                return false;
                            case MotionEvent.ACTION_MOVE:
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                return false;
                            case MotionEvent.ACTION_UP:
                                scrollView.requestDisallowInterceptTouchEvent(false);
                                return true;
                        }

                        return true;
                    }
                });


                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Taps cycle through three states. With no start, a tap sets the start and
                        // clears the end; with a start but no end, it sets the end; with both set,
                        // it clears all four values. For example, taps at A, B and C give start A,
                        // then start A with end B, then an empty route.
                        if (getField().getValue().startLat == null || getField().getValue().startLng == null) {
                            getField().getValue().startLat = latLng.latitude;
                            getField().getValue().startLng = latLng.longitude;
                            getField().getValue().endLat = null;
                            getField().getValue().endLng = null;
                        } else if (getField().getValue().endLat == null || getField().getValue().endLng == null) {
                            getField().getValue().endLat = latLng.latitude;
                            getField().getValue().endLng = latLng.longitude;
                        } else {
                            getField().getValue().startLat = null;
                            getField().getValue().startLng = null;
                            getField().getValue().endLat = null;
                            getField().getValue().endLng = null;
                        }
                        // Listeners are notified before the markers are redrawn, and the redraw is
                        // posted to the UI thread.
                        getField().notifyUpdated();
                        activity.runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                updateMarkers();
                            }
                        });
                    }
                });
                map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // Markers are matched by reference, so only the coordinates belonging to
                        // the dragged marker change.
                        if (marker == startMarker) {
                            getField().getValue().startLat = marker.getPosition().latitude;
                            getField().getValue().startLng = marker.getPosition().longitude;
                            getField().notifyUpdated();
                        }
                        if (marker == endMarker) {
                            getField().getValue().endLat = marker.getPosition().latitude;
                            getField().getValue().endLng = marker.getPosition().longitude;
                            getField().notifyUpdated();
                        }
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }
                });
                // Draws markers for any coordinates already stored before the view is handed to
                // the caller.
                updateMarkers();
                callback.onViewCreated(view);
            }
        });
    }

    private void updateMarkers() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        // A point is drawn only when both its latitude and longitude are set, so a half-set pair
        // shows no marker.
        if (getField().getValue().startLat != null && getField().getValue().startLng != null) {
            LatLng latLng = new LatLng(getField().getValue().startLat, getField().getValue().startLng);
            startMarker = map.addMarker(new MarkerOptions().position(latLng).draggable(true));
        }
        if (getField().getValue().endLat != null && getField().getValue().endLng != null) {
            LatLng latLng = new LatLng(getField().getValue().endLat, getField().getValue().endLng);
            endMarker = map.addMarker(new MarkerOptions().position(latLng).draggable(true));
        }
    }

    @Override
    public void onDestroyView() {
        // Only the references are cleared here; the markers are not removed from the map.
        startMarker = null;
        endMarker = null;
        map = null;
        view = null;
    }

    protected RouteFieldWrapper() {
        super(null, null, null);
    }
}
