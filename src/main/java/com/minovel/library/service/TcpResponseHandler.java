/*
 * Decodes hex-text TCP responses from the server and routes them to waiting requests and to device
 * objects. handleTcpResponse splits packets that arrived together by their length header. It
 * decrypts everything after the 8-byte plain header with the token carried in that header, then
 * reads the fixed header fields. Forwarded packets are unwrapped to their inner command, ack and
 * device address before handleResponse runs. handleResponse resolves pending RetainPacket entries
 * in the PacketManager cache by calling their observers with success or a DeviceStatus, and for
 * device data it updates SmartDevice state and sends an in-app broadcast. Each decoded packet also
 * overwrites the static Constants.APP_TOKEN and Config.SERVER_MAC.
 */
package com.minovel.library.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.config.Constants.Ack;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.PacketPrinterUtil;
import com.minovel.library.util.VerifyTools;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TcpResponseHandler {

    public static String mURL = "http://api.iot-vendor.example/v1/message/";

    private static String sMsgType;
    private static String sMsgId;

    /**
     * tcpPacket is hex text with two characters per byte, so every offset below is a character
     * index, twice the byte offset.
     */
    public static void handleTcpResponse(Context context, String tcpPacket) throws ClassNotFoundException {

        // 52 characters are 26 bytes, the smallest size that still holds every header field read
        // below up to subCount.
        if (tcpPacket.length() < 52) {
            Log4j.w("数据包长度不够26字节 = " + tcpPacket);
            return;
        }

        // the first two bytes hold the packet length; a mismatch means several packets arrived together
        String packetLenStr = tcpPacket.substring(0, 2);
        String packetLenStr2 = tcpPacket.substring(2, 4);
        // The length is high byte * 256 + low byte, e.g. "00" and "1E" give 30 bytes, which
        // matches a 60-character string.
        int packetLenInt = (int)HexHelper.HexConverDec(packetLenStr) * 256 + (int) HexHelper.HexConverDec(packetLenStr2);
        Log.e("handleTcpResponse","subPacket:"+tcpPacket);

        if (packetLenInt != tcpPacket.length() / 2) {
            Log4j.w("可能有多包在一起的情况 = " + tcpPacket);
            // A declared length longer than what was received means the packet is incomplete, so
            // it is dropped rather than split.
            if (packetLenInt >= (tcpPacket.length() / 2)) {
                Log4j.w("数据包长度有问题 = " + tcpPacket);
                return;
            } else {
                String subPacketLenStr = tcpPacket.substring(0, 2);
                String subPacketLenStr2 = tcpPacket.substring(2, 4);
                int subPacketLenInt = (int)HexHelper.HexConverDec(subPacketLenStr) * 256 + (int) HexHelper.HexConverDec(subPacketLenStr2);
                // Example: a declared 30 bytes in a 140-character string gives a first packet of
                // 60 characters and a remainder of 80. The remainder is checked again against its
                // own header, and a leftover shorter than 52 characters is discarded by the first
                // check.
                String subPacket = tcpPacket.substring(0, subPacketLenInt*2);
                String subPacket2 = tcpPacket.substring(subPacketLenInt*2);
                Log.e("handleTcpResponse","subPacket:"+subPacket);
                // The first packet is handled before the rest, so responses are processed in
                // arrival order.
                handleTcpResponse(context,subPacket);
                handleTcpResponse(context,subPacket2);
                return;
            }
        }


        // The token occupies bytes 2 to 5 and is stored globally before decryption, so later code
        // sees the token from the most recent packet.
        String token = tcpPacket.substring(4, 4 + 8);
        String flag = tcpPacket.substring(12, 12 + 4);
        Constants.APP_TOKEN = token;

        // Only the first 8 bytes are sent in clear. The rest is decrypted with the token bytes and
        // joined back, so the offsets below still count from the start of the packet.
        String noAuthPacket = tcpPacket.substring(0, 16);
        String authPacket = tcpPacket.substring(16);
        byte[] packetDecryptP = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(token),
                HexHelper.hexStringToBytes(authPacket));

        String noEncryptPacket = noAuthPacket
                + HexHelper.bytesToHexString(packetDecryptP);

        // Decrypted layout in bytes: 8 end marker, 9 to 14 mac, 15 to 20 server mac, 21 extra
        // info, 22 read flag, 23 cmd, 24 ack, 25 sub count, with the body starting at byte 26.
        String endStr = noEncryptPacket.substring(16, 18);
        String mac =  noEncryptPacket.substring(18, 18 + 12);
        String serverMac =  noEncryptPacket.substring(30, 30 + 12);
        String additionInfo = noEncryptPacket.substring(42, 42 + 2);
        String isRead =  noEncryptPacket.substring(44, 46);
        String cmd = noEncryptPacket.substring(46, 48);
        String ack = noEncryptPacket.substring(48, 50);
        String subCount = noEncryptPacket.substring(50, 50 + 2);
        Config.SERVER_MAC = serverMac;

        Log4j.i("receive cmd=" + cmd + ", 解密后数据包为 = " + noEncryptPacket);
        PacketPrinterUtil.printer(noEncryptPacket);
        if( cmd.equals("04")){
            Log4j.e("服务器已收到转发数据");
        }


        // The ack is checked before the command, so a token-invalid or offline ack ends processing
        // whatever the command is.
        if (HexHelper.HexConverDec(ack) == Ack.AckTokenInvalid.getAck()) {
            Log4j.e("TOKEN无效, Application 重新初始化");
            SdkApplication.getInstance().regetToken();
            return;
        }

        if (HexHelper.HexConverDec(ack) == Ack.AckOffline.getAck()) {
            Log4j.e("设备离线, ACK = " + ack + ", mac = " + mac);
            Log4j.e("离线数据包为 " + noEncryptPacket);
            // The whole decrypted packet is passed because notifySmartDeviceFail skips its own
            // 52-character header for forwarded packets.
            notifySmartDeviceFail(noEncryptPacket, mac, cmd, AbstractSmartDevice.DeviceStatus.OFFLINE, "");
            return;
        }

        // Push packets end here, and no reply or cache update is made.
        if (HexHelper.HexConverDec(cmd) == Command.CmdPush.getCmd()) {
            return;
        }

        if (HexHelper.HexConverDec(cmd) == Command.CmdForward.getCmd()) {
            // Forward body layout in characters: 2 to 14 sn, 14 to 26 device mac, 26 slave id, 28
            // search flag, 30 inner cmd, 32 inner ack, 34 sub count, with the payload starting at
            // 36.
            String dataBody = noEncryptPacket.substring(52);
            String sn =  dataBody.substring(2, 14);
            String devMac =  dataBody.substring(14, 26);
            String slaveId =  dataBody.substring(26, 28);
            String isSearch =  dataBody.substring(28, 30);
            String cmd2 = dataBody.substring(30, 32);
            String ack2 = dataBody.substring(32, 34);
            String subCount2 = dataBody.substring(34, 34 + 2);
            dataBody = dataBody.substring(36);
            // The inner search flag takes the place of isRead, and the device mac replaces the
            // outer mac in the cache key.
            handleResponse(context, dataBody, (int) HexHelper.HexConverDec(cmd2), (int) HexHelper.HexConverDec(ack2),
                    (int) HexHelper.HexConverDec(isSearch), devMac);

        } else {
            handleResponse(context, noEncryptPacket.substring(52), (int) HexHelper.HexConverDec(cmd), (int) HexHelper.HexConverDec(ack),
                    (int) HexHelper.HexConverDec(isRead), mac);
        }

    }

    protected static void recPushMessage(Context context, String responseStr) {
        // The feedback is built from the body only, so responseStr must keep its 52-character
        // header.
        byte[] pushMessage = DataPacketFactory.createDataPacketPushFeedback(context, responseStr.substring(52, responseStr.length()));
        RetainPacket retainPacket = new RetainPacket();
        retainPacket.setCmd(Command.CmdPush.getCmd());
        retainPacket.setHexPacket(pushMessage);
        retainPacket.setPackObserver(new DataSendDelegate() {
            @Override
            public void notifyTcpPacketSendSucceed(Object packetObj) {
                Log4j.i("APP收到推送消息， 应答成功");
            }

            @Override
            public void notifyTcpPacketFailed(DeviceStatus deviceStatus) {
                Log4j.i("APP收到推送消息， 应答失败");
            }
        });
        // The reply is queued under a fixed key rather than a per-device key.
        PacketManager.putTcpPacket("AnyWay", retainPacket);
    }

    /**
     * cmd arrives as hex text here, not as an int. secondCmd is added to the cache key and is
     * empty for packets without a second command.
     */
    protected static void notifySmartDeviceFail(String responseStr, String mac, String cmd,
                                                DeviceStatus status, String secondCmd) {
        if (HexHelper.HexConverDec(cmd) == Command.CmdForward.getCmd()) {
            responseStr = responseStr.substring(52);
            // 后面的转发子包为设备的mac
            String sn = responseStr.substring(2, 14);
            String serverMac =  responseStr.substring(14, 26);
            String subPacketNo =  responseStr.substring(26, 28);
            String bSearch =  responseStr.substring(28, 30);
            String subCmd = responseStr.substring(30, 32);
            String subAck = responseStr.substring(32, 34);
            String isEncrypt = responseStr.substring(34, 36);
            // For forwarded packets the key uses the sn field and the inner command in place of
            // the outer mac and command.
            mac = sn;
            cmd = subCmd;
            setSmartDeviceStatus(mac, cmd, status, secondCmd);

        } else {
            setSmartDeviceStatus(mac, cmd, status, secondCmd);
        }

    }

    protected static void setSmartDeviceStatus(String mac, String cmd, DeviceStatus status, String secondCmd) {
        // The key joins the mac, cmd converted by HexConverDec and secondCmd, and it must match
        // the key the request was cached under for its observer to be reached.
        String offlineDev = mac + HexHelper.HexConverDec(cmd) + secondCmd;
        Map<String, RetainPacket> cachedPackets = PacketManager.getAllCachedPacket();
        Log4j.w("\n======= 收到离线消息, 离线设备 = " + offlineDev + " ======= ");
        if (cachedPackets.containsKey(offlineDev)) {
            RetainPacket retainPacket = cachedPackets.get(offlineDev);
            // The entry leaves the cache before its observer runs, so the callback sees a cache
            // without it.
            removeItemSafely(cachedPackets, offlineDev);
            if (retainPacket.getPackObserver() != null) {
                retainPacket.getPackObserver().notifyTcpPacketFailed(status);
            }
        }
    }

    @TargetApi(16)
    private static void puseMessage(final Context context, final String body, final long msgId, final String msgType) throws ClassNotFoundException {

    }


    /**
     * cmd and ack are already decimal ints here. responseStr is the payload after the header, and
     * mac is the address that requests were keyed with.
     */
    private static void handleResponse(Context context, String responseStr, int cmd, int ack, int isRead, String mac) {

        // These four acks end the request at once. Any cached packet for mac + cmd is removed and
        // its observer gets FAIL.
        if (ack == Ack.AckNoDevice.getAck() || ack == Ack.AckRejected.getAck()
                || ack == Ack.AckValideFail.getAck() || ack == Ack.AckConnFull.getAck()) {
            Log.e("设备连接失败","ack:"+ack);
            String notifyKey = mac + cmd;
            Map<String, RetainPacket> subCachedPackets = PacketManager.getAllCachedPacket();
            if (subCachedPackets.containsKey(notifyKey) ) {
                RetainPacket retainPacket = subCachedPackets.get(notifyKey);
                TcpResponseHandler.removeItemSafely(subCachedPackets, notifyKey);

                if (retainPacket.getPackObserver() != null) {
                    Log.e("设备连接失败", "notifyTcpPacketFailed");
                    retainPacket.getPackObserver().notifyTcpPacketFailed(DeviceStatus.FAIL);
                }
            }
            return;
        }

        // Packets flagged as read with a value of 1 stop here without touching the cache.
        if (isRead == 1) return;

        String notifyKey = "";

        // These commands are keyed by the command alone, so at most one request of each can wait
        // at a time, whatever the device.
        if (cmd == Command.CmdInit.getCmd() || cmd == Command.CmdReg.getCmd() || cmd == Command.CmdReToken.getCmd()
                || cmd == Command.CmdBeat.getCmd() || cmd == Command.CmdDataAddDeviceAp.getCmd()) {
            notifyKey = "" + cmd;

        } else if (cmd == Command.CmdDataRW.getCmd()) {
            // At least 3 bytes are needed: a 2-byte device code and a 1-byte second command.
            if( responseStr.length()<6){
                Log4j.e("\n\n##############################");
                Log4j.e("错误的数据 = " + responseStr);
                Log4j.e("##############################\n\n");
                return;
            }
            String smartDeviceCode = responseStr.substring(0, 4);
            String secondCmd = responseStr.substring(4, 6);
            // Example: mac "112233445566", a cmd value of 5 and secondCmd "01" give the key
            // "112233445566501".
            notifyKey = mac + cmd + secondCmd;
            if(ack == 0xFF){
                // Devices are looked up by mac plus the 2-byte device code, so one mac can host
                // several devices.
                SmartDevice smartDevice = DeviceManager.getSmartDevice(mac + smartDeviceCode);
                if( smartDevice == null){
                    Log4j.e("设备为null "+mac+smartDeviceCode);
                }else{
                    String dataType = responseStr.substring(4, 6);

                    // Data type "04" returns here and skips the feedback, the broadcast and the
                    // cache handling below.
                    if (dataType.equals("04")) return;


                    if( dataType.equals("01")){
                        Log4j.e("TcpResponseHandler:"+"setTypeOneData");

                        smartDevice.setTypeOneData(responseStr);

                    }else if( dataType.equals("02")){
                        smartDevice.setTypeTwoData(responseStr);
                    }else if( dataType.equals("03")){
                        // Only type "03" loses its 6-character prefix, and the shortened text is
                        // also what the broadcast carries.
                        responseStr = responseStr.substring(6, responseStr.length());
                        smartDevice.setProgramData(responseStr);
                    }else if(dataType.equals("00")){
                        smartDevice.setTypeZeroData(responseStr);
                    }else if(dataType.equals("07")){
                        smartDevice.setTypeSevenData(responseStr);
                        PacketPrinterUtil.printer(responseStr);
                    }

                    smartDevice.pushDeviceDataFeedback(dataType);

                    Intent intent = new Intent();
                    String action;
                    if(dataType.equals("07")){
                        Log4j.e("handleResponsesendBroadcast07");
                        action = "device.added";
                    }else{
                        action = "smartdevice.data.change";
                    }
                    intent.setAction(action);
                    // Setting the package limits delivery of the broadcast to receivers in this
                    // app.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("data",responseStr);
                    intent.putExtra("mac",mac);
                    intent.putExtra("slaveCode",smartDeviceCode);
                    intent.putExtra("secondCmd",secondCmd);
                    intent.putExtra("datatype",dataType);
                    context.sendBroadcast(intent);
                    Log4j.e("handleResponsesendBroadcast");
                }
            }else if (ack == Ack.AckOffline.getAck()) {
                Log4j.e("设备离线, ACK = " + ack + ", mac = " + mac);
                // The command is turned back into hex text because notifySmartDeviceFail parses it
                // with HexConverDec.
                notifySmartDeviceFail(responseStr, mac, HexHelper.DecConvertHex(cmd),
                        DeviceStatus.OFFLINE, secondCmd);
            }

        } else {
            notifyKey = mac + cmd;
        }
        Map<String, RetainPacket> subCachedPackets = PacketManager.getAllCachedPacket();
        // Success needs both a cached request and ack 0. A data packet with ack 0xFF therefore
        // updates the device above but does not end a waiting request here.
        if (subCachedPackets.containsKey(notifyKey) && ack == 0) {
            RetainPacket retainPacket = subCachedPackets.get(notifyKey);
            Log.e("设备回复的数据包", ":"+responseStr);

            TcpResponseHandler.removeItemSafely(subCachedPackets, notifyKey);
            if (retainPacket.getPackObserver() != null) {
                retainPacket.getPackObserver().notifyTcpPacketSendSucceed(responseStr);
            }

        } else if (cmd == Command.CmdDataRW.getCmd()) {
            // read/write data was already handled above

        } else if (cmd == Command.CmdDelete.getCmd() && subCachedPackets.containsKey(notifyKey) && ack == 0x40) {
            RetainPacket retainPacket = subCachedPackets.get(notifyKey);
            TcpResponseHandler.removeItemSafely(subCachedPackets, notifyKey);

            if (retainPacket.getPackObserver() != null) {
                retainPacket.getPackObserver().notifyTcpPacketFailed(DeviceStatus.FAIL);
            }

        } else if (cmd == Command.CmdOfflinePush.getCmd()) {
            // offline pushes need no handling here

        } else {
            Log4j.w("UnSupportted Packet = " + cmd);
        }
    }

    /**
     * Iterates the key set and removes the first key whose text equals key. Removing through the
     * key-set iterator also removes the map entry, and the loop stops after one match.
     */
    protected static void removeItemSafely(Map<String, RetainPacket> cachedPacket, String key) {
        Set<?> set = cachedPacket.keySet();
        for (Iterator<?> it = set.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj.toString().equals(key)) {
                it.remove();
                break;
            }
        }
    }
}
