// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. Marker interface of a view that attaches to a player.
package com.facebook.ads.internal.view.i.a;

public interface b {
}
