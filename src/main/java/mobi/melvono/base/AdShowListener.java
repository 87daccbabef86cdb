package mobi.melvono.base;

/**
 * Show callbacks of a reward slot; only onFinish carries whether the reward was granted.
 */
public interface AdShowListener {

    void onStart(String slotId);

    /**
     * isReward is false when the ad closes without a reward being granted.
     */
    void onFinish(String slotId, boolean isReward);

    void onError(String slotId, String errorMsg);

    void onClick(String slotId);
}
