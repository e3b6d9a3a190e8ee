/*
 * Shows a full-width drop-down list of six fixed baby-age ranges below an anchor view and reports
 * the tapped entry. The constructor builds the whole popup once, so show can be called again and
 * again. A tap closes the window, marks that row in the adapter and passes the matching
 * DropMenuBean to the listener, which must be set before the first tap.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixrivio.kid.R;
import com.ixrivio.kid.widgets.dropDownMenu.DropMenuBean;
import com.ixrivio.kid.widgets.dropDownMenu.MenuListAdapter;
import com.ixrivio.kid.widgets.dropDownMenu.OnMenuSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseBabyAgePopup {
    private Context context;
    private PopupWindow mPopupWindow;
    private ListView mMenuList;
    private RelativeLayout mRlShadow;
    /**
     * Filled in the constructor with entries whose ids run 1 to 6; the adapter reads this same
     * list, so row position n maps to dropMenuBeans.get(n).
     */
    public List<DropMenuBean> dropMenuBeans = new ArrayList<>();

    private MenuListAdapter adapter;

    private OnMenuSelectedListener onMenuSelectedListener;

    public void setOnMenuSelectedListener(OnMenuSelectedListener onMenuSelectedListener) {
        this.onMenuSelectedListener = onMenuSelectedListener;
    }

    public ChooseBabyAgePopup(Context context) {
        this.context = context;
        createPopWindow();
    }

    /**
     * Index of the last tapped row, starting at 0; only item clicks write it, and setSelectIndex
     * leaves it unchanged.
     */
    private int mRowSelected;

    private void createPopWindow() {
        mRowSelected = 0;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu, null);
        // The final true makes the window focusable; with outside touch enabled and a non-null
        // background drawable set below, a tap outside the content closes it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuList = contentView.findViewById(R.id.lv_menu);
        mRlShadow = contentView.findViewById(R.id.rl_menu_shadow);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The shadow area inside the layout also closes the popup, so a tap on the dimmed part
        // below the list dismisses it.
        mRlShadow.setOnClickListener(v -> mPopupWindow.dismiss());
        dropMenuBeans.add(new DropMenuBean("1", "1个月"));
        dropMenuBeans.add(new DropMenuBean("2", "2~6个月"));
        dropMenuBeans.add(new DropMenuBean("3", "7~12个月"));
        dropMenuBeans.add(new DropMenuBean("4", "1岁~1岁半"));
        dropMenuBeans.add(new DropMenuBean("5", "1岁半~2岁"));
        dropMenuBeans.add(new DropMenuBean("6", "2岁~3岁"));
        adapter = new MenuListAdapter(context, dropMenuBeans);
        adapter.setShowCheck(false);
        mMenuList.setAdapter(adapter);
        // Dismisses first, then moves the highlight and notifies the listener; the second argument
        // passed to onSelected is always 0 here.
        mMenuList.setOnItemClickListener((parent, view, position, id) -> {
            mPopupWindow.dismiss();
            mRowSelected = position;
            adapter.setSelectIndex(mRowSelected);
            onMenuSelectedListener.onSelected(view, 0, dropMenuBeans.get(mRowSelected));
        });
    }

    /**
     * Moves only the adapter's highlight; no listener call is made.
     */
    public void setSelectIndex(int i) {
        adapter.setSelectIndex(i);
    }

    /**
     * Places the popup directly under the anchor view, full width and as tall as its content.
     */
    public void show(View view) {
        mPopupWindow.showAsDropDown(view);
    }
}
