/*
 * Singleton that owns AdColony SDK state for rewarded ads. init reads the app key and the zone
 * list (reward zones plus interstitial zones) from config, configures the SDK, installs a reward
 * listener and preloads one ad per zone. The shared interstitialListener caches each filled ad by
 * zone id in adsByZone, routes open and close events to the engine registered for that zone,
 * retries after a no-fill following a random delay, and requests again after every close. Rewards
 * arrive separately through rewardListener and are matched to the close event through
 * rewardedZones.
 */
package com.velmetro;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("AdcolonyRewardAdManager")
public class AdcolonyRewardAdManager extends AdManager {

    private String[] zoneIds;
    private boolean initialized;
    private String appKey;
    private static volatile AdcolonyRewardAdManager instance;
    /**
     * Zones whose reward has fired but whose close has not yet been handled; onClosed consumes
     * each entry.
     */
    private Set<String> rewardedZones = new HashSet<>();
    /**
     * A new id is generated each time an ad opens with an engine attached; only the latest one is
     * kept.
     */
    private String sessionId;

    private AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            LocalLog.d("Adcolony, onReward, id: " + reward.getZoneID());
            rewardedZones.add(reward.getZoneID());
        }
    };

    /**
     * Double-checked locking; because instance is volatile, other threads see a fully constructed
     * manager once the field is non-null.
     */
    public static AdcolonyRewardAdManager getInstance() {
        if(instance == null) {
            synchronized (AdcolonyRewardAdManager.class) {
                if(instance == null) {
                    instance = new AdcolonyRewardAdManager();
                }
            }
        }

        return instance;
    }

    @Override
    protected boolean loadConfig() {

        boolean success = false;

        AdConfigBean adConfig = AdConfigManager.getConfig();
        if(adConfig == null) {
            LocalLog.w("init Adcolony Reward failed, reason: no adConfig");
        } else {
            List<String> zones = adConfig.getAdUnitIds(DspType.ADCOLONY_REWARD);
            List<String> interstitialZones = adConfig.getAdUnitIds(DspType.ADCOLONY_INTERSTITIAL);
            // Interstitial zones are appended so that one configure call registers both kinds;
            // they are added to the list object returned for the reward type.
            zones.addAll(interstitialZones);

            // zoneIds is set before the dspInfo and key checks, so it can be filled even when
            // loadConfig then returns false.
            zoneIds = zones.toArray(new String[zones.size()]);
            List<AdConfigBean.DspInfo> dspInfoList = adConfig.getDspInfoList();
            if (dspInfoList == null || dspInfoList.isEmpty()) {
                LocalLog.w("init Adcolony Reward failed, reason: no dspInfo");
            } else {
                // If several entries are named ADCOLONY_REWARD, the last one's app id wins.
                for(AdConfigBean.DspInfo dspInfo : dspInfoList) {
                    if(DspType.ADCOLONY_REWARD.toString().equals(dspInfo.getName())) {
                        appKey = dspInfo.getAppId();
                    }
                }

                // appKey is not cleared on entry, so a key found by an earlier call still counts
                // as success here.
                if(appKey == null) {
                    LocalLog.w("init Adcolony Reward failed, reason: no key");
                    AdEventReporter.reportRewardInitFailed(DspType.ADCOLONY_REWARD.toString(), "no_app_key");
                } else {
                    success = true;
                }
            }
        }

        return success;
    }

    public void init() {
        LocalLog.d("init Adcolony Reward start");
        if(!loadConfig()) {
            LocalLog.w("init Adcolony Reward failed, reason: get appKey failed");
        } else {
            AdEventReporter.reportRewardInit("ADCOLONY");

            try {
                // initialized becomes true only after configure and setRewardListener return
                // without throwing; an exception thrown afterwards, from preloadAds, leaves it
                // true.
                AdColony.configure(ComponentHolder.getNoDisplayActivity(), appKey, zoneIds);
                AdColony.setRewardListener(rewardListener);
                initialized = true;
                preloadAds();
            } catch (Exception e) {
                LocalLog.w( " init Adcolony sdk failed, exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void preloadAds() {
        // Requests one ad per configured zone; needs zoneIds from a successful loadConfig.
        for (String zoneId : zoneIds){
            // 预加载广告
            AdEventReporter.reportRewardRequest(DspType.ADCOLONY_REWARD.toString(), "init");
            // The preload requests use the shared listener, so each fill is cached by zone before
            // any engine asks for it.
            AdColony.requestInterstitial(zoneId, AdcolonyRewardAdManager.getInstance().interstitialListener);
        }

    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Shared by every AdColony reward request (engine load, preload, no-fill retry and post-close
     * refill), so all fills end up in one cache keyed by zone id.
     */
    public AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            LocalLog.d("AdcolonyEngine, onRequestFilled");
            AdEventReporter.reportRewardLoadedByCallback(DspType.ADCOLONY_REWARD.toString(), ad.getZoneID());

            // The ad is cached before notifying, so notifyLoaded and any later isReady or show see
            // it; a newer fill replaces the older ad for the zone.
            putAd(ad.getZoneID(), ad);
            AdEngine adEngine = getEngine(ad.getZoneID());
            if(adEngine != null) {
                adEngine.notifyLoaded(ad.getZoneID());
            }
        }

        @Override
        public void onRequestNotFilled(final AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LocalLog.d("AdcolonyEngine, onRequestNotFilled");
            AdEngine adEngine = getEngine(zone.getZoneID());
            if(adEngine != null) {
                // The platform error is reported only when an engine is registered for the zone;
                // preload no-fills have none.
                AdEventReporter.reportPlatformError(adEngine.slotId, DspType.ADCOLONY_REWARD.toString(), adEngine.flowIndex, "NO FILL", zone.getZoneID());
            }

            // The retry delay comes from AdUtils.randomDelay, keyed by the MoPub reward name.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdColonyInterstitial ad = AdcolonyRewardAdManager.getInstance().getAd(zone.getZoneID());
                    // The retry is skipped if a usable ad for the zone has arrived in the
                    // meantime, for example from another request.
                    if(ad == null || ad.isExpired()) {
                        AdEventReporter.reportRewardRequest(DspType.ADCOLONY_REWARD.toString(), "fail");
                        AdColony.requestInterstitial(zone.getZoneID(), AdcolonyRewardAdManager.getInstance().interstitialListener);
                    }
                }
            }, AdUtils.randomDelay(DspType.MOPUB_REWARD.toString()));
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            LocalLog.d("AdcolonyEngine, onOpened");
            AdEventReporter.reportRewardShowByCallback(DspType.ADCOLONY_REWARD.toString(), ad.getZoneID());

            AdEngine adEngine = getEngine(ad.getZoneID());
            if(adEngine != null && adEngine.getShowListener() != null) {
                // Open is forwarded only when the zone's engine has a show listener; sessionId and
                // the show event depend on the same check.
                adEngine.getShowListener().onStart(adEngine.slotId);
                sessionId = AdUtils.randomUuid();
                AdEventReporter.reportRewardShow(adEngine.slotId, DspType.ADCOLONY_REWARD.toString(), ad.getZoneID(), sessionId);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            LocalLog.d("AdcolonyEngine, onClosed");
            boolean hasReward = false;
            // A reward recorded for this zone sets hasReward and is removed, so it cannot count
            // toward the next ad shown in the same zone.
            if(rewardedZones.contains(ad.getZoneID())) {
                hasReward = true;
                rewardedZones.remove(ad.getZoneID());
            }

            AdEngine adEngine = getEngine(ad.getZoneID());
            if(adEngine != null && adEngine.getShowListener() != null) {
                adEngine.getShowListener().onFinish(adEngine.slotId, hasReward);
                AdEventReporter.reportRewardFinish(adEngine.slotId, hasReward, DspType.ADCOLONY_REWARD.toString(), ad.getZoneID());
                // The engine and the cached ad are dropped only when an engine with a show
                // listener handled this close; otherwise the ad stays in adsByZone.
                removeEngine(ad.getZoneID());
                removeAd(ad.getZoneID());
            }

            // 预加载广告
            AdEventReporter.reportRewardRequest(DspType.ADCOLONY_REWARD.toString(), "close");
            // The next ad for the zone is requested whether or not an engine was found, which
            // keeps the cache refilled after each show.
            AdColony.requestInterstitial(ad.getZoneID(), AdcolonyRewardAdManager.getInstance().interstitialListener);

        }
    };

    /**
     * Filled ads keyed by zone id; onRequestFilled writes them and onClosed removes them.
     */
    private Map<String, AdColonyInterstitial> adsByZone = new HashMap<>();

    public void putAd(String zoneId, AdColonyInterstitial ad) {
        adsByZone.put(zoneId, ad);
    }

    public void removeAd(String zoneID) {
        adsByZone.remove(zoneID);
    }

    public AdColonyInterstitial getAd(String zoneId) {

        // An unknown zone yields null, and callers treat null the same as an expired ad.
        if (adsByZone.containsKey(zoneId)){
            return adsByZone.get(zoneId);
        }

        return null;
    }


}
