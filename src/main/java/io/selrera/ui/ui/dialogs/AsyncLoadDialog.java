/*
 * Base dialog fragment that loads its data off the UI thread before it builds any content.
 * onCreate posts one job to the RPC thread pool, and that job calls the subclass's load(). When
 * load() returns true, the job posts onDataLoaded back through the Android handler, where the
 * subclass fills in the Dialog that onCreateDialog created. A false result or a ServiceException
 * dismisses the fragment, and the exception also shows a short toast.
 */
package io.selrera.ui.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.services.RPCThreads;

public abstract class AsyncLoadDialog extends DialogFragment {
    /**
     * Created in onCreateDialog; subclasses fill it in onDataLoaded and must not use it before
     * then.
     */
    protected Dialog dialog;
    /**
     * Written only from the background job, so load() runs at most once for each fragment
     * instance.
     */
    private boolean loaded = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), 0);
        return dialog;
    }

    /**
     * Runs on an RPC worker thread; returning false dismisses the fragment without calling
     * onDataLoaded.
     */
    public abstract boolean load() throws ServiceException;
    /**
     * Receives the same Bundle that onCreate got, and is posted to the Android handler after
     * load() succeeds.
     */
    public abstract void onDataLoaded(Bundle savedInstanceState);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // A later run of this job for the same instance skips load(), keeps ok false and
                // dismisses instead.
                if (!loaded) {
                    loaded = true;
                    try {
                        ok = load();
                    } catch (ServiceException e) {
                        final FragmentActivity activity = getActivity();
                        // getActivity() is null once the fragment is detached, and then the error
                        // toast is skipped.
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Something bad happened while loading data :'( Please try again", Toast.LENGTH_SHORT).show();
                                dismiss();
                            }
                        });
                    }
                }
                if (!ok) {
                    dismiss();
                    return;
                }

                // Moves back to the handler's thread so that the subclass can touch views in
                // onDataLoaded.
                Android.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(savedInstanceState);
                    }
                });
            }
        });
    }
}
