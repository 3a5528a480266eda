/*
 * Typed callbacks for a session's lifecycle: starting, started, start failed, resuming, resumed,
 * resume failed, ending, ended and suspended. Errors and reasons arrive as int codes.
 */
package cast.session;

public interface SessionListener<T extends Session>
{
    void onSessionEnded(T session, int error);

    void onSessionEnding(T session);

    void onSessionResumeFailed(T session, int error);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResuming(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionStarted(T session, String sessionId);

    void onSessionStarting(T session);

    void onSessionSuspended(T session, int reason);
}
