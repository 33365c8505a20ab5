/*
 * Assembles the JSON payload for a new post: the static create* helpers each turn one input
 * (title, text, location, one or several pictures, device model) into a typed JSON object, or
 * return null when that input is absent. createStory then wraps those objects in a single "hybrid"
 * object, skipping nulls, and copies the first picture's URL and size into preview fields. It also
 * sets one flag per kind of item, which binToDec packs into a decimal string. The result is a
 * PostData holding both strings, ready to be added to the request parameters.
 */
package com.dalvonix.reddit.util;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.bean.Pic;
import com.dalvonix.util.Utils;

/**
 * <p>
 * Title: PostData.java
 * </p>
 * <p>
 * Description: 帖子发帖对象
 * </p>
 */
public class PostData {

	public static final String VOTE = "vote";

	public static final String RATE = "rate";

	/**
	 * 返回帖子数据的DATA字段数据,加入到提交参数中
	 */
	public String data;

	/**
	 * 返回帖子数据的type_bits,加入到提交参数中
	 */
	public String type_bits;

	/**
	 * Private, so instances are only produced by createStory.
	 */
	private PostData() {
	};

	/**
	 * 创建标题数据对象
	 * 
	 * @param title
	 * @return
	 */
	public static JSONObject createTitle(String title) {
		JSONObject result = null;
		// An absent title yields null, which createStory skips.
		if (Utils.isNotNull(title)) {
			result = new JSONObject();
			result.put("type", "title");
			result.put("text", title);
		}
		return result;
	}

	/**
	 * 创建经纬度数据对象
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static JSONObject createLocation(double latitude, double longitude) {
		JSONObject result = null;
		// Either coordinate being exactly 0 is taken as no location, so a point on the equator or
		// prime meridian is also dropped.
		if (latitude != 0 && longitude != 0) {
			result = new JSONObject();
			result.put("latitude", latitude);
			result.put("longitude", longitude);
			result.put("type", "location");
		}
		return result;
	}

	/**
	 * 创建单图片数据对象
	 * 
	 * @param pic
	 * @return
	 */
	public static JSONObject createPhoto(Pic pic) {
		JSONObject result = null;
		if (pic != null) {
			result = new JSONObject();
			result.put("type", "picture");
			result.put("url", pic.url);
			result.put("width", Integer.valueOf(pic.width));
			result.put("height", Integer.valueOf(pic.height));
		}
		return result;
	}

	/**
	 * 创建多图片对象
	 * 
	 * @param pics
	 * @return
	 */
	public static JSONObject createPhotos(Pic[] pics) {
		JSONObject result = null;
		// Needs at least two pictures; a single picture goes through createPhoto instead, so a
		// one-element array returns null here.
		if (pics != null && pics.length > 1) {
			result = new JSONObject();
			result.put("type", "pictures");
			JSONArray picitems = new JSONArray();
			for (Pic temp : pics) {
				JSONObject picitem = new JSONObject();
				picitem.put("url", temp.url);
				picitem.put("width", Integer.valueOf(temp.width));
				picitem.put("height", Integer.valueOf(temp.height));
				picitems.add(picitem);
			}
			result.put("pic", picitems);
		}
		return result;
	}

	/**
	 * 创建设备信息对象
	 * 
	 * @param isSendDeviceName
	 * @return
	 */
	public static JSONObject createDevice(boolean isSendDeviceName) {
		JSONObject result = null;
		if (isSendDeviceName) {
			result = new JSONObject();
			// The model name gets an "a_" prefix.
			result.put("text", "a_" + android.os.Build.MODEL);
			result.put("type", "device");
		}
		return result;
	}

	/**
	 * 创建文字型对象
	 * 
	 * @param post
	 * @return
	 */
	public static JSONObject createText(String post) {
		JSONObject result = null;
		if (Utils.isNotNull(post)) {
			result = new JSONObject();
			result.put("type", "text");
			result.put("text", post);
		}
		return result;
	}

	/**
	 * 根据控制型和标签创建发送数据
	 * 
	 * @param control_bits
	 *            type-'vote':投票 "rate":评分
	 * @param tags
	 *            标签
	 * @param items
	 *            其中的元素有： 帖子标题的对象 图片文字混排对象 帖子地址对象 发送手机型号
	 * @return
	 */
	public static PostData createStory(String post, String extra_type,
			String control_bits, String[] tags, JSONObject... items) {
		JSONObject result = new JSONObject();
		result.put("type", "hybrid");
		result.put("text", post);
		if (Utils.isNotNull(extra_type)) {
			result.put("extra_type", extra_type);
		}
		result.put("tags", tags);
		result.put("control_bits", control_bits);

		// 附加说明字段处理
		byte[] typeBits = new byte[10];
		JSONArray ins = new JSONArray();
		for (JSONObject item : items) {
			// Null items and items without a "type" key are dropped; any typed item is kept even
			// if its type sets no flag.
			if (item != null && item.containsKey("type")) {
				String type = item.getString("type");
				if ("pictures".equals(type)) {
					// The preview comes from the first picture of the group; a later picture item
					// overwrites an earlier preview.
					JSONObject thumb = item.getJSONArray("pic")
							.getJSONObject(0);
					result.put("preview_pic_url", thumb.getString("url"));
					result.put("preview_pic_width",
							thumb.getDoubleValue("width"));
					result.put("preview_pic_height",
							thumb.getDoubleValue("height"));
					typeBits[8] = 1;
				} else if ("picture".equals(type)) {
					result.put("preview_pic_url", item.getString("url"));
					result.put("preview_pic_width",
							item.getDoubleValue("width"));
					result.put("preview_pic_height",
							item.getDoubleValue("height"));
					typeBits[8] = 1;
				} else if ("text".equals(type)) {
					typeBits[9] = 1;
				} else if ("location".equals(type)) {
					typeBits[4] = 1;
				} else if ("device".equals(type)) {
					typeBits[0] = 1;
				}
				ins.add(item);
			}
		}
		result.put("items", ins);
		PostData data = new PostData();
		data.data = result.toJSONString();
		// Flags set: device is index 0, location index 4, picture or pictures index 8, text index
		// 9.
		data.type_bits = binToDec(typeBits);
		return data;
	}

	/**
	 * 二进制转十进制
	 * 
	 * @param bin
	 * @return
	 */
	private static String binToDec(byte[] bin) {
		int result = 0;
		int size = bin.length - 1;
		// Index 0 is the most significant bit and the last index the least, so each set index i
		// adds 2^(size - i). With 10 flags, text (9) adds 1, picture (8) adds 2 and location (4)
		// adds 32, so those three give "35"; device (0) adds 512.
		for (int i = size; i >= 0; i--) {
			if (bin[i] == 1) {
				result += (1 << (size - i));
			}
		}
		return String.valueOf(result);
	}
}
