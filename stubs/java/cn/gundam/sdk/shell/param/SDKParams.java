// Stand-in for the 9game/UC SDK's SDKParams (the SDK is not rebuilt): a plain key/value map.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
