// Stand-in for androidx.lifecycle:lifecycle-reactivestreams (not served at the versions this build takes): a LiveData fed by a Reactive Streams Publisher.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class LiveDataReactiveStreams {

    private LiveDataReactiveStreams() {
    }

    /**
     * A LiveData that subscribes to the publisher while it has active observers and drops the
     * subscription when it has none; each published item becomes its value. A publisher error
     * can't be held by LiveData and is thrown on the main thread.
     */
    public static <T> LiveData<T> fromPublisher(Publisher<T> publisher) {
        return new PublisherLiveData<>(publisher);
    }

    private static final class PublisherLiveData<T> extends LiveData<T> {

        private final Publisher<T> publisher;
        private ItemSubscriber current;

        PublisherLiveData(Publisher<T> publisher) {
            this.publisher = publisher;
        }

        @Override
        protected void onActive() {
            ItemSubscriber subscriber = new ItemSubscriber();
            synchronized (this) {
                current = subscriber;
            }
            publisher.subscribe(subscriber);
        }

        @Override
        protected void onInactive() {
            ItemSubscriber subscriber;
            synchronized (this) {
                subscriber = current;
                current = null;
            }
            if (subscriber != null) {
                subscriber.cancel();
            }
        }

        private synchronized boolean isCurrent(ItemSubscriber subscriber) {
            return current == subscriber;
        }

        private synchronized void finished(ItemSubscriber subscriber) {
            if (current == subscriber) {
                current = null;
            }
        }

        private final class ItemSubscriber implements Subscriber<T> {

            private Subscription subscription;
            private boolean cancelled;

            @Override
            public void onSubscribe(Subscription s) {
                boolean keep;
                synchronized (this) {
                    keep = subscription == null && !cancelled;
                    if (keep) {
                        subscription = s;
                    }
                }
                if (keep) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.cancel();
                }
            }

            @Override
            public void onNext(T item) {
                if (!isCurrent(this)) {
                    return;
                }
                // On the main thread the item is set at once with setValue. The library's own
                // subscriber always hands items over with postValue, so there an observer sees
                // each item on a later pass of the main loop.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    setValue(item);
                } else {
                    postValue(item);
                }
            }

            @Override
            public void onError(final Throwable error) {
                finished(this);
                new Handler(Looper.getMainLooper()).post(() -> {
                    throw new RuntimeException("LiveData can't hold a publisher error; handle it upstream", error);
                });
            }

            @Override
            public void onComplete() {
                finished(this);
            }

            void cancel() {
                Subscription s;
                synchronized (this) {
                    cancelled = true;
                    s = subscription;
                }
                if (s != null) {
                    s.cancel();
                }
            }
        }
    }
}
