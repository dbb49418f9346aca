/*
 * Runs a ride request through the provider executer taken from the shared Executor. execute looks
 * up the products at the start coordinates, picks the one named "uberX", and requests a ride with
 * it. The destination is sent only when the condition flag is set; otherwise both end coordinates
 * go as null. A surge response passes the trip details and the confirmation page address to
 * SurgeConfirmationActivity through intent extras. That activity repeats the request with the
 * surge confirmation id once the page reaches its callback URL.
 */
package io.selrera.actions.android.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.selrera.actions.android.providers.UberProvider;
import io.selrera.actions.android.providers.UberProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

public class UberActionExecuter implements ActionExecuter<UberAction, UberActionExecuter.ExecutionState> {
    /**
     * Holds no fields; execute and update hand the same instance back unchanged.
     */
    public static class ExecutionState {

    }

    @Override
    public ExecutionState newState(final UberAction action) {
        return new ExecutionState();
    }

    @Override
    public ExecutionState execute(final UberAction action, ExecutionState state, final Executor.Environment environment) {
        // The cast assumes the executer registered for the UBER provider type is an
        // UberProviderExecuter; any other type fails here with a ClassCastException.
        final UberProviderExecuter uberExecuter = (UberProviderExecuter) Executor.getInstance().getProviderExecuter(UberProvider.Type.UBER);
        // The primary field supplies the pickup point. execute returns the state it was given, and
        // every outcome of the lookup is handled inside these callbacks.
        uberExecuter.getProducts(action.getSettings().getPrimaryField().getValue().latitude, action.getSettings().getPrimaryField().getValue().longitude, new UberProviderExecuter.ProductsCallback() {
            @Override
            public void onProducts(UberProviderExecuter.ProductList productList) {
                UberProviderExecuter.ProductList.Product uberXProduct = null;
                // There is no break, so if several products share the name the last one wins. With
                // no match the callback ends without requesting a ride.
                for (UberProviderExecuter.ProductList.Product product : productList.products) {
                    if (product.name.equals("uberX")) {
                        uberXProduct = product;
                    }
                }
                if (uberXProduct != null) {

                    // uberXProduct is reassigned in the loop, so it is not effectively final and
                    // the anonymous callback below cannot capture it; this copy can.
                    final UberProviderExecuter.ProductList.Product product = uberXProduct;
                    // The two ternaries send the secondary field as the destination only when the
                    // condition flag is true. The null surge confirmation id marks a first
                    // request, unlike the retry in SurgeConfirmationActivity, which passes one.
                    uberExecuter.requestRide(action.getSettings().getPrimaryField().getValue().latitude, action.getSettings().getPrimaryField().getValue().longitude, action.getSettings().getConditionFlag().getValue().value ? action.getSettings().getSecondaryField().getValue().latitude : null, action.getSettings().getConditionFlag().getValue().value ? action.getSettings().getSecondaryField().getValue().longitude : null, uberXProduct.id, null, new UberProviderExecuter.RideRequestCallback() {
                        @Override
                        public void onResponse(UberProviderExecuter.RideRequestResponse response) {
                            if (response.getType() == UberProviderExecuter.RideRequestResponse.Type.REPSONSE_OK) {

                            } else if (response.getType() == UberProviderExecuter.RideRequestResponse.Type.RESPONSE_SURGE) {
                                // The cast relies on a RESPONSE_SURGE response being a
                                // SurgeResponse, which carries the confirmation id and the page
                                // address used below.
                                UberProviderExecuter.SurgeResponse surgeResponse = (UberProviderExecuter.SurgeResponse) response;

                                // The intent is built from the application context, since no
                                // Activity is at hand inside this callback.
                                Intent intent = new Intent(Android.getInstance().getApplication(), SurgeConfirmationActivity.class);
                                intent.putExtra("start_latitude", action.getSettings().getPrimaryField().getValue().latitude);
                                intent.putExtra("start_longitude", action.getSettings().getPrimaryField().getValue().longitude);
                                // The end extras are added only when the flag is set. This matches
                                // the activity, which reads them only when both keys are present
                                // and otherwise uses null.
                                if (action.getSettings().getConditionFlag().getValue().value) {
                                    intent.putExtra("end_latitude", action.getSettings().getSecondaryField().getValue().latitude);
                                    intent.putExtra("end_longitude", action.getSettings().getSecondaryField().getValue().longitude);
                                }
                                intent.putExtra("product_id", product.id);
                                intent.putExtra("surge_confirmation_id", surgeResponse.surgeConfirmationId);
                                intent.putExtra("url", surgeResponse.href);
                                // Android requires this flag when an activity is started from a
                                // non-Activity context such as the application, and throws
                                // otherwise.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Android.getInstance().getApplication().startActivity(intent);
                            } else if (response.getType() == UberProviderExecuter.RideRequestResponse.Type.RESPONSE_UNAVAILABLE) {

                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }

            @Override
            public void onError() {

            }
        });
        return state;
    }

    @Override
    public ExecutionState update(UberAction action, ExecutionState state) {
        return state;
    }

    @Override
    public void terminate(ExecutionState state) {

    }

    // Shows the surge confirmation page and requests the ride again once it redirects to the callback URL
    public static class SurgeConfirmationActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            // Passing the same bits as both value and mask sets exactly these four flags, so the
            // page wakes the screen, shows over the lock screen and keeps the screen on.
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // putExtra stored these values as doubles and strings in the bundle, and
            // getSerializableExtra returns them as Double and String objects for the casts. The
            // start latitude is unboxed into a primitive here.
            final double startLatitude = (Double) getIntent().getSerializableExtra("start_latitude");
            final Double startLongitude = (Double) getIntent().getSerializableExtra("start_longitude");
            final Double endLatitude;
            final Double endLongitude;
            if (getIntent().hasExtra("end_latitude") && getIntent().hasExtra("end_longitude")) {
                endLatitude = (Double) getIntent().getSerializableExtra("end_latitude");
                endLongitude = (Double) getIntent().getSerializableExtra("end_longitude");
            } else {
                endLatitude = null;
                endLongitude = null;
            }
            final String productId;
            // The product id is optional on this side; when it is absent the retry passes null for
            // it.
            if (getIntent().hasExtra("product_id"))
                productId = (String) getIntent().getSerializableExtra("product_id");
            else
                productId = null;
            final String surgeConfirmationId = (String) getIntent().getSerializableExtra("surge_confirmation_id");
            final String url = (String) getIntent().getSerializableExtra("url");

            // The page is shown in a WebView created in code, which becomes the whole content
            // view, with JavaScript and DOM storage enabled.
            final WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setVisibility(View.VISIBLE);
            setContentView(webView);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, String url) {
                    // Only an address with the callback prefix triggers the retry. Any other page,
                    // including the confirmation page itself, simply stays on screen.
                    if (url.startsWith("flic://uber-callback")) {
                        // The WebView is hidden so the callback page is not shown while the
                        // activity closes.
                        webView.setVisibility(View.INVISIBLE);
                        // The retry runs on a Threads worker rather than on the thread that calls
                        // onPageFinished. It uses only the final locals captured above, so calling
                        // finish() right after submit does not affect it.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                UberProviderExecuter executer = (UberProviderExecuter) Executor.getInstance().getProviderExecuter(UberProvider.Type.UBER);
                                // Unlike the first request, this one passes the surge confirmation
                                // id read from the intent.
                                executer.requestRide(startLatitude, startLongitude, endLatitude, endLongitude, productId, surgeConfirmationId, new UberProviderExecuter.RideRequestCallback() {
                                    @Override
                                    public void onResponse(UberProviderExecuter.RideRequestResponse response) {
                                        if (response.getType() == UberProviderExecuter.RideRequestResponse.Type.REPSONSE_OK) {

                                        } else if (response.getType() == UberProviderExecuter.RideRequestResponse.Type.RESPONSE_SURGE) {

                                        } else if (response.getType() == UberProviderExecuter.RideRequestResponse.Type.RESPONSE_UNAVAILABLE) {

                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        });
                        // The activity closes as soon as the retry is submitted, without waiting
                        // for its response.
                        finish();
                    }
                }
            });

            // Loads the address from the surge response; onPageFinished above then runs for each
            // page the WebView finishes loading.
            webView.loadUrl(url);
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the same kind as UberActionSerializer.getType and UberAction's type.
        return UberAction.Type.UBER;
    }
}
