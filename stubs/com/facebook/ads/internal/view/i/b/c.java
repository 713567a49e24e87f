// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. An event; o.java answers it by resetting its bar to 0.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.Event;

public class c extends Event {
}
