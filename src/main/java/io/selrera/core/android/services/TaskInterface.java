/*
 * Abstract task presentation service held in a static instance, null until set. Subclasses supply
 * the task class, map Manager.Task colours to integer triples and icons to plain or coloured
 * Drawables, translate string keys, and build circular ShapeDrawables from a radius, stroke width
 * and colour.
 */
package io.selrera.core.android.services;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import io.selrera.core.java.services.Manager;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.service.Service2;

public abstract class TaskInterface implements Service2<TaskInterface> {
    private static TaskInterface instance = null;

    public static TaskInterface getInstance() {
        return instance;
    }

    public static void setInstance(TaskInterface instance) {
        TaskInterface.instance = instance;
    }

    /**
     * Returns a raw Class, so callers get no compile-time check on what it names.
     */
    public abstract Class getTaskClass();
    public abstract Triple<Integer, Integer, Integer> getColor(Manager.Task.Color color);
    public abstract Drawable getIcon(Manager.Task.Icon icon, boolean colored);
    public abstract String translate(String key);
    public abstract ShapeDrawable createCircle(int radius, int strokeWidth, int color);

    public enum Type implements ServiceType {
        TASK
    }
}
