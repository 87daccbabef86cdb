package mobi.melvono.base;

/**
 * Load callbacks of a reward slot; each names the slot it belongs to.
 */
public interface AdLoadListener {

    /**
     * The slot named can be another than the one asked for, such as the default reward slot when
     * that is closed.
     */
    void onLoad(String slotId);

    void onError(String slotId, String errorMsg);
}
