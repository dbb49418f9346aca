/*
 * Defines the abstract manager service that holds buttons and tasks, plus the immutable value
 * types they are built from. A Button or Task carries a Properties object, which groups three
 * ServiceCollection lists of Entity bindings for press, long press and double press. Each
 * with-method returns a new copy with one field replaced, so a change is made by building a
 * replacement and handing it back to the manager. Button and task listeners are registered through
 * the abstract add methods and each exposes an identifier string. One process-wide instance sits
 * in a static field set through setInstance, and the service reports MANAGER as its type.
 */
package io.selrera.core.java.services;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import io.selrera.core.Schema;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

public abstract class Manager implements Service2<Manager> {
    public static int getCounter() {
        return counter;
    }

    private static int counter;

    /**
     * Returns whatever setInstance last stored, or null if it has never been called; nothing in
     * this class sets it.
     */
    public static Manager getInstance() {
        return instance;
    }

    public static void setInstance(Manager i) {
        instance = i;
    }

    private static Manager instance;

    public abstract Collection<Button> getButtons();

    public abstract Collection<Task> getTasks();

    public abstract void dropButton(Button button);

    /**
     * Tasks are looked up and removed by identifier string, while buttons are looked up, removed
     * and forgotten by uuid string.
     */
    public abstract Task findTask(String identifier);

    public abstract void removeTask(String identifier);

    public abstract void addTask(Task task);

    public abstract void removeButton(String uuid);

    public abstract void forgetButton(String uuid);

    public abstract Button findButton(String uuid);

    public abstract void addButtonListener(ButtonListener listener);

    /**
     * Callbacks a manager implementation can invoke when a button is added, removed or changed;
     * getIdentifier gives each listener a string name.
     */
    public interface ButtonListener {
        public void onButtonAdded(Button button);

        public String getIdentifier();

        public void onButtonRemoved(Button button);

        public void onButtonChanged(Button button);
    }

    /**
     * A binding held in a ServiceCollection: S is the schema type returned by getService and D the
     * type returned by getData, alongside a Duration and an identifier; Kind is an empty marker
     * interface returned by getType.
     */
    public static abstract interface Entity<S extends Schema, D> {
        public static interface Kind {
        }

        Kind getType();

        D getData();

        S getService();

        Duration getDuration();

        String getIdentifier();
    }

    /**
     * Immutable button record: every field is final, and each with-method builds a new Button that
     * carries the other six fields over unchanged.
     */
    public static class Button {
        public final String identifier;
        public final String uuid;
        public final String name;
        public final Properties properties;
        public final io.selrera.core.buttons.Color color;
        public final io.selrera.core.buttons.SPU spu;
        public final String serialNumber;

        public Button(String identifier, String uuid, String name, Properties properties, io.selrera.core.buttons.Color color, io.selrera.core.buttons.SPU spu, String serialNumber) {
            this.identifier = identifier;
            this.uuid = uuid;
            this.name = name;
            this.properties = properties;
            this.color = color;
            this.spu = spu;
            this.serialNumber = serialNumber;
        }

        /**
         * Only the uuid differs in the result; the same properties, color and spu objects are
         * passed to the new Button rather than new ones being built.
         */
        public Button withUuid(String uuid) {
            return new Button(identifier, uuid, name, properties, color, spu, serialNumber);
        }

        public Button withName(String name) {
            return new Button(identifier, uuid, name, properties, color, spu, serialNumber);
        }

        public Button withProperties(Properties properties) {
            return new Button(identifier, uuid, name, properties, color, spu, serialNumber);
        }

        public Button withColor(io.selrera.core.buttons.Color color) {
            return new Button(identifier, uuid, name, properties, color, spu, serialNumber);
        }

        public Button withSpu(io.selrera.core.buttons.SPU spu) {
            return new Button(identifier, uuid, name, properties, color, spu, serialNumber);
        }

        public Button withSerialNumber(String serialNumber) {
            return new Button(identifier, uuid, name, properties, color, spu, serialNumber);
        }
    }

