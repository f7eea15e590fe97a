/*
 * Sends user tracking events to the server one at a time on its own handler thread. Each start
 * posts an empty message, and the handler moves the next event from the SDK's queue into
 * pendingEvents, then begins sending if it is idle. Each send's callback posts sendNext or
 * retryAfter2Seconds back to the handler, so all queue steps run on that thread. The service stops
 * itself once the queue drains or sending is given up. After a give-up, the next onCreate reloads
 * cached events whose type name starts with "User".
 */
package com.melvarel.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SMUserEventService extends Service {

    private EventDispatcher sender;
    ConcurrentLinkedQueue<TrackingEvent> pendingEvents;
    /**
     * True from the first dispatch until the service stops; while it is set, newly started events
     * are only queued behind the one in flight.
     */
    boolean sending = false;
    EventHandler handler;
    /**
     * Counts tries for the event at the head of pendingEvents and is reset to 1 whenever a new
     * head starts sending.
     */
    int retryCount;

    enum Command {
        sendNext,
        retryAfter2Seconds
    }

    /**
     * The command travels in msg.obj; null (from onStartCommand) means a new event is waiting in
     * the SDK queue.
     */
    private void sendCommand(Command command) {
        Message msg = handler.obtainMessage();
        msg.obj = command;
        handler.sendMessage(msg);
    }

    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            TrackingEvent event;
            Object obj = msg.obj;

            if (obj == null) {
                // A new event was queued in the SDK: move it to the pending events and start sending if idle
                event = getSdk().getCacheManager().eventQueue.remove();
                if (!pendingEvents.contains(event)) {
                    pendingEvents.add(event);
                }
                if (sending) {
                    return;
                }
                sending = true;
                event = pendingEvents.peek();
                if (event == null) {
                    return;
                }
                // Sending starts only for a try count of 3 or lower, or once 120000 ms (2 minutes)
                // have passed since the last give-up; otherwise the service stops and events wait
                // for a later start.
                if (event.tryCount <= 3 || System.currentTimeMillis() - MelvarelSdk.lastGiveUpTime > 120000L) {
                    retryCount = 1;
                    sendEvent(event);
                    return;
                }
            } else if (obj == Command.retryAfter2Seconds) {
                // This runs on the service's handler thread, so the new Handler uses that thread's
                // looper. After 2 s, the head is resent without being removed.
                createHandler().postDelayed(() -> sendHead(), 2000);
                return;
            } else if (obj == Command.sendNext) {
                // The head leaves the queue only after it succeeded or got a 4xx error, then the
                // next one is sent with a fresh retry count.
                pendingEvents.remove();
                retryCount = 1;
                if (!pendingEvents.isEmpty()) {
                    event = pendingEvents.peek();
                    sendEvent(event);
                    return;
                }
            } else {
                return;
            }
            // Reached when there is nothing more to send, or when the head has too many tries and
            // the 2-minute cooldown is still running.
            sending = false;
            stopSelf();
        }

        private void sendHead() {
            sendEvent(pendingEvents.peek());
        }
    }

    Handler createHandler() {
        return new Handler();
    }

    MelvarelSdk getSdk() {
        return MelvarelSdk.getInstance();
    }

    EventDispatcher getSender() {
        if (sender == null) {
            sender = new EventDispatcher();
        }
        return sender;
    }


    void sendEvent(TrackingEvent event) {
        SendCallback callback = new SendCallback() {

            @Override
            public void onError(int statusCode, Exception exception) {
                // Server errors are retried up to 3 times, client errors skip to the next event
                if (statusCode >= 500) {
                    // retryCount starts at 1, so a server error gets two more tries 2 s apart;
                    // each bumps tryCount, and the third failure persists the queue and
                    // records the give-up time.
                    if (retryCount < 3) {
                        retryCount++;
                        event.tryCount++;
                        sendCommand(Command.retryAfter2Seconds);
                        return;
                    } else {
                        event.tryCount++;
                        getSdk().getCacheManager().saveEvents(getApplicationContext());
                        MelvarelSdk.retryPending = true;
                        MelvarelSdk.lastGiveUpTime = System.currentTimeMillis();
                    }
                } else if (statusCode >= 400) {
                    sendCommand(Command.sendNext);
                    return;
                } else {
                    // Status codes below 400 (any error that is neither a server nor a client
                    // error) save the queue and stop without a retry.
                    getSdk().getCacheManager().saveEvents(getApplicationContext());
                }
                SMUserEventService.this.stopSelf();
            }

            @Override
            public void onSuccess(String response) {
                sendCommand(Command.sendNext);
            }
        };
        getSender().dispatchEvent(this, event, true, callback);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        SdkLog.info("SM_SDK", "SMUserEventService is starting");
        pendingEvents = new ConcurrentLinkedQueue<>();
        // The flag is cleared here, so cached events are reloaded once per give-up.
        if (MelvarelSdk.retryPending) {
            MelvarelSdk.retryPending = false;
            for (TrackingEvent event : getSdk().getCacheManager().events) {
                if (event.eventType.toString().startsWith("User")) {
                    pendingEvents.add(event);
                }
            }

        }
        HandlerThread thread = new HandlerThread("SMUserEventService-thread", 5);
        thread.start();

        Looper looper = thread.getLooper();
        handler = new EventHandler(looper);
    }

    @Override
    public void onDestroy() {
        pendingEvents = null;
        // Each onCreate starts a new thread, so this one ends with the service.
        handler.getLooper().quitSafely();
        SdkLog.info("SM_SDK", "SMUserEventService is being destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendCommand(null);
        // START_NOT_STICKY: the system does not recreate the service after killing it, so work
        // resumes only on the next explicit start.
        return START_NOT_STICKY;
    }


}
