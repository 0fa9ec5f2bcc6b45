// Stand-in for Gravity Engine's SendDryRunResultCallback (the ad service is not rebuilt).
package cn.gravity.android;

public interface SendDryRunResultCallback {
    void onSuccess();

    void onFailed(String message);
}
