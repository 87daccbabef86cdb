// Stand-in for the ironSource SDK interface LogListener: receives the SDK's log messages.
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
