package androidx.core.app;

/**
 * JobIntentService that outlives the SecurityException some systems throw when the next work item
 * is taken from the job queue: the work then ends instead of the process. It sits in
 * JobIntentService's package because dequeueWork is package-private there.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
