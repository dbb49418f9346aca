/*
 * Shared base for the setting field wrappers. It keeps the wrapped field, its label and the Notice
 * helper, and gives empty defaults for the lifecycle callbacks. It also owns at most one
 * provider-cache binding, which a subclass registers through bindCache during validate and which
 * commit unsubscribes.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.Intent;

import io.selrera.core.events.Bindable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.ui.utils.IdAllocator;
import io.selrera.ui.utils.Notice;

public abstract class FieldWrapperBase<F extends Bindable<T>, T> extends IdAllocator implements FieldWrapper<F> {
    private F field;
    private String label;
    private Notice utils;
    /**
     * Set only by bindCache. A second call overwrites it, so commit unsubscribes only the latest
     * binding.
     */
    private ProviderCache.ProviderDataStore cacheBinding;
    /**
     * Defaults to STANDARD until setTheme is called.
     */
    private Theme theme = Theme.STANDARD;

    protected FieldWrapperBase(F field, String label, Notice utils) {
        this.field = field;
        this.label = label;
        this.utils = utils;
    }


    @Override
    public void onActivityResult(android.support.v4.app.FragmentActivity host, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void validate() throws ServiceException {

    }

    @Override
    public void commit() throws ServiceException {
        // Null when the subclass never called bindCache, and then commit does nothing.
        if (cacheBinding != null) {
            CacheMirror.getInstance().getProviders().unsubscribe(cacheBinding);
        }
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden(android.support.v4.app.FragmentActivity host) {

    }

    @Override
    public void showValidationError(boolean visible) {

    }

    @Override
    public F getField() {
        return field;
    }

    protected String getLabel() {
        return label;
    }

    protected Notice getUtils() {
        return utils;
    }

    protected void bindCache(ProviderCache.ProviderDataStore binding) throws ServiceException {
        this.cacheBinding = binding;
        // The binding is stored before it is registered, so commit can find it even if update
        // throws.
        CacheMirror.getInstance().getProviders().update(binding, false);
    }

    @Override
    public boolean matchesRequestCode(Integer requestCode) {
        // Request codes come from the inherited IdAllocator; only codes allocated by this wrapper
        // match.
        return isAllocated(requestCode);
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }
}
