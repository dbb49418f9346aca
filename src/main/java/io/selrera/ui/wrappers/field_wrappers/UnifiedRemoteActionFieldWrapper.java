/*
 * Lets the user configure a URI in another app and stores the result in the field. createView
 * inflates a card whose click sends an ACTION_URI_CONFIGURE intent with startActivityForResult and
 * a request id from allocateId. onActivityResult then copies the returned EXTRA_URI into the
 * field's value and notifies the field. onDestroyView drops the card reference.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.selrera.settings.android.fields.UriField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifiedRemoteActionFieldWrapper extends FieldWrapperBase<UriField, UriField.UriValue> {

	private static final Logger logger = LoggerFactory.getLogger(UnifiedRemoteActionFieldWrapper.class);
	private CardView actionButton;

	public UnifiedRemoteActionFieldWrapper(UriField field, String fieldName, Notice notice) {
		super(field, fieldName, notice);
	}

	@Override
	public void onDestroyView() {
		actionButton = null;
	}

	@Override
	public void onActivityResult(final FragmentActivity fragment, int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves the stored URI as it was; the request code is not compared.
		if (resultCode == Activity.RESULT_OK) {
			getField().getValue().uri = data.getStringExtra("com.unifiedremote.EXTRA_URI");
			// The value is changed in place, so notifyUpdated is what tells listeners about the
			// new URI.
			getField().notifyUpdated();
		}
	}

	@Override
	public void createView(final FragmentActivity fragment, ViewGroup container, final FieldWrapper.ViewCallback viewCallback) {
		View view = LayoutInflater.from(fragment).inflate(R.layout.field_unified_remote_action, container, false);

		actionButton = (CardView) view.findViewById(R.id.field_unified_remote_action_button);

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent configureUri = new Intent("com.unifiedremote.ACTION_URI_CONFIGURE");
					// With no app handling the action, this throws ActivityNotFoundException,
					// which the catch logs, so the click does nothing.
					fragment.startActivityForResult(configureUri, allocateId());
				} catch (Exception e) {
					logger.error("createView", e);
				}
			}
		});

		viewCallback.onViewCreated(view);
	}
}
