package com.fenbetix.protocol;

import java.io.IOException;

/**
 * The message a session's receiver hands to listeners when receiving fails.
 */
public class ErrorMsg implements Msg {

    private IOException _exception;

    public ErrorMsg(IOException e) {
        _exception = e;
    }

    public IOException getException() {
        return _exception;
    }
}
