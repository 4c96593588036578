/*
 * Callback contract reporting only completion, with data and an optional extra result.
 */
package com.garvivex.core.xInterfaces;

import androidx.annotation.Nullable;

public interface GenericCompletionCallback<T, K> {
    void completed(T data, @Nullable K returnData);
}
