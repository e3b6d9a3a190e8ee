/*
 * Shows a non-cancelable, full-width dialog with a two-column grid of month numbers 1 to 36 and
 * hands the tapped number to an OnMonthSelectListener before closing. showDialog fills the shared
 * adapter and sets the title. Its first show() triggers onCreate, which finds the views and
 * attaches that adapter to the grid. The adapter labels each cell with the number followed by
 * subText.
 */
package com.ixrivio.kid.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrivio.kid.R;
import com.ixrivio.kid.utilities.Contexts;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LessonMonthSelectDialog extends Dialog {

	private RecyclerView recyclerView;

	private TextView title;

	/**
	 * Suffix added after each month number in a cell; read by the adapter when it binds rows.
	 */
	private String subText;

	public LessonMonthSelectDialog(Context context, OnMonthSelectListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
	}

	/**
	 * Sets the data, then shows, and only then sets the title, because the title view is looked up
	 * in onCreate, which runs on the first show().
	 */
	public void showDialog(String title, String subText) {
		List<Integer> list = new ArrayList<>();
		// These bounds give 36 entries, 1 through 36.
		for (int i = 1; i < 37; i++) {
			list.add(i);
		}
		this.subText = subText;
		titleText = title;
		adapter.setNewData(list);
		show();
		this.title.setText(titleText);
		if (!list.isEmpty()) {
			recyclerView.setVisibility(View.VISIBLE);
		}else{
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_baby_month_select);

		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Stretches the window to the full display width; the height stays as the style and layout
		// define it.
		lp.width = d.getWidth();
		getWindow().setAttributes(lp);

		title = findViewById(R.id.title);

		recyclerView = findViewById(R.id.recycler_view);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// The lambda's own adapter parameter shadows the field, so this.adapter is named
		// explicitly; the Integer item is unboxed to the int the listener takes.
		adapter.setOnItemClickListener((adapter, view, position) -> {
			listener.onSelected(this.adapter.getItem(position));
			dismiss();
		});
		// Spacing of 20 dp, converted to pixels by Contexts.dip.
		SpaceDecoration itemDecoration = new SpaceDecoration(Contexts.dip(getContext(), 20));
		itemDecoration.setPaddingEdgeSide(true);
		itemDecoration.setPaddingStart(true);
		itemDecoration.setPaddingHeaderFooter(false);
		recyclerView.addItemDecoration(itemDecoration);

		setCancelable(false);// 无法点击返回键 或者 点击空白区域 取消dialog
		setCanceledOnTouchOutside(false);
	}

	public interface OnMonthSelectListener {
		void onSelected(int selectMonth);
	}

	private OnMonthSelectListener listener;

	private String titleText;

	/**
	 * Created along with the instance, so it already exists when showDialog fills it before
	 * onCreate attaches it to the grid.
	 */
	private BaseQuickAdapter<Integer, BaseViewHolder> adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_select_month) {
		@Override
		protected void convert(BaseViewHolder helper, Integer item) {
			// For item 5 and subText " months", the cell reads "5 months".
			helper.setText(R.id.text, item + subText);
		}
	};

}
