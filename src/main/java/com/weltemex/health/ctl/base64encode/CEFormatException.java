/*
 * IOException subtype whose only constructor takes a detail message.
 */
package com.weltemex.health.ctl.base64encode;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String s) {
        super(s);
    }
}
