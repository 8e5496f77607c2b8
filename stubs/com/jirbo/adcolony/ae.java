// Stand-in for AdColony's ad view, an ad service's view that is not rebuilt: it holds the fields
// that its handlers ae$5 and ae$9 read, and its methods only record what they are asked.
package com.jirbo.adcolony;

import android.view.View;

public class ae {
    /** The ad's player: m marks it ready, u is its height. */
    public static class Player {
        public boolean m;
        public int u;
    }

    public boolean D;
    public boolean Q;
    public View a_5;
    public Player d;

    public boolean started;
    public int offset;
    public int layouts;

    /** Starts the ad. */
    void f() {
        started = true;
    }

    /** Moves the ad's controls up by the given offset. */
    void b(int offset) {
        this.offset = offset;
    }

    /** Lays the ad's controls out again. */
    void j() {
        layouts++;
    }
}
