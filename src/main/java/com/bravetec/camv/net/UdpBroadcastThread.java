package com.bravetec.camv.net;

import app.prefs.PreferenceStore;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

//向局域网广播UDP数据的线程
public class UdpBroadcastThread extends Thread {
    private MulticastSocket multicastSocket = null;
    private DatagramSocket datagramSocket = null;
    private DatagramPacket packet = null;
    //广播地址，InetAddress对象表示IP地址
    private InetAddress broadcastAddress = null;
    private byte[] bytes;

    public UdpBroadcastThread(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public void run() {

        try {
            // Sends one datagram to the search target, by default the limited broadcast address on
            // port 15432, the port both UDP listeners bind. setBroadcast is required for that
            // address. bytes must be non-null.
            System.out.println("tftf udpBroadCast");
            datagramSocket = new DatagramSocket();
            datagramSocket.setBroadcast(true);
            // The target is the "LanSearchTarget" setting (host:port), so the probe can be aimed.
            String[] target = PreferenceStore.getInstance().getString("LanSearchTarget", "255.255.255.255:15432").split(":");
            broadcastAddress = InetAddress.getByName(target[0]);
            packet = new DatagramPacket(bytes, bytes.length, broadcastAddress, Integer.parseInt(target[1]));
            datagramSocket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }


    }
}
