/*
 * Counts how often the action runs and shows the running total, optionally prefixed by a label
 * from the text input setting. newState seeds the counter from the action's saved data. execute
 * increments it in place and returns the same state object, while update and terminate leave it
 * alone.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountPressesActionExecuter implements ActionExecuter<CountPressesAction, CountPressesActionExecuter.CountPressesState> {
    private final static Logger logger = LoggerFactory.getLogger(ChromeCastActionExecuter.class);

    @Override
    public CountPressesState newState(CountPressesAction action) {
        // Without saved data the count starts at 0, so the first press shows 1.
        return new CountPressesState(action.getData() != null ? action.getData().clickCount : 0);
    }

    @Override
    public CountPressesState execute(final CountPressesAction action, final CountPressesState state, final Executor.Environment environment) {
        // The increment comes before the text is built, so the number shown includes this press.
        state.clickCount++;
        String innerText = action.getSettings().getTextInputField().getValue().value.value;
        String text = state.clickCount + "";
        // A null or empty label shows only the number; with the label "Coffee" and a count of 3
        // the text is "Coffee: 3".
        if (innerText != null && !innerText.isEmpty()) {
            text = innerText + ": " + text;
        }
        Notify.getInstance().dismiss(text);
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return CountPressesAction.Type.COUNT_PRESSES;
    }

    @Override
    public void terminate(CountPressesState state) { }

    @Override
    public CountPressesState update(CountPressesAction action, CountPressesState state) { return state; }

    public static class CountPressesState {
        public int clickCount;

        public CountPressesState(int clickCount) {
            this.clickCount = clickCount;
        }
    }
}
