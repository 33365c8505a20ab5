/*
 * Static helpers for the baddit wire format and for checks. packed frames a payload behind a
 * two-byte big-endian length, and readN reads exactly n bytes back from a stream. authCode builds
 * a time-seeded JSON token whose checksum comes from getMD5. The remaining methods test strings
 * for blankness or for JSON-like brackets, and make random UUID ids for Protocol.request.
 */
package com.dalvonix.baddit.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.exception.MessageTooLargeException;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.UUID;

/**
 * 工具类
 */
public class BUtils {
	/**
	 * 单包最大范围
	 */
	public static final int PL_BITS = 0x8000;
	/**
	 * Largest payload that packed accepts, 32767 bytes, one less than PL_BITS.
	 */
	public static final int SP_SIZE = 0x8000 - 1;

	/**
	 * 生成验证码
	 * 
	 * @param mode
	 * @return
	 */
	public static String authCode(int mode) {
		String _V_ = null;
		// Any mode other than 1 skips this block, and the method returns null.
		if (mode == 1) {// format={method,seed,checksum}
			long _L_ = System.currentTimeMillis();
			Date _D_ = new Date(_L_);
			// Six bytes from the local clock via the deprecated Date getters: seconds, years since
			// 1970, minutes, month counted from 1, hours and day of month. The & 0xFF keeps each
			// value in one byte.
			byte[] seed = { (byte) (_D_.getSeconds() & 0xFF),
					(byte) (_D_.getYear() - 70 & 0xFF),
					(byte) (_D_.getMinutes() & 0xFF),
					(byte) (_D_.getMonth() + 1 & 0xFF),
					(byte) (_D_.getHours() & 0xFF), (byte) (_D_.getDate() & 0xFF),

			};
			String formart = "{\"method\":1,\"seed\":\"%s\",\"checksum\":\"%s\"}";
			String seedb64 = null;
			String checksum = null;

			seedb64 = Base64.encodeBytes(seed);
			// The checksum is the MD5 of two hex digests joined together, that of the raw seed and
			// that of its Base64 text, giving 32 lowercase hex chars.
			checksum = getMD5(seed) + getMD5(seedb64.getBytes());
			checksum = getMD5(checksum.getBytes());
			_V_ = String.format(formart, seedb64, checksum);
		}
		return _V_;
	}

	/**
	 * Returns the 32-char lowercase hex MD5 of source. It returns null when the digest fails,
	 * because the exception is only printed.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f' };
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数， //
										// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符， // 所以表示成 16
											// 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节 //
											// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// Example: byte 0xA3 is -93 as an int; >>> 4 and then & 0xf give 10, so 'a', and
				// the low nibble gives '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换

				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 读取n个字节
	 * 
	 * @param in
	 * @param n
	 * @return
	 * @throws IOException
	 */
	public static byte[] readN(InputStream in, int n) throws IOException {
		byte[] _v = new byte[n];
		int r = 0;
		int off = 0;
		// A single read may return fewer bytes than asked for, so this loops until all n arrive.
		// An n of 0 returns an empty array without reading.
		while (off < n) {
			r = in.read(_v, off, n - off);
			// End of stream before n bytes have arrived becomes an IOException, and the bytes
			// already read are dropped.
			if (r == -1)
				throw new IOException("Connection err");
			off += r;
		}
		return _v;
	}

	/**
	 * 打包
	 * 
	 * @param obj
	 * @return
	 */
	public static byte[] packed(JSONObject obj) throws MessageTooLargeException {
		// Logs the whole JSON at info level before serializing, so every framed object appears in
		// the log while debug output is on.
		BLog.i(obj.toJSONString());
		byte[] payload = JSON.toJSONBytes(obj);
		return packed(payload);
	}

	public static byte[] packed(byte[] payload) throws MessageTooLargeException {
		int len = payload.length;

		// The 32767 limit keeps the length within the two header bytes. An empty payload is
		// allowed and yields a two-byte frame of zeros.
		if (len > SP_SIZE)
			throw new MessageTooLargeException("MSG too Large!!!!");

		byte[] head = new byte[len + 2];

		// Big-endian length header: a 300-byte payload gives 0x01 then 0x2C, and the frame is 302
		// bytes long.
		head[0] = (byte) ((len >> 8) & 0xFF);
		head[1] = (byte) ((len) & 0xFF);

		System.arraycopy(payload, 0, head, 2, len);

		return head;
	}

	public static byte[] packed(String payload) throws MessageTooLargeException {
		// String.getBytes() uses the platform default charset, so the size limit applies to the
		// encoded bytes, not to the character count.
		return packed(payload.getBytes());
	}

	public static boolean isNotNull(String data) {
		// Both null and whitespace-only strings count as null.
		return data != null && !data.trim().equals("");
	}

	public static boolean isNull(String data) {
		return !isNotNull(data);
	}

	public static boolean isNotJson(String data) {
		return !isJson(data);
	}

	public static boolean isJson(String data) {
		boolean bool = false;
		if (!isNull(data)) {
			data = data.trim();
			// Only the trimmed ends are checked, without parsing: "{x}" passes and "{x]" fails.
			if ((data.startsWith("{") && data.endsWith("}"))
					|| (data.startsWith("[") && data.endsWith("]")))
				bool = true;
		}
		return bool;
	}

	public static String generateID() {
		return UUID.randomUUID().toString();
	}
}
