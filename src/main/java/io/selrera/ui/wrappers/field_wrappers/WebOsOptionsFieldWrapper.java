/*
 * Fills a choice field with labeled id options for the media items that the webOS remote returns
 * for a query. validate binds a store selecting the webOS entry's REMOTE field and keeps that
 * remote in cacheProvider, replacing it on each cache update. loadOptions hands back a copy of the
 * current options right away and, for a new non-null query, posts a background fetch. That fetch's
 * reply, error or failure then rebuilds or empties the list in tasks posted to Android, each of
 * which first checks that its query still equals lastQuery.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.LabeledIdField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebOsOptionsFieldWrapper extends ChoiceFieldWrapper {

	private static final Logger logger = LoggerFactory.getLogger(WebOsOptionsFieldWrapper.class);

	/**
	 * webOS remote taken from the cache; null until validate runs, then replaced on each update.
	 */
	private MediaProviders.MediaProvider cacheProvider;

	/**
	 * Query of the latest request, or null before any request and after a failed send resets it.
	 */
	private String lastQuery = null;

	public WebOsOptionsFieldWrapper(LabeledIdField field, String name, Notice notice) {
		super(field, name, notice);
	}

	@Override
	public void validate() throws ServiceException {
		ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(
				new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
					put(WebOSProvider.Type.WEB_OS.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
						put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
					}}));
				}}
				)),
				new ProviderCache.ProviderCacheValue() {
					@Override
					public void onUpdate(Mergeable value, Changes changes) {
						update((Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>) value, (Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>) changes);
					}

					public void update(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> value, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
						// Reads the REMOTE part of the webOS entry from an index over the whole
						// new value; the patch is not used.
						cacheProvider = (MediaProviders.MediaProvider) new ProviderCacheIndex(value).getEntry(WebOSProvider.Type.WEB_OS.toString()).getRemote();
					}
				});
		bindCache(cache);
		cacheProvider = (MediaProviders.MediaProvider) new ProviderCacheIndex((Data) cache.getData()).getEntry(WebOSProvider.Type.WEB_OS.toString()).getRemote();
	}

	/**
	 * Changed only inside posted tasks; callers get copies from loadOptions.
	 */
	private List<Pair2<LabeledIdField.LabeledIdState, String>> options = new ArrayList<>();

	protected ImmutableList<Pair2<LabeledIdField.LabeledIdState, String>> loadOptions(final String query) {
		// Nothing is sent for a null query or a repeat of lastQuery; for example, calls with b, b,
		// c send requests for b and c only.
		if (query != null && !Objects.equals(lastQuery, query)) {
			// Set before the fetch runs, so asking for the same query again while it runs starts
			// no second fetch. After an error reply the same query is not fetched again.
			lastQuery = query;
			// Fetched in the background; the result replaces the options on the UI thread
			RPCThreads.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						// The remote is read at run time on the background thread, after any cache
						// update that came in between.
						cacheProvider.fetchSpeakers(query, new MediaProviders.MediaProvider.MediaItemsCallback() {
							@Override
							public void onSpeakers(final List<MediaProviders.MediaItem> speakers) {
								Android.getInstance().post(new Android.ServiceTask() {
									@Override
									public void run() {
										// If the user moved from b to c before b's reply arrived,
										// b's items are dropped and c's reply fills the list.
										if (!Objects.equals(query, lastQuery)) {
											return;
										}
										options.clear();
										for (MediaProviders.MediaItem item : speakers) {
											// Each item's id and title form the option state, and
											// its title is the label, in the order received.
											options.add(new Pair2<LabeledIdField.LabeledIdState, String>(new LabeledIdField.LabeledIdState(item.getId(), item.getTitle()), item.getTitle()));
										}
										refreshOptions();
									}
								});
							}

							@Override
							public void onError() {
								Android.getInstance().post(new Android.ServiceTask() {
									@Override
									public void run() {
										// On error the list is emptied, so speakers from an
										// earlier query are not left showing. An earlier query's
										// error is dropped.
										clearOptions(query);
									}
								});

							}
						});
					} catch (ServiceException e) {
						// A ServiceException is logged and empties the list as an error does.
						// lastQuery is reset after the refresh, so the same query is sent again
						// later.
						logger.error("getOptions", e);
						Android.getInstance().post(new Android.ServiceTask() {
							@Override
							public void run() {
								if (clearOptions(query)) {
									lastQuery = null;
								}
							}
						});
					}
				}
			});
		}
		// Returns at once, so a new query's first call still gets the old options; refreshOptions
		// shows the fetched ones later.
		return ImmutableList.copyOf(options);
	}

	/**
	 * Empties the list, unless query is no longer the last one asked for.
	 */
	private boolean clearOptions(String query) {
		if (!Objects.equals(query, lastQuery)) {
			return false;
		}
		options.clear();
		// Refreshes only when the list really was cleared; the result tells the exception path
		// whether to reset lastQuery.
		refreshOptions();
		return true;
	}

	@Override
	protected ImmutableList getOptionsForValue(Object query) {
		// The base class value is cast to String and passed on as the query.
		return loadOptions((String) query);
	}
}
