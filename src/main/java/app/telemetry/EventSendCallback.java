/*
 * Handles the HTTP result of sending one event. The same event is passed again to
 * EventTracker.track in these cases: a network failure, a non-2xx response, a body that isn't an
 * integer, or a status other than EventTracker.STATUS_IDLE. Only an idle status resets
 * EventQueueState, clears the initial queue-up preference flag and processes the queue. For event
 * type 100, the shared startEventSent flag is cleared on every path, which lets a new start event
 * be sent.
 */
package app.telemetry;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import net.welravio.events.EventTracker;

public final class EventSendCallback implements Callback {
    final EventTracker tracker;
    final int eventType;
    final String tag;
    final String label;
    final String detail;
    final Context context;

    public EventSendCallback(EventTracker tracker, int eventType, String tag, String label, String detail, Context context) {
        this.tracker = tracker;
        this.eventType = eventType;
        this.tag = tag;
        this.label = label;
        this.detail = detail;
        this.context = context;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        EventTracker.track(eventType, tag, label, detail, context);
        if (eventType == 100) {
            EventQueueState.startEventSent = false;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        int status;
        if (!response.isSuccessful()) {
            EventTracker.track(eventType, tag, label, detail, context);
            if (eventType == 100) {
                EventQueueState.startEventSent = false;
            }
        } else {
            try {
                // The body must be a plain integer. A parse failure falls through to the catch,
                // which re-tracks the event.
                status = Integer.valueOf(response.body().string());
                if (status == EventTracker.STATUS_IDLE) {
                    EventQueueState.reset();
                    // The preference flag is written with apply, which is asynchronous, before
                    // processQueue runs.
                    context.getSharedPreferences("net.welravio.EVENTS_PREFS", Context.MODE_PRIVATE).edit()
                        .putBoolean("net.welravio.EVENTS_INITIAL_QUEUEUP_KEY", false).apply();
                    EventTracker.processQueue(tracker, context);
                } else {
                    EventTracker.track(eventType, tag, label, detail, context);
                }
            } catch (Exception e) {
                EventTracker.track(eventType, tag, label, detail, context);
            }
            if (eventType == 100) {
                EventQueueState.startEventSent = false;
            }
        }
    }
}
