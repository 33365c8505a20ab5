/*
 * Builds the comments header for a story that carries several pictures. After the inherited
 * baseHeadLayout, midArea fills a bordered card below the view with id layout1. The card holds the
 * inherited title, a first row of up to four 64x64 thumbnails, a second row of up to three more,
 * and a count label when there are eight or more pictures. The inherited basePostArea follows.
 * Each thumbnail gets an id from imageViewsId by its position, and onClick maps that id back to
 * the position before startPreview opens ViewPictureActivity on the full list of picture URLs.
 */
package com.dalvonix.reddit.forum.view.infohead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.bean.Pic;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.ViewPictureActivity;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.widget.BorderLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class PicturesHead extends BaseCommentsHeadView implements
		OnClickListener {
	/**
	 * Must be non-null: midArea reads its size while building the rows, and startPreview walks all
	 * of it.
	 */
	private ArrayList<Pic> pics;

	public PicturesHead(Context context, ArrayList<Pic> pics) {
		super(context);
		this.pics = pics;
		baseHeadLayout();
		midArea();
		basePostArea();
	}

	void midArea() {
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		// Unlike the single-picture and text heads, this card uses the style's gradient start
		// color and shadow offsets.
		BorderLinearLayout layout3 = new BorderLinearLayout(context,
				app.currStyle.commentStoryStyle.corner_round_radius,
				app.currStyle.commentStoryStyle.linear_gradient_start_color,
				app.currStyle.commentStoryStyle.shadow_blur,
				app.currStyle.commentStoryStyle.shadow_offset_width,
				app.currStyle.commentStoryStyle.shadow_offset_height,
				app.currStyle.commentStoryStyle.shadow_color);
		layout3.setId(R.id.layout3);
		layout3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// There is no bottom margin under the title, because the first row's top margin of 5
		// supplies the gap.
		lp.setMargins(5, 5, 5, 0);

		layout3.addView(title, lp);

		LinearLayout itemlayout1 = new LinearLayout(context);
		itemlayout1.setId(R.id.itemlayout1);
		itemlayout1.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = 5;
		lp1.leftMargin = 5;
		lp1.rightMargin = 5;
		layout3.addView(itemlayout1, lp1);

		LinearLayout itemlayout2 = new LinearLayout(context);
		itemlayout2.setId(R.id.itemlayout2);
		itemlayout2.setOrientation(LinearLayout.HORIZONTAL);
		itemlayout2.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = 5;
		lp2.leftMargin = 5;
		lp2.rightMargin = 5;

		layout3.addView(itemlayout2, lp2);

		// up to seven thumbnails (four in the first row, three in the second), then a "more" label
		for (int i = 0; i < pics.size(); i++) {
			Pic pic = pics.get(i);
			String url = pic.url;
			// Worked case for 10 pictures: indices 0 to 3 fill row one, 4 to 6 fill row two, index
			// 7 adds the label formatted with 10, and index 8 breaks. With 5 pictures only indices
			// 0 to 4 run and no label appears. An empty list leaves both rows empty.
			if (i > 7) {
				break;
			}
			if (i < 7) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundDrawable(null);
				// i stays below 7 in this branch, which keeps it within the seven entries of
				// imageViewsId.
				imageView.setId(imageViewsId[i]);
				imageView.setOnClickListener(this);
				LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(
						64, 64);
				ivlp.leftMargin = 1;
				if (i < 4) {
					itemlayout1.addView(imageView, ivlp);

					// No callback is passed, so thumbnails show no progress or failure text.
					ImageDownloader.download(url, imageView, "s64-c", false, null);

				} else if (i < 7) {
					itemlayout2.addView(imageView, ivlp);
					ImageDownloader.download(url, imageView, "s64-c", false, null);

				}

			} else if (i == 7) {
				TextView text = new TextView(context);
				String pics_more = context.getString(R.string.pics_more);
				// The label counts every picture in the list, not only the hidden ones: 10
				// pictures format with 10.
				String more = String.format(pics_more, pics.size());
				text.setTextColor(Color.BLACK);
				text.setText(more);
				text.setLayoutParams(new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 64));
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setId(R.id.pics_more);
				// The label shares this listener, but its id matches no case in onClick, so
				// tapping it opens the viewer at index 0.
				text.setOnClickListener(this);

				text.setBackgroundColor(Color.GRAY);
				itemlayout2.addView(text);
			}
		}

		View fillView = new View(context);
		// A one-pixel blank view whose top margin of 5 leaves a gap below the second row inside
		// the card.
		LinearLayout.LayoutParams fillViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		fillViewLP.topMargin = 5;
		layout3.addView(fillView, fillViewLP);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(5, 5, 5, 5);
		lp3.addRule(RelativeLayout.BELOW, R.id.layout1);
		addView(layout3, lp3);
	}

	@Override
	public void onClick(View v) {
		// Any id not listed below, such as the count label's, keeps the default 0.
		int i = 0;
		switch (v.getId()) {
		case R.id.imageView1:
			i = 0;
			break;
		case R.id.imageView2:
			i = 1;
			break;
		case R.id.imageView3:
			i = 2;
			break;
		case R.id.imageView4:
			i = 3;
			break;
		case R.id.imageView5:
			i = 4;
			break;
		case R.id.imageView6:
			i = 5;
			break;
		case R.id.imageView7:
			i = 6;
			break;
		}
		startPreview(i);
	}

	void startPreview(int index) {
		Intent i = new Intent(context, ViewPictureActivity.class);
		i.putExtra("type", "pictures");
		i.putExtra("index", index);
		// Every URL is passed, including those past the seventh that have no thumbnail, so the
		// viewer can page through all the pictures.
		Iterator<Pic> iterator = pics.iterator();
		ArrayList<String> thumbnail = new ArrayList<String>();
		while (iterator.hasNext()) {
			Pic pic = iterator.next();
			thumbnail.add(pic.url);
		}
		i.putExtra("thumbnail", thumbnail);
		context.startActivity(i);
	}

	/**
	 * Position i of this array is the id given to the thumbnail for pics.get(i), and onClick
	 * relies on the same order.
	 */
	int[] imageViewsId = { R.id.imageView1, R.id.imageView2, R.id.imageView3,
			R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7 };
}
