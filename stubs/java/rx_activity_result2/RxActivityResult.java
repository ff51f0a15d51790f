// Stand-in for RxActivityResult (rx_activity_result2), written from its callers (not the library's code):
// startIntent starts the intent for result from a headless fragment added to the activity, which emits the
// answer once and removes itself.
package rx_activity_result2;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class RxActivityResult {
    private RxActivityResult() {
    }

    /**
     * No register(Application) call is needed here, unlike the library, which throws until it has
     * been registered.
     */
    public static <T extends FragmentActivity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static final class Builder<T extends FragmentActivity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(Intent intent) {
            ResultFragment fragment = new ResultFragment();
            PublishSubject<Result<T>> subject = PublishSubject.create();
            fragment.subject = subject;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
            fragment.startActivityForResult(intent, 1);
            return subject;
        }
    }

    public static class ResultFragment extends Fragment {
        PublishSubject subject;

        @SuppressWarnings("unchecked")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (subject != null) {
                subject.onNext(new Result<>(resultCode, data));
                subject.onComplete();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
