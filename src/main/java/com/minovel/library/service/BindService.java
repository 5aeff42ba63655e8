/*
 * Listens for UDP datagrams on port 50505 and sends outgoing ones on request. onStartCommand opens
 * a non-blocking, broadcast-capable channel and a selector, then starts a worker thread that waits
 * on the selector and passes each readable datagram to receive. receive hex-encodes the payload
 * and then does one of two things: it broadcasts a MAC taken from one packet shape, or it hands
 * the string to isOneKeyFeedback, which decrypts the body with the app token and broadcasts device
 * fields. Outgoing packets arrive as "datagram.send" broadcasts and are sent from short-lived
 * threads over the same channel. onDestroy unregisters the receiver and closes the selector and
 * channel.
 */
package com.minovel.library.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.util.DataTypeConverter;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.PacketPrinterUtil;
import com.minovel.library.util.VerifyTools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

public class BindService extends Service {

	/**
	 * Shared by onStartCommand, the worker thread and onDestroy; closing it in onDestroy makes a
	 * pending select fail, which ends the worker thread through its outer catch.
	 */
	private Selector selector;
	private Thread initUdpChanelThread;
	/**
	 * Used for both receiving and sendUdpPacket, so outgoing datagrams also leave from port 50505.
	 */
	private DatagramChannel udpChannel;
	private UdpDataReceiver mReceiver;

	@Override
	public void onDestroy() {
		Log4j.e("mReceiver onDestroy");
		unregisterReceiver(mReceiver);
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (udpChannel != null) {
			try {
				udpChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		initUdpChanelThread = null;
		selector = null;
		udpChannel = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			udpChannel = DatagramChannel.open();
			udpChannel.configureBlocking(false);
			DatagramSocket socket = udpChannel.socket();
			// Address reuse must be set before bind to take effect, and the broadcast option lets
			// this same channel send to broadcast addresses.
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			// Binds on every local address; if any step here throws, the fields may stay null and
			// the worker thread returns at its null check.
			socket.bind(new InetSocketAddress(50505));
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
		InitUdpChanel();
		mReceiver = new UdpDataReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("datagram.send");
		// From Android 13 on, the not-exported flag keeps other apps' broadcasts out of this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mFilter);
		}
		Log4j.w("Udp Service started ..");
		return super.onStartCommand(intent, flags, startId);
	}

	private void InitUdpChanel() {
		initUdpChanelThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					System.err.println("udpChannel == null ?" + (udpChannel == null));
					System.err.println("selector == null ?" + (selector == null));
					if (udpChannel == null || selector == null) {
						return;
					}
					udpChannel.register(selector, SelectionKey.OP_READ, SelectionKey.OP_WRITE);
					try {
						if (udpChannel == null || selector == null) {
							System.out.println("=========null========");
						}
						// select blocks until the channel has data; the loop ends when it returns
						// 0 or the channel is closed, and the service then stops itself.
						while (udpChannel.isOpen() && selector.select() > 0) {
							// 遍历每个有可用IO操作Channel对应的SelectionKey
							Set<SelectionKey> keys = selector.selectedKeys();
							Iterator<SelectionKey> it = keys.iterator();

							while (it.hasNext()) {
								SelectionKey key = it.next();
								try {
									// 删除正在处理的SelectionKey
									it.remove();
									// 如果该SelectionKey对应的Channel中有可读的数据
									if (key.isReadable()) {
										receive(key);
									} else if (key.isAcceptable()) {
										receive(key);
									}
								} catch (IOException ex) {
									// A failed read cancels the key and closes its channel, so the
									// outer loop ends at its isOpen check.
									ex.printStackTrace();
									if (key != null) {
										try {
											// 从selector中删除该key
											key.cancel();
											// 关闭该key的Channel
											key.channel().close();
										} catch (IOException ex2) {
											ex2.printStackTrace();
										}
									}
								}
							}

							keys.clear();
						}
						selector.close();
						udpChannel.close();
						stopSelf();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		initUdpChanelThread.start();
	}

	/**
	 * 读取数据方法
	 */
	private void receive(SelectionKey key) throws IOException {
		DatagramChannel mDatagramChannel = (DatagramChannel) key.channel();
		// Holds 300 bytes per datagram; DatagramChannel drops whatever of a longer datagram does
		// not fit.
		ByteBuffer buf = ByteBuffer.allocate(300);
		if (mDatagramChannel.isConnected()) {
			mDatagramChannel.read(buf);
		} else {
			mDatagramChannel.receive(buf);
		}
		((Buffer) buf).flip();

		// Only the first limit bytes, the ones just received, are encoded, each as two hex chars.
		String receive = DataTypeConverter.bytesToHexString(buf.array(), buf.limit());
		Log4j.e("\nudp receive = " + receive + "\n");
		if (TextUtils.isEmpty(receive)) {
			return;
		}

		// The prefix is 16 hex chars (8 bytes) and the last 12 hex chars are cut off. A 40-char
		// message yields chars 16 to 27 as the MAC; a 28-char message yields an empty string.
		if (receive.startsWith("3230323641504F4B") && receive.length() >= 28) {
			String macAddress = receive.substring(16, receive.length() - 12);
			Log4j.e("AP绑定返回数据包 = " + receive);
			Intent intent = new Intent("com.smarthome.action_add_device_ap");
			intent.putExtra("smartdevice.mac", macAddress);
			sendBroadcast(intent);
		} else {
			isOneKeyFeedback(receive);
		}

	}

	/**
	 * 发送UDP数据包
	 */
	private void sendUdpPacket(final String data, final String ip, final int port) {
		// Without a channel there is nothing to send through, so the request is dropped.
		if (udpChannel == null) {
			return;
		}

		// The send runs off the caller's thread because onReceive runs on the main thread, where
		// Android forbids network I/O.
		new Thread() {
			public void run() {
				try {
					udpChannel.send(ByteBuffer.wrap(DataTypeConverter.hexStringToBytes(data)),
							new InetSocketAddress(ip, port));
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private class UdpDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// data is a hex string; a missing port falls back to Config.DEVICE_PORT.
			String data = intent.getStringExtra("data");
			String ip = intent.getStringExtra("ip");
			int port = intent.getIntExtra("port", Config.DEVICE_PORT);
			sendUdpPacket(data, ip, port);
		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	boolean isOneKeyFeedback(String data) {
		// Needs the 0024 prefix and at least 60 hex chars (30 bytes); otherwise it returns false
		// and nothing is broadcast.
		if (!data.startsWith("0024") || data.length() < 60) {
			return false;
		}
		Log.e("isOneKeyFeedback", "data:" + data);
		// The first 16 hex chars (8 bytes) stay plain; the rest is decrypted with the current app
		// token and rejoined after the header.
		String head = data.substring(0, 16);
		String content = data.substring(16);
		byte[] decrypt = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				HexHelper.hexStringToBytes(content));

		data = head + HexHelper.bytesToHexString(decrypt);
		PacketPrinterUtil.printer(data);
		// Offsets count hex chars in the rebuilt string: 30 to 41 is a 6-byte device id, 52 to 59
		// a 4-byte type, and everything from 60 the vendor code.
		String deviceId = data.substring(30, 42);
		String type = data.substring(52, 60);
		String vendorCode = data.substring(60);

		Intent intent = new Intent("com.smarthome.action_add_device");
		intent.putExtra("deviceMac", deviceId);
		intent.putExtra("deviceType", type);
		intent.putExtra("deviceVCode", vendorCode);
		sendBroadcast(intent);
		return true;
	}
}
