/*
 * Thin static wrapper over one shared AsyncHttpClient: every GET or POST passes its handler
 * through keep, which holds a strong reference to it in a pending set until the request finishes.
 */
package cn.garvotec.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;

public class AsyncHttp {
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Synchronized because handlers are added on the calling thread and removed on the main
	 * thread.
	 */
	private static final Set<Object> pending = Collections
			.synchronizedSet(new HashSet<Object>());
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, keep(handler));
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler handler, Context context) {
		client.post(context, url, params, keep(handler));
	}

	public static void postWithJson(Context context, String url,
			HttpEntity entity, String contentType,
			AsyncHttpResponseHandler handler) {
		client.post(context, url, entity, contentType, keep(handler));
	}

	/**
	 * 回调在主线程执行时只被弱引用，可能已被回收而丢失结果：
	 * 在请求结束、它的消息都处理完之前留住它
	 */
	private static ResponseHandlerInterface keep(final AsyncHttpResponseHandler handler) {
		pending.add(handler);
		// The proxy implements only ResponseHandlerInterface and forwards every call to the real
		// handler, so the client sees the same callbacks.
		return (ResponseHandlerInterface) Proxy.newProxyInstance(
				AsyncHttp.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args)
							throws Throwable {
						try {
							return method.invoke(handler, args);
						} catch (InvocationTargetException e) {
							// Rethrows the handler's own exception instead of the reflection
							// wrapper.
							throw e.getCause();
						} finally {
							// The removal is posted to the main looper rather than done here, so
							// when the finish message queued by sendFinishMessage also goes to the
							// main looper, the removal runs after it.
							if (method.getName().equals("sendFinishMessage")) {
								main.post(new Runnable() {
									@Override
									public void run() {
										pending.remove(handler);
									}
								});
							}
						}
					}
				});
	}
}
