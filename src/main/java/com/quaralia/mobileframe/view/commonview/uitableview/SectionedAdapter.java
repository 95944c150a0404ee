/*
 * Flattens several sections into one list, where each section contributes a header row followed by
 * its own adapter's rows. locate maps a flat position to a section and an inner index. Header rows
 * are drawn by the subclass through getHeaderView and are disabled. Item rows are inflated from
 * the section's layout and filled by the section adapter. Changes inside a section adapter are not
 * observed here, so notifyDataSetChanged must be called on this adapter.
 */
package com.quaralia.mobileframe.view.commonview.uitableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组适配器：每组一个标题行（不可点击）加上该组适配器的各行；行视图由 addSection 给的布局生成后交给组适配器
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final LayoutInflater inflater;
	/**
	 * Each entry is {caption, adapter, layout resource id}, read back by index and cast.
	 */
	private final List<Object[]> sections = new ArrayList<Object[]>();

	public SectionedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter sectionAdapter, int itemLayoutResId) {
		sections.add(new Object[] { caption, sectionAdapter, itemLayoutResId });
		notifyDataSetChanged();
	}

	public void clear() {
		sections.clear();
		notifyDataSetChanged();
	}

	/**
	 * {组序号, 组内序号}，组内序号 -1 为标题行
	 */
	private int[] locate(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = ((Adapter) sections.get(i)[1]).getCount() + 1;
			// For example, with sections of 2 and 3 items, positions 0 and 3 are headers and
			// position 4 becomes {1, 0}. A section with no items still takes one header row.
			if (position < size)
				return new int[] { i, position - 1 };
			position -= size;
		}
		// Reached only for positions at or past getCount.
		throw new IndexOutOfBoundsException();
	}

	public int getCount() {
		int count = 0;
		for (Object[] s : sections)
			count += ((Adapter) s[1]).getCount() + 1;
		return count;
	}

	public Object getItem(int position) {
		int[] at = locate(position);
		Object[] s = sections.get(at[0]);
		return at[1] < 0 ? s[0] : ((Adapter) s[1]).getItem(at[1]);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		Object[] s = sections.get(at[0]);
		if (at[1] < 0)
			return getHeaderView((String) s[0], at[0], convertView, parent);
		if (convertView == null)
			convertView = inflater.inflate((Integer) s[2], parent, false);
		return ((Adapter) s[1]).getView(at[1], convertView, parent);
	}
}
