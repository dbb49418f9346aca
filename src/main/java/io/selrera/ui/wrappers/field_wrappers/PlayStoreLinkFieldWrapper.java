/*
 * Shows a card that opens the Play Store page of a given package, hidden when that package is
 * already installed. createView inflates the layout and checks installation through the package
 * manager. It then wires the card's click to the store link, fills the texts and passes the view
 * to the callback.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.core.android.services.Android;
import io.selrera.ui.R;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.Notice;

public class PlayStoreLinkFieldWrapper extends FieldWrapperBase<io.selrera.core.events.Bindable<Void>, Void> {

	private String packageName;
	private String description;

	public PlayStoreLinkFieldWrapper(String name, Notice notice, String description, String packageName) {
		// No backing field is bound, so the field argument is null; name and notice go to the base
		// class.
		super(null, name, notice);
		this.description = description;
		this.packageName = packageName;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void createView(final android.support.v4.app.FragmentActivity context, ViewGroup parent, FieldWrapper.ViewCallback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.provider_link, parent, false);

		PackageManager pm = Android.getInstance().getApplication().getPackageManager();

		boolean installed;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// exception is the only way a missing install is detected here.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		// The store link is only shown while the app is not installed
		if (installed) {
			// The hidden view is still wired, filled and handed to the callback like a visible
			// one.
			view.setVisibility(View.GONE);

		}

		ClickableCardView cv_link = (ClickableCardView) view.findViewById(R.id.provider_link_link);
		TextView tv_link_text = (TextView) view.findViewById(R.id.provider_link_link_text);
		TextView tv_description = (TextView) view.findViewById(R.id.provider_link_description);

		cv_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Tries the market scheme first; if no activity handles it, falls back to the
					// https store page, and if that also fails shows a toast.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException ignored) {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
					} catch (Exception e) {
						Toast.makeText(context, "Could not open", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		tv_link_text.setText("PLAY STORE");
		tv_description.setText(description);
		callback.onViewCreated(view);
	}
}
