// Stand-in for the Crashlytics crash reporter, which no registry here serves: a kit that reports
// nothing.
package com.crashlytics.android;

public class Crashlytics {
}
