/*
 * Holds the game's numeric ID as a single compile-time constant.
 */
package gamesdk.jiuyouSDK;

public class UCSdkConfig {
    public static final int gameId = 3078320;
}
