/*
 * Implements LoginModel, but login currently does nothing with params.
 */
package com.melroria.nyjmall.model;

public class LoginModelImpl implements LoginModel {
    @Override
    public void login(Object[] params) {

    }

}
