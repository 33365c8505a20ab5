/*
 * Holds one community's dashboard as filled in by DashboardTask: its counts, name, description,
 * id, update time and expiry, the top user, the moderator list, and top-ten user lists for all
 * time, the week and the month. The lists start empty and are never null, so callers can loop over
 * them even before parsing adds anything.
 */
package com.dalvonix.reddit.api.bean;

import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class Dashboard {
	public int count = 0;
	public int sr_comment_num ;
	public int sr_link_num;
	public String sr_name;
	public String sr_desc;
	public String sr_id;
	public int last_update;
	public int expire_minutes;

	public TopUser topUser = new TopUser();
	public ArrayList<SrMods> srModss = new ArrayList<SrMods>();
	public ArrayList<TopUser> top10User = new ArrayList<TopUser>();
	public ArrayList<TopUser> top10User_Week = new ArrayList<TopUser>();
	public ArrayList<TopUser> top10User_Month = new ArrayList<TopUser>();
	/**
	 * Returns false when either name is null; otherwise compares both names in lower case, so
	 * "Foo" matches "foo".
	 */
	public boolean isCurrSr(String srName){
		if(srName == null || this.sr_name == null) return false;

		if(srName.toLowerCase().equals(sr_name.toLowerCase())){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns true at once when Utils.isDalvonix accepts the name. Otherwise it scans srModss for
	 * a case-insensitive name match. A name that Utils.isNull rejects always gives false.
	 */
	public boolean isManager(String name){
		boolean result = false;
		if(!Utils.isNull(name)){
			if(Utils.isDalvonix(name)){
				result = true;
			}else{
				for(SrMods srs : srModss){
					if(srs.name.toLowerCase().equals(name.toLowerCase())){
						result = true;
						break;
					}
				}
			}			
		}
		return result;
	}
	
	/**
	 * Each name is followed by one space, so mods "a" and "b" give "a b " and an empty list gives
	 * "".
	 */
	public String getSrModString(){
		StringBuffer sb = new StringBuffer();
		for(SrMods srs : srModss){
			sb.append(srs.name).append(" ");
		}
		
		return sb.toString();
	}
	public static class SrMods{
		public int id;
		public String name;
		public String fname;
	}
}
