// Stand-in for it.sephiroth.android.library.widget.HListView (HListView library):
// lays out every adapter view side by side in one horizontal row, no recycling.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final LinearLayout mRow;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mRow.removeAllViews();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	// 按 adapter 重建一行；已有的子 view 作为 convertView 复用
	private void fillRow() {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			View old = mRow.getChildAt(i);
			View child = mAdapter.getView(i, old, mRow);
			if (child != old) {
				if (old != null) {
					mRow.removeViewAt(i);
				}
				mRow.addView(child, i);
			}
			final int position = i;
			// Replaces each item view's own click listener to report item clicks; the library,
			// like Android's ListView, finds item clicks from the list's touch events and leaves
			// that listener alone.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
		}
		while (mRow.getChildCount() > count) {
			mRow.removeViewAt(count);
		}
	}
}
