/*
 * Shows a two-button alert dialog whose title, message and button labels come from the fragment
 * arguments, and reports which button was pressed to a Listener. newInstance writes the four
 * strings into a Bundle, onCreate reads them back into fields, and onCreateDialog builds the
 * dialog from those fields. The listener is held only in memory.
 */
package io.selrera.ui.ui.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    String title;
    String message;
    private String positiveText;
    private String negativeText;

    /**
     * Each instance holds its own listener, set by newInstance. It is not kept when the fragment
     * is restored, so both handlers skip it when it is null.
     */
    private Listener listener;

    /**
     * The four strings go under fixed keys that onCreate reads back, so the key names here and
     * there must match.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText, Listener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive_button_text", positiveButtonText);
        args.putString("negative_button_text", negativeButtonText);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateDialog, so the fields are filled by the time the builder uses them;
        // on recreation the arguments survive, unlike the listener.
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        positiveText = getArguments().getString("positive_button_text");
        negativeText = getArguments().getString("negative_button_text");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both button lambdas call back through this fragment to its listener.
        final ConfirmDialogFragment fragment = this;

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> fragment.onPositiveClicked(dialog, which)
                ).setNegativeButton(negativeText, (dialog, which) -> fragment.onNegativeClicked(dialog, which)
        );
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Both handlers pass this fragment rather than the dialog, so a listener that handles several
     * confirmations can tell which one fired.
     */
    private void onPositiveClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirmed(this);
        }
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    /**
     * Callbacks for the two buttons; each receives the fragment that showed the dialog.
     */
    public interface Listener {

        void onConfirmed(DialogFragment fragment);

        void onCancelled(DialogFragment fragment);

    }
}
