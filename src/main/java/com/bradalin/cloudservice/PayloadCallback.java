/*
 * Receives a call's outcome on the main thread: the parsed result, or an ACException.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * 带结果的回调，在主线程调用
 */
public interface PayloadCallback<T> {
    void success(T result);

    void error(ACException e);
}
