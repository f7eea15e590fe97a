// Stand-in for the Flutter engine's messenger (the engine is not served). It keeps the handlers the
// platform side sets on named channels; its host side acts as Dart does: invoke a method on a
// channel and read the answer, listen to an event channel and cancel it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /**
     * Dart side: the answer goes to result. Without a handler the method is not implemented, and an
     * exception thrown by the handler comes back as an "error" answer, as the engine does.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Dart side: starts listening; the events and errors sent to the sink reach the listener. */
    public void listen(String channel, Object arguments, EventChannel.EventSink listener) {
        streamHandlers.get(channel).onListen(arguments, listener);
    }

    /** Dart side: stops listening. */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
