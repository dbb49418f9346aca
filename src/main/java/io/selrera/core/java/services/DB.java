/*
 * Abstract database service that hands out a DataSource for each location string. One shared
 * instance is kept in a static field that is null until setInstance runs.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;

import javax.sql.DataSource;

public abstract class DB implements Service2<DB> {

    public enum Type implements ServiceType {
        DB;
    }

    private static DB instance;

    public static DB getInstance() {
        return instance;
    }

    public static void setInstance(DB instance) {
        DB.instance = instance;
    }

    @Override
    public Service2.ServiceType getServiceType() {
        return Type.DB;
    }

    abstract public DataSource getDataSource(String location);
}
