/*
 * Lists ad networks paired with ad formats (reward, interstitial, banner), plus UNSPECIFIED, each
 * holding a camel-case display name that toString returns.
 */
package mobi.melvono.base;

public enum DspType {
    ADMOB_REWARD("AdmobReward"),
    ADMOB_INTERSTITIAL("AdmobInterstitial"),
    ADMOB_BANNER("AdmobBanner"),
    MOPUB_REWARD("MopubReward"),
    MOPUB_INTERSTITIAL("MopubInterstitial"),
    MOPUB_BANNER("MopubBanner"),
    FACEBOOK_REWARD("FacebookReward"),
    FACEBOOK_INTERSTITIAL("FacebookInterstitial"),
    FACEBOOK_BANNER("FacebookBanner"),
    VUNGLE_REWARD("VungleReward"),
    VUNGLE_INTERSTITIAL("VungleInterstitial"),
    VUNGLE_BANNER("VungleBanner"),
    UNITY_REWARD("UnityReward"),
    UNITY_INTERSTITIAL("UnityInterstitial"),
    UNITY_BANNER("UnityBanner"),
    IRONSOURCE_REWARD("IronsourceReward"),
    IRONSOURCE_INTERSTITIAL("IronsourceInterstitial"),
    IRONSOURCE_BANNER("IronsourceBanner"),
    APPLOVIN_REWARD("ApplovinReward"),
    APPLOVIN_INTERSTITIAL("ApplovinInterstitial"),
    APPLOVIN_BANNER("ApplovinBanner"),
    /**
     * AdColony and Reposal have only reward and interstitial constants, with no banner entry.
     */
    ADCOLONY_REWARD("AdcolonyReward"),
    ADCOLONY_INTERSTITIAL("AdcolonyInterstitial"),
    REPOSAL_REWARD("ReposalReward"),
    REPOSAL_INTERSTITIAL("ReposalInterstitial"),
    TOUTIAO_REWARD("ToutiaoReward"),
    TOUTIAO_INTERSTITIAL("ToutiaoInterstitial"),
    TOUTIAO_BANNER("ToutiaoBanner"),
    GUANGDIANTONG_REWARD("GuangdiantongReward"),
    GUANGDIANTONG_INTERSTITIAL("GuangdiantongInterstitial"),
    GUANGDIANTONG_BANNER("GuangdiantongBanner"),
    FYBER_REWARD("FyberReward"),
    FYBER_INTERSTITIAL("FyberInterstitial"),
    FYBER_BANNER("FyberBanner"),
    UNSPECIFIED("Unspecified");
    /**
     * Display name given at declaration, distinct from name(): ADMOB_REWARD has name()
     * "ADMOB_REWARD" but mName "AdmobReward".
     */
    private final String mName;

    DspType(String name) {
        mName = name;
    }

    /**
     * Concatenation and logging show the camel-case name, while valueOf still expects the constant
     * name, so the two strings are not interchangeable.
     */
    @Override
    public String toString() {
        return mName;
    }
}
