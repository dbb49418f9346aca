/*
 * Connects the Briroto share provider to the service layer. getProviderData exposes only the
 * provider's enabled flag. The BrirotoRemote forwards account, ticket and tracking requests to a
 * BrirotoProviderExecuter and presents its tickets and trackings as service Ticket and
 * TrackingUser views. Each list is built once per request, while each view reads the executer's
 * object field by field on every getter call.
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.BrirotoProvider;
import io.selrera.actions.android.providers.BrirotoProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.BrirotoProvider.BrirotoRemote;
import io.selrera.service.android.cache.providers.BrirotoProvider.ShareSetting;
import io.selrera.service.android.cache.providers.BrirotoProvider.Ticket;
import io.selrera.service.android.cache.providers.BrirotoProvider.TrackingUser;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.BrirotoSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts the Briroto provider to the service-side BrirotoRemote. Account, ticket and tracking
 * calls run on the caller's thread; only setDisabled and settings updates are queued on the pool.
 */
public class BrirotoProviderService implements ProviderService<BrirotoSettings, BrirotoProvider.BrirotoData, BrirotoProvider, BrirotoProviderExecuter, ShareSetting, BrirotoRemote> {
    private static final Logger logger = LoggerFactory.getLogger(BrirotoProviderService.class);

    /**
     * isEnabled reads provider.getData().enabled on every call instead of caching it, so it
     * follows changes to the provider's data.
     */
    @Override
    public ShareSetting getProviderData(final BrirotoProvider provider) {
        return new ShareSetting() {
            @Override
            public boolean isEnabled() {
                return provider.getData().enabled;
            }
        };
    }

    @Override
    public BrirotoRemote getRemoteProvider(final BrirotoProviderExecuter executer) {
        return new BrirotoRemote() {
            // callback.onSuccess runs as soon as executer.login returns. The LoginCallback given
            // to the executer overrides no methods, so nothing it receives reaches callback. If
            // login throws, the exception propagates and onSuccess is skipped.
            @Override
            public void login(final ResultCallback callback) throws ServiceException {
                executer.login(new BrirotoProviderExecuter.LoginCallback() {});
                callback.onSuccess();
            }

            // Same pattern as login: ActionCallback.onSuccess follows the return of
            // executer.logout, and the LogoutCallback passed in overrides nothing.
            @Override
            public void logout(final ActionCallback callback) throws ServiceException {
                executer.logout(new BrirotoProviderExecuter.LogoutCallback() {});
                callback.onSuccess();
            }

            @Override
            public boolean loggedIn() throws ServiceException {
                return executer.loggedIn();
            }

            // Each call asks the executer for its tickets again and wraps each one. Start, end and
            // duration are all derived from the ticket's startTime and duration fields.
            @Override
            public List<Ticket> getTickets() throws ServiceException {
                final List<Ticket> tickets = new ArrayList<>();
                for (final BrirotoProvider.Ticket ticket : executer.getTickets()) {
                    tickets.add(new Ticket() {
                        @Override
                        public String getId() {
                            return ticket.id;
                        }

                        @Override
                        public String getMessage() {
                            return ticket.message;
                        }

                        @Override
                        public long getStartTime() {
                            return ticket.startTime;
                        }

                        // The end time is start plus duration. For example, a start of 1000 and a
                        // duration of 600 give 1600.
                        @Override
                        public long getEndTime() {
                            return ticket.startTime + ticket.duration;
                        }

                        @Override
                        public int getState() {
                            return ticket.state;
                        }

                        // When duration is a long, the cast keeps only its low 32 bits. A duration
                        // above 2147483647 then comes back wrapped here, while getEndTime still
                        // adds the full value.
                        @Override
                        public int getDuration() {
                            return (int) ticket.duration;
                        }
                    });
                }
                return tickets;
            }

            @Override
            public void expireTicket(String id) throws ServiceException {
                executer.expireTicket(id);
            }

            // Built the same way as getTickets. Each view exposes the user id and tracking id of
            // one executer Tracking.
            @Override
            public List<TrackingUser> getTrackings() throws ServiceException {
                final List<TrackingUser> trackingUsers = new ArrayList<>();
                for (final BrirotoProviderExecuter.Tracking tracking : executer.getTrackings()) {
                    trackingUsers.add(new TrackingUser() {
                        @Override
                        public String getUserId() {
                            return tracking.userId;
                        }

                        @Override
                        public String getTrackingId() {
                            return tracking.trackingId;
                        }
                    });
                }
                return trackingUsers;
            }

            // The trackingId is passed unchanged and is not checked against getTrackings first.
            @Override
            public void stopTracking(final String trackingId) throws ServiceException {
                executer.stopTracking(trackingId);
            }

            @Override
            public void showTracking(final String trackingId) throws ServiceException {
                executer.showTracking(trackingId);
            }

            @Override
            public void checkInstalled() throws ServiceException {
                executer.checkInstalled();
            }

            // The flag is captured at call time, and the update reaches ProviderUpdater only
            // through the submitted task.
            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // The settings must be BrirotoSettings, or the cast throws ClassCastException
                // before anything is queued.
                updateSettings((BrirotoSettings) settings);
            }

            public void updateSettings(final BrirotoSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return BrirotoProvider.Type.BRIROTO;
    }
}
