/*
 * Measures against an AT_MOST height larger than any real list, so the list takes the height of
 * all its rows.
 */
package com.zidingyi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 显示全部内容的ExpandableListView, 用在ScrollView里.
 */
public class ExpendListView2 extends ExpandableListView {

	public ExpendListView2(Context context) {
		super(context);
	}

	public ExpendListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the bits a measure spec reserves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
