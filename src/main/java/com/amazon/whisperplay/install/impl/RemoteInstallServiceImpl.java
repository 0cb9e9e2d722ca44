package com.amazon.whisperplay.install.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperplay.install.RemoteInstallService;
import com.amazon.whisperplay.service.install.InstallException;
import com.amazon.whisperplay.service.install.InstallService;

import org.apache.thrift.TException;
import org.apache.thrift.TApplicationException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  RemoteInstallServiceImpl is an "implementation detail" for the RemoteInstallService
 */
public class RemoteInstallServiceImpl implements RemoteInstallService {

    private static final String TAG = RemoteInstallServiceImpl.class.getName();

    private ExecutorService  mExecServ;
    private Device           mWPDevice;

    /**
     * Each instance owns a single-thread executor, so calls on one device run one at a time in the
     * order they were submitted.
     */
    public RemoteInstallServiceImpl(Device d) {
        mWPDevice = d;
        mExecServ = new InstallServiceExecutor();
    }

    /**
     * Two instances are equal when their device uuids match, even if they wrap different Device
     * objects. This matches hashCode.
     */
    @Override
    public boolean equals(Object o){
        if(o instanceof RemoteInstallService){
            return getUniqueIdentifier().equals(((RemoteInstallService)o).getUniqueIdentifier());
        }
        else{
            return false;
        }
    }

    @Override
    public int hashCode(){
        return getUniqueIdentifier().hashCode();
    }

    @Override
    public  String toString(){
        return mWPDevice.getFriendlyName()+" ("+mWPDevice.getUuid()+")";
    }

    /**
     * Returns the friendly name, which may not be unique, but is generally easier
     * to display to a users
     * @return the remote device's name
     */
    @Override
    public String getName() {
        return mWPDevice.getFriendlyName();
    }

    /**
     * Returns a unique identifier for this device.  This must remain constant for a given device, and
     * must be unique as this method must be usable to determine if two instances represent the same
     * device
     * @return unique identifier for this device
     */
    @Override
    public String getUniqueIdentifier() {
        return mWPDevice.getUuid();
    }

    /**
     * Retrieves the version of an installed package
     * @param packageName - identifier of the installed package
     * @return version of specified installed package. When package is not installed
     *         "PACKAGE_NOT_INSTALLED" is returned.
     */
    @Override
    public AsyncFuture<String> getInstalledPackageVersion(final String packageName) {
        // An empty version string is reported as "PACKAGE_NOT_INSTALLED". A null version is passed
        // through unchanged.
        return callService( new ClientConnected<String>() {
                @Override
                public String connected(InstallService.Iface client) throws InstallException, TException, NotFoundInstalledPackageVersionException {
                    try {
                        String version = client.getInstalledPackageVersion(packageName);
                        if (version != null && version.equals("")) {
                            return "PACKAGE_NOT_INSTALLED";
                        }
                        else {
                            return version;
                        }
                    }
                    catch (TApplicationException e) {
                        // Only remote error type 5 means the package was not found. callService
                        // turns that case into "PACKAGE_NOT_INSTALLED"; every other type becomes
                        // an IOException.
                        if (  e.getType() == 5 ) {
                            throw new NotFoundInstalledPackageVersionException("NotFoundInstalledPackageVersionException", e);
                        } else {
                            throw new TException("TApplicationException", e);
                        }
                    }
                }
            },
            "Cannot get installed package version from remote install service" );
    }

    /**
     * Installs an application with the given ASIN
     */
    @Override
    public AsyncFuture<Void> installByASIN( final String asin ) {
        return callService( new ClientConnected<Void>() {
                @Override
                public Void connected(InstallService.Iface client) throws InstallException, TException {
                    client.installByProductId(asin);
                    return null;
                }
            },
            "Cannot install product from remote install service" );
    }

    public interface ClientConnected<T> {
        T connected(InstallService.Iface client)
            throws InstallException, TException, NotFoundInstalledPackageVersionException;
    }

    public class NotFoundInstalledPackageVersionException extends Exception {
        private NotFoundInstalledPackageVersionException(String message, Throwable cause) {
            super(message, cause);
        }
    }


    /**
     * Opens a fresh connection for each call and always closes it, even when the call fails.
     * Failures reach the future as an IOException carrying performingActionError as its message.
     */
    private <T> AsyncFuture<T> callService(final ClientConnected<T> connClient,
                                             final String performingActionError) {
        // This cast holds only because InstallServiceExecutor.newTaskFor makes every submitted
        // task an AsyncFutureTask.
        return (AsyncFuture<T>) mExecServ.submit( new Callable<T>(){
            @Override
            public T call() throws IOException {
                Connection<InstallService.Iface, InstallService.Client> conn =
                        WhisperPlayInstallServiceAdaptor.getConnection(mWPDevice);
                Log.d(TAG, "callService.run() - connection="+conn);
                try {
                    InstallService.Iface client = conn.connect();
                    Log.d(TAG, "callService.run() - client="+client);
                    return connClient.connected(client);
                }
                catch(NotFoundInstalledPackageVersionException e) {
                    // Unchecked cast. It is right only when T is String, as it is for
                    // getInstalledPackageVersion, the only caller that throws this exception.
                    return (T) "PACKAGE_NOT_INSTALLED";
                }
                catch(InstallException e) {
                    Log.e(TAG, "InstallException: ",e);
                    throw new IOException(performingActionError, e);
                }
                catch(Exception e) {
                    Log.e(TAG, "Exception: ",e);
                    throw new IOException(performingActionError, e);
                }
                finally {
                    conn.close();
                }
            }
        });
    }


    /**
     * No core thread, one maximum thread and an unbounded queue: tasks never run in parallel and
     * are never rejected for lack of space.
     */
    public class InstallServiceExecutor extends ThreadPoolExecutor {

        public InstallServiceExecutor() {
            // Core pool size is 0 and Max pool size is 1, 0 keep alive time
            super(0, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        /**
         * Shuts the pool down once the garbage collector finalizes the executor. Tasks already
         * queued still run.
         */
        public void finalize(){
            this.shutdown();
        }

        // These two methods work together to create a future task
        // implementation that can be "notified" when it is finished
        // work.
        @Override
        public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            return new AsyncFutureTask<T>(callable);
        }
        @Override
        public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            return new AsyncFutureTask<T>(runnable, value);
        }

        // get around not having direct access to the RunnableFuture 
        // returned by newTaskFor
        // by overriding this accessor method as well
        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return (Future<T>) super.submit(task);
        }
    }

    /**
     * A FutureTask that can notify a single listener once it completes, whether it succeeds, fails
     * or is cancelled.
     */
    public class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T> {

        public AsyncFutureTask(Runnable r, T result) {
            super(r, result);
        }

        public AsyncFutureTask(Callable<T> callable) {
            super(callable);
        }

        private FutureListener<T> mListener;

        /**
         * Synchronized with getAsync, so a listener is either called here or, if the task is
         * already done, in getAsync. It is never missed and never called twice by the two paths.
         */
        @Override
        public synchronized void done() {
            if (mListener != null) {
                mListener.futureIsNow(this);
            }
        }

        /**
         * Provide your future listener instance and be informed when either this future is done, or
         * when it is fulfilled (next time)
         *
         * @param fl listener to notify
         */
        @Override
        public synchronized void getAsync(FutureListener<T> fl) {
            // Only one listener is kept. A later call made before completion replaces the earlier
            // listener.
            if( isDone() == true ){
                fl.futureIsNow(this);
            } else {
                mListener = fl;
            }
        }
    }

}
