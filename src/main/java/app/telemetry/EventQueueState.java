package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import net.welravio.events.EE;

/**
 * The stored queue of events that wait to be sent, and the state of the start event.
 */
public final class EventQueueState {
    /**
     * Kept in memory only, so it starts false in every process.
     */
    public static boolean startEventSent = false;

    /**
     * Guards the stored queue, which the main thread and the HTTP callbacks both change.
     */
    private static Object lock;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("net.welravio.EVENTS_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Must run before enqueue or saveQueue: they lock on this object, and locking on null throws
     * NullPointerException. Later calls keep the first lock.
     */
    public static synchronized void init() {
        if (lock == null) {
            lock = new Object();
        }
    }

    /**
     * Adds the event to the stored queue and gives the queue's new size. The start event (100)
     * goes to the head, so that it is sent before the events it opens.
     */
    public static int enqueue(int eventType, String adTypeOrError, String cfgId, String ntwrk, Context ctx) {
        synchronized (lock) {
            ArrayList<EE> queue = (ArrayList<EE>) SerializationUtil.deserialize(
                    prefs(ctx).getString("net.welravio.EVENTS_ARRAY_KEY", null));
            // A null result from deserialize starts a new, empty queue.
            if (queue == null) {
                queue = new ArrayList<>();
            }
            EE event = new EE();
            event.eventType = eventType;
            event.adTypeOrError = adTypeOrError;
            event.cfgId = cfgId;
            event.ntwrk = ntwrk;
            if (eventType == 100) {
                queue.add(0, event);
            } else {
                queue.add(event);
            }
            // The whole queue is serialized and rewritten on every enqueue.
            saveQueue(ctx, queue);
            return queue.size();
        }
    }

    public static void saveQueue(Context ctx, ArrayList<EE> queue) {
        synchronized (lock) {
            // commit writes before returning, so the queue is stored before the lock is released;
            // enqueue already holds this lock, and Java locks are reentrant.
            prefs(ctx).edit().putString("net.welravio.EVENTS_ARRAY_KEY", SerializationUtil.serialize(queue)).commit();
        }
    }

    /**
     * The server took an event: nothing of the start event is pending any more.
     */
    public static void reset() {
        startEventSent = false;
    }
}
