/*
 * Abstract service of type URIBUILDER with a static instance slot, whose newBuilder returns a
 * Builder. Each Builder setter returns a Builder so calls can be chained, such as
 * newBuilder().setScheme(s).setHost(h).addQuery(k, v).build(), and build produces a java.net.URI.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.net.URI;

public abstract class URIBuilder implements Service2<URIBuilder> {
    private static URIBuilder instance;

    public static URIBuilder getInstance() {
        return instance;
    }

    public static void setInstance(URIBuilder instance) {
        URIBuilder.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.URIBUILDER;
    }

    public static enum Type implements ServiceType {
        URIBUILDER
    }

    public abstract Builder newBuilder();

    public interface Builder {
        URI build();
        Builder addQuery(String key, String value);
        Builder setScheme(String scheme);
        Builder setHost(String host);
        Builder setPath(String path);
        Builder setPort(int port);
    }
}
