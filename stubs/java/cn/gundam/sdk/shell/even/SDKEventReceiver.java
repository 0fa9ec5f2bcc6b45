// Stand-in for the 9game/UC SDK's event receiver type (the SDK is not rebuilt): subclasses mark
// their handlers with @Subscribe.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
