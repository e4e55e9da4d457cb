/*
 * Wraps one int posted over EventBus; the login activity posts 0 when the user backs out.
 */
package com.sellalia.login;

public class LoginEvent {
    private int value = 0;

    public LoginEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // 第二个参数不参与取值
    public LoginEvent(int value, int extra) {
        this.value = value;
    }
}
