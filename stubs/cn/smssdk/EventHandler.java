/*
 * Stand-in for Mob SMSSDK (cn.smssdk), not the real library: receives the outcome of an SMS-code
 * request or check (see SMSSDK).
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
