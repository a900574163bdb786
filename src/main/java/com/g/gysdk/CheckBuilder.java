/*
 * Holds the account and phone for a risk check. Both start as empty strings, so the getters return
 * "" until set, and each setter returns the builder so calls can be chained.
 */
package com.g.gysdk;

/**
 * 风险检测参数：待检测的账号与手机号
 */
public class CheckBuilder {
    private String account = "";
    private String phone = "";

    public CheckBuilder setAccount(String account) {
        this.account = account;
        return this;
    }

    public CheckBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }
}
