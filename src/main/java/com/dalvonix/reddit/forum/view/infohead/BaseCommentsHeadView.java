/*
 * Serves as a base for the header above a post's comments. It creates the shared widgets: user
 * icon, author, age, title, vote arrows with the score, and the comment, report and favourite
 * buttons. The constructor copies the screen size from the app and calls initBaseView, which
 * creates and styles the widgets but does not add them. Subclasses place them by calling
 * baseHeadLayout for the author row and basePostArea for the voting and comment area.
 * setBaseValue, setBaseScore and setFavorite then fill in the data. The widgets are public fields
 * so that outside code can attach listeners to them.
 */
package com.dalvonix.reddit.forum.view.infohead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.ImageDownLoaderSource;

public abstract class BaseCommentsHeadView extends RelativeLayout {
	public Button btn_comment;
	public ImageButton btn_report;
	public ImageButton btn_favorite;
	
	public Context context;
	public int displayHeight;
	public int displayWidth;
	
	private TextView author;
	
	private TextView create_utc;
	public ImageView userIcon;
	public TextView score;
	public ImageView up_button;
	public ImageView down_button;
	public TextView title;

	public BaseCommentsHeadView(Context context) {
		super(context);
		this.context = context;
		// The screen size is read once and stored as plain ints. baseHeadLayout uses the width to
		// size the user icon.
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		displayHeight = app.displayHeight;
		displayWidth = app.displayWith;
		initBaseView();
	}
	
	/**
	 * Shows the number as text in the colour the caller chooses; for example, (42, Color.RED)
	 * shows "42" in red.
	 */
	public void setBaseScore(int scoreValue,int textColor){
		score.setText(String.valueOf(scoreValue));
		score.setTextColor(textColor);
	}
	
	public void setFavorite(boolean isf){
		btn_favorite.setImageResource(
				isf?R.drawable.btn_rating_star_on_normal:
					R.drawable.btn_rating_star_off_normal);
	}
	
	/**
	 * Converts emoji in both the title and the author to smiley spans sized to the title's text
	 * size, so they match the title in both places. setAuthorColor runs after the text is set. The
	 * avatar download then updates the icon's background as its status changes. The title colour
	 * is applied last from the comment story style and replaces the black set in initBaseView.
	 */
	public void setBaseValue(final String author,long created_utc,final String titleValue,final String user_icon){
		
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		title.setText(Emoji.getInstance(context).addSmileySpans(
				titleValue,(int)title.getTextSize()));
		this.author.setText(Emoji.getInstance(context).addSmileySpans(
				author,(int)title.getTextSize()));
		create_utc.setText(app.getTimeAgo(created_utc));
		app.setAuthorColor(this.author, author, false);
		ImageDownLoaderSource.download(user_icon, userIcon, "s50-c", true, new ImageDownLoaderSource.CallBack() {
			
			@Override
			public void onDownloadStatusChange(ImageDownLoaderSource.Status status) {
				// On success the placeholder background is cleared so that only the downloaded
				// image shows. On start, cancel or failure the default icon is set as the
				// background instead.
				switch (status) {
				case succ:
					AWLog.d("end load icon"+ System.currentTimeMillis());
					userIcon.setBackgroundDrawable(null);
					break;
				case cancel:
				case faild:
				case start:
					AWLog.d("start load icon"+ System.currentTimeMillis());
					userIcon.setBackgroundResource(R.drawable.default_user_icon);
					break;
				}
			}
			
			@Override
			public void downloadProgress(float progress) {
				
			}
		},user_icon);
		title.setTextColor(app.currStyle.commentStoryStyle.text_color);
	}
	
	/**
	 * Creates and styles the widgets only. Their ids are the anchors that the RelativeLayout rules
	 * in basePostArea refer to, such as score, down_button and btn_comment.
	 */
	private void initBaseView() {
		Typeface typefaceBold = Typeface.create("", Typeface.BOLD);
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		userIcon = new ImageView(context);
		userIcon.setId(R.id.user_icon);
		//user icon
		userIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		userIcon.setImageResource(R.drawable.default_user_icon);
		
		create_utc = new TextView(context);
		create_utc.setId(R.id.create_utc);
		//utc date icon
		create_utc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.indicator_date_color,0);
		create_utc.setTextSize(12);
		create_utc.setTextColor(app.currStyle.createdColor);
	
		author = new TextView(context);
		
		author.setId(R.id.author);
		author.setTypeface(typefaceBold);
		author.setSingleLine();
		
		title = new TextView(context);
		title.setId(R.id.title);
		title.setTextColor(Color.BLACK);
		
		
		btn_comment = new Button(context);
		btn_comment.setId(R.id.btn_comment);
		btn_comment.setMinWidth(300);
		
		btn_comment.setText(R.string.comment);
		
		up_button = new ImageView(context);
		up_button.setId(R.id.up_button);
		up_button.setImageResource(R.drawable.thumbup);
		up_button.setContentDescription(context.getString(R.string.vote_up));
		
		score = new TextView(context);
		score.setId(R.id.score);
		score.setGravity(Gravity.CENTER);
		score.setTextSize(22);
		// A white shadow offset 2 px right and 2 px down, with radius 1, makes the score stand out
		// against its background.
		score.setShadowLayer(1, 2, 2, Color.WHITE);
		score.setMinWidth(100);
		
