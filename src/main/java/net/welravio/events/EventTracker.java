/*
 * Reports events to a remote endpoint, either at once as a form POST or by adding them to a queue
 * that EventQueueState keeps in shared preferences. logEvent picks the path. It drops an event
 * while a time stored under eit is later than now, and holds events back in an initial queue-up
 * phase. Otherwise it queues them while queueing is on or the device is offline, and sends them in
 * all other cases. sendNextQueuedEvent takes the head of the stored queue and passes it back
 * through logEvent. EventQueueState.startEventSent, shared by both, records whether a type-100
 * event has been sent or drained.
 */
package net.welravio.events;

import app.telemetry.DeviceIds;
import app.telemetry.DeviceInfo;
import app.telemetry.EventPayload;
import app.telemetry.EventQueueState;
import app.telemetry.EventSendCallback;
import app.telemetry.HttpClientFactory;
import app.telemetry.Logger;
import app.telemetry.SdkSettings;
import app.telemetry.SerializationUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    public static int STATUS_IDLE = 0;
    public static int STATUS_ACTIVE = 1;

    /**
     * Replaces the excluded list with the ints from the JSON array under mdee. optInt turns an
     * entry that is not a number into 0, so ["x", 3] gives [0, 3]. On a JSONException the earlier
     * list stays as it was.
     */
    public static void loadExcludedEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE);
        String excludedJson = prefs.getString("mdee", null);
        try {
            JSONArray eventArray = new JSONArray(excludedJson);
            excludedEventTypes = new ArrayList<>();
            for (int i = 0; i < eventArray.length(); i++) {
                int eventId = eventArray.optInt(i);
                excludedEventTypes.add(i, eventId);
            }
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Static entry to the private drain step, which handles at most one event per call.
     */
    public static void processQueue(EventTracker tracker, Context ctx) {
        tracker.sendNextQueuedEvent(ctx);
    }

    private void sendNextQueuedEvent(Context ctx) {
        EventQueueState.init();
        SharedPreferences prefs = ctx.getSharedPreferences(EVENTS_PREFS, Context.MODE_PRIVATE);
        // With no stored queue the default is a serialized empty list, which reads back as an
        // empty queue.
        String storedQueueJson = prefs.getString(EVENTS_ARRAY_KEY, SerializationUtil.serialize(new ArrayList<EE>()));
        ArrayList<EE> eventQueue = (ArrayList<EE>) SerializationUtil.deserialize(storedQueueJson);
        // A queue that cannot be read back is overwritten with an empty one, and nothing is sent.
        if (eventQueue == null) {
            EventQueueState.saveQueue(ctx, new ArrayList<EE>());
        } else if (eventQueue.size() != 0) {
            // The head is removed and the shorter queue saved before logEvent runs, so an event
            // that logEvent queues again is not stored twice; an empty queue sends nothing.
            EE nextEvent = eventQueue.remove(0);
            // Marks the start event as sent before it goes out, so logEvent's threshold check does
            // not queue another.
            if (nextEvent.eventType == 100) {
                EventQueueState.startEventSent = true;
            }
            EventQueueState.saveQueue(ctx, eventQueue);
            this.logEvent(nextEvent.eventType, nextEvent.adTypeOrError,
                    nextEvent.cfgId, nextEvent.ntwrk, ctx);
        }
    }

    /**
     * Returns whatever EventQueueState.enqueue returns; logEvent compares that with
     * QUEUE_SIZE_THRESHOLD as the queue size.
     */
    private static int enqueueEvent(int eventType, String adTypeOrError, String cfgId, String ntwrk, Context ctx) {
        EventQueueState.init();
        return EventQueueState.enqueue(eventType, adTypeOrError, cfgId, ntwrk, ctx);
    }

    /**
     * Null until loadExcludedEvents succeeds; while it is null no type counts as exempt.
     */
    public static ArrayList<Integer> excludedEventTypes;

    private static final String EVENTS_PREFS = "net.welravio.EVENTS_PREFS";
    private static final String EVENTS_ARRAY_KEY = "net.welravio.EVENTS_ARRAY_KEY";
    private static final String EVENTS_INITIAL_QUEUEUP_KEY = "net.welravio.EVENTS_INITIAL_QUEUEUP_KEY";
    private static final int QUEUE_SIZE_THRESHOLD = 5;

    public void logEvent(int eventType, String adTypeOrError,
                            String cfgId, String ntwrk, Context ctx) {
        if (ctx == null) return;
        SharedPreferences configPrefs = ctx.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE);
        // A missing key reads as 0, which never blocks; while the stored time is later than now
        // the event is dropped rather than queued.
        long nextActiveTime = configPrefs.getLong("eit", 0L);
        if (nextActiveTime > System.currentTimeMillis()) return;
        // The initial queue-up phase covers every type except 100; its flag counts as true when it
        // was never stored.
        if (eventType != 100) {
            EventQueueState.init();
            SharedPreferences queuedPrefs = ctx.getSharedPreferences(EVENTS_PREFS, Context.MODE_PRIVATE);
            boolean isInitialQueue = queuedPrefs.getBoolean(EVENTS_INITIAL_QUEUEUP_KEY, true);
            if (isInitialQueue) {
                int currentQueueSize = enqueueEvent(eventType, adTypeOrError, cfgId, ntwrk, ctx);
                // For example, an event whose enqueue returns 5 turns an "empty" device status
                // into "update". If no start event has gone out, it also queues a type-100 event
                // and drains one entry, which is the head of the stored queue and not the event
                // just added.
                if (currentQueueSize >= QUEUE_SIZE_THRESHOLD) {
                    String status = DeviceIds.getStatus(ctx);
                    if (status.equals("empty")) {
                        DeviceIds.setStatus(ctx, "update");
                    }
                    if (!EventQueueState.startEventSent) {
                        enqueueEvent(100, null, null, null, ctx);
                        sendNextQueuedEvent(ctx);
                    }
                }
                return;
            }
        }
        // Queue the event while queueing is on (unless it is exempt) or while offline; otherwise send it now
        if (SdkSettings.isEventQueueingEnabled(ctx)
                && (excludedEventTypes == null || !excludedEventTypes.contains(eventType))
                || DeviceInfo.isOffline(ctx)) {
            // Because && binds tighter than ||, being offline queues any type, excluded ones too.
            // With queueing on and 300 excluded, a 300 event is sent at once when online but
            // queued when offline.
            enqueueEvent(eventType, adTypeOrError, cfgId, ntwrk, ctx);
            // A start event that is only queued clears startEventSent, since it has not gone out.
            if (eventType == 100) {
                EventQueueState.startEventSent = false;
            }
            return;
        }
        if (eventType == 100) {
            EventQueueState.startEventSent = true;
        }
        // Only keys is filled, by fillEventPayload; values gets no entries in this method and is
        // posted as {}.
        JSONObject keys = new JSONObject();
        JSONObject values = new JSONObject();
        EventPayload payload = new EventPayload(ctx, eventType, adTypeOrError, cfgId, ntwrk);
        fillEventPayload(keys, payload);
        OkHttpClient httpClient = HttpClientFactory.getClient();
        FormBody formBody = new FormBody.Builder()
                .add("uuid", payload.userId)
                .add("extra", payload.json)
                .add("e", Integer.toString(eventType))
                .add("k", keys.toString())
                .add("v", values.toString())
                .build();
        Request request = new Request.Builder()
                .url("http://api.adsdk.example/v/event.php")
                .post(formBody)
                .build();
        // The callback gets the tracker and every argument of the event; the call is asynchronous,
        // so this method returns before any response.
        httpClient.newCall(request).enqueue(new EventSendCallback(this,
                eventType, adTypeOrError, cfgId, ntwrk, ctx));
    }

    /**
     * Adds the common fields first, then fields by type: 100 adds the device description, 200–204
     * and 300–308 add config id, advertiser and ad type, 400 adds the model and 900 adds
     * purchased_item. Other types get only the common fields. org.json's put removes a key whose
     * object value is null. Any exception is logged as a warning and leaves the object partly
     * filled.
     */
    public void fillEventPayload(
            JSONObject jsonObject,
            EventPayload payload
    )
    {
        try {
            String osVersion = Build.VERSION.RELEASE;
            jsonObject.put("os.version", osVersion);
            jsonObject.put("appversion", payload.appVersion);
            jsonObject.put("libversion", payload.sdkVersion);
            jsonObject.put("appname", payload.appId);
            jsonObject.put("connection", payload.network);
            switch (payload.eventType) {
                case 100:
                    String osName = "Android";
                    jsonObject.put("os", osName);
                    jsonObject.put("model", Build.MODEL);
                    jsonObject.put("make", Build.MANUFACTURER);
                    jsonObject.put("screen", payload.deviceType);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                    jsonObject.put("configId", payload.label);
                    jsonObject.put("advertiser", payload.detail);
                    jsonObject.put("adType", payload.tag);
                    break;
                case 400:
                    jsonObject.put("model", Build.MODEL);
                    break;
                case 900:
                    jsonObject.put("purchased_item", payload.tag);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log(Logger.WARN, e.getMessage(), e);
        }
    }

    /**
     * Always queues the event and never sends it directly, returning the enqueue result.
     */
    public static int track(int eventType, String adTypeOrError,
                             String cfgId, String ntwrk, Context ctx) {
        return enqueueEvent(eventType, adTypeOrError, cfgId, ntwrk, ctx);
    }
}
