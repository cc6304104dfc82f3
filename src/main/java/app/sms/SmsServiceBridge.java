/*
 * Supplies the app-specific parts of ServiceBridge: intents for the download and music services,
 * the home screen's visibility flag, access to a bound music service, and phone verification
 * through SMSSDK. Each SMS call registers an EventHandler before starting its request. The handler
 * reports the outcome and then unregisters every SMSSDK handler, so only one request's handler is
 * expected to be live at a time.
 */
package app.sms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import bridge.ServiceBridge;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obrania.tingshudaren.HomeActivity;
import com.obrania.tingshudaren.service.DownloadAriaService;
import com.obrania.tingshudaren.service.MusicService;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * 用到smssdk实现的接口
 */
public class SmsServiceBridge implements ServiceBridge {

    @Override
    public Intent getDownloadIntent(Context context) {
        return new Intent(context, DownloadAriaService.class);
    }

    @Override
    public boolean isHomeVisible() {
        return HomeActivity.visible;
    }

    @Override
    public void sendVerificationCode(String countryCode, String phone) {
        //获取验证码的回调
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, final int result, Object data) {
                // The toasts go through x.task() so that they run on the UI thread.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.showToast("短信发送成功");
                        }
                    });
                } else {
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.showToast("获得验证码失败");
                        }
                    });
                }
                // Unregisters all handlers, not just this one, which also drops a handler left by
                // any other pending request.
                SMSSDK.unregisterAllEventHandler();

            }
        };
        //注册回调接口
        SMSSDK.registerEventHandler(eventHandler);
        //触发操作
        SMSSDK.getVerificationCode(countryCode, phone);
    }


    @Override
    public Intent getMusicIntent(Context context) {
        return new Intent(context, MusicService.class);
    }

    @Override
    public Service getMusicService(IBinder service) {
        // Works only for binders that are BaseMusicService.LocalBinder instances; any other binder
        // throws ClassCastException.
        return ((BaseMusicService.LocalBinder) service).getService();

    }

    @Override
    public void cancelSmsHandlers() {
        // Clears every registered SMSSDK handler, so no pending send or submit result is reported
        // afterwards.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void submitVerificationCode(String countryCode, String phone, String verificationCode, final Integer type) {
        TrStatic.logDebug("错误了1");
        // unboxes type, throwing if it is null
        type.intValue();
        //提交验证码的回调
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, final int result, Object data) {

                // On success the phone is posted on EventBus in a MessageBean whose code is the
                // caller's type, which lets the subscriber tell which flow the verification
                // belonged to.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    EventBus.getDefault().post(new MessageBean().setCode(type).setData(phone));

                } else {
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.showToast("验证码不正确");

                        }
                    });
                }
                // Unregistering after either outcome means each later submit must register its own
                // handler again, as this method does.
                SMSSDK.unregisterAllEventHandler();
            }
        };
        //注册回调接口
        SMSSDK.registerEventHandler(eventHandler);
        //触发操作
        SMSSDK.submitVerificationCode(countryCode, phone, verificationCode);
    }
}
