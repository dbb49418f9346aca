/*
 * Converts IR provider settings, recorded command lists and the remote recording interface to and
 * from Parcel form. parcelData and unparcelProviderData carry each IrCommand as a CodeParcel
 * holding its id, name and code array, while settings travel as a SettingsParcel that writes no
 * fields. parcelRemote exposes a local RemoteProvider through a RecordingService stub, and
 * unparcelRemoteProvider wraps the received binder so each RemoteProvider call crosses to that
 * stub. Callback errors travel as enum ordinals and are rebuilt on the other side, so each enum
 * must keep the same constant order in both processes.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.core.Schema;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.IRProvider;
import io.selrera.service.jidl.java.callbacks.RecordCallback;
import io.selrera.service.jidl.java.callbacks.RecordingIdsCallback;
import io.selrera.service.jidl.java.callbacks.RecordingService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.IRProviderSettings;

import java.util.ArrayList;
import java.util.List;

public class IRProviderParceler implements ProviderParceler<IRProviderSettings, IRProvider.IrDevice, IRProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel parcel, IRProviderSettings settings) {
        // SettingsParcel writes no fields, so none of the settings' values reach the parcel.
        parcel.writeTypedObject(new SettingsParcel(settings));
    }

    /**
     * Settings round-trip as an empty SettingsParcel, so a fresh IRProviderSettings is always returned.
     */
    @Override
    public IRProviderSettings unparcelSettings(Parcel parcel) {
        SettingsParcel settingsParcel = parcel.readTypedObject(SettingsParcel.CREATOR);
        return settingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel parcel, IRProvider.IrDevice data) {
        // Each IrCommand is wrapped in a CodeParcel in the order getCommands returns.
        // unparcelProviderData reads them back in that order.
        List<CodeParcel> providersParcels = new ArrayList<CodeParcel>();
        for (IRProvider.IrCommand command : data.getCommands()) {
            providersParcels.add(new CodeParcel(command));
        }
        parcel.writeTypedList(providersParcels);
    }

    @Override
    public IRProvider.IrDevice unparcelProviderData(Parcel parcel) {
        // The list fills itself in its instance initializer from the typed CodeParcel list and
        // keeps only the IrCommand each parcel holds.
        final List<? extends IRProvider.IrCommand> commands = new ArrayList<IRProvider.IrCommand>() {
            {
                List<CodeParcel> codeParcels = parcel.createTypedArrayList(CodeParcel.CREATOR);
                for (CodeParcel code : codeParcels) {
                    add(code.device);
                }
            }
        };

        // getCommands returns this one list on every call.
        return new IRProvider.IrDevice() {
            @Override
            public List<? extends IRProvider.IrCommand> getCommands() {
                return commands;
            }
        };
    }

    /**
     * The stub's method names differ from the provider's: addProvider is bind. The proxy in
     * unparcelRemoteProvider uses the same mapping.
     */
    @Override
    public void parcelRemote(Parcel parcel, final IRProvider.RemoteProvider remoteProvider) {
        // Each stub method forwards to remoteProvider. A ServiceException is rethrown as
        // RuntimeException in every method except setDisabled, which wraps it in RemoteException.
        parcel.writeInterface(new RecordingService.Stub() {
            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }

            @Override
            public void addProvider(SettingsParcel providerSettings) throws RemoteException {
                try {
                    // providerSettings.settings is a default IRProviderSettings, because
                    // SettingsParcel writes nothing on the sending side.
                    remoteProvider.bind(providerSettings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void startRecording(final RecordingIdsCallback recordingCallback) throws RemoteException {
                // linkedRecorder stays null until linkToDeath has returned, so the catch block
                // only unlinks a recipient that was actually registered.
                IBinder.DeathRecipient linkedRecorder = null;
                try {
                    // Cancel the recording if the caller's process dies before a result is delivered.
                    final IBinder.DeathRecipient cancelRecorder = new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            try {
                                remoteProvider.refreshRecordings();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    };
                    // Linking before remoteProvider.startRecording puts the recipient in place
                    // before any result can arrive.
                    recordingCallback.asBinder().linkToDeath(cancelRecorder);
                    linkedRecorder = cancelRecorder;
                    remoteProvider.startRecording(new IRProvider.RemoteProvider.IRRecordCallback() {
                        @Override
                        public void onRecorded(int[] irCode) throws ServiceException {
                            try {
                                // The recipient is unlinked before the result is delivered, so a
                                // later death of the caller no longer triggers refreshRecordings
                                // for this request.
                                recordingCallback.asBinder().unlinkToDeath(cancelRecorder);
                                recordingCallback.onIds(irCode);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                recordingCallback.asBinder().unlinkToDeath(cancelRecorder);
                                // The proxy decodes this ordinal with
                                // IRRecordCallback.Error.values().
                                recordingCallback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // When the provider call fails, the recipient registered above is removed so
                    // it does not remain linked for a request that never started.
                    if (linkedRecorder != null) {
                        recordingCallback.asBinder().unlinkToDeath(linkedRecorder);
                    }
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void play(String commandId, final RecordCallback recordCallback) throws RemoteException {
                try {
                    remoteProvider.play(commandId, new IRProvider.RemoteProvider.PlayCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                recordCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The proxy decodes this ordinal with PlayCallback.Error.values().
                                recordCallback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void saveRecording(String id, String name, int[] code) throws RemoteException {
                try {
                    remoteProvider.saveRecording(id, name, code);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeRecording(String commandId) throws RemoteException {
                try {
                    remoteProvider.removeRecording(commandId);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void refreshRecordings() throws RemoteException {
                try {
                    remoteProvider.refreshRecordings();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public IRProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // The binder read here is the RecordingService stub that parcelRemote writes.
        final RecordingService recordingService = RecordingService.Stub.asInterface(parcel.readBinder());
        return new IRProvider.RemoteProvider() {
            // Any Schema other than IRProviderSettings fails the cast before anything is sent.
            @Override
            public void bind(Schema settings) throws ServiceException {
                addProvider((IRProviderSettings) settings);
            }

            @Override
            public void startRecording(final IRRecordCallback recordingCallback) throws ServiceException {
                try {
                    // A new RecordingIdsCallback stub is made for each call. Its binder is the one
                    // the stub side links to death and unlinks on result.
                    recordingService.startRecording(new RecordingIdsCallback.Stub() {
                        @Override
                        public void onIds(int[] irCode) throws RemoteException {
                            try {
                                recordingCallback.onRecorded(irCode);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // The int is an ordinal. A value outside the range of
                                // IRRecordCallback.Error throws ArrayIndexOutOfBoundsException.
                                recordingCallback.onError(IRRecordCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A failed transaction surfaces as a ServiceException, the checked exception
                    // the RemoteProvider methods declare.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refreshRecordings() throws ServiceException {
                try {
                    // On the stub side this lands in
                    // refreshRecordings, the same call the death recipient makes.
                    recordingService.refreshRecordings();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void play(String commandName, final PlayCallback playCallback) throws ServiceException {
                try {
                    recordingService.play(commandName, new RecordCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                playCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                // An ordinal outside the range of PlayCallback.Error throws
                                // ArrayIndexOutOfBoundsException before playCallback is reached.
                                playCallback.onError(PlayCallback.Error.values()[errorCode]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void saveRecording(String id, String name, int[] code) throws ServiceException {
                try {
                    recordingService.saveRecording(id, name, code);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeRecording(String commandId) throws ServiceException {
                try {
                    recordingService.removeRecording(commandId);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    recordingService.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // This method has no @Override; bind reaches it. The stub's addProvider turns it back
            // into a bind call on the far side.
            public void addProvider(IRProviderSettings settings) throws ServiceException {
                try {
                    recordingService.addProvider(new IRProviderParceler.SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // This type comes from the actions package's IRProvider, not from the cache-provider
        // IRProvider imported at the top.
        return io.selrera.actions.java.providers.IRProvider.Type.IR;
    }

    public static class SettingsParcel implements Parcelable {
        public final IRProviderSettings settings;

        public static final Creator<IRProviderParceler.SettingsParcel> CREATOR = new Creator<IRProviderParceler.SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel parcel) {
                return new SettingsParcel(parcel);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };

        public SettingsParcel(IRProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry nothing over the parcel; a fresh instance is created on read.
        protected SettingsParcel(Parcel parcel) {
            settings = new IRProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }
    }

    /**
     * Carries one IrCommand. The reading constructor rebuilds an IrCommand whose getters return
     * the id, name and code array that were read.
     */
    public static class CodeParcel implements Parcelable {
        public final IRProvider.IrCommand device;

        public static final Creator<IRProviderParceler.CodeParcel> CREATOR = new Creator<IRProviderParceler.CodeParcel>() {
            @Override
            public CodeParcel createFromParcel(Parcel parcel) {
                return new CodeParcel(parcel);
            }

            @Override
            public CodeParcel[] newArray(int size) {
                return new CodeParcel[size];
            }
        };

        protected CodeParcel(Parcel parcel) {
            // The read order, id, name and then the int array, must match writeToParcel.
            final String id = parcel.readString();
            final String name = parcel.readString();
            // createIntArray pairs with writeIntArray in writeToParcel. getCodes then hands out
            // this same array on every call.
            final int[] codes = parcel.createIntArray();
            device = new IRProvider.IrCommand() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public int[] getCodes() {
                    return codes;
                }
            };
        }

        public CodeParcel(IRProvider.IrCommand command) {
            this.device = command;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(device.getId());
            parcel.writeString(device.getName());
            parcel.writeIntArray(device.getCodes());
        }
    }

}
