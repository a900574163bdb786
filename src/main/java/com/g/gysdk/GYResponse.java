/*
 * Carries a result to the callbacks. `obtain` is the only way to set success, code and msg,
 * because `code` and `msg` have no setters. `gyuid`, `validate` and `reqId` stay null until their
 * setters are called. `toString` quotes each string field, so null prints as 'null'.
 */
package com.g.gysdk;

public class GYResponse {
    private boolean success;
    private int code;
    private String msg;
    private String gyuid;
    private String validate;
    private String reqId;

    /**
     * Builds a response with the three core fields. The optional fields are left null for the
     * caller to fill in.
     */
    public static GYResponse obtain(boolean success, int code, String msg) {
        GYResponse response = new GYResponse();
        response.success = success;
        response.code = code;
        response.msg = msg;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getGyuid() {
        return gyuid;
    }

    public void setGyuid(String gyuid) {
        this.gyuid = gyuid;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        return "GYResponse{" + "success=" + success + ", code=" + code + ", msg='" + msg + '\'' + ", gyuid='" + gyuid + '\''
                + ", validate='" + validate + '\'' + ", reqId='" + reqId + '\'' + '}';
    }
}
