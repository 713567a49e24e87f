// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. Base of the events the stand-in EventBus delivers.
package com.facebook.ads.internal.o;

public abstract class Event {
}
