/*
 * Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
 * which Android's desugaring tool adds to an app: no registry serves it. Only the members the app
 * calls are here; on this JVM it hands on to Throwable's own methods.
 */
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
