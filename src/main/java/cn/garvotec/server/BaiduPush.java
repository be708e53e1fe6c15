/*
 * Builds signed REST requests for a remote push channel service and posts them asynchronously.
 * Each public operation fills a RestApi parameter map with a method name and its arguments and
 * hands it to PostHttpRequest. PostHttpRequest moves channel_id into the URL, adds a timestamp,
 * signs the method, URL, channel, parameters and secret key with MD5, and form-encodes the result.
 * HttpRequest sends that body and only prints the reply, so the returned map holds what was sent,
 * not the service's answer. The constructor writes the API key into a static RestApi field, so the
 * last instance built sets the key for all requests.
 */
package cn.garvotec.server;

import android.content.Context;

import cn.garvotec.http.AsyncHttp;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 百度推送服务中的消息推送协议验证
 */
public class BaiduPush {
	/**
	 * Used only at the start of the signature base; HttpRequest always sends a POST whatever this
	 * holds.
	 */
	public String mHttpMethod;
	public String mSecretKey;
	private Context context;

	/**
	 * The channel segment is appended to this base both in the signature and in the request URL.
	 */
	public final static String mUrl = "http://channel.api.duapp.com/rest/2.0/channel/";

	public BaiduPush(Context context, String http_mehtod, String secret_key,
			String api_key) {
		this.mHttpMethod = http_mehtod;
		this.mSecretKey = secret_key;
		RestApi.mApiKey = api_key;
		this.context = context;
	}

	private static final int HTTP_CONNECT_TIMEOUT = 10000;
	private static final int HTTP_READ_TIMEOUT = 10000;
	private static final String MSGKEY = "msgkey";
	public final static String HTTP_METHOD_GET = "GET";
	public final static String HTTP_METHOD_POST = "POST";
	public static final String SEND_MSG_ERROR = "send_msg_error";

	/**
	 * URLEncoder leaves "*" unencoded, so it is replaced by hand: "a b*" becomes "a+b%2A".
	 */
	private String urlencode(String str) throws UnsupportedEncodingException {
		return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
	}

	/**
	 * Backslashes are escaped first so the backslashes added before quotes are not doubled: it's
	 * becomes it\'s.
	 */
	public String jsonencode(String str) {
		return str.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("'", "\\'");
	}

