/*
 * Re-sends report events whose earlier upload failed, pulling them one at a time from a cache
 * owned by the CacheCallback and posting them again to the component's server. A single Runnable
 * on the supplied Handler does the work. It re-polls after POP_DELAY when the cache returns
 * nothing, uploads or waits on each popped entry, and stops on the END state or on a pop result
 * that reports no more work. setupHandler must be called before enablePop(true), or nothing is
 * scheduled. An upload that fails again is written back through callback.saveData.
 */
package com.netease.yunxin.report.extra;

import android.os.Handler;

import com.netease.yunxin.report.sdk.ReportComponent;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件重传控制的代码
 */
public class CacheController {

    private static final String TAG = "CacheController";

    private static final int POP_DELAY = 2 * 1000;
    private ReportComponent.CacheCallback callback;
    private Handler handler;
    private ReportComponent component;


    public enum PopState {
        NOT_INIT(-1), STARTING(0), END(1);

        private int value;

        PopState(int value) {
            this.value = value;
        }

    }

    /**
     * Read by the task on every run and changed by enablePop; it starts as NOT_INIT.
     */
    private AtomicInteger popState = new AtomicInteger(PopState.NOT_INIT.value);

    public CacheController(ReportComponent.CacheCallback callback, ReportComponent component) {
        this.callback = callback;
        this.component = component;
    }

    public void setupHandler(Handler handler) {
        this.handler = handler;
    }

    public void enablePop(boolean enable) {
        printlnInfo("enable pop : " + enable);
        if (enable) {
            popState.set(PopState.STARTING.value);
            readEventToReport();
        } else {
            // Only STARTING moves to END, so disabling before any enable leaves the state at
            // NOT_INIT.
            popState.compareAndSet(PopState.STARTING.value, PopState.END.value);
        }
    }

    public void saveRequestFailEvent(String data, long timestamp) {
        if (callback != null) {
            callback.saveData(data, timestamp);
        }
    }

    private void readEventToReport() {
        if (null == handler) {
            printlnInfo("handler is null.");
            return;
        }

        printlnInfo("remove all handleFailed task ...");
        // Pending copies of the task are removed first (a null token matches all of them), so
        // repeated enables do not start parallel polling loops.
        handler.removeCallbacks(handleFailedTask, null);
        handler.post(handleFailedTask);
    }

    private boolean handleFailedEventData(ReportEventData eventData) {
        // Returns true for the pop results that keep the loop going: 3 only waits for the next
        // period, and 4 uploads the popped entry. Every other code ends the loop.
        boolean needReport = false;
        int type = eventData.getPopType();
        switch (type) {
            case 0:
                printlnInfo("file not support write/read.");
                break;
            case 1:
                printlnInfo("file open failed.");
                break;
            case 2:
                printlnInfo("file read over, no cache.");
                break;
            case 3:
                needReport = true;
                printlnInfo("pop control, wait next period.");
                break;
            case 4:
                needReport = true;
                postFailedEventData(eventData);
                break;
            default:
                printlnInfo("unknow failed.");
                break;
        }
        return needReport;
    }

    private void postFailedEventData(ReportEventData eventData) {
        String eventStr = eventData.getData();
        long timestamp = eventData.getTimestamp();

        try {
            JSONObject jsonObject = new JSONObject(eventStr);
            String header = jsonObject.optString("http_header");
            // The stored headers travel inside the event JSON and are stripped before the body is
            // sent. A missing or malformed header throws JSONException, which is caught below with
            // only a stack trace, so that event is neither sent nor saved again.
            jsonObject.remove("http_header");
            Map<String, String> headers = parseHttpHeader(header);
            String event_data = jsonObject.toString();
            ReportHttpStack.HttpStackResponse response =
                    ReportHttpStack.doPost(component.getServer(), headers, event_data.getBytes(
                            "UTF-8"), 10 * 1000);
            // Only a failed response puts the original string, headers included, and its timestamp
            // back into the cache.
            if (isResponseFailed(response)) {
                if (callback != null) {
                    callback.saveData(eventStr, timestamp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> parseHttpHeader(String headerStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(headerStr);
        Map<String, String> headers = new HashMap<>();
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each header value must be a JSON string because of this cast.
            String value = (String) jsonObject.get(key);
            headers.put(key, value);
        }
        return headers;
    }

    boolean isResponseFailed(ReportHttpStack.HttpStackResponse response) {
        // A response counts as success only when its body parses as JSON with a code field of 200.
        // A missing body, an absent code (optInt gives 0), another code or an unparsable body all
        // count as failure.
        if (response == null || response.result == null) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(response.result);
            if (jsonObject.optInt("code") != HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    private final Runnable handleFailedTask = new Runnable() {
        @Override
        public void run() {
            printlnInfo("handle failed task runnable.");
            if (popState.get() == PopState.NOT_INIT.value) {
                handler.postDelayed(this, POP_DELAY);
                return;
            }
            if (popState.get() == PopState.END.value) {
                printlnInfo("Pop end, upload process over.");
                return;
            }
            ReportEventData eventData = callback.popData();
            if (eventData == null) {
                handler.postDelayed(this, POP_DELAY);
                return;
            }
            // Each run handles at most one entry, so after the first run the cache drains at one
            // entry per POP_DELAY.
            if (handleFailedEventData(eventData)) {
                printlnInfo(eventData.toString());
                handler.postDelayed(this, POP_DELAY);
                return;
            } else {
                printlnInfo("Failed event upload process over.");
                return;
            }
        }
    };

    private void printlnInfo(String info) {
        ReportLog.i(component.uniqueKey(), TAG, info);
    }
}
