package push;

import android.app.Activity;
import android.content.Context;

import com.example.threelibrary.ActivityStackManager;

import java.util.Stack;

import app.push.PushLauncher;
import toast.ToastUtil;

/**
 * Handles push payloads while the app is running. A tapped notification opens the screen its
 * payload names (from the screen on top, so no new task is needed); a custom message is logged.
 */
public class PushActionHandler {

    public static void handleClick(Context context, String custom) {
        Stack<Activity> stack = ActivityStackManager.getInstance().getActivityStack();
        Context launchContext = (stack == null || stack.isEmpty()) ? context : stack.lastElement();
        PushLauncher.launch(launchContext, custom);
    }

    public static void handleMessage(Context context, String custom) {
        ToastUtil.log("push message: " + custom);
    }
}
