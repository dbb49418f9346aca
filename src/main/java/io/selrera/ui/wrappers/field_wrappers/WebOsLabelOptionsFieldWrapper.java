/*
 * Fills a choice field with button options that the webOS remote returns for a query. validate
 * binds a store selecting the webOS entry's REMOTE field and keeps that remote in cacheProvider,
 * replacing it on each cache update. loadOptions returns a copy of the current options at once.
 * For a new non-null query it also starts a background fetch, whose reply rebuilds or empties the
 * list in posted tasks. lastQuery links these steps: a reply, error or failure changes the list
 * only while its query is still the last one asked for.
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
import io.selrera.settings.java.fields.LabeledOptionField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebOsLabelOptionsFieldWrapper extends ChoiceFieldWrapper {

	private static final Logger logger = LoggerFactory.getLogger(WebOsLabelOptionsFieldWrapper.class);

	/**
	 * webOS remote taken from the cache; null until validate runs.
	 */
	private MediaProviders.MediaProvider cacheProvider;

	/**
	 * Last query sent, or null; each reply's query is compared with it to drop stale results.
	 */
	private String lastQuery;

	public WebOsLabelOptionsFieldWrapper(LabeledOptionField field, String name, Notice notice) {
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
						// Takes the REMOTE part of the webOS entry rather than its data; the
						// changes patch is not read.
						cacheProvider = (MediaProviders.MediaProvider) new ProviderCacheIndex(value).getEntry(WebOSProvider.Type.WEB_OS.toString()).getRemote();
					}
				});
		bindCache(cache);
		cacheProvider = (MediaProviders.MediaProvider) new ProviderCacheIndex((Data) cache.getData()).getEntry(WebOSProvider.Type.WEB_OS.toString()).getRemote();
	}

	/**
	 * Only posted tasks change this list, and loadOptions hands out copies of it.
	 */
	private List<Pair2<LabeledOptionField.LabeledOptionState, String>> options = new ArrayList<>();

	protected ImmutableList<Pair2<LabeledOptionField.LabeledOptionState, String>> loadOptions(final String query) {
		// A null query, or one equal to lastQuery, sends nothing; for example, asking for a twice
		// sends one request.
		if (query != null && !Objects.equals(lastQuery, query)) {
			// Recorded before fetching, so the same query is not fetched twice, even after an
			// error reply.
			lastQuery = query;
			// Fetched in the background; the result replaces the options on the UI thread
			RPCThreads.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						// cacheProvider is read when the task runs, so a cache update before then
						// changes which remote is asked.
						cacheProvider.fetchButtons(query, new MediaProviders.MediaProvider.MediaAppsCallback() {
							@Override
							public void onButtons(final List<MediaProviders.MediaApp> buttons) throws ServiceException {
								Android.getInstance().post(new Android.ServiceTask() {
									@Override
									public void run() {
										// A reply for an older query, such as a after the user
										// moved on to ab, is dropped so it cannot overwrite the
										// newer list.
										if (!Objects.equals(lastQuery, query)) {
											return;
										}
										options.clear();
										for (MediaProviders.MediaApp item : buttons) {
											// Each button's id and label form the option state,
											// and the label is also the shown text.
											options.add(new Pair2<LabeledOptionField.LabeledOptionState, String>(new LabeledOptionField.LabeledOptionState(item.getId(), item.getLabel()), item.getLabel()));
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
										// Errors empty the list instead of keeping the buttons of
										// an older query. An older query's error is dropped.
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
		// The copy is returned at once, so the first call for a new query still sees the previous
		// options; the fetched ones arrive later through refreshOptions.
		return ImmutableList.copyOf(options);
	}

	/**
	 * Empties the list, unless query is no longer the last one asked for.
	 */
	private boolean clearOptions(String query) {
		if (!Objects.equals(lastQuery, query)) {
			return false;
		}
		options.clear();
		// The return value tells the exception path whether to reset lastQuery.
		refreshOptions();
		return true;
	}

	@Override
	protected ImmutableList getOptionsForValue(Object query) {
		// The value from the base class is cast to String and used as the query.
		return loadOptions((String) query);
	}
}
