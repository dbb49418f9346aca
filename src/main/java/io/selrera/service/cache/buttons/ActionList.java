/*
 * Wraps a list of Action entries so that two ActionLists are equal, and hash alike, exactly when
 * their lists are.
 */
package io.selrera.service.cache.buttons;

import io.selrera.service.cache.entries.Action;

import java.util.ArrayList;
import java.util.List;

public class ActionList {
    private final List<Action> actions;

    public ActionList() {
        actions = new ArrayList<>();
    }

    public ActionList(List<Action> actions) {
        // The given list is kept by reference, not copied, so later changes made to it by the
        // caller show through getActions.
        this.actions = actions;
    }

    public List<Action> getActions() {
        return actions;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionList that = (ActionList) o;

        return actions.equals(that.actions);
    }

    @Override
    public int hashCode() {
        return actions.hashCode();
    }
}
