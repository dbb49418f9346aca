/*
 * Keeps a RemoteFcm reference supplied at construction and exposes no methods.
 */
package io.selrera.service.aidl.remote;

public class RemoteFcmHolder {
    private final RemoteFcm fcmService;

    public RemoteFcmHolder(RemoteFcm fcmService) {
        this.fcmService = fcmService;
    }
}
