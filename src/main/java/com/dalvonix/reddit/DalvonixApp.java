/*
 * Application object that starts the client and supplies its configuration through the three
 * interfaces it implements. onCreate reads the screen, sets up image caches, the database, the
 * message module and preferences, and builds the agent strings. It then starts background
 * services, creates the Reddit client and the Baddit SDK, and finally asks LoginService to log in.
 * init seeds the host, port and upload URL fields from the language resource. The init* setters
 * can later replace those values, but they ignore null or empty input. Channel helpers build names
 * of the form app.reddit.<kind>.<id> for subscribing, unsubscribing and broadcasting.
 */
package com.dalvonix.reddit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.BadditConfig;
import com.dalvonix.baddit.BadditSDK;
import com.dalvonix.baddit.exception.MessageTooLargeException;
import com.dalvonix.baddit.pack.Protocol;
import com.dalvonix.baddit.util.BLog;
import com.dalvonix.bean.VersionInfo;
import com.dalvonix.conf.AWConf;
import com.dalvonix.crashcollector.CrashCollector;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.api.bean.Dashboard;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.reddit.api.task.StyleTask;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.conf.Configuration;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.message.AWMessage;
import com.dalvonix.reddit.sdk.BadditProtocol;
import com.dalvonix.reddit.service.BadditService;
import com.dalvonix.reddit.service.LoginService;
import com.dalvonix.service.OpenCountService;
import com.dalvonix.service.SpeedTestService;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.ImageDownLoaderSource;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.SysUtils;
import com.dalvonix.util.Utils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;

public class DalvonixApp extends Application implements AWConf, Configuration, BadditConfig
{

	public boolean isStartGetVersionInfoService;

	/**
	 * Counter behind pushPriority/unPushPriority; unPushPriority keeps it at 1 or above.
	 */
	private int push_priority = 1;

	/**
	 * Returns the current value and then increments it: starting from 1, two calls return 1 and 2
	 * and leave 3.
	 */
	public int pushPriority()
	{
		return push_priority++;
	}

	/**
	 * Steps the counter back by one, and a drop below 1 is reset to 1. From 3, one call leaves 2.
	 */
	public void unPushPriority()
	{
		push_priority--;
		if (push_priority < 1)
		{
			push_priority = 1;
		}
	}

	/**
	 * Passed to both image downloaders in onCreate and returned by getRewrite_img_hosts.
	 * initRewrite_img_hosts can replace it with a non-empty array.
	 */
	private String[] rewrite_image_hosts =
	{ "images.example", "img1.example", "img4.example",
			"img5.example" };

	public String version;
	private String app_tag, agent, deviceid;

	public String styleKey;
	public RedditImpl reddit;

	private BadditSDK baddit = null;

	public final ArrayList<String> maskNames = new ArrayList<String>();

	public final static String styles_tag = "styles";

	public VersionInfo versionInfo;

	// ---------标识变量
	public Board currBoard;
	public Story currStory;// 当前要转播的Story对象
	public RedditStyle currStyle;
	public int storyTextSize;
	public int commentTextSize;
	public int displayWith = 0;// 屏幕宽度
	public int displayHeight = 0;// 屏幕高度
	public ArrayList<Story> transshipmentList = new ArrayList<Story>();

	private String userAgent;
	private String imageUploadUrl;

	public String default_host_en = "talk.example";
	public String default_host_cn = "share.example";
	public String default_image_upload_url_en = "http://images.example/images/upload";
	public String default_image_upload_url_cn = "http://img5.example/images/upload";
	public String baddit_new_ips_en = "203.0.113.10";
	public String baddit_new_ips_cn = "203.0.113.20";

	private String[] redditHosts;
	private String[] badditHosts;
	/**
	 * Filled from the two IP fields when the object is constructed, so reassigning those fields
	 * later does not change this array.
	 */
	public String[] defaultHosts =
	{ baddit_new_ips_en, baddit_new_ips_cn };
	public String[] biddtDefaultHosts =
	{ baddit_new_ips_en, baddit_new_ips_cn };
	public String fastHost;

	private int[] badditPorts;
	public int[] defaultPorts =
	{ 51515, 51515 };

	public String imageUploadHost;
	public boolean isAutoLoadPic;
	public boolean isAutoLoadIcon;
	public boolean isFormatTime;
	public boolean isSendDeviceName;
	public boolean isManager;

