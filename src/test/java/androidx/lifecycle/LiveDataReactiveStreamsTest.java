package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.subjects.BehaviorSubject;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveDataReactiveStreamsTest {

    /** As the view models use it: a subject's items reach the observer while it observes, and no longer after. */
    @Test
    public void publishedItemsReachTheObserverWhileItObserves() {
        BehaviorSubject<String> subject = BehaviorSubject.createDefault("first");
        LiveData<String> data = LiveDataReactiveStreams.fromPublisher(subject.toFlowable(BackpressureStrategy.LATEST));
        List<String> seen = new ArrayList<>();
        Observer<String> observer = seen::add;

        data.observeForever(observer);
        subject.onNext("second");
        assertTrue(subject.hasObservers());
        data.removeObserver(observer);
        subject.onNext("third");

        assertEquals("[first, second]", seen.toString());
        assertFalse(subject.hasObservers());
    }
}
