package com.example.threelibrary.mymani.bd;

import com.example.threelibrary.mymani.SplashWithoutAdActivity;

/**
 * Baidu (百青藤) splash screen; without an ad SDK it goes straight on (SplashWithoutAdActivity).
 */
public class SplashActivityBaidu extends SplashWithoutAdActivity {
}
