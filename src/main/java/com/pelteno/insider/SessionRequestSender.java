package com.pelteno.insider;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts a session payload as JSON to the session URL, read from the system property
 * insider.session.url.
 */
public class SessionRequestSender {
    static final String SESSION_URL_PROPERTY = "insider.session.url";
    static final String DEFAULT_SESSION_URL = "http://localhost:8080/session/stop";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;

    public SessionRequestSender(Context context) {
        this.context = context;
    }

    private static Call newCall(JSONObject payload) {
        Request request = new Request.Builder()
                .url(System.getProperty(SESSION_URL_PROPERTY, DEFAULT_SESSION_URL))
                .post(RequestBody.create(payload.toString(), JSON))
                .build();
        return client.newCall(request);
    }

    /**
     * Sends on the calling thread. Returns whether the server accepted the payload.
     */
    public boolean send(JSONObject payload) {
        try (Response response = newCall(payload).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            Insider.Instance.putException(e);
            return false;
        }
    }

    /**
     * Sends in the background. The callback hears onStarted, then onFailed or onCancelled if the
     * send goes wrong, and onFinished once it is over.
     */
    public void sendWithCallback(JSONObject payload, JobCallback callback) {
        callback.onStarted();
        try {
            newCall(payload).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                    if (!response.isSuccessful()) {
                        callback.onFailed();
                    }
                    callback.onFinished();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Insider.Instance.putException(e);
                    if (call.isCanceled()) {
                        callback.onCancelled();
                    } else {
                        callback.onFailed();
                    }
                    callback.onFinished();
                }
            });
        } catch (Exception e) {
            Insider.Instance.putException(e);
            callback.onFailed();
            callback.onFinished();
        }
    }
}
