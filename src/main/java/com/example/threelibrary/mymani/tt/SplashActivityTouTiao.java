package com.example.threelibrary.mymani.tt;

import com.example.threelibrary.mymani.SplashWithoutAdActivity;

/**
 * TouTiao / Pangle (穿山甲) splash screen; without an ad SDK it goes straight on (SplashWithoutAdActivity).
 */
public class SplashActivityTouTiao extends SplashWithoutAdActivity {
}
