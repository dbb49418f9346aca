/*
 * Builds a read-only panel for a Flic trigger: an optional label plus click, double-click and hold
 * sections, each shown only when its title text is non-empty. The wrapped field is a fixed
 * BooleanField(false) with no notice. Visibility can be set before or after createView. It is
 * stored and reapplied once the view exists, and the host from createView must be stored before
 * any visibility change is forwarded to it.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.settings.java.fields.BooleanField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public class FlicTriggerFieldWrapper extends FieldWrapperBase implements ModifyVisibility {

    /**
     * Last requested visibility. It stays null until setVisibility is called, and in that case
     * createView leaves the inflated view at its layout default.
     */
    private ModifyVisibility.Visibility visibility;
    private FieldWrapper.ViewCallback host;

    private String label;
    private String clickText;
    private String dclickText;
    private String holdText;

    private View view;
    private TextView labelView;
    private LinearLayout clickWrapper;
    private LinearLayout dclickWrapper;
    private LinearLayout holdWrapper;

    private TextView clickTitle;
    private TextView dclickTitle;
    private TextView holdTitle;

    private TextView clickInstructions;
    private TextView dclickInstructions;
    private TextView holdInstructions;

    public FlicTriggerFieldWrapper(String label, String clickText, String dclickText, String holdText) {
        super(new BooleanField(false), label, null);
        this.label = label;
        this.clickText = clickText;
        this.dclickText = dclickText;
        this.holdText = holdText;
    }

    @Override
    public void setVisibility(Visibility state) {
        visibility = state;
        // Before createView the view and host are still null, so the state is only remembered here
        // and applied later.
        if (view != null) {
            switch (state) {
                case VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
            }
            host.applyVisibility(view, state);
        }
    }

    @Override
    public void createView(final android.support.v4.app.FragmentActivity context, ViewGroup parent, FieldWrapper.ViewCallback host) {
        view = LayoutInflater.from(context).inflate(R.layout.field_flic_trigger, parent, false);
        // Stored before the end of this method because the setVisibility call below forwards to
        // host.applyVisibility.
        this.host = host;

        labelView = (TextView) view.findViewById(R.id.field_flic_trigger_label);
        if (label == null || label.isEmpty()) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(label);
        }

        clickWrapper = (LinearLayout) view.findViewById(R.id.field_flic_trigger_click_wrapper);
        dclickWrapper = (LinearLayout) view.findViewById(R.id.field_flic_trigger_dclick_wrapper);
        holdWrapper = (LinearLayout) view.findViewById(R.id.field_flic_trigger_hold_wrapper);

        clickTitle = (TextView) view.findViewById(R.id.field_flic_trigger_click_title);
        dclickTitle = (TextView) view.findViewById(R.id.field_flic_trigger_dclick_title);
        holdTitle = (TextView) view.findViewById(R.id.field_flic_trigger_hold_title);

        // Titles are styled and filled for every section, including those hidden below because
        // their text is null or empty.
        clickTitle.setTypeface(UiService.Fonts.fontBold);
        clickTitle.setText(clickText);
        dclickTitle.setTypeface(UiService.Fonts.fontBold);
        dclickTitle.setText(dclickText);
        holdTitle.setTypeface(UiService.Fonts.fontBold);
        holdTitle.setText(holdText);

        clickInstructions = (TextView) view.findViewById(R.id.field_flic_trigger_click_instructions);
        dclickInstructions = (TextView) view.findViewById(R.id.field_flic_trigger_dclick_instructions);
        holdInstructions = (TextView) view.findViewById(R.id.field_flic_trigger_hold_instructions);

        // Each section's wrapper is hidden on its own, so a trigger given only click and hold
        // texts shows two sections.
        if (clickText == null || clickText.isEmpty()) {
            clickWrapper.setVisibility(View.GONE);
        }

        if (dclickText == null || dclickText.isEmpty()) {
            dclickWrapper.setVisibility(View.GONE);
        }

        if (holdText == null || holdText.isEmpty()) {
            holdWrapper.setVisibility(View.GONE);
        }

        // The host receives the view first. Any visibility requested before creation is then
        // replayed, so applyVisibility runs after onViewCreated.
        host.onViewCreated(view);
        if (visibility != null) {
            setVisibility(visibility);
        }
    }
}
