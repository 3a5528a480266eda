/*
 * Abstract factory for Session objects of one category. Subclasses create sessions by id and
 * report whether they can be recovered. The constructor validates its arguments and builds the
 * ProviderBinder returned by getBinder.
 */
package cast.session;

import android.content.Context;
import android.os.IBinder;
import com.google.android.gms.common.internal.Preconditions;

public abstract class SessionProvider {

    private final ProviderBinder binder;
    private final String category;
    private final Context context;

    public abstract Session createSession(String sessionId);

    public abstract boolean isSessionRecoverable();

    protected SessionProvider(Context context, String category) {
        this.binder = new ProviderBinder(this, null);
        // Keeps the application context rather than the one passed in; a null context fails the
        // check first.
        this.context = Preconditions.checkNotNull(context).getApplicationContext();
        this.category = Preconditions.checkNotEmpty(category);
    }

    public final String getCategory() {
        return category;
    }

    public final Context getContext() {
        return context;
    }

    public final IBinder getBinder() {
        return binder;
    }
}
