/*
 * Gives a card a pressed feel by animating its elevation down to zero when pressed and back up on
 * release. Two animators share the pressed and animatingDown flags. A quick press animation runs
 * first, and the slower release animation starts either when the press ends or, if the press
 * animation has already finished, when the pressed state clears.
 */
package io.selrera.ui.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import io.selrera.ui.utils.HelpFunctions;

public class ClickableCardView extends CardView {
    public ClickableCardView(Context context) {
        super(context);
        initAnimators();
    }

    public ClickableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    public ClickableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimators();
    }

    private ValueAnimator pressAnimator;
    private ValueAnimator releaseAnimator;
    private boolean pressed = false;
    private boolean animatingDown = false;

    /**
     * Resting elevation defaults to 4dp in pixels, but on API 21+ the card's own elevation at
     * construction replaces it; both animators run between that value and zero.
     */
    private void initAnimators() {
        int normalElevation = 4;
        normalElevation = (int) HelpFunctions.dpToPx(normalElevation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            normalElevation = (int) getElevation();

        pressAnimator = ValueAnimator.ofInt(normalElevation, 0);
        pressAnimator.setDuration(30);

        pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCardElevation((Integer) animation.getAnimatedValue());
            }
        });
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the finger lifted before this 30ms animation finished, the release was
                // deferred to this point.
                if (!pressed)
                    releaseAnimator.start();
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Marks a press cycle as in progress; the release animation's start clears it, so
                // drawableStateChanged cannot start a second release.
                animatingDown = true;
                super.onAnimationStart(animation);
            }
        });

        releaseAnimator = ValueAnimator.ofInt(0, normalElevation);
        releaseAnimator.setDuration(100);

        releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCardElevation((Integer) animation.getAnimatedValue());
            }
        });
        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingDown = false;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Only the change into the pressed state starts the press animation and cancels any
        // release still running; repeated pressed states just keep the flag set.
        if (isPressed()) {
            if (!pressed) {
                releaseAnimator.cancel();
                pressAnimator.start();
            }
            pressed = true;
        } else {
            // On release while a press cycle is pending, a finished press animation is followed by
            // the release at once; otherwise clearing pressed lets the press animation's end
            // listener start it.
            if (animatingDown) {
                if (!pressAnimator.isRunning())
                    releaseAnimator.start();
                pressed = false;
            }
        }
    }
}
