/*
 * A row widget that inflates a layout with an icon, a title and an action view and exposes the
 * three children as public fields. setAction chooses among text, a right-hand drawable and a
 * background, using -1 to mean none. setIcon loads a round remote image through ImageDownloader or
 * falls back to a local resource.
 */
package com.dalvonix.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.R;
import com.dalvonix.util.Utils;

public class AWidgetIconTextFunctionView extends RelativeLayout {

	
	public ImageView icon ;
	public TextView  title ;
	public TextView action ;
	
	public AWidgetIconTextFunctionView(Context context) {
		super(context);

			
		// The layout is inflated without a parent and then added, so the findViewById calls on
		// this view reach the inflated children.
		View root = View.inflate(context, R.layout.widget_icon_text_function_item, null);
		addView(root);
		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		action = (TextView) findViewById(R.id.action);
	}
	
	public void setAction(int viewid,int textid){
		// For example, setAction(-1, -1) hides the action; setAction(d, -1) shows only drawable d
		// at the right; setAction(-1, t) shows only text t.
		if(viewid == -1 && textid == -1){
			action.setVisibility(View.GONE);
		}else if(textid == -1 && viewid != -1){
			action.setVisibility(View.VISIBLE);
			action.setCompoundDrawablesWithIntrinsicBounds(0, 0, viewid,0);
		}else if(viewid == -1 && textid != -1){
			action.setVisibility(View.VISIBLE);
			action.setText(textid);
		}else{
			action.setVisibility(View.VISIBLE);
			action.setText(textid);
			// When both ids are given, viewid becomes the background behind the text rather than a
			// compound drawable.
			action.setBackgroundResource(viewid);	
		}
	}

	/**
	 * if url is not null,icon image will be round.
	 * @param url
	 * @param defaultImage
	 */
	public void setIcon(String url,int defaultImage){	
		if(Utils.isNotNull(url)){
			ImageDownloader.download(url,icon,null,true, new ImageDownloader.CallBack() {
				@Override
				public void onDownloadStatusChange(ImageDownloader.Status status) {
					// On start, cancel or faild the icon is cleared so an earlier image does not
					// stay; on succ ImageDownloader has already set the bitmap.
					switch (status) {
					case cancel:
					case start:
					case faild:
						icon.setImageBitmap(null);
						break;
					default:
						break;
					}
				}
				@Override
				public void downloadProgress(float progress) {

				}
			});
		}else{
			icon.setImageResource(defaultImage);
		}
	}
	
	public void setTitle(String t){
		title.setText(t);
	}
}
