// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a WebView with named handlers the page calls
// and calls into the page. Protocol (plain JSON, no script is injected):
//  page -> app: the page loads "yy://" + URL-encoded JSON, which BridgeWebViewClient intercepts:
//    {"handlerName":"getToken","data":"...","callbackId":"c1"}  runs the registered handler; its
//        answer goes back as {"responseId":"c1","responseData":"<answer>"} (no callbackId: none);
//    {"responseId":"a1","responseData":"..."}  answers an earlier callHandler of the app.
//  app -> page: webView.loadUrl("javascript:bridge.receive(<JSON>);") with either an answer (above)
//    or a call {"handlerName":"...","data":"...","callbackId":"a1"} (callbackId only when the app
//    passed a CallBackFunction).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int lastId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                String id = "a" + (++lastId);
                callbacks.put(id, callBack);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        toPage(message);
    }

    /** A message from the page (the JSON of a yy:// URL). */
    void receive(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("responseId")) {
                CallBackFunction callBack = callbacks.remove(message.getString("responseId"));
                if (callBack != null) callBack.onCallBack(message.optString("responseData"));
                return;
            }
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) return;
            String callbackId = message.optString("callbackId");
            handler.handler(message.optString("data"), answer -> {
                if (callbackId.isEmpty()) return;
                try {
                    toPage(new JSONObject().put("responseId", callbackId).put("responseData", answer));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (JSONException e) {
            Log.w("BridgeWebView", "bad bridge message: " + json, e);
        }
    }

    private void toPage(JSONObject message) {
        loadUrl("javascript:bridge.receive(" + message + ");");
    }
}
