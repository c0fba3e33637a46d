/*
 * Stand-in for Tencent's QQ share SDK (see Tencent).
 */
package com.tencent.tauth;

public class UiError {
    /**
     * Only errorMessage here; the SDK's UiError also carries errorCode and errorDetail.
     */
    public String errorMessage;
}
