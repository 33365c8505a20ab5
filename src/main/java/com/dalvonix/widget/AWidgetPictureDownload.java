/*
 * Drives an image slot inside a row: it binds views under a given root, shows a progress bar or a
 * tap-to-load tip, and loads the image through ImageDownLoaderSource, acting as that loader's
 * callback. With autoLoad off, an image loads only after the tip is tapped, and the row position
 * is then kept in the static loadPicPosition list so any instance later bound to that position
 * loads at once. setPosition must come before startLoad(String), because the position drives both
 * that lookup and the tag passed to the loader.
 */
package com.dalvonix.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.reddit.view.MyProgressView;
import com.dalvonix.util.ImageDownLoaderSource;
import com.dalvonix.util.R;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class AWidgetPictureDownload implements ImageDownLoaderSource.CallBack,View.OnClickListener{

	/**
	 * Shared by every instance and only ever appended to in this class; a position tapped again
	 * after a cancel is added a second time, which does not change the lookup.
	 */
	public static ArrayList<Integer> loadPicPosition = new ArrayList<>();

	private Context context;
	private RelativeLayout aw_widget_pictureload;
	private ImageView aw_widget_picture;
	private MyProgressView aw_widget_pictureLoadBar;
	private TextView aw_widget_tip;
	private String url;
	private boolean autoLoad;
	private int position;
	
	public AWidgetPictureDownload(View rootview,boolean autoLoad){
		context = rootview.getContext();
		this.autoLoad = autoLoad;
		aw_widget_pictureload = (RelativeLayout) rootview.findViewById(R.id.aw_widget_pictureload);
		aw_widget_picture = (ImageView) rootview.findViewById(R.id.aw_widget_picture);
		aw_widget_pictureLoadBar = (MyProgressView) rootview.findViewById(R.id.aw_widget_pictureLoadBar);
		aw_widget_tip = (TextView) rootview.findViewById(R.id.aw_widget_tip);
		// Without autoLoad the tip is shown first in place of the progress bar.
		if(!autoLoad){
			aw_widget_pictureLoadBar.setVisibility(View.GONE);
			aw_widget_tip.setVisibility(View.VISIBLE);
		}else{
			aw_widget_pictureLoadBar.setVisibility(View.VISIBLE);
			aw_widget_tip.setVisibility(View.GONE);
		}
		
	}
	
	
	
	public void setPosition(int p){
		position = p;
	}
	
	
	public void startLoad(String u){
		this.url = u;
		
		// A null or empty URL hides the whole slot.
		if(Utils.isNotNull(url)){
			showThis();
			if(!autoLoad){
				boolean isload = false;
				for(int i = 0;i < loadPicPosition.size();i++){
					int pos = loadPicPosition.get(i);
					if(position == pos){
						isload = true;
						break;
					}
				}
				if(!isload){
					// The picture is cleared first so the slot does not keep an earlier image
					// while it waits for a tap or a new load.
					aw_widget_picture.setImageBitmap(null);
					aw_widget_tip.setVisibility(View.VISIBLE);
					aw_widget_tip.setClickable(true);
					aw_widget_tip.setOnClickListener(this);
				}else{
					aw_widget_picture.setImageBitmap(null);
					aw_widget_tip.setVisibility(View.GONE);
					startLoad();
				}
			}else{
				startLoad();
			}
		}else{
			hideThis();
		}
	}
	
	public void showThis(){
		aw_widget_pictureload.setVisibility(View.VISIBLE);
	}
    
	public void hideThis(){
		aw_widget_pictureload.setVisibility(View.GONE);
	}
	private void startLoad(){
		// Requests size mark s300-c without rounding, and passes the position as a string for the
		// last argument.
		ImageDownLoaderSource.download(url,aw_widget_picture,"s300-c",false, this, String.valueOf(position));
	}
	@Override
	public void onDownloadStatusChange(ImageDownLoaderSource.Status status) {
		switch (status) {
		case start:
			aw_widget_pictureLoadBar.setVisibility(View.VISIBLE);
			// Each new load resets the bar to 0 and disables the tip so it cannot start a second
			// load.
			aw_widget_pictureLoadBar.setProgressNum(0);
			aw_widget_tip.setClickable(false);
			aw_widget_tip.setVisibility(View.GONE);
			aw_widget_tip.setOnClickListener(null);
			break;
		case succ:
			aw_widget_pictureLoadBar.setVisibility(View.GONE);
			aw_widget_tip.setClickable(false);
			aw_widget_tip.setVisibility(View.GONE);
			aw_widget_tip.setOnClickListener(null);
			break;
		case faild:
			// On faild the bar stays visible with its failure image and no retry tip is offered.
			aw_widget_pictureLoadBar.setBitmapForLoadFailDefault();
			aw_widget_tip.setClickable(false);
			aw_widget_tip.setVisibility(View.GONE);
			aw_widget_tip.setOnClickListener(null);
			break;
		case cancel: 
			// On cancel the bar is hidden and the tip becomes tappable again, so the user can
			// retry.
			aw_widget_pictureLoadBar.setBitmapForLoadFailDefault();
			aw_widget_pictureLoadBar.setVisibility(View.GONE);
			aw_widget_tip.setVisibility(View.VISIBLE);
			aw_widget_tip.setClickable(true);
			aw_widget_tip.setOnClickListener(this);
			break;
		default:
			
			break;
		}

		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aw_widget_tip:
			// Records the position before loading so that later bindings of this position skip the
			// tip.
			loadPicPosition.add(position);
			startLoad();
			break;

		default:
			break;
		}
	}
	@Override
	public void downloadProgress(float progress) {
		// The cast drops the fraction, so 45.9 shows as 45.
		aw_widget_pictureLoadBar.setProgressNum( (int)progress );
	}

}
