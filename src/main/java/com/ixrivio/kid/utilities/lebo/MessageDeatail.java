package com.ixrivio.kid.utilities.lebo;

/**
 * What a LelinkHelper update carries: a message for the user, or null.
 */
public class MessageDeatail {
    public String text;

    public MessageDeatail(String text) {
        this.text = text;
    }
}
