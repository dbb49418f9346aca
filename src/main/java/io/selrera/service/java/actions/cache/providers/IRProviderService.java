/*
 * Adapts the IR provider to the service cache's ProviderService contract. getProviderData exposes
 * the provider's stored recordings as IR commands. getRemoteProvider wraps an executer so that
 * recording, playback, saving, removal, disabling and settings updates each run as a task handed
 * to Threads.submit. Executer callbacks are relayed to the caller's callbacks, and any
 * ServiceException the caller's callback throws is logged and swallowed. Recordings are looked up
 * by id when a play task runs, so a recording removed before then is reported as
 * RECORDING_NOT_FOUND.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.IRProvider;
import io.selrera.actions.java.providers.IRProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.IRProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRProviderService implements
        ProviderService<IRProviderSettings, IRProvider.IrData, IRProvider, IRProviderExecuter, io.selrera.service.java.cache.providers.IRProvider.IrDevice, io.selrera.service.java.cache.providers.IRProvider.RemoteProvider> {

    /**
     * Shared by every relay in the anonymous classes below, which log through the qualified name
     * IRProviderService.logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(IRProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.IRProvider.IrDevice getProviderData(final IRProvider provider) {
        return new io.selrera.service.java.cache.providers.IRProvider.IrDevice() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.IRProvider.IrCommand> getCommands() {
                List<io.selrera.service.java.cache.providers.IRProvider.IrCommand> commands = new ArrayList<>();
                Iterator<?> recordings = provider.getData().recordings.values().iterator();
                while (recordings.hasNext()) {
                    // Each map value is cast to IrRecording, so a value of another type throws
                    // ClassCastException out of getCommands.
                    final IRProvider.IrRecording recording = (IRProvider.IrRecording) recordings.next();
                    commands.add(new io.selrera.service.java.cache.providers.IRProvider.IrCommand() {
                        @Override
                        public String getId() {
                            return recording.id;
                        }

                        @Override
                        public String getName() {
                            return recording.name;
                        }

                        @Override
                        public int[] getCodes() {
                            // Returns the recording's own array field. Whatever the caller does
                            // with the result acts on the array held by that recording object.
                            return recording.data;
                        }
                    });
                }
                return commands;
            }
        };
    }

    @Override
    public io.selrera.service.java.cache.providers.IRProvider.RemoteProvider getRemoteProvider(final IRProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.IRProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The settings must be an IRProviderSettings, otherwise ClassCastException is thrown
                // before anything is queued.
                applyIrSettings((IRProviderSettings) settings);
            }

            @Override
            public void startRecording(final io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.IRRecordCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.record(new IRProviderExecuter.IRRecordCallback() {
                            @Override
                            public void onRecorded(int[] data) {
                                try {
                                    callback.onRecorded(data);
                                } catch (ServiceException e) {
                                    IRProviderService.logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(IRProviderExecuter.IRRecordCallback.Error error) {
                                try {
                                    callback.onError(convertRecordError(error));
                                } catch (ServiceException e) {
                                    IRProviderService.logger.error("", e);
                                }
                            }

                            // Maps the three record errors to the service errors of the same name.
                            // Any other constant throws RuntimeException, which escapes onError
                            // because only ServiceException is caught there.
                            private io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.IRRecordCallback.Error convertRecordError(IRProviderExecuter.IRRecordCallback.Error e) {
                                switch (e) {
                                    case NETWORK_ERROR:
                                        return io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.IRRecordCallback.Error.NETWORK_ERROR;
                                    case CANCELLED:
                                        return io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.IRRecordCallback.Error.CANCELLED;
                                    case ALREADY_RECORDING:
                                        return io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.IRRecordCallback.Error.ALREADY_RECORDING;
                                }
                                throw new RuntimeException();
                            }
                        });
                    }
                });
            }

            @Override
            public void refreshRecordings() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.cancelRecord();
                    }
                });
            }

            @Override
            public void play(final String recordingId, final io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.PlayCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        IRProvider.IrRecording recording = executer.getProvider().getData().recordings.get(recordingId);
                        if (recording != null) {
                            executer.play(recording.data, new IRProviderExecuter.PlayCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        callback.onSuccess();
                                    } catch (ServiceException e) {
                                        IRProviderService.logger.error("", e);
                                    }
                                }

                                @Override
                                public void onError(IRProviderExecuter.PlayCallback.Error error) {
                                    try {
                                        callback.onError(convertPlayError(error));
                                    } catch (ServiceException e) {
                                        IRProviderService.logger.error("", e);
                                    }
                                }

                                // Two executer play errors map by name. RECORDING_NOT_FOUND is
                                // produced only by the lookup branch, and any other constant
                                // throws RuntimeException.
                                private io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.PlayCallback.Error convertPlayError(IRProviderExecuter.PlayCallback.Error e) {
                                    switch (e) {
                                        case NETWORK_ERROR:
                                            return io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.PlayCallback.Error.NETWORK_ERROR;
                                        case IR_ERROR:
                                            return io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.PlayCallback.Error.IR_ERROR;
                                    }
                                    throw new RuntimeException();
                                }
                            });
                        } else {
                            try {
                                callback.onError(io.selrera.service.java.cache.providers.IRProvider.RemoteProvider.PlayCallback.Error.RECORDING_NOT_FOUND);
                            } catch (ServiceException e) {
                                IRProviderService.logger.error("", e);
                            }
                        }
                    }
                });
            }

            @Override
            public void saveRecording(final String id, final String name, final int[] data) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.saveRecording(new IRProvider.IrRecording(id, name, data));
                    }
                });
            }

            @Override
            public void removeRecording(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeRecording(id);
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // Called by bind after its cast. The settings object is captured by reference and
            // reaches ProviderUpdater only when the task runs.
            public void applyIrSettings(final IRProviderSettings cloudSettings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, cloudSettings);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return IRProvider.Type.IR;
    }
}
