// Stand-in for the 9game/UC SDK's AliLackActivityException (the SDK is not rebuilt): a call was given no activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
