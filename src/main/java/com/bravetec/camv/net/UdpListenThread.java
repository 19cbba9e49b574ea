/*
 * Listens on UDP port 15432 until stopped and forwards every datagram whose first byte is 1 to the
 * handler as a message with what 1. run only binds the socket and hands the receive loop to an
 * RxJava new-thread scheduler, so it returns at once. stopListening ends the loop by clearing the
 * flag and closing the socket.
 */
package com.bravetec.camv.net;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

//持续监听UDP广播的线程
public class UdpListenThread extends Thread {
    //声明一个socket接口，用来接收广播消息
    private DatagramSocket socket = null;

    private WifiManager.MulticastLock multicastLock;
    Handler handler;
    public Boolean running = true;

    public UdpListenThread(Handler handler, WifiManager.MulticastLock multicastLock) {
        this.handler = handler;
        this.multicastLock = multicastLock;
    }

    @Override
    public void run() {

        // 164-byte buffer; longer datagrams are truncated. The handler gets a copy of the array,
        // since the next receive overwrites it.
        byte[] data = new byte[164];
        DatagramPacket packet;

        try {
            socket = new DatagramSocket(15432);
            packet = new DatagramPacket(data, data.length);
            DatagramSocket finalSocket = socket;
            DatagramPacket finalPacket = packet;

            //交给Rx调度器执行监听循环
            Flowable.just("")
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            listen(finalSocket, finalPacket);
                        }
                    });

        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must only be called after run has bound the socket, which is null before then. Closing the
     * socket makes a blocked receive throw, so the loop sees the cleared flag and ends.
     */
    public void stopListening() {
        running = false;
        socket.close();
    }

    private void listen(DatagramSocket socket, DatagramPacket packet) {
        System.out.println("startListener1================================================================:");

        while (running) {
            try {
                byte[] requestData = null;
                // The multicast lock is held only while waiting for a datagram, and it is released
                // in finally even when receive throws.
                multicastLock.acquire();
                try {
                    //接收广播消息。
                    socket.receive(packet);
                } finally {
                    multicastLock.release();
                }
                requestData = packet.getData().clone();
                //只处理首字节为1的数据
                if (requestData[0] == 1) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = requestData;
                    handler.sendMessage(msg);
                }
                // The 100-millisecond pause caps forwarding at about ten datagrams per second;
                // datagrams arriving meanwhile wait in the socket's receive buffer.
                Thread.sleep(100);
            } catch (Exception e) {
                String TAG = "TAG";
                System.out.println(TAG + ":" + e.toString());
            }
        }
        // After stopListening has already closed the socket, this second close has no effect.
        socket.close();
        System.out.println("tftf 开始监听 startListener end ");
    }
}
