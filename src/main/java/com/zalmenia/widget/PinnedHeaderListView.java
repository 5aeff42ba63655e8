/*
 * Turns raw list positions into section coordinates through the SectionedBaseAdapter, both for
 * clicks and for drawing. After the rows are drawn, dispatchDraw asks the adapter for the header
 * of the first visible position's section and draws it over the top at full width. While the next
 * section's header overlaps it, the drawn header is shifted up. Both the click path and the draw
 * path cast the adapter, so it must be a SectionedBaseAdapter.
 */
package com.zalmenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmenia.adapter.SectionedBaseAdapter;

/**
 * ListView for a SectionedBaseAdapter. The header of the top section stays drawn at the top and is
 * pushed up by the next header; clicks are reported as (section, position in section).
 */
public class PinnedHeaderListView extends ListView {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

		void onSectionClick(AdapterView<?> parent, View view, int section, long id);
	}

	private View header;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
				SectionedBaseAdapter adapter = (SectionedBaseAdapter) parent.getAdapter();
				int section = adapter.getSectionForPosition(rawPosition);
				if (adapter.isSectionHeader(rawPosition)) {
					listener.onSectionClick(parent, view, section, id);
				} else {
					// Item clicks report the row's index within its section, not the raw list
					// position.
					listener.onItemClick(parent, view, section,
							adapter.getPositionInSectionForPosition(rawPosition), id);
				}
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		// The previous header goes back in as the convert view, so the adapter can reuse it on
		// each frame.
		header = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), header, this);
		// The width is fixed to the list's width; the height is unspecified, so the header takes
		// its own measured height.
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = header.getMeasuredHeight();
		header.layout(0, 0, getWidth(), height);
		// the next section's header pushes the pinned one up
		int offset = 0;
		View next = getChildAt(1);
		// Example: a header 40 px high with the next row, a section header, at top 25 gives offset
		// -15, so the pinned header slides up 15 px. Once that row's top is 40 or more, there is
		// no shift. Only child 1, which is position first + 1, is checked.
		if (next != null && adapter.isSectionHeader(first + 1) && next.getTop() < height) {
			offset = next.getTop() - height;
		}
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
