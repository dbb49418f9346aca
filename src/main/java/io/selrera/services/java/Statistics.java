/*
 * Replaces the core Statistics service with one that buffers events in an EventUploadQueue and
 * flushes it every hour. The constructor subscribes to Executor so each environment change records
 * an ActionExecutedEvent carrying the action's type name, and it starts the flush timer. record
 * only enqueues; the hourly timer flushes. initialize does nothing, so all wiring happens at
 * construction.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.statistics.EventFiller;
import io.selrera.core.java.statistics.EventSink;
import io.selrera.core.java.statistics.EventUploadQueue;
import io.selrera.core.service.Service2;
import io.selrera.statistics.events.Event;
import io.selrera.statistics.events.flic.action.ActionExecutedEvent;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Statistics extends io.selrera.core.java.services.Statistics{

    private final static Logger logger = LoggerFactory.getLogger(Statistics.class);

    /**
     * Buffer shared between record, which adds to it, and the hourly timer, which flushes it.
     */
    private final EventSink eventBuffer = new EventUploadQueue(2000, 50);

    public Statistics() {
        Executor.getInstance().addListener(new Executor.ExecutorListener() {
            @Override
            public void onEnvironmentChanged(Manager.Entity<?, ?> action, Executor.Environment environment) {
                String type = action.getType().toString();
                // Goes through the core static getInstance rather than this object, so the event
                // reaches whichever Statistics instance is installed there.
                io.selrera.core.java.services.Statistics.getInstance().record(
                        new ActionExecutedEvent(
                                EventFiller.getInstance().newEvent(),
                                EventFiller.getInstance().newEventKind(),
                                EventFiller.getInstance().newEventData(),
                                new ActionExecutedEvent.ActionData(type)));
            }

            @Override
            public String getId() {
                return "StatisticsActionExecutedEvents";
            }
        });

        //Starts flush of event queue
        final long oneHour = 60 * 60 * 1000;
        ThreadPools.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                eventBuffer.flush();
                // Re-arms by passing itself, so the first flush comes one hour after construction
                // and each later one an hour after the previous flush.
                ThreadPools.getInstance().schedule(this, oneHour);
            }
        }, oneHour);
    }

    @Override
    public ServiceType getServiceType() {
        return Type.STATISTICS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public synchronized void record(Event event) {
        try {
            eventBuffer.enqueue(event);
        } catch (Exception e) {
            logger.error("recordEvent", e);
        }
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }

    public enum Type implements ServiceType {
        STATISTICS
    }
}
