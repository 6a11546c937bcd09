package androidx.core.app;

/**
 * The app's JobIntentService base. It sits in this package to reach dequeueWork: when the system
 * has already revoked the job, dequeuing throws SecurityException, and then the work simply ends.
 */
public abstract class MyJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
