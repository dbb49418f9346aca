/*
 * Offers the home-screen launcher's saved shortcuts as searchable choices for an app-intent field.
 * findLauncherAuthority locates the launcher's content provider by its settings permission.
 * loadShortcuts reads that provider's favorites table into the shared shortcuts list, and
 * searchOptions filters the list by label. createView reloads the shortcuts and refreshes the
 * options before building the base view, so each new view reflects the launcher's current
 * shortcuts.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.fields.AppIntentField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutFieldWrapper extends SearchSelectFieldWrapper {


	@Override
	protected ImmutableList getOptionsForValue(Object value) {
		// The value is used as the search text.
		return searchOptions((String) value);
	}

	private List<ShortcutEntry> shortcuts = new ArrayList<>();

	public ShortcutFieldWrapper(AppIntentField field, String label, Notice notice) {
		super(field, label, notice);
	}

	@Override
	public synchronized void createView(android.support.v4.app.FragmentActivity activity, ViewGroup viewGroup, FieldWrapper.ViewCallback callback) {
		loadShortcuts(Android.getInstance().getApplication());
		refreshOptions();
		super.createView(activity, viewGroup, callback);
	}

	@Override
	protected ImmutableList<Pair2<AppIntentField.AppIntentValue, String>> searchOptions(String filt) {
		ImmutableList.Builder<Pair2<AppIntentField.AppIntentValue, String>> builder = new ImmutableList.Builder<>();
		for (ShortcutEntry entry : shortcuts) {
			if (filt != null && !filt.isEmpty()) {
				if (!entry.label.toLowerCase().contains(filt.toLowerCase())) {
					continue;
				}
			}
			AppIntentField.AppIntentValue intentData = new AppIntentField.AppIntentValue();
			intentData.intent = entry.intent;
			intentData.appName = entry.label;
			builder.add(new Pair2<>(intentData, intentData.appName));
		}
		return builder.build();
	}

	// Reads the launcher's favorites, keeping titled entries whose intent is not a plain app launch.
	public void loadShortcuts(Context context) {
		// The authority of the provider that guards itself with the launcher READ_SETTINGS
		// permission is spliced into a content URI for its favorites table.
		String AUTHORITY = "content://" + findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS") + "/favorites?Notify=true";
		// try-with-resources closes the cursor even if reading a row throws. The list is cleared
		// only after the query has returned.
		try (Cursor c = context.getContentResolver().query(Uri.parse(AUTHORITY), null, null, null, null)) {
			shortcuts.clear();

			if (c != null) {
				while (c.moveToNext()) {
					// Column indexes are looked up on every row; a cursor without a title or
					// intent column yields no entries at all.
					int titleColum = c.getColumnIndex("title");
					if (titleColum < 0)
						continue;
					ShortcutEntry newSort = new ShortcutEntry();
					if (c.getString(titleColum) == null)
						continue;
					newSort.label = c.getString(titleColum);
					int intentColumn = c.getColumnIndex("intent");
					if (intentColumn < 0)
						continue;
					String intent = c.getString(intentColumn);
					// Matching is a substring test on the stored intent text, so any row whose
					// intent string mentions the MAIN action is dropped.
					if (intent == null || intent.contains(Intent.ACTION_MAIN))
						continue;
					newSort.intent = intent;
					shortcuts.add(newSort);
				}
			}
		}
		// Sorted after the cursor is closed. Labels are non-null here because rows with a null
		// title were skipped.
		Collections.sort(shortcuts);
	}

	// Returns the authority of the first content provider guarded by the given permission.
	static String findLauncherAuthority(Context context, String permission) {
		// A null permission returns null straight away without querying packages.
		if (permission == null) {
			return null;
		}
		// GET_PROVIDERS is needed for each PackageInfo's providers array to be filled in; without
		// it no provider could match.
		List<PackageInfo> packages = context.getPackageManager()
			.getInstalledPackages(PackageManager.GET_PROVIDERS);

		if (packages != null) {
			for (PackageInfo packageInfo : packages) {
				ProviderInfo[] providers = packageInfo.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						// For each provider the read permission is checked before the write
						// permission, and the first match in package order wins.
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	public static class ShortcutEntry implements Comparable {
		public String intent;
		public String label;

		@Override
		public int compareTo(Object another) {
			return compareByLabel((ShortcutEntry) another);
		}

		public int compareByLabel(ShortcutEntry newSort) {
			// Case-sensitive String comparison, the same ordering as the installed-apps list.
			return label.compareTo(newSort.label);
		}
	}
}
