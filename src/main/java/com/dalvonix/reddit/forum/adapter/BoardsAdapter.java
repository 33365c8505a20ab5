/*
 * Supplies a list widget with one row per Board, each drawn by an AWidgetIconTextFunctionView that
 * shows the board's icon_30 image (falling back to R.drawable.icon), its title and a fixed
 * triangle action. The list passed in is held by reference, so changes made to it appear on the
 * next bind.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import java.util.ArrayList;

public class BoardsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Board> datas;

	public BoardsAdapter(Context context,ArrayList<Board> forums) {
		this.context = context;
		this.datas = forums;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null){
			convertView = new AWidgetIconTextFunctionView(context);
		}
		
		// The first row gets the list_item_up background and every other row gets list_item_no;
		// with three boards, row 0 is up and rows 1 and 2 are no.
		if (datas.size() == 1) {
			convertView.setBackgroundResource(R.drawable.list_item_up);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_up);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_no);
		}
		convertView.setPadding(10, 0, 10, 0);
		AWidgetIconTextFunctionView biv = (AWidgetIconTextFunctionView) convertView;
		Board f = datas.get(position);
		biv.setIcon(f.icon_30, R.drawable.icon);
		biv.setTitle(f.title);
		setButton(biv, f);
		return convertView;
	}

	private void setButton(AWidgetIconTextFunctionView biv, Board f) {
		biv.setAction(R.drawable.detail_triangle_1, -1);

	}
}
