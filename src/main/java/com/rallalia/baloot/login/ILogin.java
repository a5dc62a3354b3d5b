/*
 * A single entry point that starts a login flow.
 */
package com.rallalia.baloot.login;

public interface ILogin {
    /** 登陆 */
    void login();
}
