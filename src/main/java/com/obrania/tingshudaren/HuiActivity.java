/*
 * An Activity subclass with no behaviour of its own.
 */
package com.obrania.tingshudaren;

import android.app.Activity;

public class HuiActivity extends Activity {
}
