/*
 * Decides per gesture whether a drag belongs to the refresh layout or to its children: the down
 * position is stored, and each move compares how far the finger has travelled from it on each
 * axis.
 */
package com.zalmenia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mostly horizontal drags to its children (for example a pager).
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
	private int touchSlop;
	private float startX;
	private float startY;

	public VpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - startX);
			float dy = Math.abs(ev.getY() - startY);
			// Example: with a touch slop of 16, a move 30 px across and 10 px down returns false,
			// so the child keeps the drag; 10 across and 30 down falls through to the refresh
			// layout.
			if (dx > touchSlop && dx > dy) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
