/*
 * Holds three ActionLists in fixed positions and compares configs on all three in order, so the
 * same lists in swapped positions are not equal.
 */
package io.selrera.service.cache.buttons;

public class ButtonConfig {
    private final ActionList first;
    private final ActionList second;
    private final ActionList third;

    /**
     * Each position gets its own new ActionList, so the three never share an instance.
     */
    public ButtonConfig() {
        this.first = new ActionList();
        this.second = new ActionList();
        this.third = new ActionList();
    }

    /**
     * The lists are stored as given; a null list makes equals and hashCode throw
     * NullPointerException, because both call methods on every position.
     */
    public ButtonConfig(ActionList first, ActionList second, ActionList third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ActionList getFirst() {
        return first;
    }

    public ActionList getSecond() {
        return second;
    }

    public ActionList getThird() {
        return third;
    }

    // The forms the screens call: press, hold and double press are first, second and third, in
    // the order ConfigProviderService hands them to Manager.Properties. A task uses the first only.
    public ActionList getPressActions() { return first; }
    public ActionList getHoldActions() { return second; }
    public ActionList getDoubleActions() { return third; }
    /**
     * These four aliases all return the first list, the same one getPressActions returns.
     */
    public ActionList getActionList() { return first; }
    public ActionList getActionSet() { return first; }
    public ActionList getButton() { return first; }
    public ActionList getValue() { return first; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ButtonConfig that = (ButtonConfig) o;

        if (!first.equals(that.first)) return false;
        if (!second.equals(that.second)) return false;
        return third.equals(that.third);

    }

    @Override
    public int hashCode() {
        // Mixes first, second and third in that order with the multiply-by-31 scheme, matching the
        // positions equals compares.
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + third.hashCode();
        return result;
    }
}
