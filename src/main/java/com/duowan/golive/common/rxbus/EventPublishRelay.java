/*
 * Delivers each accepted value only to observers registered under the exact runtime class of that
 * value. Subscribing wraps the observer in a PublishDisposable, derives a key class from the
 * observer through the type-filter readers, and appends the wrapper to a copy-on-write array held
 * in a per-key AtomicReference. accept looks up the array for the value's class and calls onNext
 * on each wrapper, and dispose removes the wrapper from its key's array. Arrays are always
 * replaced through compareAndSet and never edited in place, so a delivery loop reads a stable
 * snapshot.
 */
package com.duowan.golive.common.rxbus;

import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 定制支持了动态不同类型的subject
 */
public final class EventPublishRelay<T> extends Relay<T> {

    private static final PublishDisposable[] EMPTY_ARRAY = new PublishDisposable[0]; // Invariant: The references inside EMPTY_ARRAY must never be mutated!

    /**
     * Lookups in accept need no lock, while new keys are added under the map's monitor in
     * addDisposable. A key stays in the map after its last subscriber leaves, holding EMPTY_ARRAY.
     */
    private final Map<Class<?>, AtomicReference<PublishDisposable<T>[]>> subscribersByType = new ConcurrentHashMap<Class<?>, AtomicReference<PublishDisposable<T>[]>>();

    public static <T> EventPublishRelay<T> create() {
        return new EventPublishRelay<T>();
    }

    private EventPublishRelay() {

    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        PublishDisposable<T> ps = new PublishDisposable<T>(observer, this);
        // onSubscribe runs before registration, so the observer can dispose immediately. In that
        // case the wrapper is added and then removed again below.
        observer.onSubscribe(ps);
        addDisposable(resolveKeyClass(observer), ps);
        // If the observer disposed during onSubscribe, dispose ran its removal before the wrapper
        // was added, so it would otherwise stay in the array for good.
        if (ps.isDisposed()) {
            removeDisposable(ps);
        }
    }

    private void addDisposable(Class key, PublishDisposable<T> ps) {
        // The key must be non-null, because ConcurrentHashMap rejects null keys.
        AtomicReference<PublishDisposable<T>[]> listReference = subscribersByType.get(key);
        //历史无新key--注册一个
        if (listReference == null) {
            // Without the lock and the second lookup, two first subscribers of the same key could
            // each put a fresh reference, and one of them would be lost with its array.
            synchronized (subscribersByType) {
                //再次确认一把，还没有的话
                listReference = subscribersByType.get(key);
                if (listReference == null) {
                    listReference = new AtomicReference<PublishDisposable<T>[]>(EMPTY_ARRAY);
                    subscribersByType.put(key, listReference);
                }
            }
        }
        appendToArray(listReference, ps);
    }

    private void appendToArray(AtomicReference<PublishDisposable<T>[]> listReference, PublishDisposable<T> ps) {
        // Each pass copies the current array with one extra slot. If another thread swapped the
        // array in between, compareAndSet fails and the loop retries on the newer snapshot.
        // Example: [a, b] becomes [a, b, ps].
        for (; ; ) {
            PublishDisposable<T>[] curr = listReference.get();
            int n = curr.length;
            @SuppressWarnings("unchecked")
            PublishDisposable<T>[] next = new PublishDisposable[n + 1];
            System.arraycopy(curr, 0, next, 0, n);
            next[n] = ps;
            if (listReference.compareAndSet(curr, next)) {
                return;
            }
        }
    }

    void removeDisposable(PublishDisposable<T> ps) {
        // The key is recomputed from the wrapped observer rather than stored on the wrapper.
        AtomicReference<PublishDisposable<T>[]> listReference = subscribersByType.get(resolveKeyClass(ps.actual));
        // No entry yet when the first subscriber of a type disposes inside onSubscribe.
        if (listReference != null) {
            removeFromArray(listReference, ps);
        }
    }

    private void removeFromArray(AtomicReference<PublishDisposable<T>[]> listReference, PublishDisposable<T> ps) {
        for (; ; ) {
            PublishDisposable<T>[] curr = listReference.get();

            // Identity check against the shared empty array: there is nothing to remove.
            if (curr == EMPTY_ARRAY) {
                return;
            }

            int n = curr.length;

            int j = -1;

            // Wrappers are matched by identity. j stays -1 if ps is absent, for example after a
            // second removal.
            for (int i = 0; i < n; i++) {
                if (curr[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable<T>[] next;

            // A last element leaves the shared EMPTY_ARRAY rather than a new zero-length array.
            if (n == 1) {
                next = EMPTY_ARRAY;
            } else {
                next = new PublishDisposable[n - 1];
                // Example: n = 3, j = 1 copies index 0 into slot 0, then index 2 into slot 1.
                System.arraycopy(curr, 0, next, 0, j);
                System.arraycopy(curr, j + 1, next, j, n - j - 1);
            }
            if (listReference.compareAndSet(curr, next)) {
                return;
            }
        }
    }

    @Override
    public void accept(T t) {
        if (t == null) {
            // Null values are rejected before lookup, so subscribers never see null.
            throw new NullPointerException("value == null");
        }

        AtomicReference<PublishDisposable<T>[]> listReference = subscribersByType.get(t.getClass());
        if (listReference != null) {
            // Iterates the snapshot array read once. Subscribers added during the loop miss this
            // value, and wrappers disposed during it are skipped by their own onNext check.
            for (PublishDisposable<T> s : listReference.get()) {
                s.onNext(t);
            }
        }
    }

    @Override
    public boolean hasObservers() {
        // Returns true as soon as any key's array is non-empty. Keys whose subscribers have all
        // left hold empty arrays and do not count.
        for (AtomicReference<PublishDisposable<T>[]> listReference : subscribersByType.values()) {
            if (listReference.get().length != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks ObservableTypeFilterReader for the event type and falls back to
     * FlowableTypeFilterReader when that returns null. A null from both is returned as is. The
     * method's own type parameter T shadows the class's T.
     */
    public <T> Class<?> resolveKeyClass(Observer<? super T> actual) {
        Class key = io.reactivex.internal.operators.observable.ObservableTypeFilterReader.eventType(actual);
        if (key == null) {
            key = io.reactivex.internal.operators.flowable.FlowableTypeFilterReader.eventType(actual);
        }
        return key;
    }

    /**
     * A disposable that wraps and manages a downstream {@link Observer} that wants to subscribe to
     * a {@link EventPublishRelay} instance.
     *
     * @param <T> the value type of the downstream and upstream
     */
    static final class PublishDisposable<T> extends AtomicBoolean implements Disposable {

        private static final long serialVersionUID = 3562861878281475070L;

        /**
         * The downstream consumer of the values.
         */
        final Observer<? super T> actual;

        /**
         * The subject instance transmits values to all PublishDisposables and holds them only
         * as long as the PublishDisposables remain.
         */
        final EventPublishRelay<T> parent;

        /**
         * The AtomicBoolean value is the disposed flag, which starts false.
         */
        PublishDisposable(Observer<? super T> actual, EventPublishRelay<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        void onNext(T t) {
            // Once disposed, values arriving from an in-flight accept loop are dropped.
            if (!get()) {
                actual.onNext(t);
            }
        }

        @Override
        public void dispose() {
            // The flag flips only once, so removal runs a single time even when dispose is called
            // repeatedly or concurrently.
            if (compareAndSet(false, true)) {
                parent.removeDisposable(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
