/*
 * Maps a configured dsp name to a banner engine by exact, case-sensitive comparison with DspType
 * names. Only two networks are recognised. Any other name, null included, yields null, which
 * BannerAdController reports as an unknown dsp name and then skips.
 */
package com.velmetro;

import android.content.Context;

import mobi.melvono.base.DspType;

public class BannerAdEngineFactory {

    public static BannerAdEngine createEngine(final Context context,
                                              final String dspName,
                                              final AdConfigBean.SequenceFlowItem flow) {
        if (DspType.ADMOB_BANNER.toString().equals(dspName)) {
            return new AdmobBannerEngine(context, flow);
        }

        if (DspType.FYBER_BANNER.toString().equals(dspName)) {
            return new FyberBannerEngine(context, flow);
        }
        return null;
    }
}
