/*
 * Requests runtime permissions and reports the results through one stored IPermissionRes handler.
 * requestPermission stores the handler and starts the request, and the activity must then pass its
 * result to onRequestPermissionsResult, which reads that same handler.
 */
package gamesdk;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil{
    private static final String	TAG	= "PermissionUtil";

    private static PermissionUtil mInstance = null;

    public static PermissionUtil getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionUtil();
        }
        return mInstance;
    }
    /**
     * Replaced on each requestPermission call, so only the most recent request's handler gets
     * results.
     */
    private IPermissionRes resHandler;

    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults)
	{
        int grantCount = 0;
        // Granted or Denied is called once for each entry before any summary callback.
        for (int i = 0; i < grantResults.length; i++)
		{
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                grantCount++;
                resHandler.Granted(permissions[i]);
            }else{
                resHandler.Denied(permissions[i]);
            }

        }

        // An empty result array (an interrupted request) counts as all denied.
        if (grantResults.length > 0 && grantCount == grantResults.length){
            resHandler.AllGranted();
        }else if(grantCount == 0){
            resHandler.AllDenied();
        }
	}

    public void requestPermission(Activity activity, String[] permissions, IPermissionRes resHandler) {
        this.resHandler = resHandler;
        // An empty list reports AllGranted at once, with no per-permission callbacks and no system
        // request.
        if (permissions.length == 0) {
            this.resHandler.AllGranted();
        } else {
            // The request code is always 1, and onRequestPermissionsResult does not check it.
            activity.requestPermissions(permissions, 1);
        }
    }
}
