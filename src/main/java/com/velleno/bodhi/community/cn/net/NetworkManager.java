/*
 * Sends HTTP requests with OkHttp and hands each outcome to a DataBackInterFace: a GET, JSON POSTs
 * and multipart JPEG uploads. One lazily created shared instance holds an auth token set by
 * setToken. One overload each of post and upload sends that stored token, and the other takes the
 * token as an argument. Each request builds its own OkHttpClient, and callbacks run on background
 * threads: a new thread for the GET, OkHttp's dispatcher otherwise. A caller that updates views
 * must move to the main thread itself. Failures pass call.toString() to onFailure rather than the
 * exception message.
 */
package com.velleno.bodhi.community.cn.net;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.log.LoggerZL;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkManager {
    public static final String TAG = "NetworkManager";
    /**
     * volatile lets the double-checked locking in getinstance publish a fully built instance to
     * other threads.
     */
    public static volatile NetworkManager instance;
    /**
     * Sent as the auth-token header by the post and upload overloads that take no token parameter.
     * setToken changes it for requests built afterwards.
     */
    private String mToken = "";

    public static NetworkManager getinstance() {
        // Copying the volatile field into a local keeps the common path to one read with no lock.
        NetworkManager localSingleton = instance;
        if (localSingleton == null) {
            synchronized (NetworkManager.class) {
                // Read again under the lock, because another thread may have created the instance
                // after the first check; without this two instances could be made.
                localSingleton = instance;
                if (localSingleton == null) {
                    instance = localSingleton = new NetworkManager();
                }
            }
        }
        return localSingleton;
    }

    /**
     * Takes effect for the next request built, not for ones already enqueued.
     */
    public void setToken(String token) {
        mToken = token;
    }

    // onSuccess gets the body of any reply, as in postDataFromServe; a failed call goes to onFailure.
    public void getDataFromServe(String url, final DataBackInterFace dataBackInterFace) {
        // A fresh client per call, so no connection pool or settings are shared between requests.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        final Call call = client.newCall(request);
        // call.execute blocks, so it runs on its own thread, and both callbacks are invoked off
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Response response = call.execute();
                    // Reads the whole body into memory as text, whatever the status code.
                    String result = response.body().string();
                    LoggerZL.d(TAG, "run: " +result);
                    dataBackInterFace.onSuccess(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure text is the call's description; the IOException itself is only
                    // printed.
                    dataBackInterFace.onFailure(call.toString());
                }

            }
        }).start();
    }

    public void postDataFromServe(String url, String content, final DataBackInterFace dataBackInterFace) {
        // Exceptions while building or enqueuing the request, such as a malformed URL, are caught
        // silently and neither callback runs.
        try {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            Request request;
            // A null content becomes an empty body of the same JSON type, so the request is still
            // a POST.
            if (content == null)
                request = new Request.Builder()
                        .url(url)
                        .addHeader("auth-token", mToken) //添加请求头
                        .post(RequestBody.create(mediaType, ""))
                        .build();
            else
                request = new Request.Builder()
                        .url(url)
                        .addHeader("auth-token", mToken) //添加请求头
                        .post(RequestBody.create(mediaType, content))
                        .build();
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(request);
            // enqueue returns at once; the callbacks run later on OkHttp's dispatcher threads.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dataBackInterFace.onFailure(call.toString());
                    LoggerZL.d(TAG, "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    // Any reply that arrives, including 4xx and 5xx, goes to onSuccess with its
                    // body; the status code is only logged.
                    dataBackInterFace.onSuccess(result);
                    LoggerZL.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * This uploads one file as image/jpeg in the multipart form field "file", using the file's own
     * name. onSuccess runs only for 2xx responses; any other reply goes to onFailure.
     */
    public void okHttpUploadImage(String url, File path, final DataBackInterFace dataBackInterFace) {
        LoggerZL.i("upload", "上传照片返回 url=" + url + "path=" + path.toString());
        OkHttpClient client = new OkHttpClient.Builder().build();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), path);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", path.getName(), fileBody)
                .build();
        Request.Builder builder = new Request.Builder().url(url).addHeader("auth-token", mToken);
        Request request = builder.post(requestBody).build();
        // Callbacks run on OkHttp's dispatcher threads, after this method has returned.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    dataBackInterFace.onSuccess(response.body().string());
                } else {
                    // The body of a non-2xx reply is not read; only the call description is passed
                    // on.
                    dataBackInterFace.onFailure(call.toString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
                dataBackInterFace.onFailure(call.toString());
            }
        });
    }

    //传参数
    public void postDataFromServe(String url, String content, String token, final DataBackInterFace dataBackInterFace) {
        // Builds the same request as the overload above, but the auth-token header comes from the
        // token argument. The URL and any content are also printed to standard output.
        try {
            System.out.println("请求：" + url);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            Request request;
            if (content == null) {
                request = new Request.Builder()
                        .url(url)
                        .addHeader("auth-token", token) //添加请求头
                        .post(RequestBody.create(mediaType, ""))
                        .build();
            } else {
                System.out.println("参数：" + content);
                request = new Request.Builder()
                        .url(url)
                        .addHeader("auth-token", token) //添加请求头
                        .post(RequestBody.create(mediaType, content))
                        .build();
            }
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dataBackInterFace.onFailure(call.toString());
                    LoggerZL.d(TAG, "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    dataBackInterFace.onSuccess(result);
                    LoggerZL.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                }
            });
        } catch (Exception e) {

        }

    }

    //上传文件
    public void okHttpUploadImage(String url, File path, String token, final DataBackInterFace dataBackInterFace) {
        LoggerZL.i("upload", "上传照片返回 url=" + url + "path=" + path);
        // Same upload as the overload above, but the header comes from the token argument, and the
        // response body is logged on success.
        OkHttpClient client = new OkHttpClient.Builder().build();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), path);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", path.getName(), fileBody)
                .build();
        Request.Builder builder = new Request.Builder().url(url).addHeader("auth-token", token);
        Request request = builder.post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data=response.body().string();
                    dataBackInterFace.onSuccess(data);
                    LoggerZL.i("upload", "上传照片返回"+data);
                } else {
                    // Non-2xx replies go to onFailure with the call description, and the body is
                    // left unread.
                    dataBackInterFace.onFailure(call.toString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
                dataBackInterFace.onFailure(call.toString());
            }
        });
    }

    public <T> String mapToJson(Map<String, T> map) {
        // A new Gson per call turns the map into one JSON object, e.g. a map of "page" to "2"
        // gives {"page":"2"}, suitable as postDataFromServe content.
        Gson gson = new Gson();
        return gson.toJson(map);
    }
}
