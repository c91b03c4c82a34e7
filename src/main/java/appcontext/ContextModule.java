package appcontext;

import android.content.Context;

/**
 * Holds the application context the object graph builds from (Hilt's ApplicationContextModule).
 */
public final class ContextModule {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }
}
