/*
 * Keeps per-action state for actions bound to physical buttons and to uuid-keyed entries, and runs
 * those actions when button events arrive or when asked by action id. Registering a button
 * (updateButton) or an entry (addButton) creates, updates or terminates state through the
 * ActionExecuter matched to each bound entity's kind, and a button's first registration also
 * subscribes to the button manager's events. Each event becomes a click, double-click or hold, is
 * filtered by the trigger mode derived from the button's bindings, and reaches executeAction
 * either at once or after the entity's delay. executeAction stores the returned state and notifies
 * execution listeners, while initialize forwards provider updates to provider listeners.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Permissions;
import io.selrera.core.service.Service2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class Executor extends io.selrera.core.java.services.Executor {
  private static final Logger logger = LoggerFactory.getLogger(Executor.class);

  /**
   * An entity whose kind has no executer here gets no state entry, and executeAction skips it with
   * a warning.
   */
  private final Map<Manager.Entity.Kind, ActionExecuter<?, ?>> actionExecuters;
  /**
   * initialize installs one forwarding listener on each of these executers.
   */
  private final Map<Provider.ProviderType, ProviderExecuter<?, ?, ?>> providerExecuters;

  /**
   * State per entity identifier. A key is present only while some registered button or entry binds
   * that entity, and delayed runs check for the key, so an action unbound during its delay does
   * not run.
   */
  private final Map<String, Object> actionStates;
  /**
   * Keyed by button name. The dispatch methods look up the device id from an event here, so events
   * from devices not registered under that name are ignored.
   */
  private final Map<String, FlicButton> flicButtons;
  /**
   * Entries added through addButton, keyed by uuid, and removed by removeProvider.
   */
  private final Map<String, ButtonEntry> triggers;
  /**
   * Keyed by listener id, so adding a listener whose id already exists replaces the earlier one.
   */
  private final Map<String, ExecutorListener> executionListeners;
  /**
   * Button name to (listener id to listener); an inner map is created only when the first listener
   * for that name is added.
   */
  private final Map<String, Map<String, ButtonEventListener>> buttonEnvironmentListeners;
  private final Map<String, ButtonListener> buttonListeners;
  private final Map<String, ProviderListener> providerListeners;

  /**
   * Only the two executer maps come from the caller. All other maps start empty and are filled by
   * the add and update methods.
   */
  public Executor(Map<Manager.Entity.Kind, ActionExecuter<?, ?>> actionExecuters, Map<Provider.ProviderType, ProviderExecuter<?, ?, ?>> providerExecuters) {
    this.actionExecuters = actionExecuters;
    this.providerExecuters = providerExecuters;

    this.actionStates = new HashMap<>();
    this.flicButtons = new HashMap<>();
    this.triggers = new HashMap<>();
    this.executionListeners = new HashMap<>();
    this.buttonEnvironmentListeners = new HashMap<>();
    this.buttonListeners = new HashMap<>();
    this.providerListeners = new HashMap<>();
  }

  @Override
  public Set<? extends Service2.ServiceType> getDependencies() {
    // Declares no services that must be initialized before this one.
    return ImmutableSet.of();
  }

  /**
   * Asks the kind's executer for fresh state and stores it under the entity identifier. Without an
   * executer nothing is stored, so the next registration of that entity comes back here rather
   * than to updateState.
   */
  private <S extends Schema, D, St> void initState(Manager.Entity<S, D> entity) {
    ActionExecuter<Manager.Entity<S, D>, St> executer = (ActionExecuter<Manager.Entity<S, D>, St>) actionExecuters.get(entity.getType());
    if (executer != null) {
      actionStates.put(entity.getIdentifier(), executer.newState(entity));
    }
  }

  /**
   * Called only when the identifier already has state, and replaces that state with whatever
   * update returns for the changed entity.
   */
  private <S extends Schema, D, St> void updateState(Manager.Entity<S, D> entity) {
    ActionExecuter<Manager.Entity<S, D>, St> executer = (ActionExecuter<Manager.Entity<S, D>, St>) actionExecuters.get(entity.getType());
    if (executer != null) {
      St state = (St) actionStates.get(entity.getIdentifier());
      actionStates.put(entity.getIdentifier(), executer.update(entity, state));
    }
  }

  /**
   * Terminates the state before removing its key. Once the key is gone, a delayed run scheduled
   * earlier by dispatchActions finds no state and does nothing.
   */
  private <S extends Schema, D, St> void terminateState(Manager.Entity<S, D> entity) {
    ActionExecuter<Manager.Entity<S, D>, St> executer = (ActionExecuter<Manager.Entity<S, D>, St>) actionExecuters.get(entity.getType());
    if (executer != null) {
      St state = (St) actionStates.get(entity.getIdentifier());
      executer.terminate(state);
      actionStates.remove(entity.getIdentifier());
    }
  }

  @Override
  public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> consumed) {
    // Each listener fans an update out to the provider listeners present when the update arrives,
    // so listeners added after initialize still receive later updates.
    for (ProviderExecuter<?, ?, ?> executer : providerExecuters.values()) {
      executer.setProviderUpdateListener(new ProviderListener() {
        @Override
        public void onProviderUpdated(Provider<?, ?> provider) {
          for (Executor.ProviderListener listener : providerListeners.values()) {
            listener.onProviderUpdated(provider);
          }
        }

        @Override
        public String getId() {
          return "Executor";
        }
      });
    }
  }

  /**
   * Subscribes under the listener id "Executor", the same id that unregisterButtonCallback
   * removes. Each callback resolves the device through Manager and passes its uuid as the click
   * id, and the mode argument names the event style. Because the dispatchers drop events whose
   * style differs from the button's current trigger mode, only the style matching the bindings
   * acts.
   */
  private void registerButtonCallback(final String name) {
    FlicManager.getInstance().addButtonListener(name, new FlicManager.ManagerListener() {
      @Override
      public void onButtonUpOrDown(String deviceId, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
        Manager.Button button = Manager.getInstance().findButton(deviceId);
        // Only the down transition dispatches; up events are ignored.
        if (button != null && isDown) {
          dispatchClick(deviceId, button.uuid, TriggerMode.DOWN, wasQueued);
        }
      }

      @Override
      public void onButtonClickOrHold(String deviceId, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
        Manager.Button button = Manager.getInstance().findButton(deviceId);
        if (button != null) {
          if (isClick) {
            dispatchClick(deviceId, button.uuid, TriggerMode.CLICK_HOLD, wasQueued);
          } else if (isHold) {
            dispatchHold(deviceId, button.uuid, TriggerMode.CLICK_HOLD, wasQueued);
          }
        }
      }

      @Override
      public void onButtonSingleOrDoubleClick(String deviceId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
        Manager.Button button = Manager.getInstance().findButton(deviceId);
        if (button != null) {
          if (isSingleClick) {
            dispatchClick(deviceId, button.uuid, TriggerMode.CLICK_DOUBLECLICK, wasQueued);
          } else {
            dispatchDoubleClick(deviceId, button.uuid, TriggerMode.CLICK_DOUBLECLICK, wasQueued);
          }
        }
      }

      @Override
      public void onButtonSingleOrDoubleClickOrHold(String deviceId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
        Manager.Button button = Manager.getInstance().findButton(deviceId);
        if (button != null) {
          if (isSingleClick) {
            dispatchClick(deviceId, button.uuid, TriggerMode.CLICK_DOUBLECLICK_HOLD, wasQueued);
          } else if (isDoubleClick) {
            dispatchDoubleClick(deviceId, button.uuid, TriggerMode.CLICK_DOUBLECLICK_HOLD, wasQueued);
          } else if (isHold) {
            dispatchHold(deviceId, button.uuid, TriggerMode.CLICK_DOUBLECLICK_HOLD, wasQueued);
          }
        }
      }

      // Connection, readiness, signal-strength and disconnect events take no action.
      @Override
      public void onButtonConnected(String deviceId) {

      }

      @Override
      public void onButtonReady(String deviceId, String uuid) {

      }

      @Override
      public void onReadRemoteRssi(String deviceId, int rssi, int status) {

      }

      @Override
      public void onButtonConnectionFailed(String deviceId, int reason) {

      }

      @Override
      public void onButtonDisconnected(String deviceId, int reason) {

      }

      @Override
      public String getId() {
        return "Executor";
      }
    });
  }

  private void unregisterButtonCallback(String name) {
    FlicManager.getInstance().removeButtonListener(name, "Executor");
  }

  @Override
  public synchronized void updateButton(FlicButton button) {
    // The previous button is read before the put so its bindings can be compared with the new
    // ones.
    FlicButton previous = this.flicButtons.get(button.name);

    this.flicButtons.put(button.name, button);

    List<Manager.Entity> services = new ArrayList<>();
    services.addAll(button.managerInfo.getPressBindings().getServices());
    services.addAll(button.managerInfo.getDoublePressBindings().getServices());
    services.addAll(button.managerInfo.getLongPressBindings().getServices());

    // Example: old bindings {A, B} and new {B, C}. B is updated, C is initialized, and A is
    // terminated below. An identifier bound twice, such as under both press and hold, is
    // initialized on its first visit and updated on its second.
    Set<String> activeIds = new HashSet<>();
    for (Manager.Entity service : services) {
      activeIds.add(service.getIdentifier());
      if (this.actionStates.containsKey(service.getIdentifier())) {
        updateState(service);
      } else {
        initState(service);
      }
    }

    if (previous != null) {
      List<Manager.Entity> oldServices = new ArrayList<>();
      oldServices.addAll(previous.managerInfo.getPressBindings().getServices());
      oldServices.addAll(previous.managerInfo.getDoublePressBindings().getServices());
      oldServices.addAll(previous.managerInfo.getLongPressBindings().getServices());
      for (Manager.Entity service : oldServices) {
        if (!activeIds.contains(service.getIdentifier())) {
          terminateState(service);
        }
      }
    } else {
      // Subscribes only the first time a name is registered; replacing a button keeps the existing
      // subscription.
      registerButtonCallback(button.name);
    }

    // Button listeners are told on every call, both for new buttons and for replacements.
    for (ButtonListener listener : this.buttonListeners.values()) {
      listener.onButtonAdded(button);
    }
  }

  @Override
  public synchronized void removeButton(String name) {
    // Unknown names are a no-op. Otherwise every bound entity's state is terminated, and then the
    // button is dropped and unsubscribed.
    if (this.flicButtons.containsKey(name)) {
      FlicButton button = this.flicButtons.get(name);
      List<Manager.Entity> services = new ArrayList<>();
      services.addAll(button.managerInfo.getPressBindings().getServices());
      services.addAll(button.managerInfo.getDoublePressBindings().getServices());
      services.addAll(button.managerInfo.getLongPressBindings().getServices());
      for (Manager.Entity entity : services) {
        terminateState(entity);
      }
      this.flicButtons.remove(name);

      unregisterButtonCallback(name);
    }
  }

  @Override
  public FlicButton getButton(String name) {
    return this.flicButtons.get(name);
  }

  @Override
  public List<FlicButton> getButtons() {
    return new ArrayList<>(this.flicButtons.values());
  }

  @Override
  public synchronized void addButton(ButtonEntry buttonEntry) {
    ButtonEntry previous = this.triggers.get(buttonEntry.uuid);

    this.triggers.put(buttonEntry.uuid, buttonEntry);

    // The comparison is by reference. Re-adding an entry that holds the same bindings object
    // stores the entry but leaves every state untouched.
    if (previous != null && previous.managerInfo == buttonEntry.managerInfo) {
      return;
    }

    List<Manager.Entity> services = new ArrayList<>();
    services.addAll(buttonEntry.managerInfo.getPressBindings().getServices());
    services.addAll(buttonEntry.managerInfo.getDoublePressBindings().getServices());
    services.addAll(buttonEntry.managerInfo.getLongPressBindings().getServices());

    // Same rule as updateButton: keep or create state for current bindings, then terminate old
    // identifiers no longer bound. Entries register no event callback and notify no listeners.
    Set<String> activeIds = new HashSet<>();
    for (Manager.Entity service : services) {
      activeIds.add(service.getIdentifier());
      if (this.actionStates.containsKey(service.getIdentifier())) {
        updateState(service);
      } else {
        initState(service);
      }
    }

    if (previous != null) {
      List<Manager.Entity> oldServices = new ArrayList<>();
      oldServices.addAll(previous.managerInfo.getPressBindings().getServices());
      oldServices.addAll(previous.managerInfo.getDoublePressBindings().getServices());
      oldServices.addAll(previous.managerInfo.getLongPressBindings().getServices());
      for (Manager.Entity service : oldServices) {
        if (!activeIds.contains(service.getIdentifier())) {
          terminateState(service);
        }
      }
    }
  }

  @Override
  public synchronized void removeProvider(String uuid) {
    // Terminates state for every entity bound to the entry before dropping it; unknown uuids are
    // ignored.
    if (this.triggers.containsKey(uuid)) {
      ButtonEntry instance = this.triggers.get(uuid);
      List<Manager.Entity> services = new ArrayList<>();
      services.addAll(instance.managerInfo.getPressBindings().getServices());
      services.addAll(instance.managerInfo.getDoublePressBindings().getServices());
      services.addAll(instance.managerInfo.getLongPressBindings().getServices());
      for (Manager.Entity entity : services) {
        terminateState(entity);
      }
      this.triggers.remove(uuid);
    }
  }

  @Override
  public ButtonEntry getButtonEntry(String uuid) {
    return this.triggers.get(uuid);
  }

  @Override
  public void connectButton(String actionId) {
    // Searches each registered button's press, double-press and hold bindings in that order, then
    // each entry's press bindings. The first match runs immediately, ignoring its configured
    // delay, and ends the call. Buttons that LocalManager cannot find are skipped.
    for (FlicButton button : this.flicButtons.values()) {
      Manager.Button buttonStatus = LocalManager.getInstance().findButton(button.name);
      if (buttonStatus != null) {
        for (Manager.Entity entity : button.managerInfo.getPressBindings().getServices()) {
          if (entity.getIdentifier().equals(actionId)) {
            entity.getService().getRequiredPermissions();
            executeAction(entity, Environment.ofFlic(new Environment.FlicInfo(button.name, buttonStatus.uuid, FlicButton.TriggerType.ON_CLICK, buttonStatus.spu, buttonStatus.serialNumber)));
            return;
          }
        }
        for (Manager.Entity entity : button.managerInfo.getDoublePressBindings().getServices()) {
          if (entity.getIdentifier().equals(actionId)) {
            executeAction(entity, Environment.ofFlic(new Environment.FlicInfo(button.name, buttonStatus.uuid, FlicButton.TriggerType.ON_DOUBLE_CLICK, buttonStatus.spu, buttonStatus.serialNumber)));
            return;
          }
        }
        for (Manager.Entity entity : button.managerInfo.getLongPressBindings().getServices()) {
          if (entity.getIdentifier().equals(actionId)) {
            executeAction(entity, Environment.ofFlic(new Environment.FlicInfo(button.name, buttonStatus.uuid, FlicButton.TriggerType.ON_HOLD, buttonStatus.spu, buttonStatus.serialNumber)));
            return;
          }
        }
      }
    }
    for (ButtonEntry task : this.triggers.values()) {
      for (Manager.Entity entity : task.managerInfo.getPressBindings().getServices()) {
        if (entity.getIdentifier().equals(actionId)) {
          executeAction(entity, Environment.ofTask(new Environment.TaskInfo(task.uuid)));
          return;
        }
      }
    }
    // Reached only when no registered button or entry binds the given action id.
    throw new IllegalArgumentException("Invalid action");
  }

  @Override
  public void disconnectButton(String uuid) {
    if (this.triggers.containsKey(uuid)) {
      // Runs all of the entry's press bindings through dispatchActions, so each configured delay
      // applies. An unknown uuid does nothing.
      dispatchActions(this.triggers.get(uuid).managerInfo.getPressBindings(), Environment.ofTask(new Environment.TaskInfo(uuid)));
    }
  }

  @Override
  public void addButtonListener(ButtonListener listener) {
    // Keyed by listener id, so a listener with a repeated id replaces the earlier one.
    this.buttonListeners.put(listener.getId(), listener);
  }

  @Override
  public void addProviderListener(ProviderListener listener) {
    this.providerListeners.put(listener.getId(), listener);
  }

  /**
   * Unchecked cast. A caller expecting the wrong executer type gets a ClassCastException where the
   * result is assigned, and a kind with no executer yields null.
   */
  public <T extends ActionExecuter<?, ?>> T getActionExecuter(Manager.Entity.Kind kind) {
    return (T) this.actionExecuters.get(kind);
  }

  @Override
  public List<ProviderExecuter<?, ?, ?>> getProviders() {
    return new ArrayList<>(this.providerExecuters.values());
  }

  @Override
  public <T extends ProviderExecuter<?, ?, ?>> T getProviderExecuter(Provider.ProviderType kind) {
    return (T) this.providerExecuters.get(kind);
  }

  @Override
  public void addListener(ExecutorListener listener) {
    this.executionListeners.put(listener.getId(), listener);
  }

  @Override
  public void verifyButton(String buttonName) {
    this.executionListeners.remove(buttonName);
  }

  @Override
  public void addButtonEventListener(String name, ButtonEventListener listener) {
    // Lazily creates the per-name map so listeners for a button can be added before the button is
    // registered.
    if (!this.buttonEnvironmentListeners.containsKey(name)) {
      this.buttonEnvironmentListeners.put(name, new HashMap<String, ButtonEventListener>());
    }
    this.buttonEnvironmentListeners.get(name).put(listener.getId(), listener);
  }

  /**
   * The event style a button is configured to act on, matched against the style each callback
   * reports.
   */
  private enum TriggerMode {
    DOWN, CLICK_HOLD, CLICK_DOUBLECLICK, CLICK_DOUBLECLICK_HOLD
  }

  /**
   * Example: press and hold bound with no double gives CLICK_HOLD. Press alone gives DOWN, so a
   * press fires on the down transition. Double plus hold gives CLICK_DOUBLECLICK_HOLD, as does no
   * binding at all. Press bindings decide the result only when neither double nor hold is bound.
   */
  private static TriggerMode getTriggerMode(FlicButton button) {
    boolean hasSingle = !button.managerInfo.getPressBindings().getServices().isEmpty();
    boolean hasDouble = !button.managerInfo.getDoublePressBindings().getServices().isEmpty();
    boolean hasHold = !button.managerInfo.getLongPressBindings().getServices().isEmpty();

    if (hasDouble && hasHold) {
      return TriggerMode.CLICK_DOUBLECLICK_HOLD;
    } else if (hasDouble) {
      return TriggerMode.CLICK_DOUBLECLICK;
    } else if (hasHold) {
      return TriggerMode.CLICK_HOLD;
    } else if (hasSingle) {
      return TriggerMode.DOWN;
    } else {
      return TriggerMode.CLICK_DOUBLECLICK_HOLD;
    }
  }

  /**
   * The name is the device id from the event. Events for unregistered names, or in a style other
   * than the button's current mode, are dropped before anything runs.
   */
  private void dispatchClick(String name, String clickId, TriggerMode mode, boolean wasQueued) {
    if (this.flicButtons.containsKey(name)) {
      FlicButton button = this.flicButtons.get(name);
      if (!mode.equals(getTriggerMode(button))) {
        return;
      }
      // Events are dropped while the button's connected flag is set. Queued events are also
      // dropped when isButtonBlocked says so.
      if (button.connected || (wasQueued && isButtonBlocked(button))) {
        return;
      }
      Manager.Button buttonStatus = LocalManager.getInstance().findButton(button.name);
      if (buttonStatus != null) {
        // Listeners are told after the actions are dispatched, and they receive the environment's
        // enabled flag. Actions with a delay may not have run yet at that point.
        Environment environment = Environment.ofFlic(new Environment.FlicInfo(name, clickId, FlicButton.TriggerType.ON_CLICK, buttonStatus.spu, buttonStatus.serialNumber));
        dispatchActions(button.managerInfo.getPressBindings(), environment);
        if (this.buttonEnvironmentListeners.containsKey(button.name)) {
          for (ButtonEventListener listener : this.buttonEnvironmentListeners.get(button.name).values()) {
            listener.onButtonClick(button.name, environment.enabled);
          }
        }
      }
    }
  }

  /**
   * Same checks as dispatchClick, but runs the double-press bindings and reports ON_DOUBLE_CLICK.
   */
  private void dispatchDoubleClick(String name, String clickId, TriggerMode mode, boolean wasQueued) {
    if (this.flicButtons.containsKey(name)) {
      FlicButton button = this.flicButtons.get(name);
      if (!mode.equals(getTriggerMode(button))) {
        return;
      }
      if (button.connected || (wasQueued && isButtonBlocked(button))) {
        return;
      }
      Manager.Button buttonStatus = LocalManager.getInstance().findButton(button.name);
      if (buttonStatus != null) {
        Environment environment = Environment.ofFlic(new Environment.FlicInfo(name, clickId, FlicButton.TriggerType.ON_DOUBLE_CLICK, buttonStatus.spu,buttonStatus.serialNumber));
        dispatchActions(button.managerInfo.getDoublePressBindings(), environment);
        if (this.buttonEnvironmentListeners.containsKey(button.name)) {
          for (ButtonEventListener listener : this.buttonEnvironmentListeners.get(button.name).values()) {
            listener.onButtonDoubleClick(button.name, environment.enabled);
          }
        }
      }
    }
  }

  /**
   * Same checks as dispatchClick, but runs the hold bindings and reports ON_HOLD.
   */
  private void dispatchHold(String name, String clickId, TriggerMode mode, boolean wasQueued) {
    if (this.flicButtons.containsKey(name)) {
      FlicButton button = this.flicButtons.get(name);
      if (!mode.equals(getTriggerMode(button))) {
        return;
      }
      if (button.connected || (wasQueued && isButtonBlocked(button))) {
        return;
      }
      Manager.Button buttonStatus = LocalManager.getInstance().findButton(button.name);
      if (buttonStatus != null) {
        Environment environment = Environment.ofFlic(new Environment.FlicInfo(name, clickId, FlicButton.TriggerType.ON_HOLD, buttonStatus.spu,buttonStatus.serialNumber));
        dispatchActions(button.managerInfo.getLongPressBindings(), environment);
        if (this.buttonEnvironmentListeners.containsKey(button.name)) {
          for (ButtonEventListener listener : this.buttonEnvironmentListeners.get(button.name).values()) {
            listener.onButtonHold(button.name, environment.enabled);
          }
        }
      }
    }
  }

  /**
   * Hook for subclasses to reject queued events. Here it returns false, so queued events pass
   * whenever the button's connected flag is clear.
   */
  protected boolean isButtonBlocked(FlicButton button) {
    return false;
  }

  /**
   * A positive duration schedules the action that many milliseconds later; for example, 1500 ms
   * runs it 1.5 s after the event. Zero or negative runs it at once on the caller's thread.
   */
  private void dispatchActions(Manager.ServiceCollection collection, final Environment environment) {
    for (final Manager.Entity entity : collection.getServices()) {
      if (entity.getDuration().toMillis() > 0L) {
        ThreadPools.getInstance().schedule(new Runnable() {
          @Override
          public void run() {
            // Locks the executor as the synchronized methods do, so the state check and the
            // execution cannot interleave with a registration or removal.
            synchronized (Executor.this) {
              if (actionStates.containsKey(entity.getIdentifier())) {
                executeAction(entity, environment);
              }
            }
          }
        }, entity.getDuration().toMillis());
      } else {
        executeAction(entity, environment);
      }
    }
  }

  private synchronized <S extends Schema, D, St> void executeAction(Manager.Entity<S, D> action, Environment environment) {
    final Schema schema = action.getService();
    // Only schemas whose isValid() is true are executed; others are logged and skipped without
    // touching state.
    if (schema.isValid()) {
      // The executer is looked up by the entity's kind. Without one the action is skipped and its
      // state is left as it was.
      ActionExecuter<Manager.Entity<S, D>, St> service = (ActionExecuter<Manager.Entity<S, D>, St>) getActionExecuter(action.getType());
      if (service == null) {
        logger.warn("Skipping execution of action with no executer");
        return;
      }
      String[] permissions = schema.getRequiredPermissions();
      // Execution goes ahead when the schema requires no permissions, when no Permissions instance
      // exists, or when every listed permission is granted.
      if (permissions.length == 0 || Permissions.getInstance() == null || Permissions.getInstance().hasPermissions(permissions)) {
        // The state may be null if the entity was never initialized, for example when it runs
        // through connectButton.
        St state = (St) this.actionStates.get(action.getIdentifier());
        // If execute throws, neither the new state nor the listener notification below happens.
        St newState = service.execute(action, state, environment);
        // The MDC keys are set only around this one log line; try-with-resources removes them
        // again afterwards.
        try(MDC.MDCCloseable actionType = MDC.putCloseable("action_type", action.getType().toString());
            MDC.MDCCloseable actionUuid = MDC.putCloseable("action_uuid", action.getIdentifier())){
          logger.info("executed action");
        }
        // The returned state replaces the old one, so the next run of this identifier receives it.
        this.actionStates.put(action.getIdentifier(), newState);

        // Notify listeners of execution
        for (ExecutorListener listener : this.executionListeners.values()) {
          listener.onEnvironmentChanged(action, environment);
        }
      } else {
        // On missing permissions a notification is shown, and both state and listeners are left
        // unchanged.
        Notify.getInstance().showNotification("Action execution error", "Missing required permissions");
      }
    } else {
      logger.warn("Skipping execution of action with invalid configuration");
    }
  }
}
