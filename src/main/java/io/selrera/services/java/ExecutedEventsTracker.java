/*
 * Supplies the Mixpanel-based executed-events tracking with its service dependencies and with a
 * token taken from the session user's uuid.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Set;

public class ExecutedEventsTracker extends MixpanelActionExecutedEvents {
    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{Mixpanel.Type.MIXPANEL, Executor.Type.EXECUTOR, User.Type.USER});
    }

    @Override
    protected String getToken() {
        // The uuid is read on every call rather than cached, so a later change to that user's
        // uuid, such as a logout, shows up in the next token.
        User sessionUser = SessionUser.getInstance();
        return sessionUser.getUuid();
    }
}
