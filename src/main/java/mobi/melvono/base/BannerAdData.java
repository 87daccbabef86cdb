/*
 * Base for a loaded banner ad; subclasses return its slot id and display view.
 */
package mobi.melvono.base;

import android.view.View;

public abstract class BannerAdData {

    public String platform;
    public String unitId;
    protected String slotId;

    public abstract String getSlotId();
    public abstract <T extends View> T getAdView();
}
