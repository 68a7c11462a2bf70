// Stand-in for the game SDK (a sign-in and billing service, not rebuilt here).
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
