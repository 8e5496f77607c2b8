package app.telemetry;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of observers that may be changed while it is being walked.
 */
public class ObserverList<T> extends CopyOnWriteArrayList<T> {
}
