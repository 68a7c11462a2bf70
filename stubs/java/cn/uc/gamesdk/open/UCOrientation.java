// Stand-in for the game SDK (a sign-in and billing service, not rebuilt here).
package cn.uc.gamesdk.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
