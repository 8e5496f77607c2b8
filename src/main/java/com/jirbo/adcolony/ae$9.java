/*
 * Global-layout listener that derives a vertical offset from the view's visible frame for owner.b,
 * then always calls owner.j.
 */
package com.jirbo.adcolony;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class ae$9 implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final ae owner;

    ae$9(ae owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        if (owner.a_5 != null) {
            // Root height minus visible frame height, minus half of (d.u minus a_5 height); e.g.
            // 1000-800-(600-400)/2 = 100.
            int offset = (view.getRootView().getHeight() - (rect.bottom - rect.top)) - ((owner.d.u - owner.a_5.getHeight()) / 2);
            owner.b(offset);
        }

        owner.j();
    }
}
