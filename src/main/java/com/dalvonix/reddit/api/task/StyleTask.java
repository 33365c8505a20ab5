/*
 * Loads the list of styles and marks the one whose key matches the key given to the constructor.
 * The JSON comes from the "styles" cache entry, then the network, and then the app's bundled
 * "style/styles.json" asset. Each source is tried only when Utils.isNotJson rejects the text
 * before it.
 */
package com.dalvonix.reddit.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class StyleTask extends AsyncTask<String, String, ArrayList<RedditStyle>>{
	private String key;
	private Context context;
	public StyleTask(Context context,String key){
		this.key = key;
		this.context = context;
	}
	@Override
	protected ArrayList<RedditStyle> doInBackground(String... params) {
		String json_str = DiskCache.get("styles");
		String weNeed = params[0];
		
		if(Utils.isNotJson(json_str)){
			json_str = HttpUtils1.staticData("http://conf.example/reddit_conf/styles/styles.json",weNeed);
		}
		if(Utils.isNotJson(json_str)){
			// The application context must be a DalvonixApp, or the cast throws
			// ClassCastException.
			json_str  = ((DalvonixApp)this.context.getApplicationContext()).getFromAssets("style/styles.json");
		}
		ArrayList<RedditStyle> styles = createStyle(json_str,key);
		
		// Runs whichever source supplied the JSON, so bundled asset text is also cached, with a
		// lifetime of 60 * 60 = 3600.
		DiskCache.put("styles",json_str.getBytes(),60 * 60);
		
		return styles;
	}
	
	/**
	 * 解析皮肤配置
	 */
	public static ArrayList<RedditStyle> createStyle(String json_str,String key){
		// Each array element becomes one RedditStyle, kept in array order.
		JSONArray json = JSON.parseArray(json_str);
		ArrayList<RedditStyle> styles = new ArrayList<RedditStyle>();
		for(int i = 0; i  < json.size(); i++){
			JSONObject jObject = json.getJSONObject(i);
			RedditStyle style = new RedditStyle();
			style.parserJson(jObject);
			// The key comparison ignores case, so "Dark" matches "dark". Every style with a
			// matching key gets currStyle set, not only the first one.
			if(style.key.equalsIgnoreCase(key)){
				style.currStyle = true;
			}
			styles.add(style);
		}
		return styles;
	}
}
