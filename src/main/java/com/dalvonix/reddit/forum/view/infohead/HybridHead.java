/*
 * Builds the header view shown above a story's comments. It stacks each of the story's hybrid
 * parts (picture grids, single pictures, links, text, map locations, device lines) into one
 * bordered vertical block with id layout3. Below that block it places either a ten-button rating
 * panel or up/down vote controls, then the comment, report and favorite buttons. The constructor's
 * order matters, because later views are positioned by id below layout3 and fill_view1. Clickable
 * children carry string tags of the form type_index_position, which onClick splits to open a
 * picture viewer or a browser.
 */
package com.dalvonix.reddit.forum.view.infohead;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonix.bean.Pic;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.MapViewActivity;
import com.dalvonix.reddit.activity.ViewPictureActivity;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.reddit.bean.Hybrid;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.view.MyProgressView;
import com.dalvonix.util.ImageDownLoaderSource;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.BorderLinearLayout;
import com.dalvonix.widget.LineView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class HybridHead  extends BaseCommentsHeadView implements View.OnClickListener {

	
	/**
	 * rate area
	 */
	public ArrayList<TextView> roteViews;
	/**
	 * Holds two rows of five square rating buttons. It shares its position below layout3 with
	 * scoreArea, and setRateScore shows only one of the two.
	 */
	public LinearLayout rateArea;
	/**
	 * Shows the formatted count of raters; its text is set in setRateScore.
	 */
	public TextView rateNumber;
	/**
	 * Shows the formatted average rating; its text is set in setRateScore.
	 */
	public TextView rateScore;
	/**
	 * Shows the current user's own rating. setRateScore hides it when the story's author is the
	 * current user.
	 */
	public TextView myRate;
	/**
	 * Starts invisible and is revealed by setRateScore once the user is the author or has already
	 * rated.
	 */
	public LinearLayout scoreArea;
	

	/**
	 * Supplies the ids that linkView gives its text views, so RelativeLayout rules can refer to
	 * them.
	 */
	Random random=new java.util.Random();
	
	/**
	 * Read during construction and again in onClick. The tag indexes resolve against
	 * story.hybrids, so that list must keep the order it had when the views were built.
	 */
	private Story story;
	/**
	 * Steps run in this order: base layout, then the content block, then the rating or voting
	 * controls. Each later step anchors its views to ids created by an earlier one.
	 */
	public HybridHead(Context context,Story story) {
		super(context);
		this.story=story;
		baseHeadLayout();
		// Only the text part's long-press listener uses mContext, and it reads it at click time,
		// so setting it here is early enough.
		mContext=context;
		initMyMidArea();

		initRateArea();
		
		
	}

	
	/**
	 * Chooses between two layouts by the story's extra type. Both branches end by adding an empty
	 * view with id fill_view1, so the comment, report and favorite buttons below can anchor to
	 * that id either way.
	 */
	void initRateArea(){
		if(Utils.isNotNull(story.getExtra_type()) && story.getExtra_type().equals("rate")){
			// Must exist before the createRadioButton calls below, because each call appends to
			// this list.
			roteViews=new ArrayList<TextView>();
			rateArea=new LinearLayout(this.context);
			rateArea.setId(R.id.rateArea);
			rateArea.setOrientation(LinearLayout.VERTICAL);
			// Each button is a square one sixth of the display width on a side. With a 720-pixel
			// display, that gives 120-pixel squares and 600-pixel rows of five. One params object
			// is reused for all ten buttons.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(displayWidth/6,displayWidth/6);
			lp.leftMargin=1;
			LinearLayout layout=new LinearLayout(this.context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			// The first row holds the odd values 1 to 9, and the second row the even values 2 to
			// 10.
			layout.addView(createRadioButton("1"), lp);
			layout.addView(createRadioButton("3"), lp);
			layout.addView(createRadioButton("5"), lp);
			layout.addView(createRadioButton("7"), lp);
			layout.addView(createRadioButton("9"), lp);
			rateArea.addView(layout);
			layout=new LinearLayout(this.context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			layout.addView(createRadioButton("2"), lp);
			layout.addView(createRadioButton("4"), lp);
			layout.addView(createRadioButton("6"), lp);
			layout.addView(createRadioButton("8"), lp);
			layout.addView(createRadioButton("10"), lp);
			rateArea.addView(layout);
			
			LayoutParams rateAreaLP=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			rateAreaLP.leftMargin=5;
			rateAreaLP.rightMargin=5;
			rateAreaLP.topMargin=5;
			// Both rateArea and scoreArea sit below layout3 and overlap. scoreArea's 40-pixel top
			// margin puts its text inside the rows' area, and visibility decides which one the
			// user sees.
			rateAreaLP.addRule(RelativeLayout.BELOW,R.id.layout3);
			rateAreaLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(rateArea,rateAreaLP);
			
			scoreArea=new LinearLayout(this.context);
			scoreArea.setOrientation(LinearLayout.HORIZONTAL);
			scoreArea.setVisibility(View.INVISIBLE);
			scoreArea.setId(R.id.scoreArea);
			scoreArea.setGravity(Gravity.CENTER_HORIZONTAL);
			// The empty family name with BOLD asks for the default bold typeface.
			Typeface typefaceBlod=Typeface.create("",Typeface.BOLD);
			LinearLayout.LayoutParams rate_number_LP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rate_number_LP.gravity=Gravity.CENTER_HORIZONTAL;
			rateNumber=new TextView(this.context);
			rateNumber.setTypeface(typefaceBlod);
			rateNumber.setBackgroundResource(R.drawable.rate_score_green);
			rateNumber.setTextColor(Color.WHITE);
			rateNumber.setGravity(Gravity.CENTER);
			scoreArea.addView(rateNumber,rate_number_LP);
			
			LinearLayout.LayoutParams rate_score_LP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rate_score_LP.leftMargin=10;
			rate_score_LP.gravity=Gravity.CENTER_HORIZONTAL;
			rateScore=new TextView(this.context);
			rateScore.setTypeface(typefaceBlod);
			rateScore.setBackgroundResource(R.drawable.rate_score_zi);
			rateScore.setTextColor(Color.WHITE);
			rateScore.setGravity(Gravity.CENTER);
			scoreArea.addView(rateScore,rate_score_LP);
			
			LinearLayout.LayoutParams my_rate_LP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			my_rate_LP.leftMargin=10;
			my_rate_LP.gravity=Gravity.CENTER_HORIZONTAL;
			myRate=new TextView(this.context);
			myRate.setTypeface(typefaceBlod);
			myRate.setBackgroundResource(R.drawable.rate_score_blue);
			myRate.setTextColor(Color.WHITE);
			myRate.setGravity(Gravity.CENTER);
			scoreArea.addView(myRate,my_rate_LP);
			
			LayoutParams rateScoreAreaLP=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			rateScoreAreaLP.setMargins(5, 40, 5, 0);
			rateScoreAreaLP.addRule(RelativeLayout.BELOW,R.id.layout3);
			rateScoreAreaLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(scoreArea,rateScoreAreaLP);
			
			// Invisible spacer directly below the rating rows, used only as an anchor for the
			// buttons that follow.
			View view=new View(this.context);
			view.setId(R.id.fill_view1);
			LayoutParams rate_btn_fill_viewLP=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			rate_btn_fill_viewLP.addRule(RelativeLayout.BELOW,R.id.rateArea);
			addView(view,rate_btn_fill_viewLP);
			
		}else{
			
			// Voting layout: the base class's score view is centered, with 80 by 80 pixel up and
			// down buttons on its left and right.
			LayoutParams scoreLP=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			scoreLP.setMargins(0, 15, 0, 0);
			scoreLP.addRule(RelativeLayout.BELOW,R.id.layout3);
			scoreLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(score,scoreLP);
			
			LayoutParams up_buttonLP=new LayoutParams(80,80);
			up_buttonLP.setMargins(0, 5, 10, 0);
			up_buttonLP.addRule(RelativeLayout.BELOW,R.id.layout3);
			up_buttonLP.addRule(RelativeLayout.LEFT_OF,R.id.score);
			addView(up_button,up_buttonLP);
			
			LayoutParams down_buttonLP=new LayoutParams(80,80);
			down_buttonLP.setMargins(10, 5, 0, 0);
			down_buttonLP.addRule(RelativeLayout.BELOW,R.id.layout3);
			down_buttonLP.addRule(RelativeLayout.RIGHT_OF,R.id.score);
			addView(down_button,down_buttonLP);
			
			// Same spacer id as in the rating branch, placed 15 pixels below the score, so the
			// code after the if-else works for both layouts.
			View view=new View(this.context);
			view.setId(R.id.fill_view1);
			LayoutParams btn_fill_viewLP=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			btn_fill_viewLP.addRule(RelativeLayout.BELOW,R.id.score);
			btn_fill_viewLP.topMargin=15;
			addView(view,btn_fill_viewLP);
		}
		
		LayoutParams btn_comment_LP=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btn_comment_LP.addRule(RelativeLayout.BELOW,R.id.fill_view1);
		// The top gap scales with screen height; for example, 1280 / 32 gives 40 pixels below the
		// spacer.
		btn_comment_LP.setMargins(15, displayHeight/32, 15, 0);
		btn_comment_LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(btn_comment,btn_comment_LP);
		
		LayoutParams btn_report_LP=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Report and favorite share the comment button's top edge, one on each side of it.
		btn_report_LP.addRule(RelativeLayout.ALIGN_TOP,R.id.btn_comment);
		btn_report_LP.addRule(RelativeLayout.LEFT_OF,R.id.btn_comment);
		addView(btn_report,btn_report_LP);
		
		LayoutParams btn_favorite_LP=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btn_favorite_LP.addRule(RelativeLayout.ALIGN_TOP,R.id.btn_comment);
		btn_favorite_LP.addRule(RelativeLayout.RIGHT_OF,R.id.btn_comment);
		addView(btn_favorite,btn_favorite_LP);
		
	 
		// Bold label below the comment button, lined up with the left edge of the content block.
		TextView leave_comment_line=new TextView(this.context);
		leave_comment_line.setTextColor(Color.BLACK);
		leave_comment_line.setTypeface(Typeface.create("", Typeface.BOLD));
		leave_comment_line.setText(R.string.leave_comment_line);
		LayoutParams leave_comment_lineLP=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		leave_comment_lineLP.setMargins(0, 5, 0, 0);
		leave_comment_lineLP.addRule(RelativeLayout.BELOW,R.id.btn_comment);
		leave_comment_lineLP.addRule(RelativeLayout.ALIGN_LEFT,R.id.layout3);
		addView(leave_comment_line,leave_comment_lineLP);
		
	}
	
	/**
	 * Makes one rating button whose tag equals its label text, so a handler can read the chosen
	 * value from the tag. It also appends the button to roteViews, which must already be created.
	 * No click listener is attached here.
	 */
	TextView createRadioButton(String text){
		TextView button=new TextView(this.context);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(R.drawable.rate_button);
		button.setText(text);
		button.setTag(text);
		button.setTextColor(Color.BLACK);
		Typeface typeface=Typeface.create("", Typeface.BOLD);
		button.setTypeface(typeface);
		roteViews.add(button);
		return button;
	}
	private Context mContext;
	  /**
	   * Walks the story's hybrid parts in order and hands each to the builder for its type. A true
	   * result means the builder added something, and is followed by a separator line unless the
	   * part is the last. Device parts ignore the result, and unknown types add nothing, so
	   * neither gets a separator. The finished block gets a 5-pixel bottom spacer and is placed
	   * below layout1.
	   */
	  void initMyMidArea(){
 
		  DalvonixApp  app=(DalvonixApp)this.context.getApplicationContext();
		  RedditStyle.CommentStoryStyle style=app.currStyle.commentStoryStyle;
		
		  // Border, corner radius, background start color and shadow all come from the current
		  // comment story style.
		  BorderLinearLayout layout3=new BorderLinearLayout(this.context,style.corner_round_radius,style.linear_gradient_start_color
					,style.shadow_blur,0,2,style.shadow_color);
			layout3.setOrientation(LinearLayout.VERTICAL);
			layout3.setId(R.id.layout3);
			
			for(int i=0;i<story.getHybrids().size();i++){
				Hybrid hybrid=story.getHybrids().get(i);
				boolean flag=false;
				if(hybrid.getType().equals("pictures")){
					flag=picturesView(layout3,hybrid.pics,i);
				}else if(hybrid.getType().equals("picture")){
					flag= pictureView(layout3,hybrid,i);					
				}else if(hybrid.getType().equals("link")){
					flag=linkView(layout3,hybrid,i);
				}else if(hybrid.getType().equals("text")){
					flag=textView(layout3,hybrid);
				}else if(hybrid.getType().equals("location")){
					flag= mapView(layout3,hybrid);
				}else if(hybrid.getType().equals("device")){
					 deviceView(layout3,hybrid);
				}
				
				// For three parts (text, picture, link), separators follow parts 0 and 1 but not
				// part 2. A text part with null text returns false and gets no separator.
				if(flag && i!=story.getHybrids().size()-1){
					LineView fillView=new LineView(this.context);
					fillView.setStyle(app.currStyle.commentStoryItemStyle.border_color, app.currStyle.commentStoryItemStyle.border_color2);
					LinearLayout.LayoutParams fillViewLP=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						5);
					fillViewLP.leftMargin=5;
					fillViewLP.rightMargin=5;
					layout3.addView(fillView,fillViewLP);
				}
			}
			
			
		   View fillView=new View(this.context);
		   LinearLayout.LayoutParams fillViewLP=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					5);
			fillViewLP.topMargin=5;
			layout3.addView(fillView,fillViewLP);
		   
		   
		   RelativeLayout.LayoutParams titleviewLP=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			titleviewLP.addRule(RelativeLayout.BELOW,R.id.layout1);
			titleviewLP.setMargins(5, 5, 5, 5);
			addView(layout3,titleviewLP);
	  }
	  
	  
	  /**
	   * Shows a 100-pixel-high web map loaded from a local asset. The hybrid is exposed to the
	   * page's JavaScript under the name "android". Clicks are handled by the surrounding frame,
	   * which opens MapViewActivity with the part's latitude and longitude as extras.
	   */
	  boolean mapView(LinearLayout titleview,final Hybrid hybrid){
		  FrameLayout frame=new FrameLayout(this.context);
			
			WebView mapView=new WebView(this.context);
			mapView.getSettings().setJavaScriptEnabled(true);
			mapView.setWebViewClient(new WebViewClient());
			mapView.loadUrl("file:///android_asset/map/android-map-small.html");
			mapView.addJavascriptInterface(hybrid, "android");
			mapView.setClickable(false);
			frame.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
 
					Intent intent=new Intent(HybridHead.this.context,MapViewActivity.class);
					intent.putExtra("latitude", hybrid.getLatitude());
					intent.putExtra("longitude", hybrid.getLongitude());
					HybridHead.this.context.startActivity(intent);
				}
				
			});
			frame.addView(mapView,new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			LinearLayout.LayoutParams  lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,100);
			lp.setMargins(5, 5, 5, 0);
			titleview.addView(frame,lp);
			return true;
	  }
	  
	  /**
	   * Builds a row with a 48-pixel icon, the link's text and its URL on one line. The row's tag,
	   * link_index_0, lets onClick open the URL. When the part has no picture, the app icon is
	   * shown instead of a downloaded one.
	   */
	  boolean linkView(LinearLayout titleview,Hybrid hybrid,int index){
		  RelativeLayout ll=new RelativeLayout(this.context);
		  ll.setOnClickListener(this);
		  ll.setTag("link"+"_"+index+"_"+0);
			ImageView icon=new ImageView(this.context);
			// The icon and text need ids because the text and URL views are placed relative to
			// them.
			icon.setId(new Random().nextInt());
			if(Utils.isNull(hybrid.pic)){
				icon.setImageResource(R.drawable.icon);
			}else{
				ImageDownLoaderSource.download(hybrid.pic, icon, "s48-c", false, null,hybrid.pic);
			}
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(48,48);
			lp.setMargins(5, 5, 0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ll.addView(icon,lp);
			
			TextView text=new TextView(this.context);
			text.setId(random.nextInt());
			text.setText(hybrid.text);
			text.setTextSize(18);
			text.setTextColor(getResources().getColor(android.R.color.black));
			text.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams textlp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			textlp.leftMargin=5;
			textlp.addRule(RelativeLayout.ALIGN_TOP,icon.getId());
			textlp.addRule(RelativeLayout.RIGHT_OF,icon.getId());
			ll.addView(text,textlp);
			
			
			TextView link=new TextView(this.context);
			link.setText(hybrid.url);
			link.setTextColor(Color.BLUE);
			RelativeLayout.LayoutParams link_LP=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			link_LP.leftMargin=5;
			link.setSingleLine();
			link_LP.addRule(RelativeLayout.BELOW,text.getId());
			link_LP.addRule(RelativeLayout.RIGHT_OF,icon.getId());
			ll.addView(link,link_LP);
			
			
			LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lllp.setMargins(10, 5, 5, 0);
			titleview.addView(ll,lllp);
			return true;
	  }
	  
	  /**
	   * Adds a small right-aligned line built by formatting the sent_with string with the part's
	   * text. It always returns true.
	   */
	  boolean deviceView(LinearLayout titleview,Hybrid hybrid){

			DalvonixApp  app=(DalvonixApp)this.context.getApplicationContext();
			TextView textView=new TextView(this.context);
			textView.setTextColor(app.currStyle.commentStoryStyle.text_color);
			textView.setShadowLayer(app.currStyle.commentStoryStyle.shadow_blur, app.currStyle.commentStoryStyle.shadow_offset_width,
					app.currStyle.commentStoryStyle.shadow_offset_height, app.currStyle.commentStoryStyle.text_shadow_color);
			textView.setTextSize(13);
			textView.setGravity(Gravity.RIGHT);
			String send_with=app.getString(R.string.sent_with);
			textView.setText(String.format(send_with,hybrid.getText()));
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 5, 0);
			titleview.addView(textView,lp);
			return true;
	 
	  }


	  /**
	   * Refers to the view of the last text part built; it stays null when no text part was added.
	   */
	  private TextView tv_content;
	  
	  public TextView getContent_TextView(){
		  return tv_content;
	  }
	  
	  /**
	   * Returns false without adding anything when Utils.isNull reports the text. Otherwise it
	   * shows the text at the app's story size plus 10, with smiley spans sized to the view's text
	   * size in pixels.
	   */
	  boolean textView(LinearLayout titleview,final Hybrid hybrid){
		  if(Utils.isNull(hybrid.getText()))return false;
			DalvonixApp  app=(DalvonixApp)this.context.getApplicationContext();
			tv_content=new TextView(this.context);
			tv_content.setTextColor(app.currStyle.commentStoryStyle.text_color);
				tv_content.setShadowLayer(app.currStyle.commentStoryStyle.shadow_blur, app.currStyle.commentStoryStyle.shadow_offset_width,
						app.currStyle.commentStoryStyle.shadow_offset_height, app.currStyle.commentStoryStyle.text_shadow_color);
			tv_content.setTextSize(app.storyTextSize+10);
			tv_content.setText(Emoji.getInstance(this.context).addSmileySpans(hybrid.getText(), (int)tv_content.getTextSize()));
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 5, 0);
			// A long press copies the raw text to the clipboard and shows a toast. Returning false
			// leaves the event unconsumed.
			tv_content.setOnLongClickListener(new OnLongClickListener(){  
				   @Override
				   public boolean onLongClick(View v) { 
					ClipboardManager clipboardManager=(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager. setText(hybrid.getText());
					Toast.makeText(mContext, mContext.getString(R.string.copy_succ), Toast.LENGTH_SHORT).show();
		           return false;  
		  } });  
			titleview.addView(tv_content,lp);
		  return true;
	  }
	  
		

	  /**
	   * Sets centered gravity and padding on the whole content block, not only on this picture.
	   * The image and its progress view share one display-width square params object. The download
	   * callback keeps only one of them visible at a time.
	   */
	  boolean pictureView(LinearLayout titleview,Hybrid hybrid,int index){
		  titleview.setGravity(Gravity.CENTER);
		  titleview.setPadding(5, 0, 5, 5);
		  final ImageView imageView=new ImageView(this.context);
		  imageView.setTag("picture"+"_"+index+"_"+0);
		  imageView.setOnClickListener(this);
		  LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(displayWidth,displayWidth);
		  lp.setMargins(5, 5, 5, 0);
		  lp.gravity=RelativeLayout.CENTER_HORIZONTAL;
		  final MyProgressView myProgressView=new MyProgressView(this.context);
		  myProgressView.setTag("picture"+"_"+index+"_"+0);

			ImageDownLoaderSource.download(hybrid.url,imageView, "s300", false, 		new ImageDownLoaderSource.CallBack(){
				@Override
				public void onDownloadStatusChange(ImageDownLoaderSource.Status status) {
					// On start, the progress view shows 0 and the image is hidden. On success, the
					// image replaces the progress view. On failure or cancel, the progress view
					// shows its load-failure bitmap.
					switch(status){
					case succ:
					    myProgressView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						break;
					case start:
						myProgressView.setVisibility(View.VISIBLE);
						myProgressView.setProgressNum(0);
						imageView.setVisibility(View.GONE);
						break;
					case faild:
					case cancel:
						myProgressView.setVisibility(View.VISIBLE);
						myProgressView.setBitmapForLoadFailDefault();
						imageView.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}

				@Override
				public void downloadProgress(float progressNum) {
					myProgressView.setProgressNum((int)progressNum);
				}},hybrid.url);
		  titleview.addView(imageView, lp);
		  
		  titleview.addView(myProgressView, lp);
		  
		  return true;
	  }
	  
	  /**
	   * Lays out up to seven 72-pixel thumbnails in two rows, and both rows are added even when
	   * the list is empty. Items 0 to 3 go in the first row and items 4 to 6 in the second. An
	   * eighth item, if present, becomes a gray label formatted with the total count, and the loop
	   * stops after it. With 10 pictures, the label shows 10 and pictures 8 and 9 get no
	   * thumbnail.
	   */
	  boolean picturesView(LinearLayout titleview,ArrayList<Pic> pics,int index){
		  LinearLayout imageViewLayout1=new LinearLayout(this.context);

		  imageViewLayout1.setOrientation(LinearLayout.HORIZONTAL);
		  LinearLayout.LayoutParams imageViewLayout1LP=new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.FILL_PARENT,
				  LinearLayout.LayoutParams.WRAP_CONTENT);
		  imageViewLayout1LP.setMargins(4, 5, 5, 0);
		  titleview.addView(imageViewLayout1,imageViewLayout1LP);
		  
		  LinearLayout imageViewLayout2=new LinearLayout(this.context);
		  imageViewLayout2.setId(R.id.itemlayout2);
		  imageViewLayout2.setOrientation(LinearLayout.HORIZONTAL);
		  LinearLayout.LayoutParams imageViewLayout2LP=new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.FILL_PARENT,
				  LinearLayout.LayoutParams.WRAP_CONTENT);
		  imageViewLayout2LP.setMargins(4, 5, 5, 0);
		  titleview.addView(imageViewLayout2,imageViewLayout2LP);
		  int width=72;
		  int i=0;
		  for(Pic pic:pics){
			  if(i>7)break;
			  if(i<7){
				  ImageView imageView=new ImageView(this.context);
				  imageView.setTag("pictures"+"_"+index+"_"+i);
				  imageView.setOnClickListener(this);
				  LinearLayout.LayoutParams ivlp=new LinearLayout.LayoutParams(width,width);
				  ivlp.setMargins(1, 0, 0, 0);
				  if(i<4){
					  imageViewLayout1.addView(imageView, ivlp);
					  ImageDownLoaderSource.download(pic.url, imageView, "s72-c", false, null,pic.url);
				  }else if(i<7){
					  imageViewLayout2.addView(imageView, ivlp);
					  ImageDownLoaderSource.download(pic.url, imageView, "s72-c", false, null,pic.url);
				  }
			  }else{
				  // The label's tag carries position 7, which onClick maps back to the first
				  // picture.
				  if(i==7){
					  TextView text=new TextView(this.context);
					  text.setTag("pictures"+"_"+index+"_"+i);

					String pics_more=this.context.getString(R.string.pics_more);
					  String more=String.format(pics_more, pics.size());
					  text.setTextColor(Color.BLACK);
					  text.setBackgroundColor(Color.GRAY);
					  text.setText(more);
					  text.setGravity(Gravity.CENTER_VERTICAL);
					  text.setId(R.id.pics_more);
					  text.setOnClickListener(this);
					  text.setMinWidth(width);
					  LinearLayout.LayoutParams ivlp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,width);
					  ivlp.leftMargin=1;
					  imageViewLayout2.addView(text, ivlp);

				  }

			  }
			  
			  i++;
		  }  
		  return true;
	  }
	  
	  
	  
	/**
	 * Must only be called when initRateArea took the rating branch; otherwise the rating views are
	 * null. An author sees the score without a personal rating. A user whose own rating is above
	 * zero sees the score with it. Anyone else sees the rating buttons. All three texts are
	 * refreshed in every case.
	 */
	public void setRateScore(Story story) {
		 DalvonixApp  app=(DalvonixApp)this.context.getApplicationContext();
		  if(app.isSelf(story.getAuthor())){
			  scoreArea.setVisibility(View.VISIBLE);
			rateArea.setVisibility(View.INVISIBLE);
			myRate.setVisibility(View.GONE);
		  }else if(story.getMyRate()>0){
		    scoreArea.setVisibility(View.VISIBLE);
			rateArea.setVisibility(View.INVISIBLE);
		  }else{
			scoreArea.setVisibility(View.INVISIBLE);
			rateArea.setVisibility(View.VISIBLE);
		  }
		  String rate_number=context.getString(R.string.rate_number);
		  rate_number=String.format(rate_number, story.getNum_raters());
		  rateNumber.setText(rate_number);
		  String rate_average_score=context.getString(R.string.rate_average_score);
		  rate_average_score=String.format(rate_average_score, story.getRate());
		  rateScore.setText(rate_average_score);
		  String rate_myrate=context.getString(R.string.rate_myrate);
		  rate_myrate=String.format(rate_myrate, story.getMyRate());
		  myRate.setText(rate_myrate);
	} 
	  
	  
	  	@Override
		public void onClick(View v) {
			// Every view registered with this listener has a tag of type, hybrid index and
			// position joined by underscores. For example, "pictures_2_5" opens the viewer at
			// picture 5 of hybrid 2.
			String[] tags=((String)v.getTag()).split("_");
			String type=tags[0];
			int type_position=Integer.parseInt(tags[1]);
			int pic_position=Integer.parseInt(tags[2]);
			if(type.equals("pictures")){
				// Only the "more" label has a position above 6, so clicking it opens the viewer at
				// the first picture.
				if(pic_position>6)pic_position=0;
				this.startPrevImage(pic_position,story.hybrids.get(type_position).pics);
			}else if(type.equals("picture")){
				this.startPrevImage(0,story.hybrids.get(type_position).url);
			}else if(type.equals("link")){
				int index=type_position;
				Hybrid link=this.story.hybrids.get(index);
				Uri uri=Uri.parse(link.url);
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			   // If no app can handle the URL, the click is silently ignored.
			   try{
				   this.context.startActivity(intent);
			   }catch(ActivityNotFoundException e){
			   }
			}
		}
	
	  /**
	   * Wraps a single picture URL in a one-element list, so the viewer receives the same
	   * "thumbnail" extra as for a picture group.
	   */
	  void startPrevImage(int index,String story_pic_url){
		  Intent intent=new Intent(this.context,ViewPictureActivity.class);
			intent.putExtra("index",index);
			ArrayList<String> thumbnail=new ArrayList<String>();
					thumbnail.add(story_pic_url);
			intent.putExtra("thumbnail", thumbnail);
			this.context.startActivity(intent);
	  }
	  
	/**
	 * Passes every picture URL in list order, with index choosing the picture the viewer opens
	 * first.
	 */
	void startPrevImage(int index,ArrayList<Pic> pics){
		Intent intent=new Intent(this.context,ViewPictureActivity.class);
			intent.putExtra("index",index);

			Iterator<Pic> iterator=pics.iterator();
			ArrayList<String> thumbnail=new ArrayList<String>();
			while(iterator.hasNext()){
				Pic pic=iterator.next();
				thumbnail.add(pic.url);
			}
			intent.putExtra("thumbnail", thumbnail);
			this.context.startActivity(intent);
	}
	  
}
