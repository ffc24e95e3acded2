/* Stand-in for the Weibo SDK's WeiboException (not the real SDK). */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
