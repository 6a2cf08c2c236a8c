/* Replacement of the Weibo SDK's WeiboException, written from its callers: a failed request. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
