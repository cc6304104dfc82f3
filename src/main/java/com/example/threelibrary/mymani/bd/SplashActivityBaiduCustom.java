package com.example.threelibrary.mymani.bd;

import com.example.threelibrary.mymani.SplashWithoutAdActivity;

/**
 * Baidu (百青藤) custom-layout splash screen; without an ad SDK it goes straight on (SplashWithoutAdActivity).
 */
public class SplashActivityBaiduCustom extends SplashWithoutAdActivity {
}
