package com.example.threelibrary.mymani.tx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tencent GDT (广点通) full-screen interstitial ad screen, shown over the screen that started it. This build has no ad SDK to fill it, so
 * it closes at once and the user is back where they were.
 */
public class UnifiedInterstitialFullScreenADActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
