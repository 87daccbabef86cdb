package com.velmetro;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

/**
 * Runs on each good ad config: starts the reward networks that are not yet started.
 */
@LocalLogTag("ConfigRefresher")
public class ConfigRefresher {

    /**
     * Runs on each good config, so the same start-up call repeats with every refresh.
     */
    public static void refresh() {
        LocalLog.d("refresh");
        RewardAdInitializer.initAll();
    }
}
