/*
 * Receives the outcome of a call without result data: success, or an ACException.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * 无结果的回调，在主线程调用
 */
public interface VoidCallback {
    void success();

    void error(ACException e);
}
