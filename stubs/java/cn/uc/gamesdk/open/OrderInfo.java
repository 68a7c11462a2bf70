// Stand-in for the game SDK (a sign-in and billing service, not rebuilt here).
package cn.uc.gamesdk.open;

import cn.uc.gamesdk.param.SDKParams;

/** The order a pay call made, handed to the pay events. */
public class OrderInfo {
    private final SDKParams params;

    public OrderInfo(SDKParams params) {
        this.params = params;
    }
}
