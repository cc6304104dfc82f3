package bridge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bridge from the shared library to the host app's services: the music and download service
 * intents, the bound music service, SMS verification codes and whether the home screen is alive.
 * Implemented by SmsServiceBridge.
 */
public interface ServiceBridge {
    Intent getDownloadIntent(Context context);

    boolean isHomeVisible();

    void sendVerificationCode(String countryCode, String phone);

    Intent getMusicIntent(Context context);

    Service getMusicService(IBinder service);

    void cancelSmsHandlers();

    void submitVerificationCode(String countryCode, String phone, String verificationCode, Integer type);
}
