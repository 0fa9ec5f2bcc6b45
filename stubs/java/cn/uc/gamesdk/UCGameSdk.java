// Stand-in for the 9game/UC game SDK client (sign-in and billing; not rebuilt). Events go to the
// registered receivers' @Subscribe methods on the calling thread. Payments stay unpaid: pay records
// the order and sends no event 7.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private static final String[] ORDER_KEYS = {"cpOrderId", "accountId", "amount", "notifyUrl", "callbackInfo", "signType", "sign"};
    private static final String[] ROLE_KEYS = {"zoneName", "roleName", "roleId", "zoneId", "roleLevel"};

    private final Set<SDKEventReceiver> receivers = new CopyOnWriteArraySet<>();
    private volatile boolean initialized;
    public final List<SDKParams> orders = new CopyOnWriteArrayList<>();
    public final List<SDKParams> roleData = new CopyOnWriteArrayList<>();
    public volatile int exitCount;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException("no activity");
        initialized = true;
        deliver(1);
    }

    public void login(Activity activity, String params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        deliver(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, String params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        deliver(13);
    }

    public void exit(Activity activity, String params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        exitCount++;
    }

    public void pay(Activity activity, SDKParams order) throws AliNotInitException, AliLackActivityException {
        check(activity);
        requireKeys(order, ORDER_KEYS);
        orders.add(order);
    }

    public void submitRoleData(Activity activity, SDKParams role) throws AliNotInitException, AliLackActivityException {
        check(activity);
        requireKeys(role, ROLE_KEYS);
        roleData.add(role);
    }

    /** Calls every registered receiver's @Subscribe(event = event) methods with args. */
    public void deliver(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s == null || s.event() != event) continue;
                    m.setAccessible(true);
                    try {
                        m.invoke(receiver, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!initialized) throw new AliNotInitException("initSdk has not run");
        if (activity == null) throw new AliLackActivityException("no activity");
    }

    private static void requireKeys(SDKParams params, String[] keys) {
        for (String key : keys) {
            if (!params.containsKey(key)) throw new IllegalArgumentException("missing " + key);
        }
    }
}
