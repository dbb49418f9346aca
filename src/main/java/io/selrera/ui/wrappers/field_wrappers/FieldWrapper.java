/*
 * Contract for one editable setting on a configuration screen, generic over the Bindable field it
 * edits. A wrapper hands its view back through ViewCallback, receives activity results and
 * keyboard and lifecycle events from the host, and exposes validate and commit, both of which
 * report failure by throwing ServiceException.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import io.selrera.core.events.Bindable;
import io.selrera.service.ServiceException;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public interface FieldWrapper<F extends Bindable<?>> {

    enum Theme {
        STANDARD, WHITE, EON
    }

    boolean matchesRequestCode(Integer requestCode);

    void createView(FragmentActivity activity, ViewGroup parent, ViewCallback callback);
    /**
     * applyVisibility and onError do nothing by default, so a callback only has to implement
     * onViewCreated.
     */
    abstract class ViewCallback {
        public abstract void onViewCreated(View view);
        public void applyVisibility(View view, ModifyVisibility.Visibility visibility) {}
        public void onError() {}
    }

    void onKeyboardShown();
    void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data);

    void onPause();
    void onDestroyView();
    F getField();

    void validate() throws ServiceException;
    void commit() throws ServiceException;

    void showValidationError(boolean scrollTo);

    void onKeyboardHidden(FragmentActivity activity);
}
