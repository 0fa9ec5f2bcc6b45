/*
 * String names of analytics events, kept as constants so every caller sends the same key.
 */
package app.analytics.keys;

import android.support.annotation.NonNull;

public final class EventNames {

    private EventNames() {

    }

    @NonNull  public static final String CHARGE = "charge";
    @NonNull  public static final String USER_LOGIN = "user_login";
    @NonNull  public static final String DEVICE_LOGIN = "device_login";
    @NonNull  public static final String DEVICE_PLAY_GAME = "device_play_game";
    @NonNull  public static final String PLAY_GAME = "play_game";
    /**
     * The constructor is private, so this is the only instance; it carries no state.
     */
    @NonNull  public static final EventNames INSTANCE = new EventNames();
}
