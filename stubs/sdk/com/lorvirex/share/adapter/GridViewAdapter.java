package com.lorvirex.share.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): the share grid's cells,
 * one text cell per platform name.
 */
public class GridViewAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> names;

	public GridViewAdapter(Context context, List<String> names, String windowKey) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.DKGRAY);
		cell.setPadding(0, 20, 0, 20);
		cell.setText(names.get(position));
		return cell;
	}
}