		down_button = new ImageView(context);
		down_button.setId(R.id.down_button);
		down_button.setImageResource(R.drawable.thumbdown);
		down_button.setContentDescription(context.getString(R.string.vote_down));
		
		btn_report = new ImageButton(context);
		btn_report.setId(R.id.btn_report);
		// A null background and zero padding leave only the image, with no button frame around it.
		btn_report.setBackgroundDrawable(null);
		btn_report.setPadding(0, 0, 0, 0);
		btn_report.setImageResource(R.drawable.report);
		btn_report.setContentDescription(context.getString(R.string.report));
		
		btn_favorite = new ImageButton(context);
		btn_favorite.setId(R.id.btn_favorite);
		btn_favorite.setBackgroundDrawable(null);
		btn_favorite.setPadding(0, 0, 0, 0);
		btn_favorite.setImageResource(R.drawable.btn_rating_star_off_normal);
		btn_favorite.setContentDescription(context.getString(R.string.posts_fav));
	}
	
	/**
	 * Lays out a single row: a square user icon one tenth of the screen width (for example, 72×72
	 * on a 720 px wide screen), the author, a weighted spacer and then the date. The spacer pushes
	 * the date to the right edge, 10 px in from it.
	 */
	void baseHeadLayout(){
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setId(R.id.layout1);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		//user_icon
		LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(displayWidth/10, displayWidth/10);
		layp.leftMargin= 5;
		
		linearLayout.addView(userIcon,layp);
		
		//author
		LinearLayout.LayoutParams laypAuthor = new LinearLayout.LayoutParams
		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		laypAuthor.leftMargin= 5;
		linearLayout.addView(author,laypAuthor);
		//create_utc, pushed to the right by a weighted spacer
		
		
		View view = new View(context);
		LinearLayout.LayoutParams viewLayp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewLayp.weight = 1;
		linearLayout.addView(view,viewLayp);
		
		LinearLayout.LayoutParams layp2 = new LinearLayout.LayoutParams
		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layp2.rightMargin = 10;
		linearLayout.addView(create_utc,layp2);
		
		// The row has no position rules, so it sits at the top of this layout, 3 px down.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.topMargin = 3;
		addView(linearLayout,rlp);
	}
	
	/**
	 * Places the score, centred horizontally, below the view with id layout3, which a subclass
	 * must add for these BELOW rules to work. The up arrow goes to the left of the score and the
	 * down arrow to its right; each of the three is 60×60 px.
	 */
	void basePostArea(){
		RelativeLayout.LayoutParams rlp = 
			new RelativeLayout.LayoutParams(60, 60);
		rlp.setMargins(0, 5, 0, 0);
		rlp.addRule(RelativeLayout.BELOW,R.id.layout3);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(score,rlp);


		RelativeLayout.LayoutParams rlp2 = 
			new RelativeLayout.LayoutParams(60, 60);
		rlp2.setMargins(0, 5, 0, 0);
		rlp2.addRule(RelativeLayout.BELOW,R.id.layout3);
		rlp2.addRule(RelativeLayout.LEFT_OF,R.id.score);
		addView(up_button,rlp2);

		
		RelativeLayout.LayoutParams rlp3 = 
			new RelativeLayout.LayoutParams(60, 60);
		rlp3.setMargins(0, 5, 0, 0);
		rlp3.addRule(RelativeLayout.BELOW,R.id.layout3);
		rlp3.addRule(RelativeLayout.RIGHT_OF,R.id.score);
		addView(down_button,rlp3);
		
		View fillView = new View(context);
		fillView.setId(R.id.fill_view1);
		RelativeLayout.LayoutParams fillViewLP = 
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// All three vote views have the same height and top margin, so being below down_button
		// puts this filler below the whole row. It serves as the anchor for the comment button.
		fillViewLP.addRule(RelativeLayout.BELOW,R.id.down_button);
		addView(fillView,fillViewLP);
		
		RelativeLayout.LayoutParams rlp4 = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.BELOW,R.id.fill_view1);
		rlp4.setMargins(0, 15, 0, 0);
		rlp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The comment button sits 15 px below the filler and is centred horizontally.
		addView(btn_comment,rlp4);
		
		RelativeLayout.LayoutParams rlpReport = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlpReport.addRule(RelativeLayout.ALIGN_TOP,R.id.btn_comment);
		// The favourite star is placed to the right of the comment button, with the two top edges
		// lined up.
		rlpReport.addRule(RelativeLayout.RIGHT_OF,R.id.btn_comment);
		addView(btn_favorite,rlpReport);
		
		TextView leave_comment_line = new TextView(context);
		leave_comment_line.setTextColor(Color.BLACK);
		leave_comment_line.setTypeface(Typeface.create("",Typeface.BOLD));
		RelativeLayout.LayoutParams comments_rlp = 
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		comments_rlp.setMargins(0, 5, 0, 0);
		comments_rlp.addRule(RelativeLayout.BELOW,R.id.btn_comment);
		// A bold black line below the comment button, lined up on the left with the layout3 view.
		comments_rlp.addRule(RelativeLayout.ALIGN_LEFT,R.id.layout3);
		addView(leave_comment_line,comments_rlp);
	}
}
