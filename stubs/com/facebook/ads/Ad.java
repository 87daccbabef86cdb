// Stand-in for the Audience Network SDK interface Ad: an ad passed to the listeners.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
