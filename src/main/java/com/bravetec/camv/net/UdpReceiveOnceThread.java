/*
 * Waits on UDP port 15432 for a single datagram and, if its first byte is 1, forwards it to the
 * handler as a message with what 1, the same shape UdpListenThread sends. run binds the socket and
 * hands listenOnce to an RxJava new-thread scheduler, so run itself returns at once.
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
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

//接收服务广播的线程
public class UdpReceiveOnceThread extends Thread {

    Handler handler;
    Socket socket = null;
    DatagramPacket packet;
    private WifiManager.MulticastLock multicastLock;
    DatagramSocket datagramSocket = null;

    //收到一次数据后即结束监听
    public Boolean received = false;

    public UdpReceiveOnceThread(Handler handler, WifiManager.MulticastLock multicastLock) {
        this.handler = handler;
        this.multicastLock = multicastLock;
    }

    @Override
    public void run() {

        // A datagram longer than 164 bytes is cut to this size.
        byte[] data = new byte[164];

        try {
            DatagramSocket socket = new DatagramSocket(15432);
            DatagramPacket packet = new DatagramPacket(data, data.length);

            DatagramSocket finalSocket = socket;
            DatagramPacket finalPacket = packet;

            //交给Rx调度器执行监听
            Flowable.just("")
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            listenOnce(finalSocket, finalPacket);
                        }
                    });

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    private void listenOnce(DatagramSocket socket, DatagramPacket packet) {
        // The finally block closes the socket once a datagram has been received, so a failed
        // receive is retried on the still open socket.
        while (!received) {
            try {
                // The lock is taken on each attempt and released in finally, whether the receive
                // succeeded or failed.
                multicastLock.acquire();
                socket.receive(packet);

                String infoStr = packet.getAddress().getHostAddress().toString();
                byte[] infoData = packet.getData();
                // The flag is set as soon as any datagram arrives, before its first byte is
                // checked. A datagram starting with another value therefore also ends the loop
                // without reaching the handler.
                received = true;
                System.out.println("tftf infoData1 dss:" + Arrays.toString(infoData));

                if (infoData[0] == 1) {
                    System.out.println("tftf infoData:" + infoData.length);
                    System.out.println("tftf infoData1 :" + Arrays.toString(infoData));

                    Message msg = new Message();
                    msg.what = 1;
                    // The buffer itself is sent rather than a copy; no later receive writes into
                    // it, because the loop ends and the socket is closed.
                    msg.obj = infoData;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                String TAG = "TAG";
                System.out.println(TAG + ":" + e.toString());
            } finally {
                multicastLock.release();
                if (socket != null && received) {
                    socket.close();
                }
            }
        }
        System.out.println("tftf 开始监听 startListener end ");
    }
}
