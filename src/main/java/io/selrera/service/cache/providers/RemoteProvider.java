/*
 * Takes settings and a disabled flag; bind accepts any Schema, and both calls may throw
 * ServiceException.
 */
package io.selrera.service.cache.providers;

import io.selrera.core.Schema;
import io.selrera.service.ServiceException;

public interface RemoteProvider<S extends Schema> {

    void bind(Schema settings) throws ServiceException;

    void setDisabled(boolean disabled) throws ServiceException;

}
