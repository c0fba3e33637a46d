/*
 * Every server answer's shape, with null-tolerant checks that callbacks run before reading it.
 */
package com.melroria.nyjmall.base;

/**
 * The server's answer: {"header":{"status":..,"msg":..},"body":..}.
 */
public class BaseEntity<T> {

    /**
     * The status the server answers when a request succeeded.
     */
    public static final String SUCCESS_CODE = "200";

    public Header header;

    public T body;

    public static class Header {
        public String status;
        public String msg;
    }

    public static boolean isSuccessCode(BaseEntity entity) {
        // The status is compared as text, so only "200" counts; a null answer or header counts as
        // failure.
        return entity != null && entity.header != null && SUCCESS_CODE.equals(entity.header.status);
    }

    public static boolean isNotEmptyBody(BaseEntity entity) {
        return entity != null && entity.body != null;
    }
}
