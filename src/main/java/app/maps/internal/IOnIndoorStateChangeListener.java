/*
 * Indoor callbacks: the focus call carries no argument, while level activation carries the
 * building delegate.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import mapsbinder.IIndoorBuildingDelegate;

public interface IOnIndoorStateChangeListener extends IInterface {
    void onIndoorBuildingFocused() throws RemoteException;

    void onIndoorLevelActivated(IIndoorBuildingDelegate building) throws RemoteException;
}
