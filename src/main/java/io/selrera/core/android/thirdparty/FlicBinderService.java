package io.selrera.core.android.thirdparty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.selrera.core.android.services.Grabber;

/**
 * Hands third-party apps FlicBinder (Grabber.getBinder): an app binds with the interface's name
 * (io.selrera.lib.IFlicLibInterface) as the action, registers for a client id, and then grabs a
 * button through ButtonGrabberActivity with that id as "intfId".
 */
public class FlicBinderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return Grabber.getInstance().getBinder();
    }
}
