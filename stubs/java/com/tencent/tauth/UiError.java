/*
 * Stand-in for the QQ open SDK (an online service): an error reported to IUiListener.onError.
 * The stand-in never fails, so it never makes one.
 */
package com.tencent.tauth;

public class UiError {
}
