/*
 * Helpers that read device and system data, such as the IP address, ANDROID_ID, Build fields and
 * locale, and that read asset files into strings. The instance methods keep no state, so the lazy
 * singleton only gives callers a shared handle. getIp picks the Wi-Fi path or a scan of network
 * interfaces. readAsset opens a stream and hands it to readDataFromInputStream, which collects the
 * bytes and decodes them once as UTF-8.
 */
package gamesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class DevicesUtil
{
    private static String TAG = "DevicesUtil";
	private static DevicesUtil mInstance = null;
    public static DevicesUtil getInstance()
	{
        if (mInstance == null)
		{
            // Created on the first call; the class has no fields, so every instance behaves the
            // same.
            mInstance = new DevicesUtil();
        }
        return mInstance;
    }
	//is (device have permission)
    public boolean isPermissionExist(Context ctx, String permission)
	{
        PackageManager pkm = ctx.getPackageManager();
        // Asks the PackageManager whether this app's own package holds the permission.
        return PackageManager.PERMISSION_GRANTED == pkm.checkPermission(permission,  ctx.getPackageName());
    }
    public String getDeviceID(Context ctx)
	{
        // Returns Settings.Secure.ANDROID_ID, which the bridge uses as the device ID.
        return Settings.Secure.getString(
				ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
    }


    public String getIp(Context ctx){
        WifiManager wifiManager=(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is enabled the address comes from WifiInfo; otherwise it comes from the first
        // non-loopback address found on any network interface.
        if (wifiManager.isWifiEnabled()){
            return getLocalIpAddress(ctx);
        }else{
            return getLocalIpAddress();
        }

    }

    public String getLocalIpAddress(){
        try{
            for(Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();en.hasMoreElements(); ) {
                NetworkInterface intf=en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses();enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress=enumIpAddr.nextElement();
                    // Returns the first non-loopback address in enumeration order, which may be an
                    // IPv6 literal; null means none was found or the enumeration failed.
                    if (!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }catch (SocketException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static String getLocalIpAddress(Context ctx)
	{
        try
		{
            WifiManager wifiManager = (WifiManager) ctx.getSystemService( Context.WIFI_SERVICE );
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo gives the address as an int, which int2ip turns into dotted form.
            return int2ip( wifiInfo.getIpAddress() );
        }
		catch ( Exception ex )
		{
            // On failure this returns an error message plus the exception text, not null, so
            // callers get text that is not an address.
            return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
        }
    }
    public  static String int2ip(int ipInt)
	{
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }



	public String getSystemLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public Locale[] getSystemLanguageList()
	{
		return Locale.getAvailableLocales();
	}


	public String getSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String getSystemModel()
	{
		return Build.MODEL;
	}

	public String getDeviceBrand()
	{
		return Build.BRAND;
	}

	public String getSystemDevice()
	{
		return Build.DEVICE;
	}

	public String getDeviceBoard()
	{
		return Build.BOARD;
	}


    public String getDeviceManufacturer()
	{
        return Build.MANUFACTURER;
    }
    public static String readAsset(Context ctx, String path){
        AssetManager assetManager=ctx.getAssets();
        InputStream inputStream = null;
        try {
            // If open fails, inputStream stays null and the reader below gets an IOException on
            // its first read, so the result is "".
            inputStream = assetManager.open(path);
        }catch ( IOException e ){
            //内部异常
            e.printStackTrace();
        }
        String asset = readDataFromInputStream(inputStream);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return asset;
    }

    public static String readDataFromInputStream(InputStream inputStream){
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        // Bytes are read in 64-byte chunks and decoded only at the end, so a multi-byte UTF-8
        // character split across two chunks still decodes correctly.
        byte[] buffer = new byte[64];
        int size = 0;
        String str = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true){
            try {
                size = bufferedInputStream.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                // stop reading once the stream fails
                size = -1;
            }
            if (size == -1){
                break;
            }
            bytes.write(buffer, 0, size);
        }
        try {
            str = bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Closing the buffered stream also closes the wrapped stream, so the later close in
            // readAsset acts on a stream that is already closed.
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public boolean checkEnable(Context ctx){
		// Always returns true and does not use the context.
		return true;
    }

    public String getIMEI(Context ctx){
        // Both branches assign "", so the result is always an empty string whether or not the
        // permission is held.
        String imei = "";
        if(isPermissionExist(ctx, Manifest.permission.READ_PHONE_STATE)){
            imei = "";
        }else{
            imei = "";
        }
        return imei;
    }
}
