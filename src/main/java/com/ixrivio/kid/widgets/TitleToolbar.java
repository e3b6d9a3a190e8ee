/*
 * Builds a title bar on BaseToolbar. initCustomView inflates the toolbar layout, looks up the
 * title text, the left, left-close and right image views, the right text view and the container,
 * and applies the TitleToolbar XML attributes to them. Callers then adjust the bar through the
 * setters, or take the views through the getters to attach their own behaviour. onClick forwards
 * any click routed to it to the inherited mOnToolBarClickListener.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixrivio.kid.R;
import com.ixrivio.kid.utilities.Contexts;

public class TitleToolbar extends BaseToolbar implements View.OnClickListener {

    /**
     * These views are found in initCustomView, and the setters without null checks assume it has
     * already run.
     */
    private TextView toolbar_title;
    private ImageView toolbar_right_iv;//右边
    private ImageView toolbar_left_iv;//左边
    private ImageView toolbar_left_close_iv;//左边关闭
    private TextView toolbar_right_tv;
    private ConstraintLayout toolbar;

    public TitleToolbar(Context context) {
        super(context);
    }

    public TitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void initCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_toolbar, this);

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_left_iv = findViewById(R.id.toolbar_left_iv);
        toolbar_right_iv = findViewById(R.id.toolbar_right_iv);
        toolbar_left_close_iv = findViewById(R.id.toolbar_left_close_iv);
        toolbar_right_tv = findViewById(R.id.toolbar_right_tv);
        toolbar = findViewById(R.id.toolbar_layout);
        // The layout attributes are read against the TitleToolbar styleable, and the array must be
        // recycled after the last read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleToolbar);
        // Title color is applied only when the attribute is set; otherwise the layout's own text
        // color stays.
        if (array.hasValue(R.styleable.TitleToolbar_titleColor)) {
            toolbar_title.setTextColor(array.getColor(R.styleable.TitleToolbar_titleColor, ContextCompat.getColor(context,R.color.colorAccent)));
        }

        //设置文字
        setTitleTextVisible(array.getBoolean(R.styleable.TitleToolbar_titleVisible, true));
        // The title is visible unless titleVisible is false; a missing titleText yields null,
        // which setTitleText passes straight to the TextView.
        setTitleText(array.getText(R.styleable.TitleToolbar_titleText));

        Drawable titleDrawable = array.getDrawable(R.styleable.TitleToolbar_titleDrawable);
        if (titleDrawable != null) {
            setTitleRightDrawable(titleDrawable);
        }

        //右边 ImageView 显示
        Drawable rightDrawable = array.getDrawable(R.styleable.TitleToolbar_rightDrawable);
        // The right drawable is applied only when given, but its visibility is set separately and
        // defaults to hidden, so a drawable alone does not show the right icon.
        if (rightDrawable != null) {
            toolbar_right_iv.setImageDrawable(rightDrawable);
        }
        setRightImageViewVisible(array.getBoolean(R.styleable.TitleToolbar_rightVisible, false));

        Drawable leftDrawable = array.getDrawable(R.styleable.TitleToolbar_leftDrawable);
        if (leftDrawable != null) {
            toolbar_left_iv.setImageDrawable(leftDrawable);
        }

        // The left icon and the left close icon also default to hidden.
        setLeftImageViewVisible(array.getBoolean(R.styleable.TitleToolbar_leftVisible, false));

        setLeftCloseImageViewVisible(array.getBoolean(R.styleable.TitleToolbar_leftCloseVisible, false));

        // The background defaults to white when tbBackground is absent.
        toolbar.setBackgroundColor(array.getColor(R.styleable.TitleToolbar_tbBackground, Color.WHITE));
        // Returns the TypedArray for reuse, so no reads may follow this line.
        array.recycle();
    }

    /**
     * TitleText 的 右 DrawableImage
     */
    public void setTitleRightDrawable(Drawable drawable) {
        // Places the drawable right of the title at its intrinsic size, with a 5 dip gap converted
        // through Contexts.dip.
        toolbar_title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        toolbar_title.setCompoundDrawablePadding(Contexts.dip(getContext(), 5.0F));
    }

    public void setTitleText(CharSequence title) {
        // The null check turns a call made before initCustomView has found the title view into a
        // no-op.
        if (null != toolbar_title) {
            toolbar_title.setText(title);
        }
    }

    public void setTitleText(int resId) {
        // Resolves the string resource and reuses the CharSequence overload.
        setTitleText(getContext().getText(resId));
    }

    /**
     * 设置 ImageView 显示/隐藏
     */
    public void setRightImageViewVisible(boolean visible) {
        // Hiding uses GONE, so the icon gives up its space in the layout.
        toolbar_right_iv.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftImageViewVisible(boolean visible) {
        toolbar_left_iv.setVisibility(visible ? VISIBLE : GONE);
    }
    public void setLeftCloseImageViewVisible(boolean visible) {
        toolbar_left_close_iv.setVisibility(visible ? VISIBLE : GONE);
    }
    /**
     * 设置 标题文字 显示/隐藏
     */
    public void setTitleTextVisible(boolean visible) {
        toolbar_title.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setTitleTextColor(int color) {
        // Uses the same null guard as setTitleText, so a call before the views are found does
        // nothing.
        if (null != toolbar_title) {
            toolbar_title.setTextColor(color);
        }
    }

    public ImageView getRightImageView() {
        return toolbar_right_iv;
    }
    public TextView getRightTextView() {
        return toolbar_right_tv;
    }

    public ImageView getLeftImageView() {
        return toolbar_left_iv;
    }

    public ImageView getLeftCloseView() {
        return toolbar_left_close_iv;
    }


    @NonNull
    public TextView getTitleTextView() {
        return toolbar_title;
    }

    public void setRightImageResource(int drawabeId){
        toolbar_right_iv.setImageResource(drawabeId);
    }

    @Override
    public void onClick(View view) {
        // Does nothing when no listener is set; otherwise it passes the clicked view so the
        // listener can tell which item was tapped.
        if(mOnToolBarClickListener != null){
            mOnToolBarClickListener.OnToolBarClickListener(view);
        }
    }
}
