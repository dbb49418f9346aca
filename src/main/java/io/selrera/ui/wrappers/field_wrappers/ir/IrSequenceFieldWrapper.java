/*
 * Edits a field's list of recorded IR items as a chain of inflated rows, each with a signal
 * spinner, a repeat count, a delay between repeats and a delay after. validate subscribes to the
 * provider cache and keeps irProvider pointing at the IR device, whose command list drives the
 * empty-state message, the spinner entries and the default signal for new rows. createView
 * dereferences irProvider, so validate must have run first; it rebuilds the rows from the field
 * value, and bindCache wires each row's inputs to write straight into its RecordingItem. Adding or
 * removing a row updates the container, itemViews and items together, then renumbers labels,
 * resets separators and calls notifyUpdated.
 */
package io.selrera.ui.wrappers.field_wrappers.ir;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.IRProvider;
import io.selrera.settings.java.fields.RecordingItemsField;
import io.selrera.settings.java.fields.RecordingItemsField.RecordingItemsValue;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapperBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IrSequenceFieldWrapper extends FieldWrapperBase<RecordingItemsField, RecordingItemsValue> {
	FragmentActivity activity;
	/**
	 * Holders are appended and removed together with their items, so itemViews and items stay in
	 * the same order.
	 */
	List<ItemHolder> itemViews = new ArrayList<>();
	List<RecordingItemsValue.RecordingItem> items;
	LinearLayout sequenceContainer;
	/**
	 * Set in createView before any row is bound, because every delete button wired in bindCache
	 * calls it.
	 */
	ItemRemover itemRemover;

	/**
	 * Replaced on every cache update; bindCache and the add button read it at the moment they run.
	 */
	private IRProvider.IrDevice irProvider;

	public IrSequenceFieldWrapper(RecordingItemsField field, String id, Notice notice) {
		super(field, id, notice);
	}

	private interface ItemRemover {
		void onRemove(ItemHolder holder);
	}

	@Override
	public void validate() throws ServiceException {
		// Watches the IR provider's data so the list of recorded signals stays current
		ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
			put(io.selrera.actions.java.providers.IRProvider.Type.IR.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
				put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
			}}));
		}})), new ProviderCache.ProviderCacheValue() {
			@Override
			public void onUpdate(Mergeable mergeable, Changes changes) {
				onChange((Data) mergeable, (Data.Patch) changes);
			}

			public void onChange(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
				ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
				irProvider = (IRProvider.IrDevice) index.getEntry(io.selrera.actions.java.providers.IRProvider.Type.IR.toString()).getData();
			}
		});
		bindCache(providerDataStore);

		// Reading the current data right away fills irProvider before the first update arrives, so
		// createView can use it straight after validate.
		ProviderCacheIndex index = new ProviderCacheIndex((Data) providerDataStore.getData());
		irProvider = (IRProvider.IrDevice) index.getEntry(io.selrera.actions.java.providers.IRProvider.Type.IR.toString()).getData();

	}

	/**
	 * Pairs a model item with its inflated row; with no equals override, itemViews.remove(holder)
	 * removes that exact holder.
	 */
	private class ItemHolder {
		public RecordingItemsValue.RecordingItem item;
		public View view;

		public ItemHolder(RecordingItemsValue.RecordingItem item, View view) {
			this.item = item;
			this.view = view;
		}

		public void setSeparatorVisible(boolean visible) {
			// createItemView returns null when activity or sequenceContainer is unset, so a holder
			// may carry no view.
			if (view == null) return;
			View vertical_separator = view.findViewById(R.id.vertical_separator);
			if (visible) {
				vertical_separator.setVisibility(View.VISIBLE);
			} else {
				vertical_separator.setVisibility(View.GONE);
			}
		}

		public void setLabel(String text) {
			((TextView) view.findViewById(R.id.item_label)).setText(text);
		}
	}

    /**
     * Labels follow list order, so removing the middle of three rows relabels the remaining two as
     * "Item 1" and "Item 2".
     */
    void numberItems() {
        if (itemViews != null && itemViews.size() != 0) {
            int i = 1;
            for (ItemHolder holder : itemViews)
                holder.setLabel("Item " + i++);
        }
    }

	/**
	 * The first row always hides its separator and every later row shows it, so only rows between
	 * others get a divider.
	 */
	void updateSeparators() {
		if (itemViews == null || itemViews.size() == 0) return;
		if (itemViews.size() == 1) itemViews.get(0).setSeparatorVisible(false);
		else {
			itemViews.get(0).setSeparatorVisible(false);
			for (int i = 1; i < itemViews.size(); i++) itemViews.get(i).setSeparatorVisible(true);
		}
	}


	@Override
	public void createView(FragmentActivity activity, final ViewGroup parent, FieldWrapper.ViewCallback callback) {
		// createView can run again for the same wrapper, and stale holders would otherwise keep
		// old views in the list.
		if (itemViews.size() > 0) itemViews.clear();
		this.activity = activity;
		items = getField().getValue().items;
		View view = LayoutInflater.from(activity).inflate(R.layout.field_ir_recording_sequence, parent, false);
		View addNew = view.findViewById(R.id.add_new);
		TextView label = (TextView) view.findViewById(R.id.label);

		sequenceContainer = (LinearLayout) view.findViewById(R.id.recording_sequence_container);

		// With no recorded commands the whole editor is hidden and only the explanatory label
		// remains.
		if (irProvider.getCommands().size() == 0) {
			sequenceContainer.setVisibility(View.GONE);
			addNew.setVisibility(View.GONE);
			label.setText("You have not recorded any IR signals on this hub. To record a new signal, go to the IR Provider by pressing MANAGE above");
		} else {
			addNew.setVisibility(View.VISIBLE);
			sequenceContainer.setVisibility(View.VISIBLE);
			label.setText("Create a chain of IR commands");
		}

		itemRemover = new ItemRemover() {
			@Override
			public void onRemove(ItemHolder holder) {
				sequenceContainer.removeView(holder.view);
				itemViews.remove(holder);
				items.remove(holder.item);
				// Separators are refreshed so the new first row hides its separator.
				if (items.size() > 0) {
					updateSeparators();
				}
				numberItems();
				getField().notifyUpdated();
			}
		};

		// Rows are created here but bound only after the view callback and the add listener are
		// set up.
		for (RecordingItemsValue.RecordingItem item : items) {
			View itemView = createItemView(parent);
			sequenceContainer.addView(itemView);
			itemViews.add(new ItemHolder(item, itemView));
		}

		callback.onViewCreated(view);

		addNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new row defaults to the first recorded command; the user can change it through
				// the row's spinner.
				List<? extends IRProvider.IrCommand> irCommands = irProvider.getCommands();
				String id = irCommands.get(0).getId();
				RecordingItemsValue.RecordingItem item = new RecordingItemsValue.RecordingItem(id, 0, 100, 100);
				View itemView = createItemView(parent);
				sequenceContainer.addView(itemView);
				ItemHolder holder = new ItemHolder(item, itemView);
				itemViews.add(holder);
				items.add(item);
				// Binding after the holder and item are added means the row's delete button sees
				// the enlarged items list.
				bindCache(holder);
				numberItems();
				updateSeparators();
				getField().notifyUpdated();
			}
		});

		// Each existing row gets its field values, listeners and spinner entries filled from its
		// item.
		for (ItemHolder holder : itemViews) bindCache(holder);

		numberItems();
		updateSeparators();
	}

	private View createItemView(ViewGroup parent) {
		if (sequenceContainer == null || activity == null) return null;
		View view = LayoutInflater.from(activity).inflate(R.layout.provider_ir_add_new_signal, parent, false);
		// A separator is shown here only when the chain already has two or more items;
		// updateSeparators then sets the final state for every row.
		if (items.size() != 0 && items.size() != 1) {
			view.findViewById(R.id.vertical_separator).setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void bindCache(final ItemHolder holder) {
		final List<? extends IRProvider.IrCommand> devices = irProvider.getCommands();
		final RecordingItemsValue.RecordingItem item = holder.item;
		final View view = holder.view;

		MaterialEditText repeatEditText = (MaterialEditText) view.findViewById(R.id.repeat_edit_text);
		// Texts are filled before the watchers below are attached, so this initial fill does not
		// write back into the item.
		repeatEditText.setText(Integer.toString(item.multiplier));
		final MaterialEditText delayBetweenEditText = (MaterialEditText) view.findViewById(R.id.delay_between_edit_text);
		delayBetweenEditText.setText(Integer.toString(item.repeatDelayMs));
		final MaterialEditText delayAfterEditText = (MaterialEditText) view.findViewById(R.id.delay_after_edit_text);
		delayAfterEditText.setText(Integer.toString(item.delayMs));
		final View delayBetweenContainer = view.findViewById(R.id.delay_between_container);
		// Otherwise the container keeps the layout's default visibility until the repeat count is
		// edited.
		if (item.multiplier > 0) delayBetweenContainer.setVisibility(View.VISIBLE);

		repeatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (!text.isEmpty()) {
					int repeatTimes;
					try {
						// Text that is not a whole number, or lies outside the int range, leaves
						// the previous multiplier unchanged.
						repeatTimes = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						return;
					}
					// Only zero hides the delay-between input; for example "3" stores multiplier 3
					// and shows it.
					if (repeatTimes == 0) delayBetweenContainer.setVisibility(View.GONE);
					else delayBetweenContainer.setVisibility(View.VISIBLE);
					item.multiplier = repeatTimes;
				} else {
					delayBetweenContainer.setVisibility(View.GONE);
					item.multiplier = 0;
				}
			}
		});

		delayBetweenEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (!text.isEmpty()) {
					int delayBetweenRepeats;
					try {
						delayBetweenRepeats = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						return;
					}
					// The value is stored even below 100; for example "50" is kept with only a
					// warning, while "100" clears it.
					item.repeatDelayMs = delayBetweenRepeats;
					if (delayBetweenRepeats < 100) delayBetweenEditText.setError("At least 100 ms is recommended");
					else delayBetweenEditText.setError(null);
				} else {
					// An empty input stores 0 and leaves any existing warning on the field.
					item.repeatDelayMs = 0;
				}
			}
		});

		delayAfterEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (!text.isEmpty()) {
					int delayAfter;
					try {
						delayAfter = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						return;
					}
					item.delayMs = delayAfter;
					if (delayAfter < 100) delayAfterEditText.setError("At least 100 ms is recommended");
					else delayAfterEditText.setError(null);
				} else {
					item.delayMs = 0;
				}
			}
		});

		final Spinner spinner = (Spinner) view.findViewById(R.id.signal_spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with devices because the spinner's entries are built from that
				// same list in the same order.
				item.recordingId = devices.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		view.findViewById(R.id.delete_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the last row is refused with a dialog, so the UI keeps at least one
				// item in the chain.
				if (items.size() == 1) {
					UiService.getInstance().showDialog("Remove IR Signal", "You need to have at least one action in the chain. \n\nIf you want to get rid of everything, remove the action instead :)");
				} else {
					itemRemover.onRemove(holder);
				}
			}
		});

		// This local array shadows the items field only from here on; the delete listener above
		// still refers to the field list.
		int idx = 0;
		String[] items = new String[devices.size()];
		int start = -1;
		for (IRProvider.IrCommand d : devices) {
			items[idx] = d.getName();
			// start becomes the spinner index of the command whose id matches the item, and stays
			// -1 when none matches.
			if (item.recordingId.equals(d.getId())) start = idx;
			idx++;
		}
		SpinnerAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_ir_signal, items);
		spinner.setAdapter(adapter);
		spinner.setSelection(start);
	}
}
