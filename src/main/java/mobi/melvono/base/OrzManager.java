package mobi.melvono.base;

import android.content.Context;

/**
 * Native check behind the adup option, in the library "orz".
 */
public class OrzManager {
    static {
        // Loaded when the class is first used. A missing library throws UnsatisfiedLinkError
        // there.
        System.loadLibrary("orz");
    }

    public static native String testJ(Context context);
}
