package cast.session;

/**
 * The int arguments are error or reason codes, passed through unchanged by SessionListenerStub.
 */
public interface SessionListener<T extends Session>
{
    void onSessionEnded(T session, int i);

    void onSessionEnding(T session);

    void onSessionResumeFailed(T session, int i);

    void onSessionResumed(T session, boolean flag);

    void onSessionResuming(T session, String s);

    void onSessionStartFailed(T session, int i);

    void onSessionStarted(T session, String s);

    void onSessionStarting(T session);

    void onSessionSuspended(T session, int i);
}
