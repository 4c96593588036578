/*
 * Callback contract reporting success with data and optional extra result, or failure message.
 */
package com.garvivex.core.xInterfaces;

import androidx.annotation.Nullable;

public interface GenericCallback<T, K> {
    void completed(T data, @Nullable K returnData);

    void failed(String errorMessage);
}
