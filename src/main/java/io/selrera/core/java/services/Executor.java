/*
 * Declares the service API for buttons and providers, which subclasses implement, and shares one
 * instance through static setInstance and getInstance, null until set. The nested classes are the
 * values passed around: ButtonEntry and FlicButton describe a button, and Environment says whether
 * an event came from a button or a task. Each listener interface carries a getId beside its
 * callbacks.
 */
package io.selrera.core.java.services;

import io.selrera.core.Schema;
import io.selrera.core.buttons.SPU;
import io.selrera.core.service.Service2;
import io.selrera.core.java.providers.ProviderExecuter;

import java.util.List;

/**
 * The service for buttons and providers.
 */
public abstract class Executor implements Service2<Executor> {

    public enum Type implements ServiceType {
        EXECUTOR;
    }

    private static Executor instance;

    @Override
    public Service2.ServiceType getServiceType() {
        return getType();
    }

    public static Executor getInstance() {
        return instance;
    }

    public static void setInstance(Executor instance) {
        Executor.instance = instance;
    }

    public Type getType() {
        return Type.EXECUTOR;
    }


    public abstract void addListener(ExecutorListener listener);

    public abstract void addButtonListener(ButtonListener buttonListener);

    public abstract void addProviderListener(ProviderListener providerListener);

    public abstract void addButton(ButtonEntry buttonEntry);

    public abstract void addButtonEventListener(String uuid, ButtonEventListener buttonEventListener);

    public abstract List<FlicButton> getButtons();

    public abstract List<ProviderExecuter<?, ?, ?>> getProviders();

    /**
     * T is inferred from the call site rather than checked against type. A mismatch therefore
     * shows up as a ClassCastException where the result is assigned.
     */
    public abstract <T extends ProviderExecuter<?, ?, ?>> T getProviderExecuter(Provider.ProviderType type);

    public abstract void updateButton(FlicButton buttonState);

    public abstract void removeButton(String uuid);

    public abstract FlicButton getButton(String uuid);

    public abstract void removeProvider(String uuid);

    public abstract ButtonEntry getButtonEntry(String uuid);

    public abstract void connectButton(String uuid);

    public abstract void disconnectButton(String uuid);

    public abstract void verifyButton(String uuid);

    /**
     * Immutable record of a registered button: its uuid, its manager properties and whether it is
     * disabled.
     */
    public static class ButtonEntry {
        public final String uuid;
        public final Manager.Properties managerInfo;
        public final boolean disabled;

        public ButtonEntry(String uuid, Manager.Properties properties, boolean disabled) {
            this.uuid = uuid;
            this.managerInfo = properties;
            this.disabled = disabled;
        }
    }

    public static class FlicButton {
        public final String name;
        public final boolean connected;
        public final Manager.Properties managerInfo;

        public FlicButton(String name, Manager.Properties managerInfo, boolean connected) {
            this.name = name;
            this.managerInfo = managerInfo;
            this.connected = connected;
        }

        /**
         * Copies the button with only the connection flag changed and leaves this instance
         * untouched.
         */
        public FlicButton withConnected(boolean connected) {
            return new FlicButton(this.name, this.managerInfo, connected);
        }

        /**
         * The gesture kinds a button trigger can fire on; FlicInfo records which one an event came
         * from.
         */
        public static enum TriggerType {
            ON_CLICK,
            ON_DOUBLE_CLICK,
            ON_HOLD
        }
    }
    
    /**
     * Context of one execution. It can only be built through ofFlic or ofTask, so exactly one of
     * flicInfo and taskInfo is set and type names which one. enabled is the only mutable field,
     * and it starts false because neither factory sets it.
     */
    public static class Environment {
        public final Type type;
        public final FlicInfo flicInfo;
        public final TaskInfo taskInfo;
        public boolean enabled;
        
        private Environment(Type type, FlicInfo flicInfo, TaskInfo taskInfo) {
            this.type = type;
            this.flicInfo = flicInfo;
            this.taskInfo = taskInfo;
        }

        public static enum Type {
            FLIC,
            TASK
        }

        public static Environment ofFlic(FlicInfo flicInfo) {
            return new Environment(Type.FLIC, flicInfo, null);
        }

        public static Environment ofTask(TaskInfo taskInfo) {
            return new Environment(Type.TASK, null, taskInfo);
        }

        public static class FlicInfo {
            public final String uuid;
            public final String serialNumber;
            public final SPU spu;
            public final String name;
            public final FlicButton.TriggerType triggerType;

            /**
             * The constructor takes name, uuid, triggerType, spu, serialNumber, an order that
             * differs from the field order.
             */
            public FlicInfo(String name, String uuid, FlicButton.TriggerType triggerType, SPU spu, String serialNumber) {
                this.name = name;
                this.uuid = uuid;
                this.triggerType = triggerType;
                this.spu = spu;
                this.serialNumber = serialNumber;
            }
        }

        public static class TaskInfo {
            public final String taskId;

            public TaskInfo(String taskId) {
                this.taskId = taskId;
            }
        }
    }

    public static interface ExecutorListener {

        void onEnvironmentChanged(Manager.Entity<?, ?> entity, Environment environment);

        String getId();
    }

    public static interface ButtonListener {
        void onButtonAdded(FlicButton buttonState);

        String getId();
    }

    public static interface ProviderListener {
        void onProviderUpdated(Provider<?, ?> provider);

        String getId();
    }

    /**
     * Read accessors plus copy-style setters. AbstractProvider implements the with-methods by
     * building a new instance, so callers must keep the returned value.
     */
    public static interface Provider<S extends Schema, D> {
        S getSettings();
        Provider<S, D> withSettings(S settings);

        boolean isDisabled();
        Provider<S, D> withDisabled(boolean disabled);

        D getData();

        ProviderType getType();

        /**
         * Has no methods. Registry.parseType matches type names through toString, so a type's
         * string form is what appears in the serialized JSON.
         */
        interface ProviderType {
        }
    }

    public static interface ButtonEventListener {

        void onButtonHold(String uuid, boolean cancelled);

        void onButtonClick(String uuid, boolean cancelled);

        void onButtonDoubleClick(String uuid, boolean cancelled);

        String getId();
    }

}
