/*
 * Loads data for serializable selectors through loaders registered per exact selector class. The
 * loader runs on its queue when canLoad allows; otherwise the selector goes to the phone, whose
 * answer method loads it and sends the result back under the request's id. Each registration keeps
 * a memory cache and a disk cache keyed by the selector's serialized bytes; save writes the disk
 * caches to one file, and register refills a class's disk cache from it. A fresh result goes into
 * both caches, then to the one waiting callback or else to every subscriber of that key, on the
 * main thread. Once a registration is published, its caches and subscribers, like pending and
 * nextId, are used under this object's monitor.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data the watch asks for, loaded by the loader registered for the selector's class: on the watch
 * when the loader can load, else on the phone. Results are cached per equal selector.
 */
public class PhoneData implements Connection.Protocol {
    public interface PhoneDataCallback<T> {
        Context getContext();

        void onDataReceived(T data);
    }

    public interface PhoneDataLoader<S, D> {
        boolean canLoad(S selector);

        D loadData(S selector, boolean isNewQuery) throws Exception;
    }

    public static final String QUERY = "/phone_data/query";
    private static final String RESULT = "/phone_data/result";
    private static final String FILE = "PhoneData";

    /**
     * Entries are written to the save file, so data must be Serializable. time is when the result
     * was received; maxAgeMs is measured against it, even after a restart.
     */
    private static class Entry implements Serializable {
        final Serializable data;
        final long time;

        Entry(Serializable data) {
            this.data = data;
            this.time = System.currentTimeMillis();
        }
    }

    /** Keeps the most recently used entries, at most max of them. */
    private static class Cache extends LinkedHashMap<String, Entry> {
        private final int max;

        Cache(int max) {
            // The true flag orders entries by access rather than insertion, so a get moves a key
            // to the newest end just as a put does. Example with max 2: put a, put b, get a, put c
            // evicts b.
            super(16, 0.75f, true);
            this.max = max;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            // This is checked after each insertion, including each element of putAll. With max 0,
            // every entry is dropped as soon as it is added.
            return size() > max;
        }
    }

    /** A load that the phone is asked for. */
    private static class Pending {
        final Registration registration;
        final Serializable selector;
        final PhoneDataCallback<Serializable> callback;

        Pending(Registration registration, Serializable selector, PhoneDataCallback<Serializable> callback) {
            this.registration = registration;
            this.selector = selector;
            this.callback = callback;
        }
    }

    private static class Registration {
        /**
         * With repeat, every query of a key subscribes its callback, so later loads and reloads of
         * that key reach all of them. Without it, a load's result goes only to the callback that
         * asked.
         */
        boolean repeat;
        long maxAgeMs;
        ExecutionQueue queue;
        PhoneDataLoader<Serializable, Serializable> loader;
        Cache memory;
        Cache disk;
        /**
         * Keyed by selector key. Callbacks leave these lists only in deliver, once their activity
         * is finishing or destroyed.
         */
        final Map<String, List<PhoneDataCallback<Serializable>>> subscribers = new HashMap<>();

        Entry cached(String key) {
            Entry entry = memory.get(key);
            if (entry == null) {
                entry = disk.get(key);
            }
            // Memory is tried first, then disk. Either lookup also refreshes that cache's access
            // order. Example: with maxAgeMs 60 000, an entry 70 000 ms old counts as absent, so
            // query loads again.
            return entry != null && System.currentTimeMillis() - entry.time <= maxAgeMs ? entry : null;
        }
    }

    private final Map<Class<?>, Registration> registrations = new HashMap<>();
    /**
     * Requests sent to the phone, keyed by id, holding what is needed to cache and deliver the
     * reply. An entry leaves only when a result message with its id arrives.
     */
    private final Map<Long, Pending> pending = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Connection sender;
    private long nextId;

