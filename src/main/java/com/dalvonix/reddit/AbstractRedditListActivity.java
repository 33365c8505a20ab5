/*
 * Base list screen with paged loading. It records the scroll position on every scroll and lets
 * subclasses react through scrollWhere. When scrolling stops at the bottom, it asks for the next
 * page through loadMoreData.
 */
package com.dalvonix.reddit;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class AbstractRedditListActivity extends AbstractAWActivity
		implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public ListView mainList;

	public int firstVisibleItem = 0;
	public int visibleItemCount = 0;
	public int totalItemCount = 0;

	public boolean isLoading;

	/**
	 * Cursor for the next page; when it is empty, null or the text "null", there is nothing more
	 * to load.
	 */
	public String after;

	public void initMainList() {
		mainList = (ListView) findViewById(R.id.mainlist);
		mainList.setOnItemClickListener(this);
		mainList.setOnScrollListener(this);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		scrollWhere();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the list is idle, not at the top, and showing its last item. Example:
		// first 10, visible 5, total 15 gives 10 + 5 = 15, so loading starts if isLoading is
		// false. This class only reads isLoading; subclasses set it.
		if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (this.firstVisibleItem != 0) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isLoading) {
						if (after != null && !after.equals("")
								&& !after.equals("null")) {
							loadMoreData();
						}
					}
				}
			}
		}
	}

	public abstract void scrollWhere();

	public abstract void loadMoreData();

}
