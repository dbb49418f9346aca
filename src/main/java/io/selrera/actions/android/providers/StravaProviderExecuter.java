/*
 * Keeps Strava authorization fields and a map of recorded activities in an immutable provider data
 * object, which every change replaces as a whole before calling notifyUpdated. authorize and
 * onUpdate build an OAuth2 credential from the client id, secret and token, and its refresh
 * listener writes each new access token back into the data. upload and postPath write one
 * activity's locations to a temporary GPX file and post it as a multipart form to the Strava
 * uploads endpoint with that credential. On success the activity is removed from the stored map,
 * and the result is reported through UploadCallback on a Threads task.
 */
package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.util.Clock;
import com.google.api.client.util.Maps;
import com.google.common.collect.ImmutableMap;
import com.sweetzpot.stravazpot.activity.model.ActivityType;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class StravaProviderExecuter extends ProviderExecuterAdapter<StravaProviderSettings, StravaProvider, StravaProvider.StravaData> {
	/**
	 * OAuth2 credential used to sign upload requests; null until authorize runs or an update
	 * brings a token, and reset to null when the token becomes null or unauthorize runs.
	 */
	private Credential credential;

	public StravaProviderExecuter() {
		// Starts with no client id, secret or token, an empty activity map, and the provider not
		// disabled.
		super(new StravaProvider(new StravaProviderSettings(), new StravaProvider.StravaData(null, null, null, ImmutableMap.<String, StravaProvider.StravaActivity>of()), false));
	}

	/**
	 * Copying into a LinkedHashMap keeps insertion order, so an activity whose uuid is already
	 * stored replaces the old entry in its old position, and a new uuid goes at the end.
	 */
	public void addPath(StravaProvider.StravaActivity activity) {
		StravaProvider.StravaData data = provider.getData();
		Map<String, StravaProvider.StravaActivity> merged = new LinkedHashMap<String, StravaProvider.StravaActivity>(data.activities);
		merged.put(activity.getUuid(), activity);
		ImmutableMap<String, StravaProvider.StravaActivity> activities = ImmutableMap.copyOf(merged);
		provider = (StravaProvider) provider.withData(new StravaProvider.StravaData(data.clientId, data.clientSecret, data.token, activities));
		notifyUpdated();
	}

	@Override
	protected void onUpdate(StravaProvider oldProvider, StravaProvider newProvider) {
		// The credential is rebuilt only when one of the three auth fields changes, so updates
		// that touch only activities keep the existing credential object.
		if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) ||
				!Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) ||
				!Objects.equals(oldProvider.getData().token, newProvider.getData().token)) {
			if (newProvider.getData().token == null) {
				credential = null;
			} else {
				setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token);
			}
		}
	}

	/**
	 * Stored activities are kept; only the auth fields are replaced, and the credential is built
	 * at once rather than waiting for onUpdate.
	 */
	public void authorize(String clientId, String clientSecret, String token) {
		provider = (StravaProvider) provider.withData(new StravaProvider.StravaData(clientId, clientSecret, token, provider.getData().activities));
		setCredential(clientId, clientSecret, token);
		notifyUpdated();
	}

	/**
	 * The listener captures clientId and clientSecret, so a refreshed token is always stored with
	 * the pair this credential was built from; the token argument is installed with
	 * setAccessToken.
	 */
	private void setCredential(final String clientId, final String clientSecret, String refreshToken) {
		credential =
				new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
						.setTokenServerUrl(new GenericUrl("https://www.strava.com/oauth/token"))
						.setJsonFactory(HttpClient.JSON_FACTORY)
						.setTransport(HttpClient.HTTP_TRANSPORT)
						.setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
						.setClock(new Clock() {
							@Override
							public long currentTimeMillis() {
								return System.currentTimeMillis();
							}
						})
						.addRefreshListener(new CredentialRefreshListener() {
							// Stores the refreshed access token in the provider data
							@Override
							public void onTokenResponse(Credential credential, final TokenResponse tokenResponse) throws IOException {
								// The provider swap and notifyUpdated run as a Threads task, not
								// on the thread that performed the token refresh.
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										provider = (StravaProvider) provider.withData(new StravaProvider.StravaData(clientId, clientSecret, tokenResponse.getAccessToken(), provider.getData().activities));
										notifyUpdated();
									}
								});
							}
							// Refresh errors are ignored, so the stored data keeps its previous
							// token.
							@Override
							public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) throws IOException { }
						})
						.build()
						.setAccessToken(refreshToken);
	}

	/**
	 * Clears only the auth fields; recorded activities stay queued.
	 */
	public void unauthorize() {
		credential = null;
		provider = (StravaProvider) provider.withData(new StravaProvider.StravaData(null, null, null, provider.getData().activities));
		notifyUpdated();
	}

	/**
	 * Upload results are delivered by postPath, each through a Threads.getInstance().submit task.
	 */
	public interface UploadCallback {
		public void onSuccess();
		public void onFailure();
	}

	/**
	 * Uploads an activity using its own mode, locations and start time.
	 */
	public void upload(final StravaProvider.StravaActivity activity, final UploadCallback callback) {
		postPath(activity, activity.getMode(), activity.getLocations(), activity.getStartTime(), callback);
	}

	public void postPath(final StravaProvider.StravaActivity activity, final TrackActivityModeField.MODE mode, final List<Location> locations, final long startTime, final UploadCallback callback) {
		// Maps the tracking mode to a Strava activity type, for example CYCLE becomes RIDE; any
		// mode other than RUN, WALK or CYCLE is sent as HIKE.
		ActivityType activityType = mode.equals(TrackActivityModeField.MODE.RUN) ? ActivityType.RUN : mode.equals(TrackActivityModeField.MODE.WALK) ? ActivityType.WALK : mode.equals(TrackActivityModeField.MODE.CYCLE) ? ActivityType.RIDE : ActivityType.HIKE;
		try {
			// Writes the track as a GPX file into the cache directory
			final File file = File.createTempFile("strava_upload", ".gpx", Android.getInstance().getApplication().getCacheDir());
			FileWriter writer = new FileWriter(file);
			try {
			// Times are formatted in UTC with a literal Z appended, so a fix with time 0 is
			// written as 1970-01-01T00:00:00Z.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// One trkpt per location, in list order; an empty list produces an empty trkseg.
			String locs = "";
			for (Location location : locations) {
				locs += "      <trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">\n";
				locs += "        <ele>" + location.getAltitude() + "</ele>\n";
				locs += "        <time>" + dateFormat.format(new Date(location.getTime())) + "Z</time>\n";
				locs += "      </trkpt>\n";
			}
			writer.append(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
							"<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gpsies=\"http://www.gpsies.com/GPX/1/0\" creator=\"GPSies http://www.gpsies.com - zfffd\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.gpsies.com/GPX/1/0 http://www.gpsies.com/gpsies.xsd\">\n" +
						"  <metadata>\n" +
						"    <name>Flic Activity</name>\n" +
						"  </metadata>\n" +
						"  <trk>\n" +
						"    <trkseg>\n"
			);
			writer.append(locs);
			writer.append(
					"    </trkseg>\n" +
							"  </trk>\n" +
							"</gpx>\n" +
							"\n"
			);
			writer.flush();
			} catch (IOException e) {
				// A failed write deletes the partial file and rethrows, so the outer catch reports
				// onFailure.
				file.delete();
				throw e;
			} finally {
				// Closing in finally releases the writer on both the success and the failure path.
				writer.close();
			}
			// A HashMap is used, so the order of the two form fields in the request is not fixed.
			final Map<String, String> parameters = Maps.newHashMap();
			parameters.put("activity_type", activityType.toString());
			parameters.put("data_type", "gpx");
			final MultipartContent multipartContent = new MultipartContent().setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", "__END_OF_PART__"));
	    	for (String name : parameters.keySet()) {
	    		// Field values have no content type, and getBytes uses the platform default
	    		// charset.
	    		MultipartContent.Part part = new MultipartContent.Part(new ByteArrayContent(null, parameters.get(name).getBytes()));
	    		part.setHeaders(new HttpHeaders().set("Content-Disposition", String.format("form-data; name=\"%s\"", name)));
	    		multipartContent.addPart(part);
	    	}
			// The GPX file is added as the last part, under the form field name file with the temp
			// file's name.
			final FileContent fileContent = new FileContent("application/xml", file);
			MultipartContent.Part part = new MultipartContent.Part(fileContent);
			part.setHeaders(new HttpHeaders().set("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s\"", file.getName())));
			multipartContent.addPart(part);

			// The credential field is read when this runnable runs, and passing it to
			// createRequestFactory adds its bearer token to the POST.
			Threads.getInstance().postToUi(new Runnable() {
				public void run() {
					try {
						HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential).buildPostRequest(new GenericUrl("https://www.strava.com/api/v3/uploads"), multipartContent).execute();
						try {
							// The response body is not read, and an error while disconnecting does
							// not count as a failed upload.
							response.disconnect();
						} catch (IOException ignored) {
						}
					} catch (IOException e) {
						Threads.getInstance().submit(new Runnable() {
							public void run() {
								callback.onFailure();
							}
						});
						// Returning here skips the success block; the finally clause still deletes
						// the temp file.
						return;
					} finally {
						file.delete();
					}
					Threads.getInstance().submit(new Runnable() {
						public void run() {
							// Removes the uploaded activity from the stored ones
							StravaProvider.StravaData stdata = StravaProviderExecuter.this.provider.getData();
							ImmutableMap.Builder<String, StravaProvider.StravaActivity> builder = new ImmutableMap.Builder();
							Iterator<StravaProvider.StravaActivity> it = stdata.activities.values().iterator();
							while (it.hasNext()) {
								StravaProvider.StravaActivity sa = it.next();
								// Comparison is by reference, so only the very instance that was
								// uploaded is dropped, even if another entry shares its uuid.
								if (sa != activity) {
									builder.put(sa.getUuid(), sa);
								}
							}
							provider = (StravaProvider) StravaProviderExecuter.this.provider.withData(new StravaProvider.StravaData(stdata.clientId, stdata.clientSecret, stdata.token, builder.build()));
							notifyUpdated();
							// onSuccess runs only after the new data has been published.
							callback.onSuccess();
						}
					});
				}
			});
		} catch (Exception e) {
			// Any exception while building the file or request parts, before the request is
			// posted, is reported as onFailure.
			Threads.getInstance().submit(new Runnable() {
				public void run() {
					callback.onFailure();
				}
			});
		}
	}
}
