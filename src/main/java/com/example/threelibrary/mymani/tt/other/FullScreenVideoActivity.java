package com.example.threelibrary.mymani.tt.other;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TouTiao / Pangle (穿山甲) full-screen video ad screen, shown over the screen that started it. This build has no ad SDK to fill it, so
 * it closes at once and the user is back where they were.
 */
public class FullScreenVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
