package net.welravio.core;

public interface LocationListener {
    void onResult(LocManager$LocManagerListener$LocationRequestResult locRequestResult, int precision);
}
