/*
 * Callbacks for status 9000, 8000 or anything else; fail receives that raw status.
 */
package com.velbedor.alipayext;

/**
 * Hears the outcome of an AlipayClientExt payment, on the UI thread.
 */
public interface AlipayListenerExt {

    void success();

    void dealing();

    void fail(String code);
}
