/*
 * Spins a wheel image in up to three phases: one long fast spin from start, then short full turns
 * repeated while no result has been set, then a slowing final turn that stops on the chosen
 * segment. The caller calls start and then setResult; start resets position to -2, so a result set
 * before start is lost. A position of -1 ends the spin without the landing turn. state becomes
 * running in start and goes back to not-started just before listener.onFinished gets the position
 * and result.
 */
package com.mq.myvtg.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SpinnerAnimator {
    public static String STATE_RUNNING = "running";
    public static String STATE_NOT_START = "notstart";

    public interface RotationListener {
        void onFinished(int result, String serialNo);
    }

    /**
     * -2 means no result yet, -1 means stop without landing, and any other value is a segment
     * number that the end listener decrements to a zero-based index.
     */
    private int position = -2;
    private String result = "";
    private String state = STATE_NOT_START;
    private ImageView imageView;
    private int segmentCount;
    private float angleStep;
    private ObjectAnimator animator;
    private RotationListener listener;
    private float startAngle;
    private boolean cancelled = false;

    public SpinnerAnimator(int segmentCount, ImageView imageView) {
        this.segmentCount = segmentCount;
        // 7 segments give 51.43 degrees each, so the stop angle stays on a segment.
        this.angleStep = 360f / segmentCount;
        this.imageView = imageView;
    }

    public void setResult(int position, String result) {
        this.position = position;
        this.result = result;
        // Only values above segmentCount are reduced: with 7 segments, 9 becomes 2.
        if(this.position > segmentCount) {
            this.position = this.position % segmentCount;
        }
    }

    public void start(RotationListener listener) {
        cancelled = false;
        this.listener = listener;
        startAngle = imageView.getRotation() % 360;
        position = -2;
        // 1080 frames of 3 degrees cover 3237 degrees in 6500 ms, 3 degrees short of nine full
        // turns.
        float[] rotates = new float[12 * 90];
        for(int i = 0 ; i < rotates.length; i++) {
            rotates[i] = startAngle + (i * 3);
        }

        animator = ObjectAnimator.ofFloat(imageView, "rotation", rotates);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6500);
        animator.addListener(animatorListener);
        animator.start();
        state = STATE_RUNNING;
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if(cancelled) {
                return;
            }

            // startAngle plus 3240 is nine full turns, so snapping back to startAngle continues
            // the motion with no visible jump.
            imageView.setRotation(startAngle);
            if(position == -2) {
                // While no result has arrived, each loop is one turn of 120 frames in 600 ms that
                // reuses this listener, so the looping goes on until setResult is called.
                float[] endRotates = new float[120];
                for(int i = 0 ; i < endRotates.length; i++) {
                    endRotates[i] = startAngle + (i * 3);
                }
                animator = ObjectAnimator.ofFloat(imageView, "rotation", endRotates);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(600);
                animator.addListener(animatorListener);
                animator.start();
            } else if(position == -1) {
                state = STATE_NOT_START;
                listener.onFinished(position, result);
            } else {
                int actualPosition = position > segmentCount ? position % segmentCount : position;
                actualPosition--;
                // Example with 12 segments (30° each) and startAngle 95: startSegment is 3 and
                // stopPos is 9. Position 5 gives index 4, addAmount 5 and endAngle 605.
                int startSegment = (int)(startAngle / angleStep);
                int stopPos = segmentCount - startSegment;

                // startSegment 0 gives stopPos equal to segmentCount, which means the same place
                // as segment 0.
                if(stopPos == segmentCount) {
                    stopPos = 0;
                }

                int addAmount;
                // With 12 segments and stopPos 9, segment 12 gives index 11 and addAmount 12 - 11
                // + 9 = 10, wrapping past the end.
                if(actualPosition > stopPos) {
                    addAmount = segmentCount - actualPosition + stopPos;
                } else {
                    addAmount = stopPos - actualPosition;
                }
                float endAngle = addAmount * angleStep + 360 + startAngle;
                // With startAngle 95 and endAngle 605: (605 - 95 + 1 - 2) / 3 is 169, times 4
                // gives 676 slow frames, and 40 more frames hold the final value.
                int slowFrames = (int)((((int)endAngle - (int)startAngle + 1 - 2) / 3.0f)) * 4;
                float[] endAnglesAnimation = new float[slowFrames + 4 * 10];
                float angle = startAngle;
                for(int i = 0 ; i < endAnglesAnimation.length; i++) {
                    endAnglesAnimation[i] = angle;

                    // In that example the first 338 frames add 1 degree and the next 338 add 0.5,
                    // reaching 602. Then 20-degree steps are capped at endAngle, so the wheel ends
                    // exactly at 605.
                    if(i < slowFrames / 2) {
                        angle += 1;
                    } else if ( i < slowFrames ) {
                        angle += 0.5;
                    } else {
                        angle += 20;
                    }

                    if(angle > endAngle) {
                        angle = endAngle;
                    }
                }

                animator = ObjectAnimator.ofFloat(imageView, "rotation", endAnglesAnimation);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(2500);
                // Only this final listener calls onFinished for a landing result.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        state = STATE_NOT_START;
                        listener.onFinished(position, result);
                    }
                });
                animator.start();
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Logger.debug("onAnimationCancel");
        }
    };
}
