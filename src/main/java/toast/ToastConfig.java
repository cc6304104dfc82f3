package toast;

/**
 * Settings for ToastUtil.init; the one caller (DWebViewActivity) passes the defaults, which ToastUtil
 * already uses.
 */
public class ToastConfig {
}
