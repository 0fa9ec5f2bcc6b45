// Stand-in for the 9game/UC SDK's AliNotInitException (the SDK is not rebuilt): a call came before initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
