// Stand-in for Google Play services' error when the services are missing from the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
