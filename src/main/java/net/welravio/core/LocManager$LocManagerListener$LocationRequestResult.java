package net.welravio.core;

public enum LocManager$LocManagerListener$LocationRequestResult {
    LOCATION_SUCCESS,
    LOCATION_FAILED;
}
