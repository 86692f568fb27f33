// Stand-in for OneSignal's INotificationsManager (5.x API): the app's notification permission.
package com.onesignal.notifications;

public interface INotificationsManager {
    boolean getPermission();
}
