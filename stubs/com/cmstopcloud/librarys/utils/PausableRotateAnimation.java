// Stand-in for the maker's utility library (com.cmstopcloud.librarys): PausableRotateAnimation is a
// RotateAnimation that can stop where it is and go on from there.
package com.cmstopcloud.librarys.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {

    private boolean paused = false;
    /** Time run before the pause; -1 until the first frame after pause() has read it. */
    private long elapsedAtPause = -1;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (elapsedAtPause < 0) {
                // Not started yet (START_ON_FIRST_FRAME): it holds at its first angle.
                elapsedAtPause = getStartTime() < 0 ? 0 : currentTime - getStartTime();
            }
            // Moving the start along with the clock keeps the angle where it was.
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        if (!paused) {
            paused = true;
            elapsedAtPause = -1;
        }
    }

    public void resume() {
        paused = false;
    }

    public boolean isPause() {
        return paused;
    }
}
