/*
 * Runs serializable actions through executors registered per exact action class. An action runs
 * locally on the executor's queue, or is sent to the connected phone, whose answer method runs it
 * and messages the outcome back. Each request to the phone gets an increasing id, and its callback
 * waits in pending until the result message or the 15-second timeout takes it, whichever comes
 * first. Outcomes of local runs, and the phone's replies to pending requests, reach the callback
 * on the main thread. sendToPhone uses the sender set in init.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Actions the watch asks for, run by the executor registered for the action's class: on the watch
 * when the executor can execute, else on the phone.
 */
public class PhoneActions implements Connection.Protocol {
    public interface PhoneActionCallback {
        void onSuccess();

        void onFail(String error);

        void onTimeout();
    }

    public interface PhoneActionExecutor<A> {
        boolean canExecute(A action);

        void execute(A action) throws Exception;
    }

    public static class PhoneActionException extends Exception {
        public PhoneActionException(String message) {
            super(message);
        }
    }

    public static final String EXECUTE = "/phone_action/execute";
    private static final String RESULT = "/phone_action/result";
    /**
     * After 15 000 ms without a result, the callback gets onTimeout, and a later result for that
     * id is dropped.
     */
    private static final long TIMEOUT_MS = 15000;

    private static class Registration {
        ExecutionQueue queue;
        PhoneActionExecutor<Serializable> executor;
    }

    /** What an execution ends with: null on success, else the error. */
    private interface Outcome {
        void report(String error);
    }

    /**
     * Keyed by the exact class that getClass returns, so an action of a subclass finds no
     * executor. Guarded by this object's monitor.
     */
    private final Map<Class<?>, Registration> registrations = new HashMap<>();
    /**
     * Callbacks for requests sent to the phone, keyed by request id, which leave only through
     * take. A null callback is stored as null, so neither the result nor the timeout calls
     * anything.
     */
    private final Map<Long, PhoneActionCallback> pending = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Connection sender;
    private long nextId;

    @SuppressWarnings("unchecked")
    public static <A> void register(Context context, ExecutionQueue queue, Class<A> actionClass, PhoneActionExecutor<A> executor) {
        PhoneActions phoneActions = Connection.get(context, PhoneActions.class);
        Registration registration = new Registration();
        registration.queue = queue;
        // The unchecked cast holds because an executor is looked up only by its action's class, so
        // it receives only instances of actionClass. Registering the same class again replaces the
        // earlier executor.
        registration.executor = (PhoneActionExecutor<Serializable>) executor;
        synchronized (phoneActions) {
            phoneActions.registrations.put(actionClass, registration);
        }
    }

    public static void execute(Context context, Serializable action) {
        execute(context, action, null);
    }

    public static void execute(Context context, Serializable action, final PhoneActionCallback callback) {
        PhoneActions phoneActions = Connection.get(context, PhoneActions.class);
        Registration registration = phoneActions.registration(action);
        // Local execution needs both a registration and the executor's consent. Otherwise the
        // action goes to the phone, even when an executor is registered here.
        if (registration != null && registration.executor.canExecute(action)) {
            phoneActions.run(registration, action, new Outcome() {
                @Override
                public void report(String error) {
                    if (callback != null) {
                        if (error == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFail(error);
                        }
                    }
                }
            });
        } else {
            phoneActions.sendToPhone(action, callback);
        }
    }

    /** The phone's side: runs the action that the watch asked for and sends the outcome back. */
    public static void answer(Context context, final Connection sender, Connection.MessageInputStream in) throws Exception {
        // Reads the id and then the action, in the order sendToPhone writes them.
        final long id = in.readLong();
        Serializable action = in.readObject();
        PhoneActions phoneActions = Connection.get(context, PhoneActions.class);
        Outcome outcome = new Outcome() {
            @Override
            public void report(final String error) {
                sender.sendMessage(RESULT, new Connection.MessageDataProvider() {
                    @Override
                    public void fillData(Connection.MessageOutputStream stream) throws IOException {
                        stream.writeLong(id);
                        // The error text is written as "" on success. Success itself is carried by
                        // the boolean after it, which onMessageReceived reads to choose between
                        // onSuccess and onFail.
                        stream.writeUTF(error == null ? "" : error);
                        stream.writeBoolean(error == null);
                    }
                });
            }
        };
        Registration registration = phoneActions.registration(action);
        if (registration == null) {
            // An action with no registration is reported at once, on this thread, as a failure,
            // without using any queue.
            outcome.report("No executor for " + action.getClass().getSimpleName());
        } else {
            phoneActions.run(registration, action, outcome);
        }
    }

    private synchronized Registration registration(Serializable action) {
        return registrations.get(action.getClass());
    }

    private void run(final Registration registration, final Serializable action, final Outcome outcome) {
        registration.queue.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    registration.executor.execute(action);
                } catch (PhoneActionException e) {
                    error = e.getMessage();
                } catch (Exception e) {
                    error = e.toString();
                }
                final String result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        outcome.report(result);
                    }
                });
            }
        });
    }

    private void sendToPhone(final Serializable action, PhoneActionCallback callback) {
        final long id;
        synchronized (this) {
            // Ids come from a counter guarded by this object and starting at 0, so concurrent
            // sends get distinct ids.
            id = nextId++;
            pending.put(id, callback);
        }
        sender.sendMessage(EXECUTE, new Connection.MessageDataProvider() {
            @Override
            public void fillData(Connection.MessageOutputStream stream) throws IOException {
                stream.writeLong(id);
                stream.writeObject(action);
            }
        });
        // Suppose the result arrives at 3 s: onMessageReceived takes the callback and calls
        // onSuccess, and at 15 s this runnable's take finds nothing, so onTimeout is skipped. With
        // no result, this runnable takes the callback and any late result is ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneActionCallback callback = take(id);
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }, TIMEOUT_MS);
    }

    private synchronized PhoneActionCallback take(long id) {
        return pending.remove(id);
    }

    @Override
    public void init(Context context, Connection sender) {
        this.sender = sender;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream in) throws Exception {
        if (RESULT.equals(path)) {
            // The id is taken from pending before the other fields are read. A result arriving
            // after the timeout, or for an unknown id, therefore calls nothing.
            PhoneActionCallback callback = take(in.readLong());
            String error = in.readUTF();
            if (callback != null) {
                if (in.readBoolean()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(error);
                }
            }
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) {
    }
}
