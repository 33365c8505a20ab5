/*
 * Holds server endpoints read from a JSON configuration string. One of two parsers fills them:
 * both read the same shared keys, but each picks the host, image upload and port lists by a _cn or
 * _en key suffix. Callers build an empty instance and then call a parser, and each call overwrites
 * the fields that parser sets.
 */
package com.dalvonix.reddit.forum.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AWConfig {

	public String   themes_url;
	public String[] hosts;
	public String   imageUploadHost;
	public String   fastHost;
	public String[] baddit_hosts;
	public int[]    baddit_ports;
	public String[] imageUploadHosts;
	public String   gfwHosts;
	public AWConfig(){
	}
	public void parserJson_cn(String json){
		JSONObject jObject = JSON.parseObject(json);
		themes_url  = jObject.getString("themes_url");
		gfwHosts    = jObject.getString("gfw_hosts");
		hosts       = jObject.getString("hosts_cn").split(",");
		
		String imageuploads = jObject.getString("image_upload_url_cn");
		// Only the image upload list is optional: when its key is absent, imageUploadHosts keeps
		// whatever it held before, while the hosts and port-list keys must be present.
		if(imageuploads != null)
		   imageUploadHosts = imageuploads.split(",");

		String[] jbaddit_hosts = jObject.getString("baddit_new_ips_cn").split(",");
		baddit_hosts = new String[jbaddit_hosts.length];
		baddit_ports = new int[jbaddit_hosts.length];

		// Each comma-separated entry must be host:port with an integer port; for "a:80,b:443" the
		// loop fills baddit_hosts with {"a","b"} and baddit_ports with {80,443}, keeping both
		// arrays index-aligned.
		for(int i=0;i<jbaddit_hosts.length;i++){
			String[] baddit_host = jbaddit_hosts[i].split(":");
			baddit_hosts[i] = baddit_host[0];
			baddit_ports[i] = Integer.parseInt(baddit_host[1]);
		}
	}

	public void parserJson_en(String json){
		JSONObject jObject = JSON.parseObject(json);
		themes_url  = jObject.getString("themes_url");
		gfwHosts    = jObject.getString("gfw_hosts");
		hosts       = jObject.getString("hosts_en").split(",");

		String imageuploads = jObject.getString("image_upload_url_en");
		if(imageuploads != null)
			imageUploadHosts = imageuploads.split(",");
		
		String[] jbaddit_hosts = jObject.getString("baddit_new_ips_en").split(",");
		baddit_hosts = new String[jbaddit_hosts.length];
		baddit_ports = new int[jbaddit_hosts.length];

		for(int i=0;i<jbaddit_hosts.length;i++){
			String[] baddit_host = jbaddit_hosts[i].split(":");
			baddit_hosts[i] = baddit_host[0];
			baddit_ports[i] = Integer.parseInt(baddit_host[1]);
		}
	}
}
