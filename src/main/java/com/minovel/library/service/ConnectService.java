/*
 * Keeps one TCP connection to Config.TCP_SERVER_IP on port 2026, reads server replies, retransmits
 * cached packets and reconnects after losses. onHandleIntent calls startTcpDeamon and then
 * registers a receiver for network and server events. startTcpDeamon starts a reader thread that
 * opens the socket and hands each chunk read to TcpResponseHandler; it also starts the packet
 * thread once and runs the app handshake 3 s later. The static flag tcpChannelIsReady gates
 * reading and sending: the reader sets it, and any thread that sees a failure clears it. When the
 * reader ends, it marks every device offline and schedules a new startTcpDeamon through startUp.
 */
package com.minovel.library.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.APModeManager;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public class ConnectService extends IntentService {
	private static final String TAG = "ConnectService";

	/**
	 * Time of the last reconnect scheduled from a Wi-Fi CONNECTED event; later events within 3 s
	 * of it are ignored.
	 */
	private long mLastFlagTime = 0;
	private long mFLAGDURATION = (1000 * 2);// 2s, 搜索flag的重发间隔.
	/**
	 * Replaced by openTcpChannel on the reader thread and used by the packet thread and the
	 * receiver, hence volatile.
	 */
	volatile Socket socket;
	Thread initTcpChanelThread;
	volatile InputStream inStream;
	volatile OutputStream outStream;
	Thread dellPacketThread;
	/**
	 * The reader sets it from the socket state; the receiver, sendTcpPacket and the reader's exit
	 * clear it; the packet thread and startTcpDeamon read it.
	 */
	public static volatile boolean tcpChannelIsReady = false; 

	/**
	 * Created without a looper argument, so it uses the main looper, where services are
	 * constructed; message 1 opens the TCP channel there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				openTcpChannel();
			}
		}
	};
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log4j.i("BroadcastReceiver onReceive///////////////////////////");
			if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
				// 监听wifi的连接状态即是否连上了一个有效无线路由
				Log4j.i("SUPPLICANT_CONNECTION_CHANGE_ACTION");
				intent.getBooleanExtra("connected", false);

			} else if (action
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可以使用的无线热点
				Log4j.e(">>>>>   测试网络变化广播  CONNECTIVITY_CHANGE <<<<<<<<");
			} else if (action.equals("network.close")) {
				// Closing the socket makes the reader's blocking read fail, which ends the reader
				// and sends it down its own reconnect path.
				Log4j.e(">>>>>   收到TCP关闭通知  <<<<<<<<");
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				notifyNetworkDisconnect();
			} else if (action.equals("smartdevice.server.fail")) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// After a server failure, the reconnect is retried 3 s later, but only while some
				// network is active. The receiver runs on the main thread, so the Handler posts
				// there.
				tcpChannelIsReady = false;
				Log4j.e("初始化APP失败  等待重新初始化");
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					Log4j.e("移动网络可用");
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startTcpDeamon();
						}
					}, 3000);
				}
				
			} else if (action
					.equals("android.net.wifi.STATE_CHANGE")) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		        if(info.getDetailedState()== NetworkInfo.DetailedState.CONNECTED)
		        {
		        	WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					long currentTicket = System.currentTimeMillis();
					long delTimer = currentTicket - mLastFlagTime;
					// 刚启动UDP发现服务器和TCP发现服务器的时候, 发送的数据包可能在连接Wifi的过程中
					if (wifiInfo.getSSID() != null
							&& !TextUtils.isEmpty(wifiInfo.getSSID())
							&& !wifiInfo.getSSID().equals("<unknown ssid>")
							&& !wifiInfo.getSSID().contains(APModeManager.SSID) && !tcpChannelIsReady && delTimer>(1000*3)) {
						mLastFlagTime = currentTicket;
						Log4j.e("NETWORK_STATE_CHANGED_ACTION ip = "
								+ wifiInfo.getIpAddress());
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startTcpDeamon();
							}
						}, 3000);
					}
		        }
		        else if(info.getDetailedState()== NetworkInfo.DetailedState.DISCONNECTED)
		        {
		        	// Only the flag is cleared here; the reader then stops reading and idles in
		        	// 500 ms steps.
		        	tcpChannelIsReady = false;
		        	Log4j.e("network is disconnected!!!!!!");
		        	ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		        	NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo();
		        }
			}
		}
	};

	public ConnectService(String name) {
		super(name);
	}

	/**
	 * Android creates services through the no-argument constructor; the name becomes part of the
	 * worker thread's name.
	 */
	public ConnectService() {
		super("");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Blocks up to 20 s on connect. A failed connect throws, so the catch leaves socket set but
	 * unconnected and the streams unchanged.
	 */
	private void openTcpChannel() {
		try {
			if (socket != null) {
				socket = null;
			}
			socket = new Socket();
			socket.connect(new InetSocketAddress(Config.TCP_SERVER_IP, 2026),
					20 * 1000);
			socket.setReuseAddress(true);
			if (!socket.isConnected()) {
				Log4j.e("socket连接失败，重新连接");
				socket.connect(new InetSocketAddress(Config.TCP_SERVER_IP, 2026),
						20 * 1000);
				socket.setReuseAddress(true);
			}
			Log4j.e("socket连接成功");
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
		} catch (IOException e) {
			Log4j.e("openTcpChannel Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because the main thread, the service worker and a reader thread running startUp
	 * can all call it.
	 */
	private synchronized void startTcpDeamon() {
		Log4j.e("startTcpDeamon ..");
		if (tcpChannelIsReady) {
			return;
		}
		Log4j.e("TCP重连");
		Map<String, SmartDevice> smartDeviceList = DeviceManager
				.getAllSmartDevices();
		// Every known device is put back to START before reconnecting.
		for (Object key : smartDeviceList.keySet()) {
			smartDeviceList.get(key.toString()).setStatus(AbstractSmartDevice.DeviceStatus.START);
		}

		// Another connection thread still runs; it reconnects itself when it ends.
		if (initTcpChanelThread != null && initTcpChanelThread.isAlive() && initTcpChanelThread != Thread.currentThread()) {
			return;
		}
		InitTcpChanel();
		// The packet thread is started only once and keeps running across reconnects.
		if (dellPacketThread == null) {
			dellPacket();
		}
		// Handler() binds to the caller's looper: the service worker, the main thread, or the
		// looper startUp prepared. initSmartApp runs 3 s later, and only while the app status is
		// START.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log4j.e("SdkApplication.getInstance().initSmartApp()");
				if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.START)
					SdkApplication.getInstance().initSmartApp();
			}
		}, 3000);
		Log4j.e("tcpChannelIsReady = "+tcpChannelIsReady);
	}

	/**
	 * Registered on the application context, so the registration belongs to the application rather
	 * than to this service.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mFilter.addAction("network.close");
		mFilter.addAction("smartdevice.server.fail");
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mFilter.addAction("android.net.wifi.STATE_CHANGE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplication().registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplication().registerReceiver(broadcastReceiver, mFilter);
		}
	}

	/**
	 * Returns false for a null context or no active network; otherwise returns whether the active
	 * network is connected.
	 */
	private boolean isOnNet(Context context) {
		if (context == null) {
			Log.e("", "context is null");
			return false;
		}

		boolean isWifiOrMobileNetworkOK = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {

			isWifiOrMobileNetworkOK = info.isConnected();
			Log.i(TAG, "active net info:" + info);
		}
		return isWifiOrMobileNetworkOK;
	}

	/**
	 * Called at the end of a reader thread, so the Looper prepared here belongs to that reader.
	 * startTcpDeamon runs on it 3 s later, and because the caller is that reader itself, the alive
	 * check lets it through. Looper.loop blocks until the quit posted 3 s after that, about 6 s in
	 * all. If the conditions fail, nothing is scheduled and reconnecting waits for a broadcast.
	 */
	private void startUp(Context context) {
		boolean isNetworkOk = isOnNet(context);
		Log4j.e("isNetworkOk = " + isNetworkOk);
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		if (wifiInfo.getSSID() != null
				&& !TextUtils.isEmpty(wifiInfo.getSSID())
				&& !wifiInfo.getSSID().equals("<unknown ssid>")
				&& !wifiInfo.getSSID().contains(APModeManager.SSID) && !tcpChannelIsReady && isNetworkOk) {
			Log4j.e("ip = " + wifiInfo.getIpAddress());
			// 在工作线程中调用, 需要自己的Looper才能使用Handler
			Looper.prepare();
			final Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startTcpDeamon();
					// startTcpDeamon posted its handshake 3 s ahead on this looper; quit after it.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Looper.myLooper().quit();
						}
					}, 3000);
				}
			}, 3000);
			Looper.loop();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {

		Log4j.e("##########################################");
		Log4j.e("unregisterReceiver");
		Log4j.e("##########################################");
	}

	/**
	 * Reader thread: opens the socket, then reads until a failure or end of stream.
	 */
	private void InitTcpChanel() {
		initTcpChanelThread = new Thread(new Runnable() {
			@Override
			public void run() {
				openTcpChannel();
				if (socket == null) {
					Log4j.e("tcpChannel or selector is null");
					return;
				}
				Log4j.e("Open tcpChannel OK");
				try {
					// If connect failed, this is false, the loop never runs, and the thread goes
					// straight to the disconnect and reconnect steps below.
					tcpChannelIsReady = socket.isConnected();
					byte[] receive = new byte[1024];
					int bytes = 0;
					boolean run = socket.isConnected();
					while (run) {
						if (tcpChannelIsReady) {

							try {
								// Reads up to 1024 bytes; a failure ends the loop by setting run
								// to false and bytes to 0.
								bytes = inStream.read(receive);
							} catch (IOException e) {
								e.printStackTrace();
								Thread.sleep(500);
								tcpChannelIsReady = false;
								run = false;
								bytes = 0;
							}
							Log4j.e("len = " + bytes);
							if (bytes == Integer.MAX_VALUE) {
								Thread.sleep(500);
								continue;
							}
							// Only the bytes actually read are copied and passed on as hex; -1 at
							// end of stream, or 0, leaves the loop.
							if (bytes > 0) {
								byte[] tcpReceive = new byte[bytes];
								System.arraycopy(receive, 0, tcpReceive, 0,
										bytes);

								TcpResponseHandler.handleTcpResponse(ConnectService.this, HexHelper.bytesToHexString(tcpReceive, tcpReceive.length));
							} else {
								Thread.sleep(500);
								break;
							}

						} else {
							// While another thread has cleared the flag, the reader idles here in
							// 500 ms steps without reading.
							Thread.sleep(500);
							continue;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log4j.e("receive = server error");
				}
				// Every exit, normal or by exception, clears the flag, closes the socket, takes
				// devices offline and tries startUp.
				tcpChannelIsReady = false;
				Log4j.e("NioService stop..");
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// 通知SDK 网络断开连接. 然后全部设备离线.
				notifyNetworkDisconnect();
				startUp(ConnectService.this);
			}

		});
		initTcpChanelThread.start();
	}

	/**
	 * Sets every device OFFLINE, resets the app token and server MAC fields, and returns the app
	 * status to START so the next delayed handshake runs. It then broadcasts network.disconnect.
	 */
	private void notifyNetworkDisconnect() {
		Map<String, SmartDevice> smartDeviceList = DeviceManager
				.getAllSmartDevices();
		for (Object key : smartDeviceList.keySet()) {
			smartDeviceList.get(key.toString()).setStatus(
					AbstractSmartDevice.DeviceStatus.OFFLINE);
		}
		Constants.APP_TOKEN = "00000000";
		Config.SERVER_MAC = "000000000000";
		SdkApplication.getInstance().setAppStatus(SdkApplication.AppStatus.START);
		sendBroadcast(new Intent("network.disconnect"));
	}

	/**
	 * One endless thread for heartbeats and retransmits; it polls every 3 s while the channel is
	 * down and every 100 ms while it is up.
	 */
	private void dellPacket() {
		dellPacketThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (!tcpChannelIsReady) {
						try {
							Thread.sleep(3 * 1000);
							Log4j.e("dellPacket:tcpChannelIsReady="+tcpChannelIsReady);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}else{
						// Sends a heartbeat when more than 30 s have passed since the last beat
						// and the app is READY.
						if (System.currentTimeMillis()
								- SdkApplication.getInstance().mLastBeatTime > 30000L
								&& SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY) {
							SdkApplication.getInstance().heartBeat();
						}
						Map<String, RetainPacket> allCachedPacket = PacketManager
								.getAllCachedPacket();

						if (!allCachedPacket.isEmpty()) {
							for (Iterator<?> iterator = allCachedPacket
									.keySet().iterator(); iterator.hasNext();) {
								RetainPacket retainPacket = allCachedPacket
										.get(iterator.next().toString());

								if (retainPacket == null) {
									continue;
								}

								long nowTime = System.currentTimeMillis();
								long prevSendTime = retainPacket
										.getPrevSendTime(); // 第一次发送默认为0
								// A packet is sent at most twice. The first send sets count 1;
								// more than 10 s later it is resent with count 2; more than 10 s
								// after that, the count is no longer below 2, so the packet is
								// removed through the key set iterator and its observer is told
								// FAIL. Example: sent at 0 ms, resent near 10,100 ms, dropped near
								// 20,200 ms.
								if (prevSendTime == 0) {
									sendTcpPacket(retainPacket.getHexPacket());
									retainPacket.setPrevSendTime(nowTime);
									retainPacket.setCountSent(1);
								} else if (nowTime - prevSendTime > 10 * 1000) {
									int countSent = retainPacket.getCountSent();
									if (countSent < 2) {
										Log.e("dellPacket", "重发数据包");
										sendTcpPacket(retainPacket
												.getHexPacket());
										retainPacket
												.setPrevSendTime(nowTime);
										countSent++;
										retainPacket.setCountSent(countSent);
									} else {
										Log.e("dellPacket", "重发失败");
										iterator.remove();
										if (retainPacket.getPackObserver() != null) {
											retainPacket.getPackObserver()
													.notifyTcpPacketFailed(
															AbstractSmartDevice.DeviceStatus.FAIL);
										}
									}
								}
							}
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		});
		dellPacketThread.start();
	}

	/**
	 * 发送TCP包
	 */
	private void sendTcpPacket(byte[] packet) {
		// A missing or closed socket only clears the flag; no reconnect is scheduled from here.
		if (socket == null || socket.isClosed()) {
			Log4j.e("TCP is closed!!");
			tcpChannelIsReady = false;
			return;
		}

		final String hexSendData = HexHelper.bytesToHexString(packet, packet.length);

		Log4j.i("send tcp = " + hexSendData);

		try {
			Log4j.e("发送TCP包成功==" + hexSendData);
			outStream.write(packet, 0, packet.length);
			outStream.flush();
		} catch (IOException e) {
			Log4j.e("发送TCP包失败" + (e.getMessage()));
			Log4j.e("失败数据包内容 = " + hexSendData);
			e.printStackTrace();
			tcpChannelIsReady = false;
			notifyNetworkDisconnect();
			// The packet thread has no Looper, so the retry is posted to the main looper, 2 s
			// after devices are taken offline.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startTcpDeamon();
				}
			}, 2 * 1000);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		Log4j.e("onHandleIntent");
		Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		// Runs on the IntentService worker thread; the receiver is registered only after the first
		// connect attempt has started.
		startTcpDeamon();
		registerBroadcastReceiver();
	}

}
