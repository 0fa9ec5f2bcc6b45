// Stand-in for Gravity Engine's DryRunAction (the ad service is not rebuilt).
package cn.gravity.android;

public enum DryRunAction {
    PAY
}
