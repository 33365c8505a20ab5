package com.dalvonix.reddit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.view.StoryItem;

import java.util.ArrayList;

/**
 * The rows of a story list, one StoryItem a story.
 */
public class StoriesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Story> stories;

    /** username: the viewer's name as the list passes it; StoryItem shows every story alike, so rows do not need it. */
    public StoriesAdapter(Context c, ArrayList<Story> stories, String username) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof StoryItem)) {
            convertView = new StoryItem(context);
        }
        StoryItem item = (StoryItem) convertView;
        item.setPosition(position);
        item.show(stories.get(position));
        return item;
    }
}
