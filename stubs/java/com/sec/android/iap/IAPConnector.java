/*
 * Stand-in for Samsung's IAP service interface, with only the calls the SDK makes. The service
 * behind it here is IapStandIn.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAPConnector extends IInterface
{
    Bundle init(int mode) throws RemoteException;

    Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;

    Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;

    abstract class Stub extends Binder implements IAPConnector
    {
        private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAPConnector asInterface(IBinder obj)
        {
            // Only a local binder works here; Android's generated AIDL stub would wrap a remote
            // binder in a proxy instead of giving null.
            return obj == null ? null : (IAPConnector) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
