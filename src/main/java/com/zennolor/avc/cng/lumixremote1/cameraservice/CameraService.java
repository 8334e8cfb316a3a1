/*
 * A bound Android service that owns a single CameraCommander and gives clients access to it
 * through CameraBinder. The binder hands out two facades, IControl and IRecord. Most facade calls
 * wrap a CameraCommander MSG_ code, with an optional object, in a message sent to the commander; a
 * few read or change the commander directly. onCreate first works out the phone's own IP address
 * and then builds the commander, passing the service in as listener. Status updates then fan out
 * to every registered status listener, and events go to one event listener. Bindings are counted.
 * The last unbind schedules stopSelf on a Timer, and a new bind before the timer fires cancels it.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraService extends Service implements ICameraStatusListener, ICameraEventListener {
	public final static String FOLDER_ROOT = null;

	private static final String TAG = "CameraService";

	private static final String KEY_SSID = "KEY_SSID";
	private static final String KEY_SERVERIP = "KEY_SERVERIP";
	private static final String PREFS_PRIVATE = "com.zennolor.avc.pavct.movieRemote.privatePref";

	/**
	 * Set in onCreate to the phone's own address as text: taken from Wi-Fi when it reports one,
	 * otherwise the first non-loopback interface address, otherwise 0.0.0.0.
	 */
	private String mMyIp;
	private CameraBinder mCameraBinder = new CameraBinder();
	/**
	 * The list itself is the lock. Registration, removal and the fan-out in onReceiveStatus all
	 * synchronize on it, so listeners never change while a status is being delivered.
	 */
	private List<ICameraStatusListener> mStatusListenerList = new LinkedList<ICameraStatusListener>();

	/**
	 * Never assigned here, so onCreate passes null to setNetworkAddress.
	 */
	private String mCameraIp = null;
	/**
	 * Number of live bindings. onBind raises it and onUnbind lowers it; both methods are
	 * synchronized on the service.
	 */
	private int mRefCnt = 0;
	/**
	 * Non-null from the last unbind until either the next bind or onDestroy cancels it.
	 */
	private Timer mDestroyTimer = null;
	/**
	 * Holds at most one listener, and a later set replaces the earlier one. While it is null,
	 * events are dropped.
	 */
	private ICameraEventListener mEventListener = null;
	private CameraCommander mCamCommander = null;

	/**
	 * Most calls post CameraCommander's MSG_ commands to mCamCommander. mCamCommander is assigned
	 * in onCreate, so these methods rely on the service having been created.
	 */
	private IControl mControl = new IControl() {
		@Override
		public byte getState() {
			// Unlike the message-based calls, these getters and clearNotify call the commander
			// directly on the caller's thread.
			return mCamCommander.getState();
		}

		@Override
		public CameraStatus getStatus() {
			return mCamCommander.getStatus();
		}

		@Override
		public void clearNotify(final int notify) {
			mCamCommander.clearNotify(notify);
		}

		@Override
		public void pingCamera() {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_PING));
		}

		@Override
		public void searchDevice() {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_DEVSEARCH));
		}

		@Override
		public void stopSearchDevice() {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_STOPDEVSEARCH));
		}

		@Override
		public Collection<UpnpDevice> getUpnpDeviceList() {
			return mCamCommander.getUpnpDeviceList();
		}

		@Override
		public void connect(final UpnpDevice udev) {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_CONNECT, udev));
		}

		@Override
		public void disconnect() {
			// Called directly on the commander rather than sent as a message, so it runs on the
			// caller's thread.
			mCamCommander.disconnect();
		}

		@Override
		public void setRecordMode() {
			Dbg.d(TAG, "setRecordMode ");
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_RECMODE));
		}

		@Override
		public void setPlayMode() {
			Dbg.d(TAG, "setPlayMode ");
			Dbg.a(false);
		}

		@Override
		public void setRecordParam(final RecordParam param) {
			// The caller's RecordParam object itself goes into the message, not a copy.
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_SET_RECPARAM, param));
		}

		@Override
		public RecordParam getRecordParam() {
			return mCamCommander.getRecordParam();
		}

		@Override
		public void setCameraParam(final CameraParam param) {
			// The CameraParam goes into the message as-is, together with whatever changed flags it
			// carries.
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_SET_CAMERAPARAM, param));
		}

		@Override
		public CameraParam getCameraParam() {
			return mCamCommander.getCameraParam();
		}

		@Override
		public void setCameraEventListener(final ICameraEventListener listener) {
			mEventListener = listener;
		}

		@Override
		public void setCameraStatusListener(final ICameraStatusListener listener) {
			synchronized (mStatusListenerList) {
				// The check uses identity (==), so registering the same listener twice still
				// notifies it only once per status.
				for (final ICameraStatusListener csl : mStatusListenerList) {
					if (csl == listener) {
						return;
					}
				}
				mStatusListenerList.add(listener);
			}
		}

		@Override
		public void unsetCameraStatusListener(final ICameraStatusListener listener) {
			synchronized (mStatusListenerList) {
				// Removing a listener that is not in the list leaves the list unchanged.
				mStatusListenerList.remove(listener);
			}
		}

		// Each call's thread starts that call's own intent.
		@Override
		public void startActivity(final Intent intent) {
			 System.gc();

			 Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Dbg.d(TAG, "startActivity " + intent.getClass());
		            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
		            // Service context, which has no task of its own.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            CameraService.this.startActivity(intent);
				}

			 });
			 t.start();
		}
	};

	private IRecord mRecord = new IRecord() {

		@Override
		public void setLiveStreamListener(final ILiveStreamListener listener) {
			mCamCommander.setLiveStreamListener(listener);
		}

		@Override
		public void liveStreamStart() {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_LIVE_START));
		}

		@Override
		public void liveStreamStop() {
			Dbg.d(TAG, "liveStreamStop");
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_LIVE_STOP));
		}

		@Override
		public void recordStart() {
			Dbg.d(TAG, "recordStart");
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_REC_START));
 		}

		@Override
		public void recordStop() {
			Dbg.d(TAG, "recordStop");
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_REC_STOP));
		}

		@Override
		public void takePicture() {
			Dbg.d(TAG, "takePicture");
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_TAKE_PICTURE));
		}

		@Override
		public void zoomTele(final boolean fastZoom) {
			// The fast-zoom flag travels boxed as the message's object.
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_ZOOM_TELE, Boolean.valueOf(fastZoom)));
		}

		@Override
		public void zoomWide(final boolean fastZoom) {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_ZOOM_WIDE, Boolean.valueOf(fastZoom)));
		}

		@Override
		public void zoomStop() {
			mCamCommander.sendMessage(mCamCommander.obtainMessage(CameraCommander.MSG_ZOOM_STOP));
		}
	};

    /**
     * Every onBind returns this same instance, so all clients reach the same two facade objects
     * and the same commander.
     */
    public class CameraBinder extends Binder {
        public IControl getControl() {
            return mControl;
        }

        public IRecord getRecord() {
        	return mRecord;
        }
    }

    private void setDebuggable() {
        final PackageManager man = getPackageManager();
        ApplicationInfo info = null;

        try {
            info = man.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Dbg.enableAssert(true);
            Dbg.a(false);
        }

        if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            Dbg.enableAssert(true);
            Dbg.enableMessage(true);
        }
    }

    private String getIpAddress() {
        try {
            for (final Enumeration<NetworkInterface> netIFs = NetworkInterface.getNetworkInterfaces(); netIFs.hasMoreElements();) {
                final NetworkInterface netIF = netIFs.nextElement();
                for (final Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements();) {
                    final InetAddress ip = ipAddrs.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (final SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    private void getNetworkSettings() {
        // get my ip address
        final WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        final int ipaddr = wifiInfo.getIpAddress();
        // An address of 0 from WifiInfo means Wi-Fi has no IPv4 address, so the interface scan is
        // used instead.
        if (ipaddr != 0) {
            mMyIp = new StringBuilder(String.valueOf((ipaddr >> 0) & 0xFF)).append(".").append((ipaddr >> 8) & 0xFF)
                    .append(".").append((ipaddr >> 16) & 0xFF)
                    .append(".").append((ipaddr >> 24) & 0xFF).toString();
        } else {
            mMyIp = getIpAddress();
        }
        Dbg.d(TAG, "My IP Address = " + mMyIp);
    }

    @Override
    public synchronized IBinder onBind(final Intent intent) {
        Dbg.d(TAG, "onBind " + intent);
        // A bind that arrives before the self-stop timer fires cancels it, so the service stays
        // alive for the new client.
        mRefCnt++;
        if (mDestroyTimer != null) {
        	mDestroyTimer.cancel();
        	mDestroyTimer.purge();
        	mDestroyTimer = null;
        }

        return mCameraBinder;
    }

    @Override
    public synchronized boolean onUnbind(final Intent intent) {
        Dbg.d(TAG, "onUnbind " + intent);
        boolean ret = false;
        // Service.onUnbind returns false by default, so later binds come back through onBind
        // instead of onRebind.
        ret = super.onUnbind(intent);
        mRefCnt--;

        if (mRefCnt <= 0) {
            final TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    Dbg.d(TAG, "CameraService - StopSelf");
                    stopSelf();
                }
            };
        	mDestroyTimer = new Timer();
        	// stopSelf runs on the Timer's own thread about 1 ms later, outside this synchronized
        	// method.
        	mDestroyTimer.schedule(tt, 1);
        }

        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.d(TAG, "onCreate");

        // This must run before the commander is built, because mMyIp is handed to
        // setNetworkAddress right after.
        getNetworkSettings();

        // The service is passed for all three arguments. It implements both listener interfaces,
        // so commander callbacks arrive at onReceiveStatus and onEventReceived below.
        mCamCommander = new CameraCommander(this, this, this);
        mCamCommander.setNetworkAddress(mCameraIp, mMyIp);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Returned for every start request; the intent itself is not read.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        Dbg.d(TAG, "onDestroy");
        // The thread of a self-stop timer ends with the service.
        if (mDestroyTimer != null) {
        	mDestroyTimer.cancel();
        }
        if (mCamCommander != null) {
            mCamCommander.destroy();
        }
        super.onDestroy();
    }

	@Override
	public void onReceiveStatus(final CameraStatus status) {
		if (mStatusListenerList != null) {
			synchronized(mStatusListenerList) {
				for (final ICameraStatusListener listener : mStatusListenerList) {
					// addRef is called once per listener before the same object is handed over, so
					// each listener holds its own reference to release. With two listeners, a
					// count of 1 becomes 3. The caller's own reference is not released here.
					status.addRef();
					listener.onReceiveStatus(status);
				}
			}
		}
	}

	@Override
	public void onEventReceived(final int event, final Object object, final int param1, final int param2) {
		if (mEventListener != null) {
			mEventListener.onEventReceived(event, object, param1, param2);
		}
	}
}
