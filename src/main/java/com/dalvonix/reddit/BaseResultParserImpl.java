/*
 * Base for result parsers that keeps the configuration it was built with. It offers helpers to
 * check that a response is JSON and to read the "data" object. From that object it reads the
 * "children", "after" and "before" fields, and each of those returns null when "data" is absent.
 */
package com.dalvonix.reddit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.reddit.conf.Configuration;
import com.dalvonix.util.Utils;

public  abstract class BaseResultParserImpl implements IResultParser
{
	protected Configuration conf;

	public BaseResultParserImpl(Configuration conf)
	{
		this.conf = conf;
	}

	protected boolean verifyJSON(String result)
	{
		return Utils.isJson(result);
	}

	protected JSONArray getChildrens(JSONObject json)
	{
		JSONObject data = getData(json);
		return data == null ? null : data.getJSONArray("children");
	}

	protected String getAfter(JSONObject json)
	{
		JSONObject data = getData(json);
		return data == null ? null : data.getString("after");
	}

	protected String getBefore(JSONObject json)
	{
		JSONObject data = getData(json);

		return data == null ? null : data.getString("before");

	}

	/**
	 * The other helpers depend on this returning null for a missing key. The argument itself must
	 * not be null.
	 */
	protected JSONObject getData(JSONObject json)
	{
		return json.getJSONObject("data");
	}
}
