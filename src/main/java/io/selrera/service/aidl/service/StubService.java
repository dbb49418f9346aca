/*
 * Implements the EmptyAidl stub without adding or overriding any methods.
 */
package io.selrera.service.aidl.service;

import io.selrera.service.aidl.remote.EmptyAidl;

public class StubService extends EmptyAidl.Stub {
}
