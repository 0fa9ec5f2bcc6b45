// Stand-in for Gravity Engine's DryRunBody (the ad service is not rebuilt): the access token, the
// pay event as JSON text and the action.
package cn.gravity.android;

public class DryRunBody {
    private final String token;
    private final String payEvent;
    private DryRunAction action;

    public DryRunBody(String token, String payEvent) {
        this.token = token;
        this.payEvent = payEvent;
    }

    public void setAction(DryRunAction action) {
        this.action = action;
    }

    public String getToken() {
        return token;
    }

    public String getPayEvent() {
        return payEvent;
    }

    public DryRunAction getAction() {
        return action;
    }
}
