/*
 * Four-level logging contract. NOOP implements every level as an empty method, so passing it
 * silences all bridge diagnostics.
 */
package dev.synerio.core;

/** Minimal diagnostic sink used by bridge internals without platform-specific logging APIs. */
public interface BridgeLog {
    BridgeLog NOOP = new BridgeLog() {
        @Override
        public void debug(String message) {}

        @Override
        public void info(String message) {}

        @Override
        public void warn(String message, Throwable cause) {}

        @Override
        public void severe(String message, Throwable cause) {}
    };

    void debug(String message);

    void info(String message);

    void warn(String message, Throwable cause);

    void severe(String message, Throwable cause);
}
