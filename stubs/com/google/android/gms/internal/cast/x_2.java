// Stand-in for the Cast framework's binder stub base (play-services-cast-framework is not served; x_2 is the name
// cast/session gives it): a Binder that answers queryLocalInterface(descriptor) with itself.
package com.google.android.gms.internal.cast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class x_2 extends Binder implements IInterface {

    protected x_2(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
