/*
 * IOException subtype with a single no-argument constructor, so it carries no detail message.
 */
package com.weltemex.health.ctl.base64encode;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

    public CEStreamExhausted() {
        super();
    }
}
