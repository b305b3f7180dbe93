/*
 * Turns a view about its Y axis from 0 to 180 degrees as the animation runs. initialize caches the
 * pivot and a Camera that applyTransformation reads on each frame, so it must run first.
 * applyPropertiesInRotation sets duration, fill and easing, and is a separate call.
 */
package com.velbeto.umbrellatech.scanner_cam;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn in 3D about its vertical centre line.
 */
public class Flip3dAnimation extends Animation {

    private final View view;
    private float centerX;
    private float centerY;
    private Camera camera;

    public Flip3dAnimation(View view) {
        this.view = view;
    }

    public void applyPropertiesInRotation() {
        setDuration(500);
        setFillAfter(true);
        setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The centre comes from the view's laid-out size, not from the width and height passed in.
        centerX = view.getWidth() / 2f;
        centerY = view.getHeight() / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(180f * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it keeps the pivot at
        // the centre rather than at the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