    /**
     * Immutable hours, minutes and seconds value with an activated flag; equals and hashCode both
     * use all four fields, so equal durations hash alike.
     */
    public static class Duration {
        public final int hours;
        public final int minutes;
        public final int seconds;
        public final boolean activated;

        @Override
        public int hashCode() {
            // Folds the fields with the multiply-by-31 pattern; for 0h 1m 2s activated: 0*31+1 =
            // 1, 1*31+2 = 33, 33*31+1 = 1024.
            int result = hours;
            result = 31 * result + minutes;
            result = 31 * result + seconds;
            result = 31 * result + (activated ? 1 : 0);
            return result;
        }

        /**
         * Zero in every field and not activated, so toMillis on a default Duration returns 0.
         */
        public Duration() {
            hours = 0;
            minutes = 0;
            seconds = 0;
            activated = false;
        }

        public Duration(int hours, int minutes, int seconds, boolean activated) {
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.activated = activated;
        }

        /**
         * When activated is false the result is 0 whatever the time fields hold.
         */
        public long toMillis() {
            return activated ? ((hours * 60 * 1000) + (minutes * 1000) + seconds) : 0;
        }

        @Override
        public boolean equals(Object o) {
            // Null gives false because instanceof is false for null; an instance of a subclass
            // with equal fields still compares equal.
            if (!(o instanceof Duration))
                return false;
            Duration other = (Duration) o;

            return hours == other.hours && minutes == other.minutes && seconds == other.seconds && activated == other.activated;
        }
    }

    /**
     * Groups the bindings kept for each press kind: press, long press and double press.
     */
    public static class Properties {
        private final ServiceCollection pressBindings;
        private final ServiceCollection longPressBindings;
        private final ServiceCollection doublePressBindings;

        public Properties(ServiceCollection pressBindings, ServiceCollection longPressBindings, ServiceCollection doublePressBindings) {
            this.pressBindings = pressBindings;
            this.longPressBindings = longPressBindings;
            this.doublePressBindings = doublePressBindings;
        }

        /**
         * Starts with three separate empty collections, so a new Properties has no bindings of any
         * kind.
         */
        public Properties() {
            this(new ServiceCollection(), new ServiceCollection(), new ServiceCollection());
        }

        public ServiceCollection getPressBindings() {
            return pressBindings;
        }

        public ServiceCollection getLongPressBindings() {
            return longPressBindings;
        }

        public ServiceCollection getDoublePressBindings() {
            return doublePressBindings;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, and all three collections must be non-null because
            // equals and hashCode call methods on them directly.
            if (o == null || getClass() != o.getClass()) return false;

            Properties that = (Properties) o;

            if (!pressBindings.equals(that.pressBindings)) return false;
            if (!longPressBindings.equals(that.longPressBindings)) return false;
            return doublePressBindings.equals(that.doublePressBindings);
        }

        @Override
        public int hashCode() {
            int result = pressBindings.hashCode();
            result = 31 * result + longPressBindings.hashCode();
            result = 31 * result + doublePressBindings.hashCode();
            return result;
        }
    }

    /**
     * Wraps an immutable list of entities; equality and hash follow the list, so order matters and
     * the same entities in a different order are not equal.
     */
    public static class ServiceCollection {
        private final ImmutableList<Entity<?, ?>> services;

        public ServiceCollection() {
            // The default holds an empty list.
            this(ImmutableList.of());
        }

        public ServiceCollection(ImmutableList<Entity<?, ?>> services) {
            this.services = services;
        }

        public ImmutableList<Entity<?, ?>> getServices() {
            return services;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ServiceCollection that = (ServiceCollection) o;

            return services.equals(that.services);
        }

        @Override
        public int hashCode() {
            return services.hashCode();
        }
    }

    /**
     * Immutable task record; every with-method keeps identifier and locked from this task, so
     * neither can be changed through them.
     */
    public static class Task {
        public final Icon icon;
        public final boolean locked;
        public final String name;
        public final Properties properties;
        public final Color color;
        public final String identifier;
        public final boolean enabled;

