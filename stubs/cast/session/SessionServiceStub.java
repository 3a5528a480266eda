// Stand-in piece of the Cast framework (not served): the binder base of a session's ISessionService.
package cast.session;

import com.google.android.gms.internal.cast.x_2;

abstract class SessionServiceStub extends x_2 implements ISessionService {

    SessionServiceStub() {
        super(ISessionService.class.getName());
    }
}
