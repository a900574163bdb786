/*
 * Carries two things beside the wrapped picture callback: whether the built-in input dialog should
 * be used, and which PicHandler shows it. PicHandler.show reads both.
 */
package com.g.gysdk;

public class PicCallBackHolder extends GyCallBackWrapper {

    private final boolean isNeedInputDialog;
    private final PicHandler picHandler;

    public PicCallBackHolder(PicCallBack callBack, boolean isNeedInputDialog, PicHandler picHandler) {
        super(callBack);
        this.isNeedInputDialog = isNeedInputDialog;
        this.picHandler = picHandler;
    }

    public boolean isNeedInputDialog() {
        return isNeedInputDialog;
    }

    public PicHandler getPicHandler() {
        return picHandler;
    }
}
