// Stand-in for ReactiveLocationProvider of pl.charmas.android:android-reactive-location (RxJava 1),
// which Maven Central does not serve: location updates as an Observable. It asks the platform's
// LocationManager instead of the fused provider; unsubscribing stops the updates.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Each subscription registers its own listener on the main looper and forwards fixes until
 * unsubscribed; a failed registration goes to onError instead.
 */
public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /** Emits each fix from GPS (high accuracy) or the network provider, at the request's interval. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only the request's priority, interval and smallest displacement are used; its
                // fastest interval and number of updates, which the fused provider applies, are
                // ignored here.
                String source = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(location);
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                try {
                    manager.requestLocationUpdates(source, request.getInterval(), request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.add(Subscriptions.create(() -> manager.removeUpdates(listener)));
            }
        });
    }
}
