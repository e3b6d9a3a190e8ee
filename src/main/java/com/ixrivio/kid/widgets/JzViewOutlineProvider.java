/*
 * Gives a view a rounded-rectangle outline of the radius passed to the constructor, so clipping to
 * the outline rounds the view's corners.
 */
package com.ixrivio.kid.widgets;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class JzViewOutlineProvider extends ViewOutlineProvider {

    private float mRadius = 0; //这个圆角矩形所在的半径的大小

    public JzViewOutlineProvider(float radius) {
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Bounds are in the view's own coordinates, so a 200 by 100 view with radius 12 gets a 0,0
        // to 200,100 outline with 12 px corners.
        outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), mRadius);
    }
}
