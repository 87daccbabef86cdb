/*
 * A static logger that writes to the Android log only when the print switch is on or a marker file
 * existed in external storage when the class loaded. Each message gets a local timestamp and, when
 * found, a tag from a @LocalLogTag annotation on the calling method or class. The tag is found by
 * walking the current stack.
 */
package com.rendalia.ll;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

public class LocalLog {
    /**
     * Used as the Android log tag for every entry; the per-call tag goes into the message text
     * instead.
     */
    private static String TAG = "paz";
    private static boolean LOG_PRINTABLE = false;// 打印开关
    /**
     * Checked once at class initialisation, so a marker file created later takes effect only after
     * the process restarts.
     */
    private static boolean checkDebug = checkExternalDebug();

    public static void setGlobalTag(String tag) {
        TAG = tag;
    }

    public static void setDebugMod(boolean debugPrint) {
        LOG_PRINTABLE = debugPrint;
    }

    public static boolean getDebugMod() {
        return LOG_PRINTABLE;
    }

    public static void v(String msg) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.v(TAG, makeMessage(msg));
        }
    }

    /**
     * String.format runs only when logging is enabled, so disabled calls skip the formatting cost.
     */
    public static void v(String msg, Object... args) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.v(TAG, makeMessage(String.format(msg, args)));
        }
    }

    public static void d(String msg) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.d(TAG, makeMessage(msg));
        }
    }

    public static void d(String msg, Object... args) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.d(TAG, makeMessage(String.format(msg, args)));
        }
    }

    public static void i(String msg) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.i(TAG, makeMessage(msg));
        }
    }


    public static void i(String msg, Object... args) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.i(TAG, makeMessage(String.format(msg, args)));
        }
    }


    public static void w(String msg) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.w(TAG, makeMessage(msg));
        }
    }

    public static void w(String msg, Object... args) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.w(TAG, makeMessage(String.format(msg, args)));
        }
    }

    public static void e(String msg) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.e(TAG, makeMessage(msg));
        }
    }

    public static void e(String msg, Object... args) {
        if (LOG_PRINTABLE || checkDebug) {
            Log.e(TAG, makeMessage(String.format(msg, args)));
        }
    }

    /**
     * Any exception, such as missing storage access, counts as no marker file, so it returns
     * false.
     */
    private static boolean checkExternalDebug() {
        boolean debug = false;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "stoooooorm");
            debug = file.exists();
        } catch (Exception e) {

        }
        return debug;
    }

    /**
     * Walks at most 64 frames, starting from LocalLog's own frames, and takes the first tag found.
     * For each frame the method annotation wins over the class annotation.
     */
    private static String makeMessage(Object msg) {
        String tag = null;
        try {
            int stackAmount = 0;
            for (final StackTraceElement stack : new Throwable().getStackTrace()) {
                if (stackAmount++ >= 64) {
                    break;
                }
                // A frame whose class cannot be loaded ends the whole search, since the catch sits
                // outside the loop, and the tag falls back to "?".
                Class<?> requestedClass = Class.forName(stack.getClassName());
                try {
                    // The lookup takes no parameter types, so it finds only no-argument methods.
                    // For BaseTask.sendRequest(String, byte[]) it throws, and the class annotation
                    // then yields "BaseTask".
                    Method method = requestedClass.getDeclaredMethod(stack.getMethodName());

                    Annotation[] annotations = method.getDeclaredAnnotations();
                    for (Annotation annotation : annotations) {
                        if (annotation instanceof LocalLogTag) {
                            tag = ((LocalLogTag) annotation).value();
                            break;
                        }
                    }
                    if (tag != null) {
                        break;
                    }
                } catch (NoSuchMethodException ignored) {
                }

                if (requestedClass.isAnnotationPresent(LocalLogTag.class)) {
                    tag = requestedClass.getAnnotation(LocalLogTag.class).value();
                    break;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }

        if (tag == null) {
            // "?" keeps unannotated callers visibly tagged. Only an annotation with an empty value
            // leaves a message without the tag brackets.
            tag = "?";
        }
        String clockTime;
        long time = System.currentTimeMillis();
        // A new formatter is made on each call and uses the device's default time zone.
        clockTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time);
        return tag != null && !TextUtils.isEmpty(tag) ? "[" + clockTime + "] " + "[" + tag + "] " + msg : "[" + clockTime + "] " + msg;
    }
}
