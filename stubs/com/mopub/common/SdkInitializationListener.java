// Stand-in for the MoPub SDK interface SdkInitializationListener: told when init has finished.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
