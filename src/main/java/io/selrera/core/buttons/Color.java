/*
 * Maps color name strings to Color constants and adjusts a color to what a given API version
 * supports.
 */
package io.selrera.core.buttons;

public enum Color {
    FLIC_COLOR_BLACK, FLIC_COLOR_WHITE, FLIC_COLOR_TURQUOISE, FLIC_COLOR_YELLOW, FLIC_COLOR_GREEN, FLIC_COLOR_UNKNOWN,
    CONFIG_COLOR, VIRTUAL_FLIC_COLOR, FLIC_COLOR_GITD;

    /**
     * Names must match exactly in lowercase; null and any other name give FLIC_COLOR_UNKNOWN, and
     * CONFIG_COLOR and VIRTUAL_FLIC_COLOR are never returned here.
     */
    public static Color getFlicColor(String color) {
        if (color == null) {
            return FLIC_COLOR_UNKNOWN;
        }
        switch (color) {
            case "black":
                return FLIC_COLOR_BLACK;
            case "white":
                return FLIC_COLOR_WHITE;
            case "turquoise":
                return FLIC_COLOR_TURQUOISE;
            case "yellow":
                return FLIC_COLOR_YELLOW;
            case "green":
                return FLIC_COLOR_GREEN;
            case "gitd":
                return FLIC_COLOR_GITD;
            default:
                return FLIC_COLOR_UNKNOWN;
        }

    }

    /**
     * FLIC_COLOR_GITD becomes FLIC_COLOR_WHITE for versions below 3, e.g. 2; every other case
     * returns this unchanged.
     */
    public Color toSupportedApiVersion(int apiVersion) {
        if (this == FLIC_COLOR_GITD && apiVersion < 3) {
            return FLIC_COLOR_WHITE;
        }
        return this;
    }
}
