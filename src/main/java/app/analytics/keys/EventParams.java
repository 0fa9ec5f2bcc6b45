/*
 * String keys for event parameters, such as device, system, session, identity and screen fields,
 * kept as constants so every caller sends the same spelling.
 */
package app.analytics.keys;

import android.support.annotation.NonNull;

/**
 * All members are static constants, so the class is only used to name keys and is never
 * instantiated from outside.
 */
public final class EventParams {

    private EventParams() {

    }

    @NonNull
    public static final String SDK_VERSION = "sdk_version";//SDK版本
    @NonNull
    public static final String NETWORK_TYPE = "network_type";//网络类型
    @NonNull
    public static final String MOBILE_TYPE = "mobile_type";//手机类型
    @NonNull
    public static final String CPU = "cpu";//CPU信息
    @NonNull
    public static final String RAM = "ram";//可用内存
    @NonNull
    public static final String ROM = "rom";//可用存储空间
    @NonNull
    public static final String TOTAL_RAM = "total_ram";//总内存
    @NonNull
    public static final String TOTAL_ROM = "total_rom";//总存储空间
    /**
     * This value is camelCase, unlike the snake_case keys around it, so callers must use the
     * constant rather than retype the key.
     */
    @NonNull
    public static final String HARD_WARE = "hardWare";//手机硬件信息
    @NonNull
    public static final String LANG_SYSTEM = "lang_system";//语言
    @NonNull
    public static final String OS_TYPE = "os_type";
    /**
     * Deprecated keys still keep their literal values, so code that uses them keeps compiling but
     * gets a warning.
     */
    @Deprecated
    @NonNull
    public static final String MOS = "mos";
    @Deprecated
    @NonNull
    public static final String MOSV = "mosv";
    @Deprecated
    @NonNull
    public static final String MOSS = "moss";
    @NonNull
    public static final String CHANNEL = "channel";
    @NonNull
    public static final String LOGIN_TYPE = "login_type";//登录渠道
    @NonNull
    public static final String T_LOG_ID = "t_log_id";
    @NonNull
    public static final String SESSION_UUID = "session_uuid";// 会话 ID
    @NonNull
    public static final String TIMESTAMP = "timestamp";//时间戳
    @NonNull
    public static final String EVENT_INDEX = "event_index";
    @NonNull
    public static final String TAP_SANDBOX = "tap_sandbox";//是否为Tap沙盒模式
    @NonNull
    public static final String OPEN_ID = "open_id";//玩家ID
    @NonNull
    public static final String IS_AUTOMATICALLY_LOG = "is_automatically_log";
    @NonNull
    public static final String EMULATOR = "emulator";
    @NonNull
    public static final String TYPE = "type";
    @NonNull
    public static final String NAME = "name";
    @NonNull
    public static final String CLIENT_ID = "client_id";//客户端ID
    @NonNull
    public static final String DEVICE_ID = "device_id";//设备信息
    @NonNull
    public static final String USER_ID = "user_id";//用户APP账号
    @NonNull
    public static final String PROPERTIES = "properties";//事件属性
    @NonNull
    public static final String TAP_DID = "tap_did";//tapdb did
    /**
     * Deprecated keys still keep their literal values, so code that uses them keeps compiling but
     * gets a warning.
     */
    @Deprecated
    @NonNull
    public static final String DEVICE_ID1 = "device_id1";
    @Deprecated
    @NonNull
    public static final String DEVICE_ID2 = "device_id2";
    @NonNull
    public static final String ANDROID_ID = "android_id";//androidId
    @NonNull
    public static final String OAID = "oaid";
    @Deprecated
    @NonNull
    public static final String DEVICE_ID5 = "device_id5";
    @NonNull
    public static final String CAID = "caid";//CAID
    @NonNull
    public static final String GID = "gid";
    @NonNull
    public static final String OS = "os";//平台
    @NonNull
    public static final String DEVICE_MODEL = "device_model";//设备型号
    @Deprecated
    @NonNull
    public static final String DV = "dv";
    @Deprecated
    @NonNull
    public static final String MD = "md";
    @NonNull
    public static final String INSTALL_UUID = "install_uuid";//installId
    @NonNull
    public static final String PERSIST_UUID = "persist_uuid";//PersistUUID
    @NonNull
    public static final String WIDTH = "width";//屏幕宽度
    @NonNull
    public static final String HEIGHT = "height";//屏幕高度
    @NonNull
    public static final String SV = "sv";//系统版本
    @NonNull
    public static final String PROVIDER = "provider";
    @NonNull
    public static final String APP_VERSION = "app_version";//应用版本号
    /**
     * The constructor is private, so this is the only instance; it carries no state.
     */
    @NonNull
    public static final EventParams INSTANCE = new EventParams();
}
