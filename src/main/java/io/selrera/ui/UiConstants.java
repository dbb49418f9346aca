/*
 * Holds shared UI tuning values for other UI code to read: a fixed notification id, plus mutable
 * static ints for retry counts, timeouts and delays in milliseconds, item and grid counts, and
 * sizes in dp.
 */
package io.selrera.ui;

public class UiConstants {
    public static final int NOTIFICATION_ID_BLUETOOTH_OFF = 125;

    /**
     * These fields are not final, so any code can change them at runtime, and every later reader
     * sees the new value.
     */
    public static int maxRetries = 4;
    public static int requestTimeoutMs = 20000;
    public static int shortDelayMs = 600;
    public static int mediumDelayMs = 800;
    public static int halfSecondDelayMs = 500;
    public static int animationDurationMs = 500;
    public static int fadeDurationMs = 500;
    public static int rubberBandDurationMs = 300;
    public static int longTimeoutMs = 25000;
    public static int pollTimeoutMs = 8000;
    public static int minStepMs = 100;
    public static int toastDurationMs = 300;

    public static int maxItems = 6;
    public static int itemWidthDp = 130;
    public static int itemSpacingDp = 100;

    public static int daysLimit = 7;
    public static int columnCount = 2;
    public static int landscapeColumnCount = 4;
    public static int iconSizeDp = 55;

    public static int dialogAnimMs = 200;
    public static int dialogHideMs = 200;

    public static int pageCount = 2;
    public static int gridSpan = 4;
    public static int stepCount = 3;
}
