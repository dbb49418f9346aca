/*
 * Bridges the Home Connect REST API to this provider framework: it holds OAuth client details and
 * tokens in the provider's immutable data, fetches the coffee makers with their programs and
 * options, and starts, stops or reads the state of a program on one appliance. Public actions
 * first check isAuthorized, then post the blocking HTTP work through Threads.postToUi, and deliver
 * results or errors through Threads.submit to the caller's callback. All HTTP helpers are static
 * and get the current credential as an argument. Every change to stored data is made by swapping
 * `provider` for a copy built with withData, usually followed by notifyUpdated so listeners see
 * the new data.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeConnectProviderExecuter extends ProviderExecuterAdapter<HomeConnectProviderSettings, HomeConnectProvider, HomeConnectProvider.HomeConnectData> {
    /**
     * Maps API program keys to display names; refreshAppliancesHttp looks keys up here and uses
     * "Unknown" for any key not listed.
     */
    private static final Map<String, String> programNames;
    /**
     * Maps allowed option values, such as bean amounts and coffee temperatures, to display names;
     * values not listed are shown as "Unknown".
     */
    private static final Map<String, String> settingsOptionNames;
    /**
     * Maps option keys to the label shown for the option, with "Unknown" as the fallback in
     * refreshAppliancesHttp.
     */
    private static final Map<String, String> settingNames;

    /**
     * Every request URL is this base followed by "/homeappliances" and, for appliance calls, the
     * appliance id and a sub-path.
     */
    private static final String baseUrl = "https://api.home-connect.com/api";

    static {
        // ImmutableMap.Builder.build throws on a duplicate key, so each key may appear once per
        // map; equal display names such as "Cotton" are fine because their keys differ.
        ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<>();
        builder.put("ConsumerProducts.CoffeeMaker.Program.Beverage.Espresso", "Espresso");
        builder.put("ConsumerProducts.CoffeeMaker.Program.Beverage.EspressoMacchiato", "Espresso Macchiato");
        builder.put("ConsumerProducts.CoffeeMaker.Program.Beverage.Coffee", "Coffee");
        builder.put("ConsumerProducts.CoffeeMaker.Program.Beverage.Cappuccino", "Cappuccino");
        builder.put("ConsumerProducts.CoffeeMaker.Program.Beverage.LatteMacchiato", "Latte Macchiato");
        builder.put("ConsumerProducts.CoffeeMaker.Program.Beverage.CaffeLatte", "Caffe Latte");

        builder.put("Dishcare.Dishwasher.Program.Auto1", "Auto 35-45°C");
        builder.put("Dishcare.Dishwasher.Program.Auto2", "Auto 45-65°C");
        builder.put("Dishcare.Dishwasher.Program.Auto3", "Auto 65-75°C");
        builder.put("Dishcare.Dishwasher.Program.Eco50", "Eco 50°C");
        builder.put("Dishcare.Dishwasher.Program.Quick45", "Quick wash 45°C");

        builder.put("LaundryCare.Dryer.Program.Cotton", "Cotton");
        builder.put("LaundryCare.Dryer.Program.Synthetic", "Synthetic");
        builder.put("LaundryCare.Dryer.Program.Mix", "Mix");

        builder.put("Cooking.Oven.Program.HeatingMode.PreHeating", "PreHeating");
        builder.put("Cooking.Oven.Program.HeatingMode.HotAir", "HotAir");
        builder.put("Cooking.Oven.Program.HeatingMode.TopBottomHeating", "TopBottomHeating");
        builder.put("Cooking.Oven.Program.HeatingMode.PizzaSetting", "PizzaSetting");

        builder.put("LaundryCare.Washer.Program.Cotton", "Cotton");
        builder.put("LaundryCare.Washer.Program.EasyCare", "EasyCare");
        builder.put("LaundryCare.Washer.Program.Mix", "Mix");
        builder.put("LaundryCare.Washer.Program.DelicatesSilk", "DelicatesSilk");
        builder.put("LaundryCare.Washer.Program.Wool", "Wool");

        programNames = builder.build();

        // A fresh builder is needed for each map because a builder keeps its earlier entries after
        // build.
        builder = new ImmutableMap.Builder<>();
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.VeryMild", "Very mild");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.Mild", "Mild");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.MildPlus", "Mild +");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.Normal", "Normal");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.NormalPlus", "Normal +");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.Strong", "Strong");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.StrongPlus", "Strong +");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.VeryStrong", "Very strong");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.VeryStrongPlus", "Very strong +");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.ExtraStrong", "Extra strong");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.DoubleShot", "DoubleShot");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.DoubleShotPlus", "DoubleShot +");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.DoubleShotPlusPlus", "DoubleShot ++");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.TripleShot", "TripleShot");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.TripleShotPlus", "TripleShot +");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.BeanAmount.CoffeeGround", "Coffee Ground");

        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.88C", "88 °C");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.90C", "90 °C");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.92C", "92 °C");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.94C", "94 °C");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.95C", "95 °C");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.96C", "96 °C");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.Normal", "Normal");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.High", "High");
        builder.put("ConsumerProducts.CoffeeMaker.EnumType.CoffeeTemperature.VeryHigh", "Very High");
        settingsOptionNames = builder.build();

        builder = new ImmutableMap.Builder<>();
        builder.put("ConsumerProducts.CoffeeMaker.Option.CoffeeTemperature", "Temperature");
        builder.put("ConsumerProducts.CoffeeMaker.Option.BeanAmount", "Bean Amount");
        builder.put("ConsumerProducts.CoffeeMaker.Option.FillQuantity", "Fill Quantity");
        settingNames = builder.build();
    }

    private static final Logger logger = LoggerFactory.getLogger(HomeConnectProviderExecuter.class);

    /**
     * Null whenever no access token is stored; rebuilt by setCredential and read by the worker
     * runnables, which pass it to the static HTTP helpers so each request factory adds the bearer
     * header and can refresh the token.
     */
    private Credential credential;

    public HomeConnectProviderExecuter() {
        // Starts with default settings, null client id, secret and tokens and no appliances, so
        // isAuthorized is false until authorize is called or data with a token arrives through
        // onUpdate.
        super(new HomeConnectProvider(new HomeConnectProviderSettings(), new HomeConnectProvider.HomeConnectData(null, null, null, null, ImmutableMap.of()), false));
    }

    @Override
    protected void onUpdate(HomeConnectProvider oldProvider, HomeConnectProvider newProvider) {
        // Only the four credential fields are compared, so an update that changes just the
        // appliance map keeps the current Credential object and its refresh state.
        if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) ||
                !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) ||
                !Objects.equals(oldProvider.getData().token, newProvider.getData().token) ||
                !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
            // Without an access token no Credential is built; the field is cleared so that a stale
            // credential is not used by a later request.
            if (newProvider.getData().token == null) {
                credential = null;
            } else {
                setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
            }
        }
    }

    /**
     * Stores the new client details and tokens, drops all previously stored appliances, builds the
     * matching Credential and then tells listeners; a refresh is needed to fill the appliance map
     * again.
     */
    public void authorize(String clientId, String clientSecret, String token, String refreshToken) {
        logger.debug("authorize");
        provider = provider.withData(new HomeConnectProvider.HomeConnectData(clientId, clientSecret, token, refreshToken, ImmutableMap.of()));

        setCredential(clientId, clientSecret, token, refreshToken);

        notifyUpdated();
    }

    /**
     * Builds a Credential that sends the access token as a bearer header, authenticates refresh
     * requests with the client id and secret as request parameters, and writes refreshed tokens
     * back into the provider data. No expiry time is set on it here.
     */
    private void setCredential(final String clientId, final String clientSecret, String token, String refreshToken) {
        // Refresh requests go to this token endpoint, separate from baseUrl, using the shared JSON
        // factory and transport from HttpClient.
        credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl("https://simulator.home-connect.com/security/oauth/token"))
                .setJsonFactory(HttpClient.jsonFactory)
                .setTransport(HttpClient.httpTransport)
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                .setClock(new Clock() {
                    // Expiry checks of the Credential read the system wall clock through this
                    // clock.
                    @Override
                    public long currentTimeMillis() {
                        return System.currentTimeMillis();
                    }
                })
                .addRefreshListener(new CredentialRefreshListener() {
                    @Override
                    public void onTokenResponse(final Credential refreshedCredential, final TokenResponse tokenResponse) throws IOException {
                        // The provider update is handed to Threads.submit, so it is applied on the
                        // same path as the other data changes rather than on the thread that ran
                        // the refresh.
                        logger.debug("received token response");

                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A token response without an access token is treated as a lost
                                // login and clears all stored data through unauthorize.
                                if (tokenResponse.getAccessToken() != null) {
                                    // Keeps the stored appliances and takes the refresh token from
                                    // the refreshed Credential, which keeps the old one when the
                                    // response has none, so a refresh with no new refresh token
                                    // leaves the old one in place.
                                    provider = provider.withData(new HomeConnectProvider.HomeConnectData(clientId, clientSecret, tokenResponse.getAccessToken(), refreshedCredential.getRefreshToken(), provider.getData().appliances));
                                    notifyUpdated();
                                } else {
                                    unauthorize();
                                }
                            }
                        });
                    }

                    @Override
                    public void onTokenErrorResponse(Credential refreshedCredential, TokenErrorResponse tokenErrorResponse) throws IOException {
                        // A failed refresh only logs here; the provider data and credential stay
                        // as they were.
                        if (tokenErrorResponse != null) {
                            logger.debug("error: " + tokenErrorResponse.getError() + ", description:" + tokenErrorResponse.getErrorDescription());
                        } else {
                            logger.debug("unknown error");
                        }
                    }
                })
                .build()
                .setAccessToken(token)
                .setRefreshToken(refreshToken);
    }

    /**
     * Clears client details, tokens and every stored appliance and drops the Credential, so
     * isAuthorized becomes false and later actions report NOT_LOGGED_IN.
     */
    public void unauthorize() {
        logger.debug("unauthorize");

        provider = provider.withData(new HomeConnectProvider.HomeConnectData(null, null, null, null, ImmutableMap.of()));
        credential = null;

        notifyUpdated();
    }

    /**
     * A refresh token is not required; client id, secret and access token must all be non-null for
     * the actions to send requests.
     */
    private boolean isAuthorized() {
        return getProvider().getData().clientId != null &&
                getProvider().getData().clientSecret != null &&
                getProvider().getData().token != null;
    }

    /**
     * Rebuilds the immutable appliance map with this appliance replacing any stored one with the
     * same haId; the caller must call notifyUpdated afterwards.
     */
    private void saveAppliance(HomeConnectProvider.Appliance appliance) {
        logger.debug("Appliance id:" + appliance.haId);

        ImmutableMap.Builder<String, HomeConnectProvider.Appliance> builder = new ImmutableMap.Builder<>();
        for (HomeConnectProvider.Appliance old : provider.getData().appliances.values()) {
            // The stored entry with the same id is skipped because ImmutableMap.Builder.build
            // throws on a duplicate key; for stored ids A and B, saving a new B yields A followed
            // by the new B.
            if (!appliance.haId.equals(old.haId)) {
                builder.put(old.haId, old);
            }
        }
        // Saved appliances are added last, so a replaced appliance moves to the end of the map's
        // iteration order.
        builder.put(appliance.haId, appliance);

        // Only the appliance map changes; client details and both tokens are copied from the
        // current data.
        provider = provider.withData(new HomeConnectProvider.HomeConnectData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, builder.build()));
    }

    /**
     * Rebuilds the appliance map without the entry keyed by this appliance's haId; an id that
     * isn't stored leaves the map unchanged apart from the copy.
     */
    private void removeAppliance(HomeConnectProvider.Appliance appliance) {
        logger.debug("Appliance id: " + appliance.haId);

        ImmutableMap.Builder<String, HomeConnectProvider.Appliance> builder = new ImmutableMap.Builder<>();
        // Entries are matched on the map key, which saveAppliance always sets to the appliance's
        // own haId.
        for (Map.Entry<String, HomeConnectProvider.Appliance> entry : provider.getData().appliances.entrySet()) {
            if (!entry.getKey().equals(appliance.haId)) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }

        provider = provider.withData(new HomeConnectProvider.HomeConnectData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, builder.build()));
    }

    /**
     * Reads the operation state of one appliance and reports a readable description through
     * onSuccess, or an error value through onError.
     */
    public void fetchStatusOfAppliance(final String applianceId, final FetchStatusCallback callback) {
        logger.debug("Fetch status of Appliance");

        if (isAuthorized()) {
            // Authorization is checked once on the calling thread; the request itself runs later
            // inside this runnable using the credential present at that time.
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    FetchStatusCallback.Error error = null;
                    try {
                        // A non-success HTTP status comes back as an HttpResult with a null status
                        // rather than as an exception.
                        final HttpResult result = fetchStatusOfProgramHttp(credential, applianceId);
                        logger.debug("got status " + result);

                        // Success and error are both delivered through Threads.submit, so the
                        // callback runs on that path and never on the request thread.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A null status covers both a non-success HTTP response and a body
                                // with neither an operation state nor an error description, and
                                // both become HTTP_ERROR.
                                if (result.status != null) {
                                    callback.onSuccess(result.status);
                                } else {
                                    callback.onError(FetchStatusCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    } catch (ApiException e) {
                        // ApiException wraps a body that could not be parsed, so it is reported as
                        // an HTTP error rather than a network error.
                        logger.error("", e);
                        error = FetchStatusCallback.Error.HTTP_ERROR;
                    } catch (IOException e) {
                        logger.error("", e);
                        error = FetchStatusCallback.Error.NETWORK_ERROR;
                    } catch (HttpClient.HttpStatusException e) {
                        // A 401 means the token is no longer accepted; all stored data is cleared
                        // and the caller learns of it as UNAUTHORIZED.
                        if (e.statusCode == 401) {
                            logger.debug("received a 401 response, unauthorizing");
                            error = FetchStatusCallback.Error.UNAUTHORIZED;

                            // unauthorize is submitted before the onError call below, so by the
                            // time the callback runs the data has already been cleared if the two
                            // run in submission order.
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    unauthorize();
                                }
                            });
                        } else {
                            error = FetchStatusCallback.Error.HTTP_ERROR;
                        }
                    }
                    // error stays null on success, so at most one callback call is made per
                    // request.
                    if (error != null) {
                        final FetchStatusCallback.Error errorToReport = error;
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(errorToReport);
                            }
                        });
                    }
                }
            });
        } else {
            // With no login the callback is called at once on the calling thread, with no request
            // and no thread hop.
            callback.onError(FetchStatusCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * GETs the appliance status list and turns the BSH.Common.Status.OperationState entry into a
     * sentence, or returns the error description from the body, or a null status with a message
     * when neither is found.
     */
    private static HttpResult fetchStatusOfProgramHttp(Credential credential, String applianceId) throws IOException, HttpClient.HttpStatusException, ApiException {
        // The request factory takes the credential as its initializer, so the bearer header and
        // any token refresh are handled by the Credential.
        HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);

        GenericUrl url = new GenericUrl(baseUrl + "/homeappliances/" + applianceId + "/status");

        // With throwing disabled, a 4xx or 5xx response returns normally and is handled by the
        // status-code check below instead of raising an exception.
        HttpRequest request = requestFactory.buildGetRequest(url)
                .setThrowExceptionOnExecuteError(false);
        request.getHeaders().setAccept("application/vnd.bsh.sdk.v1+json");
        request.getHeaders().setContentType("application/vnd.bsh.sdk.v1+json");

        HttpResponse response = request.execute();

        logger.debug("response code " + response.getStatusCode());

        // On a non-success status, parsing is skipped and the connection is closed in the else
        // branch.
        if (response.isSuccessStatusCode()) {
            String rawString = response.parseAsString();
            // deal with charset != UTF-8
            byte[] rawStringBytes = rawString.getBytes("ISO-8859-1");
            // The String is turned back into bytes one char per byte and decoded again with the
            // platform default charset; if the body was first decoded as ISO-8859-1, a UTF-8 "°"
            // read as the two chars "Â°" becomes the bytes C2 B0 again and then "°" when the
            // default charset is UTF-8.
            String parsedString = new String(rawStringBytes);

            try {
                JsonParser parser = new JsonParser();
                JsonObject responseObj = parser.parse(parsedString).getAsJsonObject();

                // A missing or null "data" field, or data without "status", skips the search and
                // falls through to the error check below.
                if (responseObj.has("data") && !responseObj.get("data").isJsonNull() && responseObj.get("data").getAsJsonObject().has("status")) {
                    JsonArray programsArray = responseObj.get("data").getAsJsonObject().get("status").getAsJsonArray();

                    for (JsonElement e : programsArray) {
                        JsonObject o = e.getAsJsonObject();
                        // Only the first OperationState entry is used; the method returns from
                        // inside the loop as soon as it is found.
                        if (o.has("key") && o.get("key").getAsString().equals("BSH.Common.Status.OperationState")) {
                            String state = null;
                            if (o.has("value")) {
                                state = o.get("value").getAsString();
                            }
                            // Used when the entry has no "value" or the value is not one of the
                            // nine states listed below.
                            String ret = "Unknown state";

                            if (state != null) {
                                // The state-to-text table is built anew on each matching call;
                                // adding a state means adding one put here.
                                ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<>();

                                builder.put("BSH.Common.EnumType.OperationState.Inactive", "Home appliance is turned off or in standby.");
                                builder.put("BSH.Common.EnumType.OperationState.Ready", "Appliance is ready. No program is active.");
                                builder.put("BSH.Common.EnumType.OperationState.DelayedStart", "A program has been set for delayed start.");
                                builder.put("BSH.Common.EnumType.OperationState.Pause", "Active program has been paused.");
                                builder.put("BSH.Common.EnumType.OperationState.ActionRequired", "Active program requires a user interaction.");
                                builder.put("BSH.Common.EnumType.OperationState.Finished", "Program has finished or has been aborted successfully.");
                                builder.put("BSH.Common.EnumType.OperationState.Error", "The home appliance is in an error state");
                                builder.put("BSH.Common.EnumType.OperationState.Aborting", "Active program is currently aborting.");
                                builder.put("BSH.Common.EnumType.OperationState.Run", "Running a program");

                                ImmutableMap<String, String> map = builder.build();

                                // For example the value "BSH.Common.EnumType.OperationState.Run"
                                // returns "Running a program" as the status.
                                if (map.containsKey(state)) {
                                    ret = map.get(state);
                                }
                            }

                            // A non-null status with a null message is what fetchStatusOfAppliance
                            // treats as success.
                            return new HttpResult(ret, null);
                        }
                    }
                }
                // An error description in the body is returned as the status, so the caller
                // reports it through onSuccess like an operation state.
                if (responseObj.has("error") && !responseObj.get("error").isJsonNull() && responseObj.get("error").getAsJsonObject().has("description") && !responseObj.get("error").getAsJsonObject().get("description").isJsonNull()) {
                    return new HttpResult(responseObj.get("error").getAsJsonObject().get("description").getAsString(), null);
                }
            } catch (Exception e) {
                // Any parse or type failure, such as "status" not being an array, is logged and
                // rethrown as ApiException, which the caller maps to HTTP_ERROR.
                logger.error("", e);
                throw new ApiException(e);
            }

            // Reached when the body parses but holds neither an operation state nor an error
            // description.
            return new HttpResult(null, "Could not read status");
        } else {
            // The response is disconnected here because its body is never read on this path.
            response.disconnect();
            return new HttpResult(null, "Could not read status");
        }
    }

    /**
     * Starts a program on an appliance with the given option array, following the same
     * authorization check, thread hops and error mapping as fetchStatusOfAppliance, but onSuccess
     * carries no message.
     */
    public void activateProgram(final String programKey, final JsonArray options, final String applianceId, final ActivateProgramCallback callback) {
        logger.debug("Activate program");

        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    ActivateProgramCallback.Error error = null;
                    try {
                        // activateProgramHttp reads no body and catches nothing itself, so only
                        // failures of the request itself reach the catch blocks below.
                        final HttpResult result = activateProgramHttp(credential, applianceId, programKey, options);
                        logger.debug("got status " + result);

                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (result.status != null) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(ActivateProgramCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    } catch (ApiException e) {
                        logger.error("", e);
                        error = ActivateProgramCallback.Error.HTTP_ERROR;
                    } catch (IOException e) {
                        logger.error("", e);
                        error = ActivateProgramCallback.Error.NETWORK_ERROR;
                    } catch (HttpClient.HttpStatusException e) {
                        if (e.statusCode == 401) {
                            logger.debug("received a 401 response, unauthorizing");
                            error = ActivateProgramCallback.Error.UNAUTHORIZED;

                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    unauthorize();
                                }
                            });
                        } else {
                            error = ActivateProgramCallback.Error.HTTP_ERROR;
                        }
                    }
                    if (error != null) {
                        final ActivateProgramCallback.Error errorToReport = error;
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(errorToReport);
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(ActivateProgramCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * PUTs the program key and options as the active program of the appliance and reports success
     * purely from the HTTP status code.
     */
    private static HttpResult activateProgramHttp(Credential credential, String applianceId, final String programKey, final JsonArray options) throws IOException, HttpClient.HttpStatusException, ApiException {
        HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);

        GenericUrl url = new GenericUrl(baseUrl + "/homeappliances/" + applianceId + "/programs/active");

        // The body has the form {"data":{"key":programKey,"options":options}}; Gson stores a null
        // options array as a JSON null.
        final JsonObject body = new JsonObject();
        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("key", programKey);
        dataObj.add("options", options);
        body.add("data", dataObj);

        // The content is written on demand from the JSON built above, with the vendor JSON media
        // type as its content type.
        HttpRequest request = requestFactory.buildPutRequest(url, new AbstractHttpContent("application/vnd.bsh.sdk.v1+json") {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                // getBytes without a charset encodes with the platform default charset.
                out.write(body.toString().getBytes());
            }
        }).setThrowExceptionOnExecuteError(false);
        request.getHeaders().setAccept("application/vnd.bsh.sdk.v1+json");
        request.getHeaders().setContentType("application/vnd.bsh.sdk.v1+json");

        HttpResponse response = request.execute();

        logger.debug("response code " + response.getStatusCode());
        // The body is not read, so the connection is closed at once; the status code was already
        // received and is still checked below.
        response.disconnect();

        // Any 2xx status counts as started; a non-success status gives a null status, which
        // activateProgram reports as HTTP_ERROR.
        if (response.isSuccessStatusCode()) {
            return new HttpResult("Program started", null);
        } else {
            return new HttpResult(null, "Could not start program");
        }
    }

    /**
     * Stops the active program of an appliance with the same checks, thread hops and error mapping
     * as activateProgram.
     */
    public void stopCurrentProgram(final String applianceId, final StopCurrentProgramCallback callback) {
        logger.debug("Stopping program");

        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    StopCurrentProgramCallback.Error error = null;
                    try {
                        final HttpResult status = stopCurrentProgramHttp(credential, applianceId);
                        logger.debug("got status " + status);

                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // stopCurrentProgramHttp puts an error description from a
                                // successful response into status, so such a body also leads to
                                // onSuccess here.
                                if (status.status != null) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(StopCurrentProgramCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    } catch (ApiException e) {
                        logger.error("", e);
                        error = StopCurrentProgramCallback.Error.HTTP_ERROR;
                    } catch (IOException e) {
                        logger.error("", e);
                        error = StopCurrentProgramCallback.Error.NETWORK_ERROR;
                    } catch (HttpClient.HttpStatusException e) {
                        if (e.statusCode == 401) {
                            logger.debug("received a 401 response, unauthorizing");
                            error = StopCurrentProgramCallback.Error.UNAUTHORIZED;

                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    unauthorize();
                                }
                            });
                        } else {
                            error = StopCurrentProgramCallback.Error.HTTP_ERROR;
                        }
                    }
                    if (error != null) {
                        final StopCurrentProgramCallback.Error errorToReport = error;
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(errorToReport);
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(StopCurrentProgramCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * Sends a DELETE for the appliance's active program and turns the response into an HttpResult,
     * reading an optional error object from a successful body.
     */
    private static HttpResult stopCurrentProgramHttp(Credential credential, String applianceId) throws IOException, HttpClient.HttpStatusException, ApiException {
        HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);

        GenericUrl url = new GenericUrl(baseUrl + "/homeappliances/" + applianceId + "/programs/active");

        // With throwing disabled, a failed DELETE still returns a response, and its status code
        // decides the branch below.
        HttpRequest request = requestFactory.buildDeleteRequest(url).setThrowExceptionOnExecuteError(false);
        request.getHeaders().setAccept("application/vnd.bsh.sdk.v1+json");
        request.getHeaders().setContentType("application/vnd.bsh.sdk.v1+json");

        HttpResponse response = request.execute();

        logger.debug("response code " + response.getStatusCode());

        if (response.isSuccessStatusCode()) {
            String rawString = response.parseAsString();
            // deal with charset != UTF-8
            byte[] rawStringBytes = rawString.getBytes("ISO-8859-1");
            String parsedString = new String(rawStringBytes);

            try {
                JsonParser parser = new JsonParser();
                JsonObject responseObj = parser.parse(parsedString).getAsJsonObject();

                // A successful response whose body carries an error with a non-null description
                // yields that description as the status instead of "Program stopped".
                if (responseObj.has("error") && !responseObj.get("error").isJsonNull() && responseObj.get("error").getAsJsonObject().has("description") && !responseObj.get("error").getAsJsonObject().get("description").isJsonNull()) {
                    String description = responseObj.get("error").getAsJsonObject().get("description").getAsString();

                    // The error key SDK.Error.ProgramNotWritable replaces the server's description
                    // with a fixed message about the appliance being off.
                    if (responseObj.get("error").getAsJsonObject().has("key") && responseObj.get("error").getAsJsonObject().get("key").getAsString().equals("SDK.Error.ProgramNotWritable")) {
                        description = "Could not activate program: Appliance is turned off";
                    }

                    // The description goes into status, not errorMessage, so the caller sees a
                    // non-null status.
                    return new HttpResult(description, null);
                } else {
                    // A body without an error object, or with an error lacking a description,
                    // counts as stopped.
                    return new HttpResult("Program stopped", null);
                }
            } catch (Exception e) {
                logger.error("", e);
                throw new ApiException(e);
            }
        } else {
            // The body is not read on this path, so the connection is closed before returning.
            response.disconnect();
            return new HttpResult(null, "Could not stop program");
        }
    }

    /**
     * Builds the appliance list with three levels of GET requests: the appliance list, then the
     * available programs of each coffee maker, then the details of each program, turning each
     * program's options into value lists.
     */
    private static List<HomeConnectProvider.Appliance> refreshAppliancesHttp(Credential credential) throws IOException, HttpClient.HttpStatusException, ApiException {
        HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);
        GenericUrl url = new GenericUrl(baseUrl + "/homeappliances");

        HttpRequest request = requestFactory.buildGetRequest(url).setThrowExceptionOnExecuteError(false);
        request.getHeaders().setAccept("application/vnd.bsh.sdk.v1+json");
        request.getHeaders().setContentType("application/vnd.bsh.sdk.v1+json");

        HttpResponse response = request.execute();

        logger.debug("response code " + response.getStatusCode());

        if (response.isSuccessStatusCode()) {
            List<HomeConnectProvider.Appliance> appliances = new ArrayList<>();

            String rawString = response.parseAsString();
            // deal with charset != UTF-8
            byte[] rawStringBytes = rawString.getBytes("ISO-8859-1");
            String parsedString = new String(rawStringBytes);

            try {
                JsonParser parser = new JsonParser();
                JsonObject responseObj = parser.parse(parsedString).getAsJsonObject();

                // A missing "data" field makes get return null and raises an exception here, which
                // the outer catch turns into ApiException.
                if (!responseObj.get("data").isJsonNull() && !responseObj.get("data").getAsJsonObject().getAsJsonArray("homeappliances").isJsonNull()) {
                    JsonArray deviceArray = responseObj.get("data").getAsJsonObject().getAsJsonArray("homeappliances");
                    for (JsonElement deviceElement : deviceArray) {
                        JsonObject deviceObj = deviceElement.getAsJsonObject();

                        // haId, brand, name, type and connected are all required; a missing field
                        // throws and aborts the whole refresh with ApiException.
                        String applianceId = deviceObj.get("haId").getAsString();
                        // The brand is upper-cased and joined with the name, so brand "Bosch" and
                        // name "CTL636ES6" give "BOSCH CTL636ES6".
                        String applianceName = deviceObj.get("brand").getAsString().toUpperCase() + " " + deviceObj.get("name").getAsString();
                        String applianceType = deviceObj.get("type").getAsString();
                        boolean connected = deviceObj.get("connected").getAsBoolean();

                        // Only appliances of type CoffeeMaker are fetched further and added to the
                        // result; every other type is left out of the returned list.
                        if (applianceType.equals("CoffeeMaker")) {
                            HttpRequest programsRequest = requestFactory.buildGetRequest(new GenericUrl(baseUrl + "/homeappliances/" + applianceId + "/programs/available")).setThrowExceptionOnExecuteError(false);
                            programsRequest.getHeaders().setAccept("application/vnd.bsh.sdk.v1+json");
                            programsRequest.getHeaders().setContentType("application/vnd.bsh.sdk.v1+json");

                            HttpResponse programsResponse = programsRequest.execute();

                            logger.debug("response code " + programsResponse.getStatusCode());

                            // If the program list can't be read, the coffee maker is left out of
                            // the result rather than added with no programs.
                            if (programsResponse.isSuccessStatusCode()) {
                                List<HomeConnectProvider.Program> programs = new ArrayList<>();

                                String programsRawString = programsResponse.parseAsString();
                                // deal with charset != UTF-8
                                byte[] programsRawBytes = programsRawString.getBytes("ISO-8859-1");
                                String programsString = new String(programsRawBytes);

                                JsonParser programsParser = new JsonParser();
                                JsonObject programsObj = programsParser.parse(programsString).getAsJsonObject();

                                // An appliance whose program list is null is still added below
                                // with an empty program list.
                                if (!programsObj.get("data").isJsonNull() && !programsObj.get("data").getAsJsonObject().getAsJsonArray("programs").isJsonNull()) {

                                    JsonArray programsArray = programsObj.get("data").getAsJsonObject().getAsJsonArray("programs");
                                    for (JsonElement e : programsArray) {
                                        JsonObject programInfo = e.getAsJsonObject();

                                        String programKey = programInfo.get("key").getAsString();

                                        // The display name comes from programNames; a key not
                                        // listed there is named "Unknown" but still kept.
                                        String programName = programNames.get(programKey) != null ? programNames.get(programKey) : "Unknown";

                                        // Each program needs its own request to read its options,
                                        // so a coffee maker with five programs costs seven
                                        // requests in this refresh.
                                        HttpRequest programRequest = requestFactory.buildGetRequest(new GenericUrl(baseUrl + "/homeappliances/" + applianceId + "/programs/available/" + programKey)).setThrowExceptionOnExecuteError(false);
                                        programRequest.getHeaders().setAccept("application/vnd.bsh.sdk.v1+json");
                                        programRequest.getHeaders().setContentType("application/vnd.bsh.sdk.v1+json");

                                        HttpResponse programResponse = programRequest.execute();

                                        logger.debug("response code " + programResponse.getStatusCode());

                                        // A program whose detail request fails is dropped from the
                                        // list, while the remaining programs are still fetched.
                                        if (programResponse.isSuccessStatusCode()) {
                                            List<HomeConnectProvider.ProgramOption> options = new ArrayList<>();

                                            String programRawString = programResponse.parseAsString();
                                            // deal with charset != UTF-8
                                            byte[] programRawBytes = programRawString.getBytes("ISO-8859-1");
                                            String programString = new String(programRawBytes);

                                            JsonParser programParser = new JsonParser();
                                            JsonObject programObj = programParser.parse(programString).getAsJsonObject();

                                            // A null options array leaves the option list empty;
                                            // the program is still added.
                                            if (!programObj.get("data").isJsonNull() && !programObj.get("data").getAsJsonObject().getAsJsonArray("options").isJsonNull()) {
                                                JsonArray settingsArray = programObj.get("data").getAsJsonObject().getAsJsonArray("options");

                                                for (JsonElement os : settingsArray) {
                                                    JsonObject osobj = os.getAsJsonObject();

                                                    String settingKey = osobj.get("key").getAsString();
                                                    // the type is read but not used
                                                    osobj.get("type").getAsString();

                                                    // Options not listed in settingNames are kept with
                                                    // the name "Unknown".
                                                    String settingName = settingNames.get(settingKey) != null ? settingNames.get(settingKey) : "Unknown";

                                                    // The unit is optional; without one it is an empty
                                                    // string and range values are named like "40 ".
                                                    String unit = osobj.has("unit") ? osobj.get("unit").getAsString() : "";

                                                    // Every option must carry a constraints object; a
                                                    // missing one throws and aborts the refresh.
                                                    JsonObject constraints = osobj.get("constraints").getAsJsonObject();

                                                    // Enumerated options keep the API value and show the
                                                    // name from settingsOptionNames; options with
                                                    // neither allowed values nor a full min, max and
                                                    // stepsize range are skipped.
                                                    if (constraints.has("allowedvalues")) {
                                                        JsonArray valueArray = constraints.getAsJsonArray("allowedvalues");

                                                        List<HomeConnectProvider.OptionValue> values = new ArrayList<>();

                                                        for (JsonElement ov : valueArray) {
                                                            String val = ov.getAsString();

                                                            String name = settingsOptionNames.get(val) != null ? settingsOptionNames.get(val) : "Unknown";

                                                            values.add(new HomeConnectProvider.OptionValue(val, name));
                                                        }

                                                        options.add(new HomeConnectProvider.ProgramOption(settingName, settingKey, unit, values));
                                                    } else if (constraints.has("stepsize") && constraints.has("min") && constraints.has("max")) {
                                                        List<HomeConnectProvider.OptionValue> values = new ArrayList<>();

                                                        // Range bounds and step are read as ints, so
                                                        // fractional constraints are truncated by Gson's
                                                        // getAsInt.
                                                        int min = constraints.get("min").getAsInt();
                                                        int max = constraints.get("max").getAsInt();
                                                        int stepsize = constraints.get("stepsize").getAsInt();

                                                        // Both bounds are included when the range is a whole
                                                        // number of steps: min 40, max 120, stepsize 20 with
                                                        // unit "ml" gives the values "40" to "120" named "40
                                                        // ml", "60 ml", "80 ml", "100 ml" and "120 ml".
                                                        for (int i = min; i <= max; i += stepsize) {
                                                            String val = i + "";
                                                            String name = i + " " + unit;

                                                            values.add(new HomeConnectProvider.OptionValue(val, name));
                                                        }

                                                        options.add(new HomeConnectProvider.ProgramOption(settingName, settingKey, unit, values));
                                                    }
                                                }
                                            }

                                            // Program options keep the order the API returned them
                                            // in.
                                            programs.add(new HomeConnectProvider.Program(programName, programKey, options));
                                        } else {
                                            // A failed detail request is closed without reading
                                            // its body.
                                            programResponse.disconnect();
                                        }
                                    }
                                }

                                // Coffee makers are the only appliances added, all with the
                                // COFFE_MAKER type and the connected flag from the list response.
                                appliances.add(new HomeConnectProvider.Appliance(applianceId, applianceName, programs, HomeConnectProvider.ApplianceType.COFFE_MAKER, connected));
                            } else {
                                // A failed program-list request is closed without reading its body
                                // and the appliance is skipped.
                                programsResponse.disconnect();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Because the nested requests run inside this try, their IOExceptions are also
                // wrapped here as ApiException rather than passed on as IOException.
                logger.error("", e);
                throw new ApiException(e);
            }

            // The list is returned in API order; refresh decides how it is merged with the stored
            // appliances.
            return appliances;
        } else {
            // Unlike the other helpers, a failed list request throws HttpStatusException, which
            // lets refresh recognise a 401 and log out.
            response.disconnect();
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Outcome of refresh; NOT_LOGGED_IN is reported on the calling thread and the other values are
     * delivered through Threads.submit.
     */
    public interface RefreshCallback {
        void onError(Error error);

        void onSuccess();

        enum Error {
            NOT_LOGGED_IN, NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
        }
    }

    /**
     * Fetches the current appliances and makes the stored appliance map match them, then notifies
     * listeners and the callback.
     */
    public void refresh(final RefreshCallback callback) {
        logger.debug("refreshing");

        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Filled on the request thread and read later by the submitted runnable,
                        // so it must be a final local.
                        final List<HomeConnectProvider.Appliance> appliances = new ArrayList<>();

                        // A parse failure in refreshAppliancesHttp is reported as HTTP_ERROR and
                        // the stored appliances are kept.
                        try {
                            // Stored appliances are untouched until the submitted runnable below
                            // runs, so a failure anywhere in refreshAppliancesHttp leaves them as
                            // they were.
                            appliances.addAll(refreshAppliancesHttp(credential));

                            logger.debug("got " + appliances.size() + " appliances");
                        } catch (ApiException e) {
                            logger.error("", e);
                            // The early return keeps the merge runnable below from running on a
                            // parse failure.
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(RefreshCallback.Error.HTTP_ERROR);
                                }
                            });
                            return;
                        }

                        // The merge runs through Threads.submit so every change to `provider` from
                        // a refresh is made on that path.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Each fetched appliance replaces the stored one with the same id
                                // or is added; its id is kept for the removal pass.
                                Set<String> existingIds = new HashSet<>();
                                for (HomeConnectProvider.Appliance appliance : appliances) {
                                    saveAppliance(appliance);
                                    existingIds.add(appliance.haId);
                                }

                                // The map is read after the saves, so it already holds the fetched
                                // appliances; only ids missing from the fetched list are
                                // collected.
                                Set<HomeConnectProvider.Appliance> deletedAppliances = new HashSet<>();
                                for (Map.Entry<String, HomeConnectProvider.Appliance> old : provider.getData().appliances.entrySet()) {
                                    if (!existingIds.contains(old.getKey())) {
                                        deletedAppliances.add(old.getValue());
                                    }
                                }
                                // Removal happens in a second pass because the map read above is
                                // replaced by each removeAppliance call.
                                for (HomeConnectProvider.Appliance deleted : deletedAppliances) {
                                    removeAppliance(deleted);
                                }

                                // A single notification is sent after all saves and removals.
                                notifyUpdated();

                                // onSuccess is called after notifyUpdated, so listeners hold the
                                // new appliances before the caller is told.
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        // An IOException here comes from the appliance list request or from
                        // reading its body; failures in the nested requests arrive as ApiException
                        // instead.
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(RefreshCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch (HttpClient.HttpStatusException e) {
                        // The catch parameter is effectively final, so the runnable can read its
                        // status code.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // The 401 check runs on the submitted runnable, so the callback
                                // and the logout happen together on that path.
                                if (e.statusCode == 401) {
                                    logger.debug("received a 401 response, unauthorizing");
                                    callback.onError(RefreshCallback.Error.UNAUTHORIZED);
                                    // Here onError runs before unauthorize, the opposite of the
                                    // order used by the per-appliance actions.
                                    unauthorize();
                                } else {
                                    callback.onError(RefreshCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Reported at once on the calling thread; no request is sent.
            callback.onError(RefreshCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * Result of a single HTTP call; the public methods branch only on whether status is null.
     */
    public static class HttpResult {
        public String status, errorMessage;

        public HttpResult(String status, String errorMessage) {
            this.status = status;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Outcome of fetchStatusOfAppliance; onSuccess receives the state description or the error
     * description from the body.
     */
    public interface FetchStatusCallback {
        void onSuccess(String message);

        void onError(Error error);

        enum Error {
            NOT_LOGGED_IN, NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
        }
    }

    /**
     * Outcome of stopCurrentProgram; NOT_LOGGED_IN is reported on the calling thread, the rest
     * through Threads.submit.
     */
    public interface StopCurrentProgramCallback {
        void onSuccess();

        void onError(Error error);

        enum Error {
            NOT_LOGGED_IN, NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
        }
    }

    /**
     * Outcome of activateProgram; NOT_LOGGED_IN is reported on the calling thread, the rest
     * through Threads.submit.
     */
    public interface ActivateProgramCallback {
        void onSuccess();

        void onError(Error error);

        enum Error {
            NOT_LOGGED_IN, NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
        }
    }

    /**
     * Wraps failures to read a response body. The per-action methods and refresh map it to
     * HTTP_ERROR.
     */
    protected static class ApiException extends Exception {
        public ApiException() {
        }

        /**
         * The cause keeps the parse or type exception so the stack trace logged by callers shows
         * where the body failed.
         */
        public ApiException(Throwable cause) {
            super(cause);
        }
    }
}
