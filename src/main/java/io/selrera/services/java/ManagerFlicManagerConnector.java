/*
 * Bridges two button registries: Manager's buttons are pushed to FlicManager for connection or
 * removal, and buttons FlicManager reports are created or updated in Manager, matched by
 * FlicManager's name against Manager's findButton. initialize registers a Manager button listener
 * and a FlicManager scan listener, then submits a background task that syncs the buttons both
 * sides already hold. The listeners and the task reach the two services partly through the
 * references taken from the services map and partly through their static getInstance accessors.
 * Every change to Manager goes through dropButton with a complete Button value.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagerFlicManagerConnector implements Service2<ManagerFlicManagerConnector> {
    /**
     * Static holder filled only by setInstance; getInstance returns null until some caller sets
     * it.
     */
    private static ManagerFlicManagerConnector instance;
    private static final Logger logger = LoggerFactory.getLogger(ManagerFlicManagerConnector.class);

    public static ManagerFlicManagerConnector getInstance() {
        return instance;
    }

    public static void setInstance(ManagerFlicManagerConnector i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MANAGER_FLIC_MANAGER_CONNECTOR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // initialize reads both of these entries from its services map and casts them, so the map
        // must hold a Manager under MANAGER and a FlicManager under FLIC_MANAGER.
        return ImmutableSet.copyOf(new ServiceType[]{Manager.Type.MANAGER, FlicManager.Type.FLIC_MANAGER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        // These two references are captured by the background sync task below, while the listener
        // bodies call the static getInstance accessors instead.
        final Manager manager = (Manager)services.get(Manager.Type.MANAGER);
        final FlicManager flicManager = (FlicManager)services.get(FlicManager.Type.FLIC_MANAGER);

        // Registered before the sync task is submitted, so additions made while the task runs
        // still reach this listener.
        manager.addButtonListener(new Manager.ButtonListener() {
            @Override
            public void onButtonAdded(Manager.Button button) {
                FlicManager.ButtonState state = FlicManager.getInstance().getButtonState(button.identifier);
                // A null state means FlicManager has no record of this identifier. Only a verified
                // button without activeDisconnect is connected explicitly here.
                if (state != null && state.verified && !state.activeDisconnect) {
                    FlicManager.getInstance().connectButton(button.identifier);
                }
            }

            @Override
            public void onButtonRemoved(Manager.Button button) {
                // Identifiers FlicManager does not know are skipped; for known ones
                // disconnectButton runs before removeButton, so the identifier is still recorded
                // when it is disconnected.
                if (FlicManager.getInstance().getButtonState(button.identifier) != null) {
                    FlicManager.getInstance().disconnectButton(button.identifier);
                    FlicManager.getInstance().removeButton(button.identifier);
                }
            }

            // Edits to a Manager button are not forwarded to FlicManager.
            @Override
            public void onButtonChanged(Manager.Button button) {
            }

            @Override
            public String getIdentifier() {
                return "ManagerFlicManagerConnector";
            }
        });

        // Discovery can create a Manager button; a change report can only update a button that
        // already exists.
        flicManager.addScanListener(new FlicManager.ScanListener() {
            @Override
            public void onButtonDiscovered(FlicManager.ButtonState state) {
                Manager.Button button = Manager.getInstance().findButton(state.name);

                // A missing color becomes FLIC_COLOR_UNKNOWN and a missing spu becomes SPU.FLIC,
                // and the new button is stored before updateButton runs; updateButton then calls
                // dropButton again only if some field of state differs from this button.
                if (button == null) {
                    button = new Manager.Button(state.name, state.uuid, null, new Manager.Properties(), state.color != null ? state.color : Color.FLIC_COLOR_UNKNOWN, state.spu != null ? state.spu : SPU.FLIC, state.serialNumber);
                    Manager.getInstance().dropButton(button);
                }

                updateButton(state, button);
            }

            @Override
            public void onButtonChanged(FlicManager.ButtonState state) {
                Manager.Button button = Manager.getInstance().findButton(state.name);

                // A change for a name Manager does not hold is dropped rather than creating a
                // button.
                if (button == null) {
                    return;
                }

                updateButton(state, button);
            }

            // Button is replaced through with* copies. A field is copied only when it is
            // non-null, not UNKNOWN and different, and dropButton runs once, only if at least one
            // field changed.
            private void updateButton(FlicManager.ButtonState state, Manager.Button button) {
                boolean modified = false;
                // Example: state has color FLIC_COLOR_UNKNOWN and a serial number the button
                // lacks; the button's color is kept, the serial number is copied, modified becomes
                // true and dropButton runs once.
                if (state.color != null && state.color != Color.FLIC_COLOR_UNKNOWN && !state.color.equals(button.color)) {
                    button = button.withColor(state.color);
                    modified = true;
                }

                if (state.spu != null && state.spu != SPU.UNKNOWN && !state.spu.equals(button.spu)) {
                    button = button.withSpu(state.spu);
                    modified = true;
                }

                // Unlike color and spu, uuid and serial number have no UNKNOWN value, so only null
                // skips them.
                if (state.uuid != null && !state.uuid.equals(button.uuid)) {
                    button = button.withUuid(state.uuid);
                    modified = true;
                }

                if (state.serialNumber != null && !state.serialNumber.equals(button.serialNumber)) {
                    button = button.withSerialNumber(state.serialNumber);
                    modified = true;
                }

                if (modified) {
                    Manager.getInstance().dropButton(button);
                }
            }

            // A removal or connection event from FlicManager leaves Manager untouched.
            @Override
            public void onButtonRemoved(FlicManager.ButtonState state) {
            }

            @Override
            public void onButtonConnected(String uuid) {
            }

            @Override
            public void onButtonReady(String uuid) {
            }

            @Override
            public void onButtonConnectionFailed(String uuid, int reason) {
            }

            @Override
            public void onButtonDisconnected(String uuid, int reason) {
            }

            @Override
            public String getId() {
                return "ManagerFlicManagerConnector";
            }
        });

        // Synchronise the buttons already known to either manager
        ThreadPools.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // First pass applies the same connect rule as onButtonAdded to every button
                // Manager already holds.
                for (Manager.Button button : manager.getButtons()) {
                    logger.info("moving from manager to flicManager: " + button.identifier);
                    FlicManager.ButtonState state = FlicManager.getInstance().getButtonState(button.identifier);
                    if (state != null && state.verified && !state.activeDisconnect) {
                        FlicManager.getInstance().connectButton(button.identifier);
                    }
                }

                // Second pass copies each FlicManager button into Manager, matched by name.
                for (FlicManager.ButtonState state : flicManager.getButtons()) {
                    logger.info("moving from flicManager to manager: " + state.name);
                    Manager.Button button = Manager.getInstance().findButton(state.name);
                    if (button == null) {
                        // Here color and spu are passed exactly as state holds them, without the
                        // defaults used in onButtonDiscovered.
                        button = new Manager.Button(state.name, state.uuid, null, new Manager.Properties(), state.color, state.spu, state.serialNumber);
                        Manager.getInstance().dropButton(button);
                    } else {
                        // This branch compares only color, spu and serial number, using the same
                        // null and UNKNOWN rules as updateButton, and calls dropButton once if any
                        // changed.
                        boolean modified = false;
                        if (state.color != null && state.color != Color.FLIC_COLOR_UNKNOWN && !state.color.equals(button.color)) {
                            button = button.withColor(state.color);
                            modified = true;
                        }

                        if (state.spu != null && state.spu != SPU.UNKNOWN && !state.spu.equals(button.spu)) {
                            button = button.withSpu(state.spu);
                            modified = true;
                        }

                        if (state.serialNumber != null && !state.serialNumber.equals(button.serialNumber)) {
                            button = button.withSerialNumber(state.serialNumber);
                            modified = true;
                        }


                        if (modified) {
                            Manager.getInstance().dropButton(button);
                        }
                    }
                }
            }
        });
    }

    /**
     * Single constant under which this service is known to the service framework.
     */
    public enum Type implements ServiceType {MANAGER_FLIC_MANAGER_CONNECTOR}
}
