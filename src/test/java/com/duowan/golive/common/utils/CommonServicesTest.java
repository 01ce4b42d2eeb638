package com.duowan.golive.common.utils;

import static org.junit.Assert.assertEquals;

import com.duowan.golive.common.a.BasicConfig;
import com.duowan.golive.common.rxbus.RxBus;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the event bus as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class CommonServicesTest {
    static class Changed {
    }

    static class BoundChanged extends Changed {
    }

    @Before
    public void start() {
        BasicConfig.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void busDeliversByExactClassUntilDisposed() {
        List<Object> changes = new ArrayList<>();
        List<Object> bounds = new ArrayList<>();
        Disposable changeSub = RxBus.getDefault().toObservable(Changed.class).subscribe(changes::add);
        Disposable boundSub = RxBus.getDefault().toObservable(BoundChanged.class).subscribe(bounds::add);
        Changed changed = new Changed();
        BoundChanged bound = new BoundChanged();

        RxBus.getDefault().post(changed);
        RxBus.getDefault().post(bound);
        RxBus.getDefault().post("not an event of theirs");
        changeSub.dispose();
        boundSub.dispose();
        RxBus.getDefault().post(changed);

        assertEquals(Arrays.asList(changed), changes);
        assertEquals(Arrays.asList(bound), bounds);
    }
}
