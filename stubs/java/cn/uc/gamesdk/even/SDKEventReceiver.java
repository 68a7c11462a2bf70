// Stand-in for the game SDK (a sign-in and billing service, not rebuilt here).
package cn.uc.gamesdk.even;

/** Base of the objects that receive SDK events through their @Subscribe methods. */
public abstract class SDKEventReceiver {
}
