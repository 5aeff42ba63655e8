/*
 * Wraps an ExpandableListAdapter and maps each position by halving it. Even groups delegate to the
 * wrapped adapter. Odd groups answer locally with no children, null data, their own view type and
 * an 8 dp blank view. No data is copied: every call reads the wrapped adapter, and the
 * constructor's observer passes its change notices on so the list redraws.
 */
package com.zalmenia.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * Shows the wrapped adapter's groups with a thin divider group between each two: group 2k is the
 * wrapped group k, an odd group is a divider with no children. Changes of the wrapped adapter are
 * passed on.
 */
public class ExpandableListViewDividerAdapter extends BaseExpandableListAdapter {
	/**
	 * Two group view types let the list recycle divider views only into divider slots and wrapped
	 * views only into group slots.
	 */
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_DIVIDER = 1;
	private ExpandableListAdapter adapter;

	public ExpandableListViewDividerAdapter(ExpandableListAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * List positions are never negative, so the remainder is 0 or 1.
	 */
	private boolean isDivider(int groupPosition) {
		return groupPosition % 2 == 1;
	}

	@Override
	public int getGroupCount() {
		// n groups need n-1 dividers: 3 groups give 5 positions, groups at 0, 2 and 4 and dividers
		// at 1 and 3. With 0 groups, 0*2-1 = -1 is clamped to 0.
		return Math.max(0, adapter.getGroupCount() * 2 - 1);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Position 4 asks the wrapped adapter about its group 2.
		return isDivider(groupPosition) ? 0 : adapter.getChildrenCount(groupPosition / 2);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return isDivider(groupPosition) ? null : adapter.getGroup(groupPosition / 2);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Dividers report zero children, so child calls come only for even positions and the
		// position is simply halved.
		return adapter.getChild(groupPosition / 2, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// a divider's id is negative and odd, unlike any combined id of the wrapped adapter
		return isDivider(groupPosition) ? -groupPosition : adapter.getGroupId(groupPosition / 2);
	}

	/**
	 * Same halving as getChild; position 2, child 1 gives wrapped group 1, child 1.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return adapter.getChildId(groupPosition / 2, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return isDivider(groupPosition) ? TYPE_DIVIDER : TYPE_GROUP;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (!isDivider(groupPosition)) {
			return adapter.getGroupView(groupPosition / 2, isExpanded, convertView, parent);
		}
		// A recycled view is returned unchanged because getGroupType keeps wrapped group views out
		// of divider slots.
		if (convertView == null) {
			convertView = new View(parent.getContext());
			// 8 dp in pixels: at density 2.0 this is 16 px.
			int height = (int) (8 * parent.getResources().getDisplayMetrics().density);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return adapter.getChildView(groupPosition / 2, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return adapter.isChildSelectable(groupPosition / 2, childPosition);
	}
}
