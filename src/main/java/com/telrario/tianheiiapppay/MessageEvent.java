/*
 * Fixed JSON text that MainActivity's subscriber parses to start the game.
 */
package com.telrario.tianheiiapppay;

/**
 * EventBus事件：开始游戏的JSON信息（preloadPath, gameUrl, updateFlg）
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
