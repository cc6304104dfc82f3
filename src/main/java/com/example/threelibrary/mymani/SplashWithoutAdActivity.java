package com.example.threelibrary.mymani;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.threelibrary.util.AppNavigator;

/**
 * A splash-ad screen that BeginActivity starts in its place. This build has no ad SDK to fill it, so
 * it goes on at once the way BeginActivity.goToMain does: a launch "from" "five" (back from the
 * background) just returns, any other opens the main screen with the same extras.
 */
public abstract class SplashWithoutAdActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null || !"five".equals(extras.getString("from"))) {
            Intent intent = AppNavigator.buildIntent(new Intent(), AppNavigator.defaultTarget);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
        finish();
    }
}
