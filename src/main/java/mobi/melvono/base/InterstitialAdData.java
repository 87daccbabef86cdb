package mobi.melvono.base;

/**
 * A loaded interstitial of one platform; subclasses fill platform, unitId and slotId.
 */
public abstract class InterstitialAdData {

    public String platform;
    public String unitId;
    protected String slotId;

    public abstract void show();
    public abstract boolean isReady();
    /**
     * slotId is protected, so code outside the package reads it through here.
     */
    public abstract String getSlotId();
}
