/*
 * Builds a Dashboard in the background for the community named in params[0], passing params[1]
 * through to HttpUtils1.staticData. The raw JSON is read first from DiskCache and is downloaded
 * only on a cache miss. It is then parsed into fields, the top user, three top-ten lists and the
 * moderators, with user names cleaned by redoAuthor. saveDashboard then records metadata through
 * DBOperate and caches the JSON again. The task returns null when Utils.isNotNull rejects the
 * text.
 */
package com.dalvonix.reddit.api.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.api.bean.Dashboard;
import com.dalvonix.reddit.api.bean.TopUser;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

public class DashboardTask extends AsyncTask<String, String, Dashboard>{
	/**
	 * The suffix is added to the cache key for both reads and writes. Reads use the requested name
	 * and writes use sr_name from the JSON, so a cached entry is found only when the two match
	 * exactly.
	 */
	private final static String tag = "_dashboard";
	private String host;
	public DashboardTask(String host){
		this.host = host;
	}
	@Override
	protected Dashboard doInBackground(String... params) {
		// At least two parameters must be passed; fewer throws ArrayIndexOutOfBoundsException.
		String sr = params[0];
		String weneed = params[1];
		String result = DiskCache.get(sr + tag);
		if(result == null){
        	// For example, host "H" and sr "abc" give "H/dashboard/abc.html".
        	String url = host + "/dashboard/"+ sr +".html";
        	result = HttpUtils1.staticData(url,weneed);
		}
		AWLog.i("result:" + result);
		Dashboard dashboard = null;
		if(Utils.isNotNull(result)){
			dashboard = new Dashboard();
			JSONObject jResult = JSON.parseObject(result);
			// fastjson's getIntValue returns 0 for a missing key, so absent counts or times read
			// as 0.
			dashboard.sr_comment_num = jResult.getIntValue("sr_comment_num");
			dashboard.sr_link_num = jResult.getIntValue("sr_link_num");
			dashboard.sr_name = jResult.getString("sr_name");
			dashboard.sr_desc = jResult.getString("sr_desc");
			dashboard.sr_id = jResult.getString("sr_id");
			dashboard.last_update = jResult.getIntValue("last_update");
			dashboard.expire_minutes = jResult.getIntValue("expire_minutes");
			
			JSONObject jTopUser = jResult.getJSONObject("topuser");
			dashboard.topUser = parserTopUser(jTopUser);
			JSONArray jTop10Users = jResult.getJSONArray("top10user");
			// Users are added in array order, so each list keeps the server's ranking order.
			for(int i = 0; i < jTop10Users.size(); i++){
				JSONObject jTop10User = jTop10Users.getJSONObject(i);
				TopUser topUser = parserTopUser(jTop10User);
				dashboard.top10User.add(topUser);
			}
			
			JSONArray jTop10Users_month = jResult.getJSONArray("top10user_month");
			for(int i = 0; i < jTop10Users_month.size(); i++){
				JSONObject jTop10User = jTop10Users_month.getJSONObject(i);
				TopUser topUser = parserTopUser(jTop10User);
				dashboard.top10User_Month.add(topUser);
			}
			
			JSONArray jTop10Users_week = jResult.getJSONArray("top10user_week");
			for(int i = 0; i < jTop10Users_week.size(); i++){
				JSONObject jTop10User = jTop10Users_week.getJSONObject(i);
				TopUser topUser = parserTopUser(jTop10User);
				dashboard.top10User_Week.add(topUser);
			}
			
			JSONArray jSr_modss = jResult.getJSONArray("sr_mods");
			for(int i = 0; i < jSr_modss.size(); i++){
				JSONObject jSr_mods = jSr_modss.getJSONObject(i);
				Dashboard.SrMods srMods = new Dashboard.SrMods();
				srMods.id = jSr_mods.getIntValue("id");
				srMods.name = redoAuthor(jSr_mods.getString("name"));
				srMods.fname = jSr_mods.getString("fname");
				
				dashboard.srModss.add(srMods);
			}
			
			// This also runs after a cache hit. The JSON is written back and its cache lifetime
			// restarts each time the dashboard is loaded.
			saveDashboard(result,dashboard);
		}	
		
		return dashboard;
	}
	
    /**
     * The pattern escapes the brackets, so only the literal token "[space]" is replaced;
     * "a[space]b" becomes "a b".
     */
    public String redoAuthor(String author) {
        author = author.replaceAll("\\[space\\]", " ");
        
        return author;
    }
    
    public void saveDashboard(String json,Dashboard dashboard){
        DBOperate.getInstance().saveDashBoard(dashboard.sr_name,  dashboard.last_update, dashboard.expire_minutes);    	
        // Passes 30 * 60 = 1800 as the lifetime argument.
        DiskCache.put(dashboard.sr_name + tag,json.getBytes(),30 * 60);
    }
	/**
	 * Every field is read with getString, so a missing key leaves that field null rather than
	 * failing.
	 */
	TopUser parserTopUser(JSONObject jTopUser){
		TopUser topUser = new TopUser();
		topUser.setName(redoAuthor(jTopUser.getString("name")));
		topUser.setNeedadvicecn_link_karma(jTopUser.getString("needadvicecn_link_karma"));
		topUser.setQuotescn_comment_karma(jTopUser.getString("quotescn_comment_karma"));
		topUser.setThing_id(jTopUser.getString("thing_id"));
		topUser.setQuotescn_link_karma(jTopUser.getString("quotescn_link_karma"));
		topUser.setWeiqingshu_comment_karma(jTopUser.getString("weiqingshu_comment_karma"));
		topUser.setComment_karma(jTopUser.getString("comment_karma"));
		topUser.setKarma(jTopUser.getString("karma"));
		topUser.setLovestorycn_comment_karma(jTopUser.getString("lovestorycn_comment_karma"));
		topUser.setNeedadvicecn_comment_karma(jTopUser.getString("needadvicecn_comment_karma"));
		topUser.setAf_ios_reddit_cn_link_karma(jTopUser.getString("af_ios_reddit_cn_link_karma"));
		
		topUser.setIcon(jTopUser.getString("up_icon"));
		topUser.setStatus(jTopUser.getString("up_status"));
		return topUser;
	}
}
