/*
 * Callback that receives a location request outcome and its precision.
 */
package net.welravio.core;

public interface LocationListener {
    void onResult(LocationRequestResult locRequestResult, int precision);
}
