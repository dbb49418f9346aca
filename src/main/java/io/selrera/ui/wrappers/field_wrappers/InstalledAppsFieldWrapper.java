/*
 * Lists installed Android packages as searchable choices for an app-info field, each choice
 * carrying the app's label and package name. reloadApps queries the PackageManager, filters by the
 * current app mode, and sorts by label into the shared apps list. searchOptions then narrows that
 * list with a case-insensitive label match. createView and setAppMode both reload and refresh the
 * options, and both are synchronized on the wrapper, so neither runs while the other is running.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.fields.AppInfoField;
import io.selrera.settings.android.fields.ListAppModeField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstalledAppsFieldWrapper extends SearchSelectFieldWrapper {

	@Override
	protected ImmutableList getOptionsForValue(Object value) {
		// The incoming value is treated as search text, so the options for a value are the apps
		// whose label contains it.
		return searchOptions((String) value);
	}

	private static final Logger logger = LoggerFactory.getLogger(InstalledAppsFieldWrapper.class);
	/**
	 * Rebuilt in place by each reloadApps call: cleared first, then refilled and sorted.
	 */
	private List<AppEntry> apps = new ArrayList<>();

	// True when the package is neither a system app nor an updated system app.
	private boolean isSystemApp(PackageInfo packageInfo) {
		// ORing the two flags lets one mask test check both bits at once.
		return (packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
	}

	public InstalledAppsFieldWrapper(AppInfoField field, String label, Notice notice) {
		super(field, label, notice);
	}

	@Override
	public synchronized void createView(android.support.v4.app.FragmentActivity activity, ViewGroup viewGroup, FieldWrapper.ViewCallback callback) {
		// The reload happens before the base view is built, so the first options shown match the
		// current mode.
		reloadApps(appMode);
		refreshOptions();
		super.createView(activity, viewGroup, callback);
	}

	/**
	 * Null until setAppMode is called; reloadApps treats null as USER.
	 */
	private ListAppModeField.LIST_APP_MODE appMode;

	public synchronized void setAppMode(ListAppModeField.LIST_APP_MODE appMode) {
		this.appMode = appMode;
		reloadApps(this.appMode);
		refreshOptions();
	}

	@Override
	protected ImmutableList<Pair2<AppInfoField.AppInfoData, String>> searchOptions(String filt) {
		logger.info("size: " + apps.size());
		ImmutableList.Builder<Pair2<AppInfoField.AppInfoData, String>> builder = new ImmutableList.Builder<>();
		for (AppEntry entry : apps) {
			if (filt != null && !filt.isEmpty()) {
				// Both sides are lower-cased, so the filter "cam" matches the label "Camera". A
				// null or empty filter keeps every app.
				if (!entry.label.toLowerCase().contains(filt.toLowerCase())) {
					continue;
				}
			}
			AppInfoField.AppInfoData appData = new AppInfoField.AppInfoData();
			appData.appName = entry.label;
			appData.packageName = entry.packageName;
			builder.add(new Pair2<AppInfoField.AppInfoData, String>(appData, appData.appName));
		}
		return builder.build();
	}

	public void reloadApps(ListAppModeField.LIST_APP_MODE appMode) {
		// A missing mode defaults to listing user apps.
		if (appMode == null)
			appMode = ListAppModeField.LIST_APP_MODE.USER;
		PackageManager packageManager = Android.getInstance().getApplication().getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
		apps.clear();
		for (Iterator<PackageInfo> it = packageInfoList.iterator(); it.hasNext(); ) {
			PackageInfo appQuery = it.next();
			// The check above returns true only for packages with neither system flag. So USER
			// mode drops packages that carry a system flag, SYSTEM mode drops those that carry
			// neither, and any other mode keeps every package.
			if (!isSystemApp(appQuery) && appMode == ListAppModeField.LIST_APP_MODE.USER) {
				continue;
			} else if (isSystemApp(appQuery) && appMode == ListAppModeField.LIST_APP_MODE.SYSTEM) {
				continue;
			}
			AppEntry newSort = new AppEntry();
			// loadLabel resolves the app's display label through the PackageManager; this label is
			// what the list is sorted and filtered by.
			newSort.label = appQuery.applicationInfo.loadLabel(packageManager).toString();
			newSort.packageName = appQuery.packageName;
			newSort.versionName = appQuery.versionName;
			newSort.versionCode = appQuery.versionCode;
			apps.add(newSort);
		}
		// Sorts through AppEntry.compareTo, that is, by label.
		Collections.sort(apps);
	}

	public static class AppEntry implements Comparable {
		public String label;
		public String packageName;
		public String versionName;
		public Integer versionCode;

		@Override
		public int compareTo(Object another) {
			return compareByLabel((AppEntry) another);
		}

		public int compareByLabel(AppEntry entry) {
			// Uses plain String.compareTo, so ordering is case-sensitive: "Zoom" sorts before
			// "app".
			return label.compareTo(entry.label);
		}
	}
}
