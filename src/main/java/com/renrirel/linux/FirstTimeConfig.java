/*
 * Broadcasts Wi-Fi credentials over UDP by carrying data in packet lengths rather than packet
 * contents. The constructor checks sizes, resolves the target address, builds two sync packets and
 * one 512-byte random payload, and has FtcData turn the SSID and password into a list of lengths.
 * transmitSettings starts a background loop. Each pass sends the sync pair five times, then one
 * round of length-coded packets, then waits 500 ms, until stopTransmitting sets the flag. Rounds
 * alternate between forward order and reversed groups of three, tracked by mSendOrder and
 * mSendCnt.
 */
package com.renrirel.linux;

import android.content.Context;
import android.os.AsyncTask;

import com.renrirel.iot.RMTApplication;
import com.renrirel.util.Constants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Random;

public class FirstTimeConfig {
    private boolean stopSending = true;
    private boolean mSendOrder = false; //下一轮发送顺序，false:序号从小到大发送；true:按三个一组从大到小发送
    private int mSendCnt = 0; //发送次数计数，mSendCnt满30重置为0

    private String destinationIp = "255.255.255.255";
    private InetSocketAddress sockAddr;
    private int nSync = 5;
    private int nSetup = 1;

    private FtcData ftcData;

    DatagramPacket dataSyncLBuffer = null;
    DatagramPacket dataSyncHBuffer = null;
    DatagramPacket dataWifi = null;

    /**
     * Creates a first time configuration transmitter which can be used to transmit Wi-Fi information needed to configure a Linux-powered device.
     *
     * @param ssid Name of the Wi-Fi network to which you want to connect the Linux-powered device. Maximum 32 bytes.
     * @param password Password of the Wi-Fi network to which you want to connect the Linux-powered device. Maximum 64 bytes.
     * @throws Exception Thrown if either ssid or password parameters are too long.
     */
    public FirstTimeConfig(String ssid, String password) throws Exception {
        // Limits count UTF-8 bytes, not characters, so eleven three-byte characters (33 bytes)
        // already exceed 32.
        if (ssid.getBytes("UTF-8").length > 32) {
            throw new Exception("Network name (SSID) is too long! Maximum length is 32 characters.");
        }
        if (password.getBytes("UTF-8").length > 64) {
            throw new Exception("Password is too long! Maximum length is 64 characters.");
        }
        byte[] ssidData = ssid.getBytes("UTF-8");
        byte[] keyData = password.getBytes("UTF-8");

        // 目标地址可由设置 sp_broadcast_ip 指定
        destinationIp = RMTApplication.getInstance().getSharedPreferences(Constants.SP_SERVER_IP, Context.MODE_PRIVATE)
                .getString(Constants.SP_BROADCAST_IP, destinationIp);
        // Port 10000 is fixed. getByName resolves a host name if the stored preference holds one.
        sockAddr = new InetSocketAddress(InetAddress.getByName(destinationIp), 10000);

        // The sync pair has payload lengths 1 and 3 and is always sent back to back.
        byte[] syncLBuffer = "a".getBytes();
        byte[] syncHBuffer = "abc".getBytes();
        dataSyncLBuffer = new DatagramPacket(syncLBuffer, syncLBuffer.length, sockAddr);
        dataSyncHBuffer = new DatagramPacket(syncHBuffer, syncHBuffer.length, sockAddr);

        // The contents are random and never read as data. 512 bytes cover the largest length
        // FtcData yields, 64 + 255 = 319.
        byte[] ftcBuffer = new byte[512];
        ftcBuffer = makePaddedByteArray(ftcBuffer.length);
        // Starts with length 0, and sendWifiData sets the length before every send.
        dataWifi = new DatagramPacket(ftcBuffer, 0, sockAddr);

        ftcData = new FtcData(ssidData, keyData);
    }

    private void sendSync() throws Exception {
        for (int k = 0; k < nSync; k++) {
            final DatagramSocket socket = new DatagramSocket(null);
            socket.setBroadcast(true);
            socket.send(dataSyncLBuffer);
            socket.send(dataSyncHBuffer);
            socket.close();
        }
    }

    private void sendWifiData() throws Exception {
        ArrayList<Integer> listData = ftcData.getListData();
        //数据编码在包长度中，每发送30个包暂停一次
        for (int i = 0; i < nSetup; i++){
            if(!mSendOrder){
                mSendOrder = true;
                mSendCnt = 0;
                for (int j = 0; j < listData.size();j++){
                    dataWifi.setLength(listData.get(j));
                    final DatagramSocket socket = new DatagramSocket(null);
                    socket.setBroadcast(true);
                    socket.send(dataWifi);
                    socket.close();
                    mSendCnt++;
                    if(30 == mSendCnt){
                        mSendCnt = 0;
                        Thread.sleep(100); //100ms
                    }
                }
            } else {
                mSendOrder = false;
                mSendCnt = 0;
                // Walks from the last group of three back to the first, sending each group in
                // forward order. FtcData's list holds 3 header values plus 3 per byte pair, so its
                // size is a multiple of 3; for 15 entries j runs 12, 9, 6, 3, 0.
                for (int j = listData.size() - 3; j >= 0;j -= 3){
                    for (int k = j; k < j + 3; k++){
                        dataWifi.setLength(listData.get(k));
                        final DatagramSocket socket = new DatagramSocket(null);
                        socket.setBroadcast(true);
                        socket.send(dataWifi);
                        socket.close();
                        mSendCnt++;
                        if(30 == mSendCnt){
                            mSendCnt = 0;
                            Thread.sleep(100); //100ms
                        }
                    }
                }
            }
        }
    }

    private void send() {
        try {
            while (!stopSending) {
                sendSync();
                sendWifiData();
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transmits Wi-Fi information needed to configure a Linux-powered device.
     *
     */
    public void transmitSettings() {
        stopSending = false;
        // Runs on the thread pool executor, so this long loop does not hold up AsyncTasks queued
        // on the default serial executor.
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                send();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops transmitting Wi-Fi information.
     *
     */
    public void stopTransmitting() {
        // The flag is checked only between passes, so a pass already running finishes, including
        // its sleeps.
        stopSending = true;
    }

    private byte[] makePaddedByteArray(int length) {
        byte[] paddedArray = new byte[length];
        Random random = new Random();
        random.nextBytes(paddedArray);
        return paddedArray;
    }
}