    @SuppressWarnings("unchecked")
    public static <S, D> void register(Context context, Class<S> selectorClass, boolean repeat, int memoryEntries, int diskEntries, long maxAgeMs, ExecutionQueue queue, PhoneDataLoader<S, D> loader) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        Registration registration = new Registration();
        registration.repeat = repeat;
        registration.maxAgeMs = maxAgeMs;
        registration.queue = queue;
        registration.loader = (PhoneDataLoader<Serializable, Serializable>) loader;
        registration.memory = new Cache(memoryEntries);
        registration.disk = new Cache(diskEntries);
        // readSaved reads the file through the context set in init. The saved map is keyed by
        // class name, as save writes it, and putAll into the bounded cache keeps at most
        // diskEntries of the restored entries.
        Map<String, Entry> saved = phoneData.readSaved().get(selectorClass.getName());
        if (saved != null) {
            registration.disk.putAll(saved);
        }
        synchronized (phoneData) {
            phoneData.registrations.put(selectorClass, registration);
        }
    }

    @SuppressWarnings("unchecked")
    public static void query(Context context, Serializable selector, PhoneDataCallback<?> callback) {
        Connection.get(context, PhoneData.class).query(selector, (PhoneDataCallback<Serializable>) callback);
    }

    /** Forgets the cached results of the selector (or of every selector of the class) and loads its subscribers' data again. */
    public static void reload(Context context, Serializable selectorOrClass) {
        Connection.get(context, PhoneData.class).reload(selectorOrClass);
    }

    /** Writes each selector class's most recent results, up to its disk entries, for the next start. */
    public static void save(Context context) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        HashMap<String, HashMap<String, Entry>> saved = new HashMap<>();
        synchronized (phoneData) {
            for (Map.Entry<Class<?>, Registration> registration : phoneData.registrations.entrySet()) {
                // Each disk cache is copied into a plain HashMap while the lock is held, so the
                // file is written from that snapshot after the lock is released.
                saved.put(registration.getKey().getName(), new HashMap<>(registration.getValue().disk));
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(phoneData.file()))) {
            out.writeObject(saved);
        } catch (IOException e) {
            Log.e("PhoneData", "Not saved", e);
        }
    }

    /** The phone's side: loads the data that the watch asked for and sends it back. */
    public static void answer(Context context, final Connection sender, Connection.MessageInputStream in) throws Exception {
        final long id = in.readLong();
        // Reads id, selector and isNewQuery in the order load writes them. registration throws
        // IllegalStateException when no loader is registered here for the selector's class.
        final Serializable selector = in.readObject();
        final boolean isNewQuery = in.readBoolean();
        final Registration registration = Connection.get(context, PhoneData.class).registration(selector);
        registration.queue.execute(new Runnable() {
            @Override
            public void run() {
                Serializable result = null;
                boolean loaded = false;
                try {
                    result = registration.loader.loadData(selector, isNewQuery);
                    loaded = true;
                } catch (Exception e) {
                    Log.e("PhoneData", "Loading " + selector.getClass().getSimpleName() + " failed", e);
                }
                final Serializable data = result;
                final boolean ok = loaded;
                sender.sendMessage(RESULT, new Connection.MessageDataProvider() {
                    @Override
                    public void fillData(Connection.MessageOutputStream stream) throws IOException {
                        stream.writeLong(id);
                        // A failed load still answers, with ok false and no data. The asking side
                        // then removes its pending entry without calling back.
                        stream.writeBoolean(ok);
                        if (ok) {
                            stream.writeObject(data);
                        }
                    }
                });
            }
        });
    }

    private synchronized Registration registration(Serializable selector) {
        Registration registration = registrations.get(selector.getClass());
        if (registration == null) {
            throw new IllegalStateException("No loader for " + selector.getClass().getName());
        }
        return registration;
    }

    private void query(Serializable selector, PhoneDataCallback<Serializable> callback) {
        Registration registration = registration(selector);
        String key = key(selector);
        Entry cached;
        boolean loadedThisRun;
        synchronized (this) {
            cached = registration.cached(key);
            // True only when the entry came from memory, which means it was received during this
            // run. An entry found only on disk came from the save file or has dropped out of
            // memory.
            loadedThisRun = cached != null && cached == registration.memory.get(key);
            if (registration.repeat) {
                List<PhoneDataCallback<Serializable>> subscribers = registration.subscribers.get(key);
                if (subscribers == null) {
                    registration.subscribers.put(key, subscribers = new ArrayList<>());
                }
                subscribers.add(callback);
            }
        }
        // The cached value is delivered even to a repeat subscriber that will also get the fresh
        // load below.
        if (cached != null) {
            deliver(callback, cached.data);
        }
        // A subscription to a result from the last start (or one that left memory) also gets the fresh one.
        if (cached == null || registration.repeat && !loadedThisRun) {
            // isNewQuery is true here and false on reload. For repeat, the callback argument is
            // null, so the result goes to every subscriber of the key, this one included. Example:
            // with repeat and the entry only on disk, the subscriber gets the disk value now and
            // the loaded one later; a second query then finds it in memory and loads nothing.
            load(registration, selector, true, registration.repeat ? null : callback);
        }
    }

    private void reload(Serializable selectorOrClass) {
        List<Runnable> loads = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Class<?>, Registration> entry : registrations.entrySet()) {
                final Registration registration = entry.getValue();
                // A Class object passed in matches its registration by identity and clears the
                // whole class. Any other value must be a selector whose exact class is registered,
                // and only its own key is cleared.
                boolean wholeClass = selectorOrClass == entry.getKey();
                if (!wholeClass && selectorOrClass.getClass() != entry.getKey()) {
                    continue;
                }
                String selectorKey = wholeClass ? null : key(selectorOrClass);
                registration.memory.keySet().removeIf(key -> wholeClass || key.equals(selectorKey));
                registration.disk.keySet().removeIf(key -> wholeClass || key.equals(selectorKey));
                // Only keys that have subscribers are reloaded, and only repeat registrations have
                // subscribers. A cleared key with none just loads again on its next query.
                for (final String key : registration.subscribers.keySet()) {
                    if (wholeClass || key.equals(selectorKey)) {
                        final Serializable selector = selector(key);
                        loads.add(new Runnable() {
                            @Override
                            public void run() {
                                load(registration, selector, false, null);
                            }
                        });
                    }
                }
            }
        }
        // Loads are collected under the lock and started after it is released. canLoad, the queue
        // and the sender are therefore called without holding this object's monitor.
        for (Runnable load : loads) {
            load.run();
        }
    }

    /** Loads on the watch when the loader can, else asks the phone; the result goes to the callback, or with none to the subscribers. */
    private void load(final Registration registration, final Serializable selector, final boolean isNewQuery, final PhoneDataCallback<Serializable> callback) {
        if (registration.loader.canLoad(selector)) {
            registration.queue.execute(new Runnable() {
                @Override
                public void run() {
                    final Serializable data;
                    try {
                        data = registration.loader.loadData(selector, isNewQuery);
                    } catch (Exception e) {
                        Log.e("PhoneData", "Loading " + selector.getClass().getSimpleName() + " failed", e);
                        // A failed local load is logged and delivers nothing, and the caches keep
                        // whatever they held.
                        return;
                    }
                    // received runs on the main thread, where it updates the caches and hands the
                    // result on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            received(registration, selector, data, callback);
                        }
                    });
                }
            });
            return;
        }
        final long id;
        synchronized (this) {
            id = nextId++;
            // The Pending keeps the registration, selector and callback, because the reply carries
            // only the id.
            pending.put(id, new Pending(registration, selector, callback));
        }
        sender.sendMessage(QUERY, new Connection.MessageDataProvider() {
            @Override
            public void fillData(Connection.MessageOutputStream stream) throws IOException {
                stream.writeLong(id);
                stream.writeObject(selector);
                stream.writeBoolean(isNewQuery);
            }
        });
    }

    private void received(Registration registration, Serializable selector, Serializable data, PhoneDataCallback<Serializable> callback) {
        String key = key(selector);
        List<PhoneDataCallback<Serializable>> callbacks = new ArrayList<>();
        synchronized (this) {
            // Both caches get the result stamped with the current time, so it can also outlive a
            // restart once save runs.
            registration.memory.put(key, new Entry(data));
            registration.disk.put(key, new Entry(data));
            // An explicit callback, from a non-repeat query, gets the result alone. Otherwise each
            // subscriber of the key at this moment gets it, and the list is copied so delivery
            // happens outside the lock.
            if (callback != null) {
                callbacks.add(callback);
            } else if (registration.subscribers.containsKey(key)) {
                callbacks.addAll(registration.subscribers.get(key));
            }
        }
        for (PhoneDataCallback<Serializable> each : callbacks) {
            deliver(each, data);
        }
    }

    /** Calls back on the main thread, unless the callback's activity has finished; a finished one is unsubscribed. */
    private void deliver(final PhoneDataCallback<Serializable> callback, final Serializable data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = callback.getContext();
                // Only activity contexts are checked. A finished activity's callback is removed
                // from every subscriber list of every registration, and lists left empty are
                // dropped so reload no longer loads those keys.
                if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    synchronized (PhoneData.this) {
                        for (Registration registration : registrations.values()) {
                            for (Iterator<List<PhoneDataCallback<Serializable>>> lists = registration.subscribers.values().iterator(); lists.hasNext(); ) {
                                List<PhoneDataCallback<Serializable>> list = lists.next();
                                list.remove(callback);
                                if (list.isEmpty()) {
                                    lists.remove();
                                }
                            }
                        }
                    }
                    return;
                }
                callback.onDataReceived(data);
            }
        });
    }

    /** Equal selectors (same class and field values) serialize to the same bytes, so those make the key. */
    private static String key(Serializable selector) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(data);
            out.writeObject(selector);
            out.close();
            // ISO-8859-1 maps each byte to exactly one char and back, so selector can rebuild the
            // object from the key. The serialized stream includes the class description, so equal
            // field values in different classes give different keys.
            return new String(data.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Serializable selector(String key) {
        try {
            // Reverses key; reload uses it to turn a subscriber key back into a selector to load.
            return (Serializable) new ObjectInputStream(new ByteArrayInputStream(key.getBytes(StandardCharsets.ISO_8859_1))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private File file() {
        return new File(context.getFilesDir(), FILE);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Entry>> readSaved() {
        if (file().exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
                // The unchecked cast relies on the file holding what save wrote. On a read failure
                // the method logs and returns an empty map, so the registration starts with an
                // empty disk cache.
                return (Map<String, Map<String, Entry>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.e("PhoneData", "Saved data not read", e);
            }
        }
        return new HashMap<>();
    }

    @Override
    public void init(Context context, Connection sender) {
        // register reads the save file through this context, so init has to run before any
        // register.
        this.context = context;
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
        // Reads the id, and then, only when a pending request matches it, the ok flag and the
        // data, in the order answer writes them. A reply for an unknown id, or for a failed load,
        // delivers nothing.
        if (RESULT.equals(path)) {
            long id = in.readLong();
            Pending load;
            synchronized (this) {
                load = pending.remove(id);
            }
            if (load != null && in.readBoolean()) {
                received(load.registration, load.selector, in.readObject(), load.callback);
            }
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) {
    }
}
