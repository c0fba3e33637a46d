/*
 * Contract for a login step taking an untyped argument array.
 */
package com.melroria.nyjmall.model;

public interface LoginModel {
    void login(Object[] params);
}
