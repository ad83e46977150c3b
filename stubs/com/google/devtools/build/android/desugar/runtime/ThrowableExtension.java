/*
 * Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
 * which Android's desugaring tool adds to an app: no registry serves it. Only the member the app
 * calls is here; on this JVM it hands on to Throwable's own method.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
