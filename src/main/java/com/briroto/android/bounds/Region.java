/*
 * Marker interface extending Base; it declares no methods of its own.
 */
package com.briroto.android.bounds;

import com.briroto.android.common.Base;

public interface Region extends Base
{
}
