/*
 * Checks under Robolectric that the binder returned by FlicService.onBind, seen as another process
 * would see it, hands out one TypedBinder per mirror type, and that three of those binders are
 * served by the expected classes. A stub TaskInterface is installed before the service is built.
 * getButtons is called through a RemoteBinder-wrapped proxy, its array is turned into a map keyed
 * by type name, and the keys are checked against the fifteen mirror types before individual
 * binders are resolved.
 */
package io.selrera.service.aidl.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.IBinder;

import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.service.Service2;
import io.selrera.service.aidl.RemoteBinder;
import io.selrera.service.aidl.aidl.TypedBinder;
import io.selrera.service.aidl.remote.FlicServiceAidl;
import io.selrera.service.aidl.remote.IApi;
import io.selrera.service.aidl.remote.IManager;
import io.selrera.service.aidl.remote.RemoteCache;
import io.selrera.service.android.mirrors.services.BTLogMirror;
import io.selrera.service.android.mirrors.services.FCMMirror;
import io.selrera.service.android.mirrors.services.GCMMirror;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.java.mirrors.services.MixpanelMirror;
import io.selrera.service.java.mirrors.services.SPUMirror;
import io.selrera.service.java.mirrors.services.StatisticsMirror;
import io.selrera.service.java.mirrors.services.SyncMirror;
import io.selrera.service.java.mirrors.services.UIMirror;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.mirrors.services.APIMirror;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.ManagerMirror;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlicServiceTest {

    /** The screen the service's notification opens. */
    static class Screens extends TaskInterface {
        public Class getTaskClass() { return Activity.class; }
        public Triple<Integer, Integer, Integer> getColor(Manager.Task.Color color) { return null; }
        public Drawable getIcon(Manager.Task.Icon icon, boolean colored) { return null; }
        public String translate(String key) { return key; }
        public ShapeDrawable createCircle(int radius, int strokeWidth, int color) { return null; }
        public ServiceType getServiceType() { return Type.TASK; }
        public Set<? extends ServiceType> getDependencies() { return Collections.emptySet(); }
        public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
    }

    /**
     * The UI process binds FlicService and, through its one binder, gets every sub-service binder
     * under its mirror's type name; each answers the interface its mirror adapter expects.
     */
    @Test
    public void bindingGivesEveryMirrorItsTypedBinder() throws Exception {
        // Installed before the service is created, so it is in place while FlicService is created
        // and bound.
        TaskInterface.setInstance(new Screens());
        // The same intent, naming the app package and FlicService, is used both to build the
        // service and to bind it.
        Intent intent = new Intent().setClassName("io.selrera.app", FlicService.class.getName());
        // create() runs onCreate on the built service, and get() returns the instance so onBind
        // can be called on it directly.
        FlicService service = Robolectric.buildService(FlicService.class, intent).create().get();
        IBinder bound = service.onBind(intent);

        // Wrapping in RemoteBinder makes asInterface return the proxy, so the TypedBinder array is
        // parcelled out of the service and read back as a caller in another process would receive
        // it.
        TypedBinder[] typed = FlicServiceAidl.FlicServiceStub.asInterface(new RemoteBinder(bound)).getButtons();
        Map<String, IBinder> binders = new HashMap<>();
        // Keyed by type name, a repeated type would overwrite an earlier entry, which is why the
        // array length is asserted separately below.
        for (TypedBinder binder : typed) binders.put(binder.type, binder.binder);

        Set<String> expected = new HashSet<>(Arrays.asList(
                APIMirror.Type.API_MIRROR.toString(), CacheMirror.Type.CACHE_MIRROR.toString(),
                FCMMirror.Type.FCM_MIRROR.toString(), GCMMirror.Type.GCM_MIRROR.toString(),
                GrabberMirror.Type.GRABBER_MIRROR.toString(), ManagerMirror.Type.MANAGER_MIRROR.toString(),
                FlicManagerMirror.Type.FLIC_MANAGER_MIRROR.toString(), ExecutorMirror.Type.EXECUTOR_MIRROR.toString(),
                MixpanelMirror.Type.MIXPANEL_MIRROR.toString(), SPUMirror.Type.SPU_MIRROR.toString(),
                StatisticsMirror.Type.STATISTICS_MIRROR.toString(), SyncMirror.Type.SYNC_MIRROR.toString(),
                UIMirror.Type.UI_MIRROR.toString(), UserMirror.Type.USER_MIRROR.toString(), BTLogMirror.Type.BT_LOG.toString()));
        assertEquals(expected, binders.keySet());
        // Fifteen expected names matched by the keys, together with an array of length 15, means
        // each type appears exactly once.
        assertEquals(15, typed.length);
        for (IBinder binder : binders.values()) assertNotNull(binder);

        // These binders are not wrapped in RemoteBinder, so asInterface can return the local
        // object, and instanceof shows which service class serves each binder.
        assertTrue(IManager.ManagerStub.asInterface(binders.get(ManagerMirror.Type.MANAGER_MIRROR.toString())) instanceof ManagerService);
        assertTrue(RemoteCache.RemoteCacheStub.asInterface(binders.get(CacheMirror.Type.CACHE_MIRROR.toString())) instanceof CacheBinderService);
        assertTrue(IApi.ApiStub.asInterface(binders.get(APIMirror.Type.API_MIRROR.toString())) instanceof ApiBinderStub);
    }
}