	public Map<String, String> PostHttpRequest(RestApi ra) {
		Map<String, String> ret = new HashMap<String, String>();
		// 签名：转码(method + URL + channel + K=V的参数 + secret_key)的MD5
		StringBuilder signBase = new StringBuilder();
		StringBuilder message = new StringBuilder();

		// 获取统一的channel
		String channel = ra.remove("channel_id");
		// channel_id goes into the URL path instead of the body, so channel_id 123 gives
		// .../channel/123; without one the path ends in the literal "channel".
		if (channel == null) {
			channel = "channel";
		}

		try {
			// 获取当前的时间戳
			ra.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
			// sign不需要带入计算签名
			ra.remove("sign");

			signBase.append(mHttpMethod).append(mUrl).append(channel);
			// Each pair is joined as key=value with no separator, in the map's iteration order,
			// and the body loop below walks the same map.
			for (Map.Entry<String, String> entry : ra.entrySet()) {
				signBase.append(entry.getKey()).append('=')
						.append(entry.getValue());
			}
			signBase.append(mSecretKey);

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();

			// The whole base string is URL-encoded before hashing, and the 16-byte digest is then
			// written as 32 lowercase hex digits.
			md.update(urlencode(signBase.toString()).getBytes());
			byte[] b = md.digest();

			signBase.setLength(0);
			for (byte tmp : b) {
				// Masking with 0xFF treats the byte as unsigned, so byte -1 prints as ff.
				signBase.append(String.format("%02x", tmp & 0xFF));
			}

			ra.put("sign", signBase.toString());

			signBase.setLength(0);
			for (Map.Entry<String, String> entry : ra.entrySet()) {
				signBase.append(entry.getKey()).append('=')
						.append(urlencode(entry.getValue())).append('&');
			}
			// 去掉最后一个&
			signBase.setLength(signBase.length() - 1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		ret.put("url", mUrl + channel);
		ret.put("content", signBase.toString());
		System.out.println("联网" + ret.get("url") + "\n" + ret.get("content"));
		// The post runs asynchronously, so this method returns before any reply arrives.
		HttpRequest(mUrl + channel, signBase.toString(), message);
		return ret;
	}

	// 发送post请求
	private void HttpRequest(String url, String request, StringBuilder message) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(request);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The content type matches the key=value&key=value body that PostHttpRequest builds.
		AsyncHttp.postWithJson(context, url, entity,
				"application/x-www-form-urlencoded",
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						System.out.println(content);
					}
				});
	}

	// --------------------------------------device
	// manage----------------------------------------------

	// 设备绑定查询
	public Map<String, String> QueryBindlist(String user_id, String channel_id) {
		RestApi ra = new RestApi("query_bindlist");
		ra.put("user_id", user_id);
		ra.put("channel_id", channel_id);
		return PostHttpRequest(ra);
	}

	// 校验绑定关系
	public Map<String, String> VerifyBind(String user_id, String channel_id) {
		RestApi ra = new RestApi("verify_bind");
		ra.put("user_id", user_id);
		ra.put("channel_id", channel_id);
		return PostHttpRequest(ra);
	}

	// --------------------------------------tag
	// manage-------------------------------------------------

	// 设置标签
	public Map<String, String> SetTag(String tag, String user_id) {
		RestApi ra = new RestApi("set_tag");
		ra.put("user_id", user_id);
		ra.put("tag", tag);
		return PostHttpRequest(ra);
	}

	// 查询标签
	public Map<String, String> FetchTag() {
		RestApi ra = new RestApi("fetch_tag");
		return PostHttpRequest(ra);
	}

	// 删除指定标签
	public Map<String, String> DeleteTag(String tag, String user_id) {
		RestApi ra = new RestApi("delete_tag");
		ra.put("user_id", user_id);
		ra.put("tag", tag);
		return PostHttpRequest(ra);
	}

	// 查询设备已有的标签
	public Map<String, String> QueryUserTag(String user_id) {
		RestApi ra = new RestApi("query_user_tags");
		ra.put("user_id", user_id);
		return PostHttpRequest(ra);
	}

	// 查询设备类型
	public Map<String, String> QueryDeviceType(String channel_id) {
		RestApi ra = new RestApi("query_device_type");
		ra.put("channel_id", channel_id);
		return PostHttpRequest(ra);
	}

	// --------------------------------------push
	// message-------------------------------------

	// 信息推送（点对点）
	// 传入消息通道
	public Map<String, String> PushMessage(String msg, String user_id) {
		// In these push methods, push_type pairs with the target parameter: 1 with user_id, 2 with
		// tag, and 3 with neither, for all devices.
		RestApi ra = new RestApi("push_msg");
		// message_type 0 sends msg as given, while the notify methods use 1 and send a
		// notification object instead.
		ra.put("message_type", "0");
		ra.put("messages", msg);
		ra.put("msg_keys", MSGKEY);
		ra.put("push_type", "1");
		ra.put("user_id", user_id);
		return PostHttpRequest(ra);
	}

	// 标签推送
	// 传入消息标签
	public Map<String, String> PushTagMessage(String msg, String tag) {
		RestApi ra = new RestApi("push_msg");
		ra.put("message_type", "0");
		ra.put("messages", msg);
		ra.put("msg_keys", MSGKEY);
		ra.put("push_type", "2");
		ra.put("tag", tag);
		return PostHttpRequest(ra);
	}

	// 全体设备推送
	// 传入消息
	public Map<String, String> PushMessage(String msg) {
		RestApi ra = new RestApi("push_msg");
		ra.put("message_type", "0");
		ra.put("messages", msg);
		ra.put("msg_keys", MSGKEY);
		ra.put("push_type", "3");
		return PostHttpRequest(ra);
	}

	// 点对点消息通知推送
	// 传入标题和内容
	public Map<String, String> PushNotify(String title, String content,
			String user_id) {
		RestApi ra = new RestApi("push_msg");
		ra.put("message_type", "1");
		// Title and content go into a template that quotes its strings with single quotes, which
		// is why jsonencode escapes them.
		String notice = String
				.format("{'title':'%s','description':'%s','notification_builder_id':0,'notification_basic_style':7,'open_type':2,'custom_content':{'test':'test'}}",
						jsonencode(title), jsonencode(content));
		System.out.println(notice);
		ra.put("messages", notice);
		ra.put("msg_keys", MSGKEY);
		ra.put("push_type", "1");
		ra.put("user_id", user_id);
		return PostHttpRequest(ra);
	}

	// 广播通知推送
	// 传入标题和内容
	public Map<String, String> PushNotifyAll(String title, String content) {
		// Builds the same notice as PushNotify, but with push_type 3 and no user_id.
		RestApi ra = new RestApi("push_msg");
		ra.put("message_type", "1");
		String notice = String
				.format("{'title':'%s','description':'%s','notification_builder_id':0,'notification_basic_style':7,'open_type':2,'custom_content':{'test':'test'}}",
						jsonencode(title), jsonencode(content));
		System.out.println(notice);
		ra.put("messages", notice);
		ra.put("msg_keys", MSGKEY);
		ra.put("push_type", "3");
		return PostHttpRequest(ra);
	}

	// 用户已接收的消息
	// 传入消息通道
	public Map<String, String> FetchMessage(String user_id) {
		RestApi ra = new RestApi("fetch_msg");
		ra.put("user_id", user_id);
		return PostHttpRequest(ra);
	}

	// 已收取消息数量
	// 传入消息通道
	public Map<String, String> FetchMessageCount(String user_id) {
		RestApi ra = new RestApi("fetch_msgcount");
		ra.put("user_id", user_id);
		return PostHttpRequest(ra);
	}

	// 删除消息
	// 传入消息通道和消息id
	public Map<String, String> DeleteMessage(String user_id, String msgids) {
		// msgids is sent as a single string value under msg_ids.
		RestApi ra = new RestApi("delete_msg");
		ra.put("user_id", user_id);
		ra.put("msg_ids", msgids);
		return PostHttpRequest(ra);
	}
}
