/*
 * Shows each entry of a list of story groups as one row of the item_photowall layout, filling up
 * to four text slots with that group's stories in order. A filled slot renders the story content
 * with emoji spans sized to the text, and a tap on it opens CommentsActivity with the story id.
 * Slots past the group's size are made invisible with their listeners cleared, so a reused row
 * keeps no stale clicks from an earlier group.
 */
package com.dalvonix.reddit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.CommentsActivity;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoWallAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<List<Story>> storyss;
    /**
     * resId and textViewId are paired by index and define the four slots; a group with more than
     * four stories shows only its first four.
     */
    int[] resId = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
    int[] textViewId = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4 };

    public UserPhotoWallAdapter(Context c, ArrayList<List<Story>> storyss) {
        super();
        this.context = c;
        this.storyss = storyss;
    }

    public int getCount() {
        return storyss.size();
    }

    public Object getItem(int index) {
        return storyss.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int position, View arg1, ViewGroup arg2) {
        if (arg1 == null)
            arg1 = View.inflate(context, R.layout.item_photowall, null);
        List<Story> storys = storyss.get(position);
        int size = storys.size();

        for (int i = 0; i < resId.length; i++) {
            ImageView iv = (ImageView) arg1.findViewById(resId[i]);
            TextView tv = (TextView) arg1.findViewById(textViewId[i]);
            // With a group of two stories, slots 0 and 1 show text while slots 2 and 3 are
            // blanked; the image view is made invisible and unclickable in every slot.
            if (i < size) {
                final Story story = storys.get(i);
                tv.setVisibility(View.VISIBLE);
                tv.setText(Emoji.getInstance(context).addSmileySpans(story.getContent(), (int) tv.getTextSize()));
                tv.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent i = new Intent(context, CommentsActivity.class);
                        i.putExtra("id", story.getId());
                        context.startActivity(i);
                    }
                });

                iv.setVisibility(View.INVISIBLE);
                iv.setOnClickListener(null);
            } else {
                tv.setVisibility(View.INVISIBLE);
                tv.setOnClickListener(null);

                iv.setVisibility(View.INVISIBLE);
                iv.setOnClickListener(null);
            }
        }
        return arg1;
    }
}
