/*
 * A Volley request that hands the raw response body to a listener as bytes. While parsing, it
 * records Content-Type and a file name taken from Content-Disposition. Parsing runs on Volley's
 * worker thread, and delivery then passes through deliverResponse to deliverBytes.
 */
package com.weltaria.api.gif;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class FileDownloadRequest extends Request<byte[]> {

    private Response.Listener<byte[]> responseListener;
    private String contentType;
    private String fileName;

    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);
    }

    /**
        * 构造器
        * @param method post或者get方法
        * @param url    资源地址
        * @param listener 响应监听器，也就是解析数据的地方
        * @param errorListener 错误监听器，也就是报错的地方
        */

    public FileDownloadRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        responseListener = listener;

    }


    /**
        * 简单构造器
        * @param url    要下载的资源地址
        * @param listener  响应监听器，也就是解析数据的地方
        * @param errorListener  错误监听器，也就是报错的地方
        */
    public FileDownloadRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        // Defaults to GET.
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        Map<String, String> headers = response.headers;
        contentType = headers.get("Content-Type");
        String contentDesposition = headers.get("Content-Disposition");
        // Assumes a fixed 22-character prefix and a closing quote. For example, attachment;
        // filename="a.gif" gives a.gif after substring(22) and after dropping the last character.
        // The length check makes sure at least one character follows the prefix.
        if (contentDesposition != null && contentDesposition.length() >= 23) {
                fileName = headers.get("Content-Disposition").substring(22);
                fileName = fileName.substring(0, fileName.length() - 1);
        } else {
            fileName = null;
        }
        // Cache entries come from the response headers, so Volley caching follows the server's
        // cache directives.
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverBytes( byte[] response) {
        responseListener.onResponse(response);

    }
}
