package com.dalvonix.reddit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.view.CommentItem;

import java.util.ArrayList;

/**
 * The pages of the story pager (ViewFlow), one CommentItem a story: its head and its comments.
 */
public class StoryAsViewPagerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Story> stories;

    public StoryAsViewPagerAdapter(ArrayList<Story> stories, Context c) {
        super();
        this.context = c;
        this.stories = stories;
    }

    public int getCount() {
        return stories.size();
    }

    public Object getItem(int index) {
        return stories.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * Always a new page: a CommentItem loads its comments on a thread of its own,
     * and a page reused for another story would get the first story's comments too.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItem item = new CommentItem(context);
        item.show(stories.get(position));
        return item;
    }
}
