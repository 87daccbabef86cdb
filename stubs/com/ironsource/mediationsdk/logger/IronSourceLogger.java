// Stand-in for the ironSource SDK class IronSourceLogger: the tags of log messages.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    /**
     * Empty here, so no tag can be passed; the SDK defines several.
     */
    public enum IronSourceTag {
    }
}
