/*
 * Non-cancelable, centred dialog with a light dim behind it that shows a RotateLoading animation.
 * showLoading opens it and starts the animation; hideLoading closes it and stops the animation.
 */
package com.ixrivio.kid.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.ixrivio.kid.R;
import com.ixrivio.kid.core.RotateLoading;

public class ProgressLoading extends Dialog {
    public ProgressLoading(Context context) {
        super(context, R.style.LightProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        setCancelable(false);// 无法点击返回键 或者 点击空白区域 取消dialog
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Dims the content behind the dialog to 20 percent.
        params.dimAmount = 0.2f;
        getWindow().setAttributes(params);


        // Assigned only here, in onCreate, which runs on the first show; that is why the calls
        // below check it for null.
        loadingView = findViewById(R.id.loading);
    }

    /** 开启loading动画 */
    public void showLoading() {
        // Skips both the show and the start when the dialog is already showing, so repeated calls
        // don't restart the animation.
        if (!isShowing()) {
            super.show();
            if (loadingView != null) {
                loadingView.start();
            }
        }
    }

    /** 关闭loading动画 */
    public void hideLoading() {
        // Dismisses even when not showing; the animation is stopped only once the view has been
        // found.
        super.dismiss();
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    private RotateLoading loadingView;
}
