/*
 * GridView that paints faint gray separator lines between its columns and between its rows after
 * drawing its children. The column count is inferred from the grid width divided by the first
 * child's width, and the row count rounds the child count up. Lines are inset from the edges by
 * one eighteenth of the view height.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class LineGridView extends GridView {

	public LineGridView(Context context) {
		super(context);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 在列与列、行与行之间绘制分隔线
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super puts the lines on top of the children.
		super.dispatchDraw(canvas);
		if (getChildCount() != 0) {
			View firstChild = getChildAt(0);
			// For example, width 600 and child width 200 give 3 columns; integer division drops
			// any spare width.
			int numColumn = getWidth() / firstChild.getWidth();
			int allNum = getChildCount();
			int numRow;
			// Ceiling division: 7 children in 3 columns gives 7/3*3 = 6, which is not 7, so there
			// are 3 rows.
			if (allNum / numColumn * numColumn == allNum) {
				numRow = allNum / numColumn;
			} else {
				numRow = allNum / numColumn + 1;
			}
			int padding = getHeight() / 18;
			int startX = padding;
			int endX = getWidth() - padding;
			int startY = padding;
			int endY = getHeight() - padding;
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFE2E2E2);
			paint.setAlpha(75);
			paint.setStrokeWidth(1.0F);
			// Vertical lines sit at the right edge of each first-row child except the last, and
			// only occupied columns count when there are fewer children than columns.
			for (int i = 0; i < Math.min(numColumn, allNum) - 1; i++) {
				View v = getChildAt(i);
				canvas.drawLine(v.getRight(), startY, v.getRight(), endY, paint);
			}
			// Each horizontal line uses the bottom of the first child in a row, skipping the last
			// row.
			for (int i = 0; i < numRow - 1; i++) {
				View v = getChildAt(i * numColumn);
				canvas.drawLine(startX, v.getBottom(), endX, v.getBottom(), paint);
			}
		}
	}

}
