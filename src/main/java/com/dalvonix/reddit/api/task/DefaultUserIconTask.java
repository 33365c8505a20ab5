/*
 * Loads the list of default user icon strings from the cached "defaultusericon" JSON, downloading
 * it only when Utils.isNotJson rejects the cached text. It returns null when the download is
 * rejected too. Otherwise it converts each array element to a string and caches the JSON again.
 */
package com.dalvonix.reddit.api.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class DefaultUserIconTask extends AsyncTask<String, Integer, ArrayList<String>>{
	@Override
	protected ArrayList<String> doInBackground(String... params) {
		String json_str = DiskCache.get("defaultusericon");
		String weNeed = params[0];
		if(Utils.isNotJson(json_str)){
			json_str = HttpUtils1.staticData("http://conf.example/reddit_conf/profile_pic/icons.json", weNeed);	
			if(Utils.isNotJson(json_str)){
				return null;
			}
		}
		
		JSONArray jsonArray = JSON.parseArray(json_str);
		ArrayList<String> result = new ArrayList<String>();
		for(int i = 0; i < jsonArray.size(); i++){
			result.add(jsonArray.getString(i));
		}
		// Runs on every successful load, so the 7 * 24 * 60 * 60 = 604800 lifetime restarts even
		// after a cache hit.
		DiskCache.put("defaultusericon",json_str.getBytes(),7 * 24 * 60 * 60);
		return result;
	}
}
