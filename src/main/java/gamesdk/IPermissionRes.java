/*
 * Callbacks for the result of a permission request, per permission and for the whole set.
 */
package gamesdk;

public interface IPermissionRes{
   public void AllGranted();
   public void AllDenied();
   public void Granted(String permission);
   public void Denied(String permission);
}
