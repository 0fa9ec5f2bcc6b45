/*
 * Thin static wrappers over the Bugly crash report API for initialising, tagging the user and
 * posting caught exceptions.
 */
package gamesdk.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {
    public static void postException(int category, String errorType, String message, String detailMessage) {
        // The short overload forwards with null extra info.
        postException(category, errorType, message, detailMessage, null);
    }

    public static void postException(int category, String errorType, String message, String detailMessage, Map<String, String> extraInfo) {
        CrashReport.postException(category, errorType, message, detailMessage, extraInfo);
    }

    public static void initSDK(Context context, String appId) {
        // Uses the application context rather than the given one, whatever kind of context the
        // caller passes.
        CrashReport.initCrashReport(context.getApplicationContext(), appId, false);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }
}
