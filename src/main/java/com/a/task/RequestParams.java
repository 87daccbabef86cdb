package com.a.task;

/**
 * Header names of an upload request (see BaseTask.sendRequest) and its fixed values.
 */
public class RequestParams {
    /**
     * These strings are the names the server sees; renaming one changes the request.
     */
    public static final String PARAM_DATA = "data";
    public static final String PARAM_VERSION_CODE = "version_code";
    public static final String PARAM_SDK_VERSION = "sdk_version";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_PACKAGE = "package";
    public static final String PARAM_OS_VERSION = "os_version";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_APP_ID = "app_id";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_MAC = "mac";
    public static final String PARAM_PLATFORM_TAG = "platform_tag";
    public static final String PARAM_SIGN = "sign";

    /**
     * Fixed values sent under PARAM_SOURCE and PARAM_PLATFORM_TAG.
     */
    public static final String SOURCE_VALUE = "anay_lite";
    public static final String PLATFORM_TAG_VALUE = "android";
    // Appended to the sorted "key=value&" string before it is hashed into PARAM_SIGN.
    public static final String SIGN_SUFFIX = "selnoto_anay_sign";
}
