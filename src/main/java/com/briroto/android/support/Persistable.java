package com.briroto.android.support;

import com.briroto.android.common.Base;

/**
 * Marker interface for objects whose state is persisted.
 */
public interface Persistable extends Base
{
}
