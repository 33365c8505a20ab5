/*
 * Loads a JSON configuration, from the disk cache or else over HTTP, and pushes its values into
 * the application's AWConf object. onHandleIntent picks the source, and parserJson reads
 * language-specific keys and calls the conf init methods. testSpeed then times each configured
 * host to choose the fastest one. The service runs on the IntentService worker thread, so the
 * blocking HTTP calls stay off the main thread.
 */
package com.dalvonix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.conf.AWConf;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

public class SpeedTestService extends IntentService{

	private AWConf conf;

	public SpeedTestService(){
		super("SpeedTestService");
	}
	
	public static void start(Context context){
		Intent s=new Intent(context,SpeedTestService.class);
		context.startService(s);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The cast requires the application class to be an AWConf; onCreate runs before any
		// onHandleIntent, so conf is set when parsing starts.
		conf=(AWConf)getApplication();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String cache_file_name="conf_dalvonix";
		String json;
		json=DiskCache.get(cache_file_name);
		boolean fetched=false;
		if (Utils.isNotJson(json)) {
			AWLog.d("SpeedTestService:start");
			String url="http://conf.example-vendor.example/conf?app="+conf.getClientTag();
			json=HttpUtils1.get(url);
			fetched=true;
		}

		if (Utils.isJson(json)) {
			parserJson(json,conf.getClientLang());
			// Only freshly fetched JSON is written back, so a cache hit does not extend the
			// lifetime of the cached copy.
			if (fetched) {
				DiskCache.put(cache_file_name, json.getBytes(), 24*60*60);//24小时
			}
		}
	}
	/**
	 * A host counts only when its response passes Utils.isNotNull and took more than 0 ms, and the
	 * smallest duration wins: times of 120 and 80 pick the second host. Returns null when no host
	 * answered or the array is null.
	 */
	private String testSpeed(final String host_ips[]){
		String hostUrl;
		long time,durTime,startTime;
		time=0;
		String fastHost=null;
		String result=null;
		if (host_ips!=null) {
			for (String ip : host_ips) {
				if (ip.contains("http:")) {
					hostUrl=ip +"/dashboard/speedtest_speedtest.ico";
				}else{
					hostUrl="http://"+ ip +"/dashboard/speedtest_speedtest.ico";
				}
				startTime=System.currentTimeMillis();
				result=HttpUtils1.get(hostUrl);
				if (Utils.isNotNull(result)) {
					durTime=System.currentTimeMillis()-startTime;
				}else{
					durTime=0;
				}
				if (durTime!=0) {
					AWLog.i("host:"+ip+">time:"+durTime);
					if (time==0 || durTime < time) {
						time=durTime;
						fastHost=ip;
					}
				}
			}

			if (fastHost!=null && !fastHost.startsWith("http://")) {
				fastHost="http://"+fastHost;
			}
			AWLog.i("SpeedTestService:>>fast host:"+fastHost);
			return fastHost;
		}
		return null;
	}
	public void parserJson(String json,String key) {
		JSONObject jObject=JSON.parseObject(json);
		String gfwHosts=jObject.getString("gfw_hosts");
		conf.initPicasaGFWHosts(splitUrl(gfwHosts, ";"));
		String ips=jObject.getString("hosts_"+key);
		conf.initRedditHosts(splitUrl(ips, ","));

		String rewirte_img_hosts_str=jObject.getString("rewrite_img_hosts");
		conf.initRewrite_img_hosts(splitUrl(rewirte_img_hosts_str, ","));

		String imageuploads=jObject.getString("image_upload_url_"+key);
		conf.initImageUploadUrl(imageuploads);
		// comma-separated "host:port" entries; an entry without a port takes the default port 51515
		String j_baddit_new_ips=jObject.getString("baddit_new_ips_"+key);
		String jbaddit_hosts[]=Utils.isNull(j_baddit_new_ips) ? new String[0] : j_baddit_new_ips.split(",");
		String[] baddit_host;
		String[] baddit_hosts = new String[jbaddit_hosts.length];
		int[] baddit_ports = new int[jbaddit_hosts.length];
		for (int i = 0; i < jbaddit_hosts.length; i++) {
			baddit_host=jbaddit_hosts[i].split(":");
			baddit_hosts[i]=baddit_host[0];
			// For "h:8080" the port is 8080; a non-numeric port makes parseInt throw, which stops
			// the rest of parsing.
			baddit_ports[i]=baddit_host.length > 1 ? Integer.parseInt(baddit_host[1]) : 51515;
		}
		conf.initBadditHosts(baddit_hosts);
		conf.initBadditPorts(baddit_ports);

		int isallow_checkupdate=jObject.getIntValue("isallow_checkupdate");
		conf.initSendCheckUpdate(isallow_checkupdate);

		// Must follow initRedditHosts above, since the hosts being timed are read back from conf.
		conf.initFastHost(testSpeed(conf.getRedditHosts()));

		String body_text_limit=jObject.getString("body_text_limit");
		if (Utils.isNotNull(body_text_limit)) {
			// A non-numeric limit makes Integer.valueOf throw NumberFormatException.
			conf.initBodyTextLimit(Integer.valueOf(body_text_limit));
		}
	}

	private String[] splitUrl(String url, String regular) {
		String urls[];
		if (Utils.isNull(url)) {
			urls = null;
		} else {
			urls = url.split(regular);
			for (int i = 0; i < urls.length; i++) {
				if (!urls[i].startsWith("http://")) {
					urls[i] = "http://" + urls[i];
				}
			}
		}
		return urls;
	}

}
