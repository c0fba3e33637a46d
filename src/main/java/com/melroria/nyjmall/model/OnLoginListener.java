/*
 * Callback contract with one no-argument onLogin notification.
 */
package com.melroria.nyjmall.model;

public interface OnLoginListener{
    void onLogin();
}
