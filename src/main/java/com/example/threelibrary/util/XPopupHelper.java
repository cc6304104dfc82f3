package com.example.threelibrary.util;

/**
 * 弹窗辅助类
 */
public class XPopupHelper extends com.lxj.xpopup.util.SmartGlideImageLoader {}
