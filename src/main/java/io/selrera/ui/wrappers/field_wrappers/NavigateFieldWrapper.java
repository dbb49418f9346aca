/*
 * Builds the enum choices for a music navigation field from capability flags, passing the finished
 * list to the EnumSelectFieldWrapper constructor. Each true flag adds its command or command pair,
 * labelled from the application's string resources through the Android singleton. The list is
 * fixed once at construction, so later changes in capabilities need a new wrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class NavigateFieldWrapper extends EnumSelectFieldWrapper<MusicNavigateField, MusicNavigateField.NAVIGATE> {

    public NavigateFieldWrapper(MusicNavigateField field, String name, Notice notice, boolean supportsPlay, boolean supportsPause, boolean supportsPlayPause, boolean supportsNextPrevious, boolean supportsForwardRewind, boolean supportsVolume, boolean supportsSkip) {
        // buildOptions is static because the super call runs before the instance exists, and Java
        // allows no instance methods at that point.
        super(field, name, notice, buildOptions(supportsPlay, supportsPause, supportsPlayPause, supportsNextPrevious, supportsForwardRewind, supportsVolume, supportsSkip));
    }

    /**
     * The option order is fixed by the if blocks, not by the parameter order: play, pause,
     * play/pause, next, previous, forward, rewind, skip back, skip forward, then volume. With
     * every flag false the result is an empty list.
     */
    private static ImmutableList<Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>> buildOptions(boolean supportsPlay, boolean supportsPause, boolean supportsPlayPause, boolean supportsNextPrevious, boolean supportsForwardRewind, boolean supportsVolume, boolean supportsSkip) {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>> builder = new ImmutableList.Builder<>();
        // Labels are resolved through Android.getInstance() at build time, so the application must
        // already be available when the wrapper is constructed.
        if (supportsPlay) {
            builder.add(new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                    new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.PLAY),
                    Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_play)
            ));
        }
        if (supportsPause) {
            builder.add(new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                    new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.PAUSE),
                    Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_pause)
            ));
        }
        if (supportsPlayPause) {
            builder.add(new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                    new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.PLAY_PAUSE),
                    Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_toggle)
            ));
        }
        // One flag adds both NEXT and PREVIOUS, in that order.
        if (supportsNextPrevious) {
            builder.add(
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.NEXT),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_next)
                    ),
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.PREVIOUS),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_previous)
                    )
            );
        }
        // FORWARD and REWIND share one flag and are added together.
        if (supportsForwardRewind) {
            builder.add(
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.FORWARD),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_forward)
                    ),
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.REWIND),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_rewind)
                    )
            );
        }
        // The skip pair is added before volume even though supportsSkip comes after supportsVolume
        // in the parameter list.
        if (supportsSkip) {
            builder.add(
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.SKIP_BACK),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_skip_back)
                    ),
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.SKIP_FORWARD),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_skip_forward)
                    )
            );
        }
        // VOLUME is always last when present. For example, supportsPlayPause and supportsVolume
        // alone give [PLAY_PAUSE, VOLUME].
        if (supportsVolume) {
            builder.add(
                    new Pair2<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>, String>(
                            new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.VOLUME),
                            Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_volume)
                    )
            );
        }
        return builder.build();
    }
}
