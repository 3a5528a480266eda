/*
 * Declares an empty public class with no members or behavior.
 */
package app.inappnotification

public class InAppNotificationDefaults {}