	// 全局的是否需要检测更新
	public boolean isCheckUpdate = false;

	public int currVersionCode = 0;

	/**
	 * The order of steps matters here. init must run before initWeNeed so the device id is set,
	 * and the version must be read before initWeNeed because it goes into the agent string.
	 * initWeNeed must precede the crash collector, because weNeed encodes the agent. reddit must
	 * exist before login reads its credentials.
	 */
	public void onCreate()
	{
		super.onCreate();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		displayWith = d.getWidth();
		displayHeight = d.getHeight();
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// init() replaces this a few steps later, so the agent and weNeed strings carry
		// SysUtils.getDeviceId instead.
		deviceid = "a_" + mTelephonyMgr.getDeviceId();
		ImageDownloader.init(getCacheDir().getAbsolutePath(),
				rewrite_image_hosts);
		ImageDownLoaderSource.init(getCacheDir().getAbsolutePath(),
				rewrite_image_hosts);
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", this);
		DBOperate.init(this);
		new DiskCache(this);
		// 初始化消息模块
		AWMessage.init(this);
		// 设置调试模式
		AWLog.setDebug(false);

		this.init();
		PackageManager manager = getPackageManager();
		try
		{
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(),
					0);
			version = packageInfo.versionName;
			currVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			AWLog.e(e.getMessage());
			// Fallback used when the package cannot be looked up, so the agent and query strings
			// never get a null version.
			version = "base_version_001";
		}

		initWeNeed();
		initApp();

		// 测试网速
		SpeedTestService.start(this);
		OpenCountService.start(this);

		CrashCollector crashCollector = CrashCollector.getInstence();
		crashCollector.start(this, weNeed());
		crashCollector.dispatch();

		// The client is created after the preferences and agent are ready; getAttach_channel and
		// login both rely on this field.
		reddit = (RedditImpl) new RedditFactory(this)
				.getInstance();

		tracker.trackEvent("OpenApp", getClientTag(), getClientTag() + "_0.1",
				0);

