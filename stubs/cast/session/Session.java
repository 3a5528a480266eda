// Stand-in piece of the Cast framework (not served): a session with a receiver of one route category. The session
// manager reaches it through its SessionWrapper, which hands each request to these methods.
package cast.session;

import android.content.Context;
import android.os.Bundle;

public abstract class Session {

    private final Context context;
    private final String category;
    private final String sessionId;

    protected Session(Context context, String category, String sessionId) {
        this.context = context;
        this.category = category;
        this.sessionId = sessionId;
    }

    public final Context getContext() {
        return context;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /** 0 for a session without a time limit. */
    public abstract long getSessionRemainingTimeMs();

    public abstract void setMuted(boolean muted);

    public abstract void onStartRequest(Bundle extras);

    public abstract void onResumeRequest(Bundle extras);

    /** {@code extras} says under {@link SessionManager#KEY_STOP_CASTING} whether the receiver stops too. */
    public abstract void onEndRequest(Bundle extras);

    public abstract void onSuspendRequest(Bundle extras);

    public abstract void onStateUpdate(Bundle extras);
}