        public Task withName(String name) {
            return new Task(identifier, name, getProperties(), icon, color, enabled, locked);
        }

        public Task withColor(Color color) {
            return new Task(identifier, name, getProperties(), icon, color, enabled, locked);
        }

        public Task withIcon(Icon icon) {
            return new Task(identifier, name, getProperties(), icon, color, enabled, locked);
        }

        public Properties getProperties() {
            return properties;
        }

        public Task withProperties(Properties properties) {
            return new Task(identifier, name, properties, icon, color, enabled, locked);
        }

        public Task withEnabled(boolean enabled) {
            return new Task(identifier, name, getProperties(), icon, color, enabled, locked);
        }

        public Task(String identifier, String name, Properties properties, Icon icon, Color color, boolean enabled, boolean locked) {
            this.identifier = identifier;
            this.name = name;
            this.properties = properties;
            this.icon = icon;
            this.color = color;
            this.enabled = enabled;
            this.locked = locked;
        }

        public Task() {
            // Gives a new random UUID string as identifier, an empty name, empty bindings, the
            // FLIC icon and TEAL color, disabled and unlocked.
            this(UUID.randomUUID().toString(), "", new Properties(), Icon.FLIC, Color.TEAL, false, false);
        }

        public static enum Icon {
            SOUND,
            FLIC,
            BUTTON,
            INVERTED_BUTTON,
            TASK,
            SMILE,
            BULB,
            STAR,
            LETTER,
            BULLS_EYE,
            COMMUNICATION,
            HOME,
            CAR,
            HEART,
            CRAZY,
            FLAG,
            UNKNOWN;

            /**
             * Null or empty gives UNKNOWN, an exact constant name such as "STAR" gives STAR, and
             * any other text, including another case like "star", makes valueOf throw, which is
             * caught and also gives UNKNOWN.
             */
            public static Icon getTaskIcon(String key) {
                if (Strings.isNullOrEmpty(key)) {
                    return UNKNOWN;
                }
                try {
                    return Icon.valueOf(key);
                } catch (IllegalArgumentException exception) {
                    return UNKNOWN;
                }
            }
        }

        public static enum Color {
            GRAY,
            ORANGE,
            RED,
            BROWN,
            TEAL,
            BLUE,
            PURPLE,
            PINK,
            UNKNOWN;

            /**
             * Same rule as Icon.getTaskIcon: "BLUE" gives BLUE, while null, empty or unmatched
             * text gives UNKNOWN.
             */
            public static Color getTaskColor(String key) {
                if (Strings.isNullOrEmpty(key)) {
                    return UNKNOWN;
                }
                try {
                    return Color.valueOf(key);
                } catch (IllegalArgumentException exception) {
                    return UNKNOWN;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Task task = (Task) o;

            // Identifier and name may be null since Objects.equals handles that, but properties
            // must not be null; icon is not compared, so tasks differing only in icon are equal.
            if (!Objects.equals(identifier, task.identifier)) return false;
            if (!Objects.equals(name, task.name)) return false;
            if (!properties.equals(task.properties)) return false;
            if (color != task.color) return false;
            if (enabled != task.enabled) return false;
            return locked == task.locked;

        }

        @Override
        public int hashCode() {
            // Uses the same six fields as equals and likewise leaves out icon, keeping equal tasks
            // at equal hashes.
            return Objects.hash(identifier, name, properties, color, enabled, locked);
        }
    }

    public abstract void addTaskListener(TaskListener listener);

    /**
     * Task counterpart of ButtonListener, with added, removed and changed callbacks and an
     * identifier.
     */
    public interface TaskListener {
        public void onTaskAdded(Task task);

        public String getIdentifier();

        public void onTaskRemoved(Task task);

        public void onTaskChanged(Task task);
    }

    /**
     * ServiceStarter keys this service by the value returned here when ordering and wiring
     * dependencies.
     */
    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.MANAGER;
    }

    public static enum Type implements ServiceType {
        MANAGER
    }
}
