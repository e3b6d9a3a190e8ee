/*
 * Base for toolbars whose subclasses inflate their own views; since initialize runs inside the
 * base constructor, a subclass's field initialisers have not run yet when initCustomView is
 * called.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar base whose constructors run initialize, which builds the subclass's own views through
 * initCustomView.
 */
public abstract class BaseToolbar extends Toolbar {

    protected OnToolBarClickListener mOnToolBarClickListener;

    public BaseToolbar(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    /**
     * Inflation from XML arrives here, so attrs reaches initCustomView; the one-argument
     * constructor passes null, and both pass style 0.
     */
    public BaseToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        initCustomView(context, attrs, defStyleAttr);
    }

    protected abstract void initCustomView(Context context, AttributeSet attrs, int defStyleAttr);

    public interface OnToolBarClickListener {
        void OnToolBarClickListener(View view);
    }
}
