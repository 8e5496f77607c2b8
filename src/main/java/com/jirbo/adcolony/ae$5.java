/*
 * Runnable that sets d.m and calls owner.f() only when D and Q are true and d and a_5 exist.
 */
package com.jirbo.adcolony;

class ae$5 implements Runnable {
    final ae owner;

    ae$5(ae owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.D && owner.d != null && owner.Q && owner.a_5 != null) {
            owner.d.m = true;
            owner.f();
        }
    }
}
