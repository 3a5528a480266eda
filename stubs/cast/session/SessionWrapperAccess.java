// Stand-in piece of the Cast framework (not served): the type of SessionWrapper's unread second parameter.
package cast.session;

final class SessionWrapperAccess {

    private SessionWrapperAccess() {
    }
}
