// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.PlayerException (not served here).
package com.bytedance.playerkit.player;

public class PlayerException extends Exception {
    private final int code;

    public PlayerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