		// The SDK is built before BadditService starts; the channel helpers below all go through
		// this instance.
		baddit = new BadditSDK(this);
		startService(new Intent(this, BadditService.class));
		// 启动时会掉此service进行登陆和链接等初始化操作
		login();
	}

	/**
	 * Hands the stored credentials to LoginService.
	 */
	private void login()
	{
		Intent i = new Intent(this, LoginService.class);
		i.putExtra("username", reddit.getUsername());
		i.putExtra("password", reddit.getPassword());
		startService(i);
	}

	/**
	 * 构造当前可以领域
	 */
	public String makeBoardsAllStr()
	{
		// Joins every board's sr() with "+". Boards "a", "b" and "c" give "a+b+c". A null or empty
		// list gives null.
		if (boards == null || boards.size() <= 0)
		{
			return null;
		}
		String s;
		Iterator<Board> temp = boards.iterator();
		s = temp.next().sr();
		while (temp.hasNext())
		{
			s += "+" + temp.next().sr();
		}
		return s;
	}

	/**
	 * Compares case-insensitively with the logged-in username. It is false when Utils.isNull holds
	 * for either name.
	 */
	public boolean isSelf(String name)
	{
		return !Utils.isNull(name) && !Utils.isNull(reddit.getUsername())
				&& name.equalsIgnoreCase(reddit.getUsername());
	}

	/**
	 * Parses a string resource. A non-numeric value throws NumberFormatException.
	 */
	public int getInt(int resId)
	{
		return Integer.parseInt(getString(resId));
	}

	/**
	 * Any resource text other than "true", in any case, yields false.
	 */
	public boolean getBoolean(int resId)
	{
		return Boolean.parseBoolean(getString(resId));
	}

	// 当前可以领域的信息
	public final ArrayList<Board> boards = new ArrayList<Board>();;

	// 当前版块
	public void changeBoard(Board board)
	{
		currBoard = board;
	}

	/**
	 * The first matching rule wins, in this order: Utils.isDalvonix gives red, a dashboard
	 * moderator gets the mods color, the user's own name gets the author color, and everyone else
	 * gets the current style's color. currStyle must already be set by initApp.
	 */
	public void setAuthorColor(TextView authorTV, String author, boolean isSelf)
	{
		if (Utils.isDalvonix(author))
		{
			authorTV.setTextColor(Color.RED);
		} else if (dashboard.isManager(author))
		{
			authorTV.setTextColor(getResources().getColor(R.color.mods_color));
		} else if (isSelf(author))
		{
			authorTV.setTextColor(getResources()
					.getColor(R.color.author_color));
		} else
		{
			authorTV.setTextColor(currStyle.authorColor);
		}
		// The isSelf flag overrides whatever color was chosen above.
		if (isSelf)
		{
			authorTV.setTextColor(getResources().getColor(R.color.author_color));
		}
	}

	/**
	 * Name of the preferences file that every savePref overload and initApp use.
	 */
	public final static String DIGGJOKE_PREF = "diggjokepref";

	public boolean isFirstStart = true;

	public Dashboard dashboard = new Dashboard();

	/**
	 * Saving the key lets initApp select this style again on the next start.
	 */
	public void changeStyle(RedditStyle style)
	{
		styleKey = style.key;
		currStyle = style;
		savePref("stylekey", styleKey);
	}

	/**
	 * Returns the asset text decoded as UTF-8, or an empty string if opening or reading fails.
	 */
	public String getFromAssets(String fileName)
	{
		String result = "";
		InputStream in = null;
		try
		{
			in = getResources().getAssets().open(fileName);
			// The buffer is sized from available() and filled by a single read.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, HTTP.UTF_8);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Each overload writes one key and calls commit, which writes synchronously before returning.
	 */
	public void savePref(String key, String value)
	{
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences(DIGGJOKE_PREF, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void savePref(String key, boolean value)
	{
		SharedPreferences settings = getSharedPreferences(DIGGJOKE_PREF, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void savePref(String key, int value)
	{
		SharedPreferences settings = getSharedPreferences(DIGGJOKE_PREF, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Loads the user flags, which default to true, and the two text sizes, which default to 5. It
	 * then restores the last viewed board and picks the current style.
	 */
	public void initApp()
	{
		SharedPreferences settings = getSharedPreferences(DIGGJOKE_PREF, 0);
		isSendDeviceName = settings.getBoolean("isSendDeviceName", true);
		isAutoLoadPic = settings.getBoolean("isAutoLoadPic", true);
		isAutoLoadIcon = settings.getBoolean("isAutoLoadIcon", true);
		isFormatTime = settings.getBoolean("isFormatTime", true);
		storyTextSize = settings.getInt("storyTextSize", 5);
		commentTextSize = settings.getInt("commentTextSize", 5);

		// A fresh Board holding only the last URL, which defaults to the app_url resource.
		currBoard = new Board();
		currBoard.url = settings.getString("lastViewBoardUrl",
				getString(R.string.app_url));

		// 初始化样式信息,先从缓存中取,没有的话从assets中读取
		String json = DiskCache.get(styles_tag);

		// Styles cached under "styles" are preferred. When the cache does not hold JSON, the
		// bundled assets file is used.
		if (Utils.isNotJson(json))
		{
			json = getFromAssets("style/styles.json");
		}

		styleKey = settings.getString("stylekey", "");

		// StyleTask marks the style whose key matches styleKey. An empty key from a first start
		// matches nothing here, which leads to the fallback below.
		ArrayList<RedditStyle> styles = StyleTask.createStyle(json, styleKey);

		for (RedditStyle redditStyle : styles)
		{
			if (redditStyle.isCurrStyle())
			{
				currStyle = redditStyle;
				break;
			}
		}
		// Nothing was marked, so the first style becomes current. This needs the style list to be
		// non-empty.
		if (currStyle == null)
		{
			styles.get(0).setCurrStyle(true);
			currStyle = styles.get(0);
		}
	}

	/**
	 * Picks the host set by the applang resource. "cn" gets one host and the cn upload URL. Any
	 * other value gets the mirror list ending with the default English host. Both branches use
	 * port 51515.
	 */
	void init()
	{
		if ("cn".equals(getClientLang()))
		{
			badditHosts = new String[]
			{ baddit_new_ips_cn };
			badditPorts = new int[]
			{ 51515 };
			imageUploadUrl = default_image_upload_url_cn;
			// 初始化reddit url信息
			redditHosts = new String[]
			{ default_host_cn };
			fastHost = "http://" + default_host_cn;
		} else
		{
			// 初始化baddit信息
			badditHosts = new String[]
			{ baddit_new_ips_en };
			badditPorts = new int[]
			{ 51515 };
			imageUploadUrl = default_image_upload_url_en;
			// 初始化reddit url信息
			redditHosts = new String[]
			{ "mirror1.example", "mirror2.example", "mirror3.example",
					"mirror4.example", "mirror5.example", default_host_en };
			fastHost = "http://" + default_host_en;
		}
		// Runs after the hosts are set; the device id computed here is the one initWeNeed and
		// weNeed embed.
		userAgent = SysUtils.buildAgent(this, this);
		deviceid = SysUtils.getDeviceId(this);
	}

	/**
	 * Empty input keeps the URL chosen by init. The same rule holds for the host, port, fast-host
	 * and rewrite-host setters.
	 */
	public void initImageUploadUrl(String url)
	{
		if (Utils.isNotNull(url))
		{
			imageUploadUrl = url;
		}
	}

	public String getImageUploadUrl()
	{
		return imageUploadUrl;
	}

	public void initBadditHosts(String[] hosts)
	{
		if (hosts != null && hosts.length > 0)
		{
			badditHosts = hosts;
		}
	}

	public void initBadditPorts(int[] ports)
	{
		if (ports != null && ports.length > 0)
		{
			badditPorts = ports;
		}
	}

	@Override
	public boolean isDebugEnable()
	{
		return false;
	}

	@Override
	public boolean isEnableOldMessage()
	{
		return true;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	public int getLimit()
	{
		return 24;
	}

	@Override
	public boolean isSendDeviceName()
	{
		return isSendDeviceName;
	}

	@Override
	public boolean isAutoLoadPic()
	{
		return isAutoLoadPic;
	}

	@Override
	public boolean isAutoLoadHeaderIcon()
	{
		return isAutoLoadIcon;
	}

	@Override
	public String appVersion()
	{
		return SysUtils.getAppVersion(this);
	}

	/**
	 * Builds a query string of the form
	 * app=<tag>&appid=<package>&v=<version>&lang=..&deviceid=..&ws=<W>x<H>&agent=..&os=..&phonetype=android&market=...
	 * It is handed to the crash collector.
	 */
	@Override
	public String weNeed()
	{
		String appid = getPackageName();
		String os = Build.MODEL + "_" + Build.VERSION.SDK + "_"
				+ Build.VERSION.RELEASE;
		int ww = this.getWallpaperDesiredMinimumWidth();
		int wh = this.getWallpaperDesiredMinimumHeight();
		StringBuffer sUrl = new StringBuffer();
		sUrl.append("app=").append(app_tag);
		sUrl.append("&appid=").append(appid);
		sUrl.append("&v=").append(version);
		sUrl.append("&lang=").append(Locale.getDefault().getLanguage());
		sUrl.append("&deviceid=").append(deviceid);
		sUrl.append("&ws=").append(ww).append("x").append(wh);
		// The agent and OS text contain spaces and semicolons, so they are URL-encoded. The agent
		// must already be built, because encoding a null value throws.
		sUrl.append("&agent=").append(URLEncoder.encode(agent));
		sUrl.append("&os=").append(URLEncoder.encode(os));
		sUrl.append("&phonetype=").append("android");
		sUrl.append("&market=" + getMarketTag());
		return sUrl.toString();
	}

	@Override
	public String getUserAgent()
	{
		return userAgent;
	}

	@Override
	public int getMaxConnectCount()
	{
		return 5;
	}

	@Override
	public int getConnectInterval()
	{
		return 5000;
	}

	/**
	 * Reads the telephony id on every call instead of using the deviceid field, so its value can
	 * differ from the one in the agent.
	 */
	@Override
	public String getDeviceid()
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return "a_" + mTelephonyMgr.getDeviceId();
	}

	@Override
	public String getClientLang()
	{
		return getString(R.string.applang);
	}

	@Override
	public String getMarketTag()
	{
		return getString(R.string.market_tag);
	}

	@Override
	public String getClientTag()
	{
		return getString(R.string.app_tag);
	}

	/**
	 * Sets app_tag from the app_tag resource. It then builds the agent string that weNeed sends.
	 */
	public void initWeNeed()
	{
		getPackageManager();

		// 从资源中取APP_TAG
		String metaDataValue1 = getClientTag();
		if (metaDataValue1 != null && !metaDataValue1.equals(""))
		{
			app_tag = metaDataValue1;
			// Spaces are stripped so the tag can sit in the agent and query strings unencoded.
			app_tag = app_tag.replaceAll(" ", "");
		} else
		{
			AWLog.e("APP_TAG is empty, please add APP_TAG id in AndroidManifest.xml");
		}

		int ww = this.getWallpaperDesiredMinimumWidth();
		int wh = this.getWallpaperDesiredMinimumHeight();
		// user_agent/版本号(os version; model android力;screen;WxH; wallpaper:
		// WxH; lang
		StringBuffer sb = new StringBuffer();
		// Produces "<tag>/<version>(Android <release>; <model> <sdk>; <deviceid>;
		// <screenW>x<screenH>; <wallW>x<wallH>; <lang>)".
		sb.append(app_tag).append("/").append(version);
		sb.append("(").append("Android").append(" ");
		sb.append(Build.VERSION.RELEASE).append("; ");
		sb.append(Build.MODEL).append(" ");
		sb.append(Build.VERSION.SDK).append("; ");
		sb.append(deviceid).append("; ");
		sb.append(displayWith).append("x").append(displayHeight)
				.append("; ");
		sb.append(ww).append("x").append(wh).append("; ");
		sb.append(Locale.getDefault().getLanguage()).append(")");
		this.agent = sb.toString();
	}

	@Override
	public Class getLoginClass()
	{
		return null;
	}

	public void unSubApp(String appName)
	{
		BLog.i("unSubApp");
		baddit.unSubChannel("app.reddit.subapp." + appName);
	}

	public void subApp(String appName)
	{
		BLog.i("subApp");
		baddit.subChannel("app.reddit.subapp." + appName);
	}

	/**
	 * Queues a chat-log request for the board's chat channel.
	 */
	public String requestChatHistory(String sr)
	{
		JSONObject protocol = BadditProtocol.get_chatlog("ext_tmp_chat",
				"app.reddit.subredditchat." + sr);
		try
		{
			baddit.addMessage(protocol);
		} catch (MessageTooLargeException e)
		{
			e.printStackTrace();
		}

		// The request id is returned so the caller can match the reply. It is returned even when
		// addMessage rejects the message as too large.
		return protocol.getString("id");
	}

	/**
	 * Returns the channel name so the caller can later unsubscribe or match incoming messages.
	 */
	public String subBoard(String sr)
	{
		BLog.i("subBoard");

		String channel = "app.reddit.subreddit." + sr;
		baddit.subChannel(channel);
		return channel;
	}

	public void unSubBoard(String sr)
	{
		BLog.i("unsubBoard");
		baddit.unSubChannel("app.reddit.subreddit." + sr);
	}

	public void unSubBoardChat(String sr)
	{
		BLog.i("unSubBoardChat");
		baddit.unSubChannel("app.reddit.subredditchat." + sr);
	}

	public String subBoardChat(String sr)
	{
		BLog.i("subBoardChat");

		String channel = "app.reddit.subredditchat." + sr;
		baddit.subChannel(channel);
		return channel;
	}

	public void boardChat(String sr, JSONObject jsonObject)
	{
		String channel = "app.reddit.subredditchat." + sr;
		baddit.broad2Channel(channel, jsonObject);
	}

	public String subStory(String name)
	{
		String channel = "app.reddit.post." + name;
		baddit.subChannel(channel);
		return channel;
	}

	public void unSubStory(String name)
	{
		baddit.unSubChannel("app.reddit.post." + name);
	}

	@Override
	public IResultParser getParser()
	{
		return new JSONParser(true);
	}

	public BadditSDK getBaddit()
	{
		return baddit;
	}

	/**
	 * With time formatting off, it shows an absolute local timestamp. Otherwise it shows a
	 * relative phrase, where each bucket divides the age in seconds by its unit.
	 */
	public String getTimeAgo(long utcTimeSeconds)
	{
		String s = "";
		if (!isFormatTime)
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return f.format(utcTimeSeconds * 1000);
		}
		// Current time in seconds, the same unit as the argument.
		long systime = System.currentTimeMillis() / 1000;
		long diff = systime - utcTimeSeconds;
		// Zero or a future timestamp shows the "very recently" text.
		if (diff <= 0)
		{
			s = getString(R.string.veryrecently);
		} else if (diff < 60)
		{
			s = diff + " " + getString(R.string.seconds_ago);

		} else if (diff < 60 * 60)
		{
			s = diff / 60 + " " + getString(R.string.minute_ago);
		} else if (diff < 60 * 60 * 24)
		{
			s = diff / 3600 + " " + getString(R.string.hour_ago);
		} else if (diff < 60 * 60 * 24 * 7)
		{
			s = diff / (60 * 60 * 24) + " " + getString(R.string.day_ago);
		} else if (diff < 60 * 60 * 24 * 30)
		{
			// Ages from 7 to 29 days are shown in weeks, so 29 days reads as 4 weeks. Months apply
			// from 30 days, so 60 days gives 2.
			s = diff / (3600 * 24 * 7) + " " + getString(R.string.week_ago);
		} else if (diff < 60 * 60 * 24 * 365)
		{
			s = diff / (3600 * 24 * 30) + " " + getString(R.string.month_ago);
		} else
		{
			s = diff / (3600 * 24 * 365) + " " + getString(R.string.year_ago);
		}

		return s;
	}

	@Override
	public int getBodyTextLimit()
	{
		return 0;
	}

	@Override
	public void initBodyTextLimit(int limit)
	{
	}

	@Override
	public void initPicasaGFWHosts(String[] gfw_picasa_hosts)
	{
	}

	/**
	 * This is the Baddit host list; the reddit hosts come from getRedditHosts.
	 */
	@Override
	public String[] getHosts()
	{
		return badditHosts;
	}

	@Override
	public String[] getRedditHosts()
	{
		return redditHosts;
	}

	@Override
	public void initRedditHosts(String[] redditHosts)
	{
		if (redditHosts != null && redditHosts.length > 0)
		{
			this.redditHosts = redditHosts;
		}
	}

	@Override
	public int[] getPorts()
	{
		return badditPorts;
	}

	@Override
	public String getFastHost()
	{
		return fastHost;
	}

	@Override
	public void initFastHost(String fastHost)
	{
		if (Utils.isNotNull(fastHost))
		{
			this.fastHost = fastHost;
		}
	}

	@Override
	public String getVersion()
	{
		return "AWTP" + "01";
	}

	@Override
	public String getAppName()
	{
		return "reddit";
	}

	/**
	 * A null permission lets any receiver get the broadcast.
	 */
	@Override
	public void sendOrderedBroadcast(Intent intent)
	{
		this.sendOrderedBroadcast(intent, null);
	}

	/**
	 * A logged-in user gets a personal channel built from the Baddit cookie and device id plus
	 * client tag. Otherwise the anonymous form is used.
	 */
	@Override
	public String getAttach_channel()
	{
		return reddit.isLoggedin() ? Protocol.user_channel(getAppName(),
				reddit.getRedditUser().baddit_cookie, getDeviceid()
						+ getClientTag()) : Protocol
				.user_channel(getAppName());
	}

	@Override
	public String[] getRewrite_img_hosts()
	{
		return rewrite_image_hosts;
	}

	@Override
	public void initRewrite_img_hosts(String[] rewrite_image_hosts)
	{
		if (rewrite_image_hosts != null && rewrite_image_hosts.length > 0)
		{
			this.rewrite_image_hosts = rewrite_image_hosts;
		}
	}

	/**
	 * 版本信息更新
	 * 
	 * @param versionInfo
	 *            the versionInfo to set
	 */
	public void initVersionInfo(VersionInfo versionInfo)
	{
		this.versionInfo = versionInfo;
	}

	/**
	 * @return the currVersionCode
	 */
	public int getCurrVersionCode()
	{
		return currVersionCode;
	}

	public boolean isSendCheckUpdate()
	{
		return this.isCheckUpdate;
	}

	/**
	 * Zero turns update checks off. Any other value, including a negative one, turns them on.
	 */
	public void initSendCheckUpdate(int updateTime)
	{
		if (updateTime == 0)
		{
			this.isCheckUpdate = false;
		} else
		{
			this.isCheckUpdate = true;
		}
	}

	/**
	 * @return the versionInfo
	 */
	public VersionInfo getVersionInfo()
	{
		return versionInfo;
	}
}
