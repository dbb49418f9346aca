/*
 * Supplies SQLite-backed JDBC data sources for named databases on Android. Each one is created
 * lazily on first request and cached by name under this object's lock, so later calls with the
 * same name get the same DataSource instance.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.DB;
import io.selrera.core.service.Service2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.flywaydb.core.api.android.ContextHolder;
import org.sqldroid.DroidDataSource;

public class AndroidDatabase extends DB {
    private Map<String,DataSource> dataSources = new HashMap<>();

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of(Android.Type.ANDROID);
    }

    @Override
    public synchronized DataSource getDataSource(String name) {
        if (dataSources.containsKey(name)) {
            return dataSources.get(name);
        }

        // Hands Flyway's Android context holder the application context the first time, and only
        // if nothing has set one yet.
        if (ContextHolder.getContext() == null) {
            ContextHolder.setContext(AndroidNotifications.getInstance().getApplication());
        }
        String path = AndroidNotifications.getInstance().getApplication().getPackageName();
        AndroidNotifications.getInstance().getApplication().getDatabasePath("flic#" + name).getPath();
        // The data source is built from the package name and the requested name with a fixed
        // prefix, so distinct names give distinct databases.
        DroidDataSource dataSource = new DroidDataSource(path, "flic#" + name);

        dataSources.put(name, dataSource);

        return dataSource;
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }
}
