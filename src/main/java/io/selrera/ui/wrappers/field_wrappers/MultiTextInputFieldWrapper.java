/*
 * Edits a list of text entries. Typing into a box and pressing save appends the text to the
 * field's inputs and redraws one TextView per entry. Touching an entry opens a small popup whose
 * remove icon deletes that entry. createView wires the box, the save button and the info button,
 * then draws the entries the value already holds. onPause commits any text still in the box, so
 * typing that was not saved is kept. keyboardVisible, set and cleared by the keyboard callbacks,
 * moves the popup down while the keyboard is on screen.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.InputListField;
import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.List;

public class MultiTextInputFieldWrapper extends FieldWrapperBase<InputListField, InputListField.InputListState> {

	/**
	 * Holds one TextView per saved entry; set in createView and cleared in onDestroyView.
	 */
	private LinearLayout textsLayout;
	/**
	 * Box where the next entry is typed; the text moves into the field's value only on save or on
	 * pause.
	 */
	private MaterialEditText inputField;
	private boolean keyboardVisible = false;

	public MultiTextInputFieldWrapper(InputListField field, String fieldSet, Notice notice) {
		super(field, fieldSet, notice);
	}


	@Override
	public void onPause() {

        // An empty box commits nothing, so an empty string is never appended here.
        if (inputField.getText().toString().isEmpty()){
            return;
        }
        String phoneNumber = inputField.getText().toString();
        InputListField.InputListState value = getField().getValue();
        value.inputs.add(phoneNumber);
        // The value is changed in place, so the field is told about it explicitly.
        getField().notifyUpdated();
        // Clearing the box after the add stops the same text from being committed again on the
        // next pause; no views are redrawn here.
        inputField.setText("");
    }

	@Override
	public void onDestroyView() {
		// Drops the view references so the destroyed views are no longer reachable from the
		// wrapper; createView sets them again.
		textsLayout = null;
		inputField = null;
	}

	@Override
	public void onKeyboardShown() {

		// Set by onKeyboardShown and cleared by the first onKeyboardHidden. It decides whether the
		// popup is shifted down.
		keyboardVisible = true;
	}

	@Override
	public void onKeyboardHidden(final FragmentActivity activity) {
		// A hide with no earlier show has nothing to reset.
		if (!keyboardVisible) {
			return;
		}
		keyboardVisible = false;
	}

	private void refreshInputViews(final FragmentActivity activity) {
		// Copies the list on the calling thread, so the UI task walks a fixed snapshot even if
		// inputs changes before it runs.
		final List<String> numbers = new ArrayList<>(getField().getValue().inputs);
		activity.runOnUiThread(new Android.ServiceTask() {
			@Override
			public void run() {
				// Clearing first makes each call a full redraw, so repeated calls never stack up
				// duplicate views.
				textsLayout.removeAllViews();
				for (final String number : numbers) {
					final TextView textView = new TextView(activity);
					textView.setText(number);
					textView.setBackgroundResource(R.drawable.field_phone_number_number);
					textView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
					textView.setPadding(10, 10, 10, 10);
					// These params replace the ones set just above; the margins put 10 px above
					// and below each entry.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 10, 0, 10);
					textView.setLayoutParams(lp);
					textsLayout.addView(textView);

					// Each entry gets its own listener, and the popup it opens is kept in the
					// listener so the remove handler can dismiss it.
					textView.setOnTouchListener(new View.OnTouchListener() {

						private ContactPopupFragment popup = null;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// The popup is anchored at the raw touch point; while the keyboard
								// is shown, y moves down by 190 dp, for example 570 px at 480 dpi.
								popup = ContactPopupFragment.create(event.getRawX(), event.getRawY() + (keyboardVisible ? dpToPx(190) : 0), number, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										textsLayout.removeView(textView);
										// Removes the entry from the value, then refreshInputViews
										// rebuilds every view from inputs, so the removeView above
										// is overwritten by the redraw.
										getField().getValue().inputs.remove(number);
										getField().notifyUpdated();
										refreshInputViews(activity);
										popup.dismiss();
									}
								});
								popup.show(activity.getSupportFragmentManager(), "myDialogFragment");
							}
							// Returning true consumes every touch event, including moves and
							// lifts, not only the press that opens the popup.
							return true;
						}
					});
				}
			}
		});
	}

	private float dpToPx(float dp) {
		DisplayMetrics displayMetrics = Android.getInstance().getApplication().getResources().getDisplayMetrics();
		// Density scaling against 160 dpi: 190 dp at 480 dpi gives 190 * 3 = 570 px.
		return dp * (displayMetrics.densityDpi / 160f);
	}

	@Override
	public void createView(final FragmentActivity activity, ViewGroup parent, FieldWrapper.ViewCallback viewCallback) {
		// The view is inflated against parent for layout params but not attached; the callback
		// receives it to place.
		final View view = LayoutInflater.from(activity).inflate(R.layout.field_text_multi_input, parent, false);

		textsLayout = (LinearLayout) view.findViewById(R.id.field_text_multi_input_texts);

		inputField = (MaterialEditText) view.findViewById(R.id.field_text_multi_input_text);
		inputField.setFloatingLabelText(getLabel());
		inputField.setFloatingLabelAlwaysShown(true);
		inputField.setFloatingLabelTextSize(40);
		inputField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
		inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);

		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every keystroke, although the typed text reaches the value only on save
				// or pause.
				getField().notifyUpdated();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button saveButton = (Button) view.findViewById(R.id.field_text_multi_input_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save also ignores an empty box, which keeps empty entries out of the list.
				if (inputField.getText().toString().isEmpty()) {
					return;
				}
				String phoneNumber = inputField.getText().toString();
				InputListField.InputListState input = getField().getValue();
				input.inputs.add(phoneNumber);
				getField().notifyUpdated();
				refreshInputViews(activity);
				inputField.setText("");
			}
		});

		LinearLayout infoButton = (LinearLayout) view.findViewById(R.id.field_info);
		// With no utils the info button is made invisible, not gone, so it still takes up its
		// space.
		if (getUtils() == null) {
			infoButton.setVisibility(View.INVISIBLE);
		} else {
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getUtils().show(activity);
				}
			});
		}

		// Draws the entries already in the value before the view is handed back.
		refreshInputViews(activity);

		viewCallback.onViewCreated(view);
	}

	@Override
	public void showValidationError(boolean show) {
	}

	/**
	 * Dialog fragment shown as a borderless, transparent window at a screen position, with an
	 * entry's text and a remove icon.
	 */
	public static class ContactPopupFragment extends DialogFragment {

		// popup state is kept in static fields, set by create()
		private static String contactName;
		private static float x;
		private static float y;
		private static View.OnClickListener onRemoveClick;

		public static ContactPopupFragment create(float x, float y, String contactName, View.OnClickListener onRemoveClick) {
			// The resource string goes into the arguments under "title", while position, text and
			// remove handler go into the static fields.
			String number = Android.getInstance().getApplication().getResources().getString(R.string.field_email_address_multi_my_fragment);
			ContactPopupFragment fragment = new ContactPopupFragment();
			Bundle args = new Bundle();
			args.putString("title", number);
			fragment.setArguments(args);
			ContactPopupFragment.x = x;
			ContactPopupFragment.y = y;
			ContactPopupFragment.contactName = contactName;
			ContactPopupFragment.onRemoveClick = onRemoveClick;
			return fragment;
		}

		/**
		 * Inverse of dpToPx: 300 px at 480 dpi gives 300 / 3 = 100 dp.
		 */
		public static float pxToDp(float px) {
			DisplayMetrics displayMetrics = Android.getInstance().getApplication().getResources().getDisplayMetrics();
			return px / (displayMetrics.densityDpi / 160f);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Dialog dialog = new Dialog(getActivity(), 0);
			// The title feature must be requested before setContentView, or Android throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_phone_field_contact);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// TOP | LEFT gravity makes x and y offsets from the top-left corner, so raw screen
			// touch coordinates can be used directly.
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.x = (int) x;
			// Raises the popup by 100 dp, which is 100 px at 160 dpi and 300 px at 480 dpi.
			layoutParams.y = (int) y - (int) HelpFunctions.dpToPx(100f);
			dialog.getWindow().setAttributes(layoutParams);

			TextView contactNameView = (TextView) dialog.findViewById(R.id.popup_phone_field_contact_name);
			TextView contactNumberView = (TextView) dialog.findViewById(R.id.popup_phone_field_contact_number);
			// Only the name line is used; the number line is hidden.
			contactNumberView.setVisibility(View.GONE);
			contactNameView.setText(contactName);
			ImageView removeIcon = (ImageView) dialog.findViewById(R.id.popup_phone_field_contact_remove);
			// The handler from create() removes the entry and dismisses this popup.
			removeIcon.setOnClickListener(onRemoveClick);

			dialog.show();

			return dialog;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// During a configuration change the handler is kept for the recreated popup; in all
			// other cases it is cleared, and the next create() sets it again.
			if (getActivity() == null || !getActivity().isChangingConfigurations())
				onRemoveClick = null;
		}

		@Override
		public void onStart() {
			super.onStart();

			Window mWindow = getDialog().getWindow();
			WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
			// Dimming is switched on but with zero amount, so the content behind the popup is not
			// darkened.
			layoutParams.dimAmount = 0.0f;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			mWindow.setAttributes(layoutParams);
		}

	}

}
