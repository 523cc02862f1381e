/*
 * asInterface returns null for a null binder. It returns the binder's queryLocalInterface result
 * when that result is a BinderInterface. Otherwise it returns a lambda whose only method,
 * asBinder, hands back the binder.
 */
package lib.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A binder interface; Stub.asInterface wraps a binder in it. */
public interface BinderInterface extends IInterface {
    String DESCRIPTOR = "lib.binder.BinderInterface";

    abstract class Stub extends Binder implements BinderInterface {
        public static BinderInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BinderInterface) {
                return (BinderInterface) local;
            }
            return () -> binder;
        }
    }
}
