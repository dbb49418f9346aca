/*
 * Adapts a WifiController remote object to WiFiMirror.WiFiApi. Plain calls forward their arguments
 * and return the controller's result directly. connect, scan and watchState each register a new
 * stub and return at once. The stub later translates remote events for the caller's callback,
 * turning parcels into mirror objects and integer codes into Failure constants. A RemoteException
 * from the initial call becomes a ServiceException, but exceptions inside the later callbacks fall
 * outside those try blocks.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.parcels.wifi.WiFiConnectionParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.WiFiNetworkParcel;
import io.selrera.service.jidl.jidl.remote.WifiController;
import io.selrera.service.jidl.jidl.remote.ResultCallback;
import io.selrera.service.jidl.jidl.remote.ItemsCallback;
import io.selrera.service.jidl.jidl.remote.WifiStateCallback;

import java.util.ArrayList;
import java.util.List;

public class WiFiMirrorImpl implements WiFiMirror.WiFiApi {

    private final WifiController wifi;

    public WiFiMirrorImpl(WifiController wifi) {
        this.wifi = wifi;
    }

    /**
     * Wraps network in a WiFiNetworkParcel and registers a ResultCallback stub for it, so the
     * method returns before the outcome is known.
     */
    @Override
    public void connect(WiFiMirror.NetworkInfo2 network, final WiFiMirror.ConnectCallback callback) throws ServiceException {
        try {
            this.wifi.registerResultCallback(new WiFiNetworkParcel(network), new ResultCallback.Stub(){
                @Override
                public void onSuccess() throws RemoteException {
                    callback.onSuccess();
                }

                // A code outside the range of Failure.values() throws
                // ArrayIndexOutOfBoundsException inside this callback. For example, 0 maps to the
                // first declared Failure.
                @Override
                public void onFailure(int errorCode) throws RemoteException {
                    // The error code is the ordinal of Failure.
                    callback.onFailure(WiFiMirror.ConnectCallback.Failure.values()[errorCode]);
                }
            });
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Sends networkId to the controller's connect call.
     */
    @Override
    public void forget(String networkId) throws ServiceException {
        try {
            this.wifi.connect(networkId);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Reads getDetails and returns its state. If getDetails returned null, a NullPointerException
     * would escape here rather than a ServiceException.
     */
    @Override
    public WiFiMirror.State getState() throws ServiceException {
        try {
            return this.wifi.getDetails().getState();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public boolean isConnected() throws ServiceException {
        try {
            return this.wifi.isConnected();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public void scan(final WiFiMirror.ScanCallback scanCallback) throws ServiceException {
        try {
            this.wifi.registerItemsCallback(new ItemsCallback.Stub(){
                // Builds a list presized to items.size(), maps each parcel to its ScanResult in
                // order, and then makes a single onScanResults call. For example, two parcels give
                // one call with two results. A null items list would throw NullPointerException.
                @Override
                public void onItems(List<WiFiConnectionParcel> items) throws RemoteException {
                    List<WiFiMirror.ScanCallback.ScanResult> results = new ArrayList<WiFiMirror.ScanCallback.ScanResult>(items.size());
                    for (WiFiConnectionParcel parcel : items) {
                        results.add(parcel.getMirror());
                    }
                    scanCallback.onScanResults(results);
                }

                @Override
                public void onError() throws RemoteException {
                    scanCallback.onError();
                }
            });
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Returns the controller's getNetworkName value unchanged.
     */
    @Override
    public String getIpAddress() throws ServiceException {
        try {
            return this.wifi.getNetworkName();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Registers a state stub under id, and each state the controller reports is passed unchanged
     * to onState.
     */
    @Override
    public void watchState(String id, final WiFiMirror.StateCallback stateCallback) throws ServiceException {
        try {
            this.wifi.registerStateCallback(id, new WifiStateCallback.Stub(){
                @Override
                public void onWifiState(WiFiMirror.State state) throws RemoteException {
                    stateCallback.onState(state);
                }
            });
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Passes the byte array to setPayload exactly as given.
     */
    @Override
    public void send(byte[] data) throws ServiceException {
        try {
            this.wifi.setPayload(data);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

}
