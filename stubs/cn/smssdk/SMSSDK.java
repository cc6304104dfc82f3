/*
 * Stand-in for Mob SMSSDK (cn.smssdk), not the real library. No SMS is sent. getVerificationCode
 * makes a random 4-digit code, keeps it for that country code + phone, logs it (tag "SMSSDK") and
 * reports it as the data of afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, code).
 * submitVerificationCode accepts only that code: a match reports RESULT_COMPLETE (data: the phone)
 * and uses the code up; anything else reports RESULT_ERROR with an exception. Handlers are called
 * at once on the calling thread, on a copy of the list, so they may unregister while called.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> HANDLERS = new ArrayList<>();
    private static final Map<String, String> SENT_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (HANDLERS) {
            HANDLERS.clear();
        }
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (SENT_CODES) {
            SENT_CODES.put(key(country, phone), code);
        }
        Log.i("SMSSDK", "stand-in, no SMS sent: code for +" + country + " " + phone + " is " + code);
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, code);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected;
        synchronized (SENT_CODES) {
            expected = SENT_CODES.get(key(country, phone));
            if (expected != null && expected.equals(code)) {
                SENT_CODES.remove(key(country, phone));
            }
        }
        if (expected == null) {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalStateException("no verification code was sent to this phone"));
        } else if (expected.equals(code)) {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code"));
        }
    }

    private static String key(String country, String phone) {
        return country + ":" + phone;
    }

    private static void dispatch(int event, int result, Object data) {
        List<EventHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<>(HANDLERS);
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
