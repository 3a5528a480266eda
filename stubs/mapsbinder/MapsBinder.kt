// Stand-in for the Google Maps SDK's binder plumbing (nothing serves it): the proxy and stub bases the map delegate
// proxy and the map listener stubs extend, their parcel helpers, and the map object delegates they pass around.
// The maps stand-in answers every delegate in this process, so a delegate binder is always a local object.
package mapsbinder

import android.os.BadParcelableException
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException

/** Caller side of a delegate: each call is a transaction on [remote] under [descriptor]. */
open class BaseProxy(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote

    protected fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    /** Sends [data] and recycles it; an exception the other side wrote into the reply is thrown here. */
    @Throws(RemoteException::class)
    protected fun transact(code: Int, data: Parcel) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /** Sends [data] and hands back the reply, past its exception header; the caller recycles it. */
    @Throws(RemoteException::class)
    protected fun transactAndRead(code: Int, data: Parcel): Parcel {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
            return reply
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            data.recycle()
        }
    }
}

/** Receiving side of a delegate or listener: a call under [descriptor] goes to [dispatchTransaction]. */
abstract class BaseStub(descriptor: String) : Binder(), IInterface {
    init {
        attachInterface(this, descriptor)
    }

    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code > LAST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(interfaceDescriptor)
        return dispatchTransaction(code, data, reply, flags)
    }

    @Throws(RemoteException::class)
    protected abstract fun dispatchTransaction(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean
}

object ParcelUtils {
    @JvmStatic fun readBoolean(parcel: Parcel) = parcel.readInt() != 0

    /** A parcelable goes as a presence int, then its own fields. */
    @JvmStatic fun readParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Parcelable? =
        if (parcel.readInt() == 0) null else creator.createFromParcel(parcel) as Parcelable

    @JvmStatic fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) return parcel.writeInt(0)
        parcel.writeInt(1)
        value.writeToParcel(parcel, 0)
    }

    @JvmStatic fun writeStrongInterface(parcel: Parcel, value: IInterface?) = parcel.writeStrongBinder(value?.asBinder())

    /** Rejects a call whose arguments were not all read: the two sides disagree on what it carries. */
    @JvmStatic fun enforceNoDataAvail(parcel: Parcel) {
        val left = parcel.dataAvail()
        if (left > 0) throw BadParcelableException("Parcel data not fully consumed, unread size: $left")
    }
}

interface IMarkerDelegate : IInterface
interface ICircleDelegate : IInterface
interface IGroundOverlayDelegate : IInterface
interface IPolygonDelegate : IInterface
interface IPolylineDelegate : IInterface
interface ITileOverlayDelegate : IInterface
interface IFeatureLayerDelegate : IInterface
interface IIndoorBuildingDelegate : IInterface
interface IMapCapabilitiesDelegate : IInterface
interface ILifecycleDelegate : IInterface

/** A delegate's binder is registered under its interface's class name; one from another process is not served. */
private inline fun <reified T : IInterface> local(binder: IBinder?): T? = binder?.queryLocalInterface(T::class.java.name) as? T

object MarkerDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IMarkerDelegate? = local(binder) }
object CircleDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): ICircleDelegate? = local(binder) }
object GroundOverlayDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IGroundOverlayDelegate? = local(binder) }
object PolygonDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IPolygonDelegate? = local(binder) }
object PolylineDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IPolylineDelegate? = local(binder) }
object TileOverlayDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): ITileOverlayDelegate? = local(binder) }
object FeatureLayerDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IFeatureLayerDelegate? = local(binder) }
object IndoorBuildingDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IIndoorBuildingDelegate? = local(binder) }
object MapCapabilitiesDelegateHelper { @JvmStatic fun asInterface(binder: IBinder?): IMapCapabilitiesDelegate? = local(binder) }
