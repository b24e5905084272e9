// Stand-in for ridi's RxBus Android helper (com.ridi.books.rxbus.android, not in the registry):
// one rxlifecycle LifecycleProvider per activity, fed by the application's activity callbacks
// and dropped when the activity is destroyed.
package com.ridi.books.rxbus.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class RxActivityLifecycleProviderPool {
    private static final Map<Activity, Provider> pool = new HashMap<>();

    public static synchronized LifecycleProvider<ActivityEvent> provider(Activity activity) {
        Provider provider = pool.get(activity);
        if (provider == null) {
            provider = new Provider(activity);
            pool.put(activity, provider);
        }
        return provider;
    }

    private static final class Provider implements LifecycleProvider<ActivityEvent>, Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        // The pool meets an activity after it was created; its subscriptions end at destroy at the latest.
        private final BehaviorSubject<ActivityEvent> events = BehaviorSubject.createDefault(ActivityEvent.CREATE);

        Provider(Activity activity) {
            this.activity = activity;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        @Override
        public Observable<ActivityEvent> lifecycle() {
            return events.hide();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
            return RxLifecycle.bindUntilEvent(events, event);
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RxLifecycleAndroid.bindActivity(events);
        }

        private void emit(Activity a, ActivityEvent event) {
            if (a == activity) events.onNext(event);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            emit(a, ActivityEvent.CREATE);
        }

        @Override
        public void onActivityStarted(Activity a) {
            emit(a, ActivityEvent.START);
        }

        @Override
        public void onActivityResumed(Activity a) {
            emit(a, ActivityEvent.RESUME);
        }

        @Override
        public void onActivityPaused(Activity a) {
            emit(a, ActivityEvent.PAUSE);
        }

        @Override
        public void onActivityStopped(Activity a) {
            emit(a, ActivityEvent.STOP);
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            // Saving state is no lifecycle event for rxlifecycle.
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a != activity) return;
            events.onNext(ActivityEvent.DESTROY);
            a.getApplication().unregisterActivityLifecycleCallbacks(this);
            synchronized (RxActivityLifecycleProviderPool.class) {
                pool.remove(a);
            }
        }
    }
}
