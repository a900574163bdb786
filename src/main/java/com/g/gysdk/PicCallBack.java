package com.g.gysdk;

/**
 * 图片验证回调，验证通过时 GYResponse 带 validate
 */
public interface PicCallBack extends GyCallBack {
}
