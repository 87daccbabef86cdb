package mobi.melvono.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/**
 * Holds the application context and a main-thread handler for the SDK. The host's activity,
 * UnityPlayer.currentActivity, is the only activity the SDK is given, so it serves both as the
 * Unity activity and as the activity the ad networks are started with.
 */
public class ComponentHolder {

    private static Context context;
    /**
     * Null until init runs.
     */
    public static Handler handler;

    public static void init(Context ctx) {
        // Only the application context is kept, so no activity outlives its screen through this
        // field.
        context = ctx.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null whenever UnityPlayer.currentActivity is null. Callers check for it.
     */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * The same activity as getUnityActivity.
     */
    public static Activity getNoDisplayActivity() {
        return UnityPlayer.currentActivity;
    }
}
