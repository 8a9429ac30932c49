/*
 * Defines a Binder interface and a stub base class whose asInterface turns an IBinder into an
 * ObjectWrapper. A binder in this process that already implements the interface is returned as is;
 * any other binder is wrapped in an ObjectWrapperProxy.
 */
package app.wrapper;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BinderStub;

public interface ObjectWrapper extends IInterface {
    abstract class ObjectWrapperStub extends BinderStub implements ObjectWrapper {

        public ObjectWrapperStub() {
            // Passes the interface descriptor to BinderStub; asInterface looks up the local
            // interface by this same string.
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder in this process that is
            // registered under this descriptor; otherwise it returns null, which fails the
            // instanceof check.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
