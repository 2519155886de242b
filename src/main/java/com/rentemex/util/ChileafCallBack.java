/*
 * Base callback whose onComplete does nothing unless a subclass overrides it.
 */
package com.rentemex.util;

public abstract class ChileafCallBack<T> {

    public void onComplete(T data) {}

}
