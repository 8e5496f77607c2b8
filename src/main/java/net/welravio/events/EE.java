/*
 * Serializable record of one queued event, stored and replayed by EventTracker.
 */
package net.welravio.events;

import java.io.Serializable;

public class EE implements Serializable {
    public String adTypeOrError;
    public String cfgId;
    public int eventType;
    public String ntwrk;
}
