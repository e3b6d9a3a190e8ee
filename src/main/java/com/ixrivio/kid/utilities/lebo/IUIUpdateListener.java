package com.ixrivio.kid.utilities.lebo;

/**
 * Receives LelinkHelper updates on the main thread; what is one of LelinkHelper's codes.
 */
public interface IUIUpdateListener {
    void onUpdate(int what, MessageDeatail deatail);
}
