/*
 * Turns a push-message JSON payload into an activity launch. It parses the payload, loads the
 * target activity class by the name the message carries, copies the message's key/value map into
 * intent extras, then starts the activity from the given context.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.ResultParser;

import toast.ToastUtil;

import java.util.Map;
import java.util.Set;

//umeng跳转
public class PushLauncher {
    public static void launch(Context context, String retJson) {
        try {
            ResultBean msgResult = ResultParser.parseBean(retJson, UmengMsg.class);
            //UmengMsg中带有目标Activity的类名和参数
            Intent intent = new Intent(context, Class.forName(((UmengMsg) msgResult.getData()).getActivity()));
            Bundle bundle = new Bundle();
            Set<Map.Entry<String, String>> entries = ((UmengMsg) msgResult.getData()).getBundle().entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // A key containing "_int" anywhere is stored as an int under the key with every
                // "_int" removed, so "page_int"="3" becomes int extra "page"=3; all other entries
                // stay strings.
                if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                    bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt(entry.getValue()));
                } else {
                    bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            intent.putExtras(bundle);
            //下面是进行Activity的跳转
            context.startActivity(intent);

        } catch (Exception e) {
            // Any failure, such as a parse error, an unknown class name or a non-numeric "_int"
            // value, ends up here, so no activity is started and the exception is only shown as a
            // toast.
            ToastUtil.show(e);
        }
    }
}
