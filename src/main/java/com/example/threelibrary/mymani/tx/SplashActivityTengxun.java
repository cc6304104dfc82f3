package com.example.threelibrary.mymani.tx;

import com.example.threelibrary.mymani.SplashWithoutAdActivity;

/**
 * Tencent GDT (广点通) splash screen; without an ad SDK it goes straight on (SplashWithoutAdActivity).
 */
public class SplashActivityTengxun extends SplashWithoutAdActivity {
}
