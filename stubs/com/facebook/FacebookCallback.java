// Stand-in for Facebook's FacebookCallback: told how a login or share screen ended.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
