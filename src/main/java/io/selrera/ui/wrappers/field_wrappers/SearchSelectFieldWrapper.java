/*
 * Puts a search box above a choice list so the shown options come from a text query. createView
 * builds its own layout, lets the parent class build the list, and in the callback nests that list
 * below the search box on the UI thread. Each text change stores the query and calls
 * refreshOptions. getItems and getOptionsForValue both run the query through the abstract
 * searchOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

/**
 * Reuses ChoiceFieldWrapper's list handling, replacing its item source with searchOptions.
 */
public abstract class SearchSelectFieldWrapper<F extends SelectField<F, T>, T extends MatcherBase<T>> extends ChoiceFieldWrapper {

    private View view;
    /**
     * Null until setValue or the text watcher sets it, so the first getItems call passes null to
     * searchOptions.
     */
    private String searchText;

    @Override
    public void setValue(Object o) {
        setSearchQuery((String) o);
    }

    @Override
    protected com.google.common.collect.ImmutableList getOptionsForValue(Object o) {
        return searchOptions((String) o);
    }

    public SearchSelectFieldWrapper(SelectField field, String description, Notice utils) {
        super(field, description, utils);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    @Override
    public void createView(final android.support.v4.app.FragmentActivity activity, ViewGroup parent, final FieldWrapper.ViewCallback listener) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // but the callback still decides where it goes.
        view = LayoutInflater.from(activity).inflate(R.layout.field_generic_search_select,
                parent, false);
        final MaterialEditText searchField = (MaterialEditText) view.findViewById(R.id.field_generic_search_select_search);
        // The floating label reads Search followed by the field label and is always shown.
        searchField.setFloatingLabelText("Search " + getLabel());
        searchField.setFloatingLabelAlwaysShown(true);
        searchField.setFloatingLabelTextSize(40);
        final LinearLayout selectContainer = (LinearLayout) view.findViewById(R.id.field_generic_search_select_select);
        // The parent class builds the list view; this callback nests that view instead of handing
        // it on directly.
        super.createView(activity, parent, new FieldWrapper.ViewCallback() {
            @Override
            public void onError() {
                listener.onError();
            }

            @Override
            public void onViewCreated(final View view) {
                // The callback may run off the UI thread, so view changes are posted to the
                // activity's UI thread.
                activity.runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        selectContainer.addView(view);
                        searchField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                final String text = s.toString();
                                // Stores the new text as the query, then calls refreshOptions.
                                setSearchQuery(text);
                                refreshOptions();
                            }
                        });
                        // The parameter view is the nested list, so this.view names the search
                        // layout, which is the view given to the caller.
                        listener.onViewCreated(SearchSelectFieldWrapper.this.view);
                    }
                });
            }
        });
    }

    @Override
    public void applyVisibility(ModifyVisibility.Visibility visibility) {
        if (view != null) {
            switch (visibility) {
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
        }
        super.applyVisibility(visibility);
    }

    protected abstract com.google.common.collect.ImmutableList<Pair2<T, String>> searchOptions(String text);

    public void setSearchQuery(String text) {
        this.searchText = text;
    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<T, String>> getItems() {
        // Items are recomputed from searchOptions with the stored query on every call.
        return searchOptions(this.searchText);
    }
}
