/*
 * Runs forever and serves one TCP connection per pass. Each pass binds port 8080, accepts a
 * client, reads everything the client sends until it closes its side, and posts the sender's
 * address plus that text to the handler as a message with what 0x222. Errors are printed and the
 * loop starts over.
 */
package com.bravetec.camv.net;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

//监听8080端口TCP请求的线程
public class TcpListenerThread extends Thread {

    Handler handler = new Handler();

    String receivedMessage;
    //等待远程设备连接的端口，类型是 Server
    ServerSocket serverSocket = null;
    Socket clientSocket = null;
    BufferedReader reader = null;

    public TcpListenerThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (true) {
            serverSocket = null;
            clientSocket = null;
            reader = null;
            try {
                // A new server socket is bound on each pass, and the finally block closes it so
                // the port is free when the next pass binds again.
                serverSocket = new ServerSocket(8080);
                //等待一个连接
                clientSocket = serverSocket.accept();

                if (clientSocket != null) {
                    StringBuilder requestDataBuilder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

                    String line = null;
                    requestDataBuilder.append(clientSocket.getInetAddress().getHostAddress());
                    // readLine drops line breaks, so lines are joined straight after the address;
                    // a client sending the lines "ab" and "cd" yields its address followed by
                    // "abcd".
                    while ((line = reader.readLine()) != null) {
                        requestDataBuilder.append(line);
                    }

                    receivedMessage = requestDataBuilder.toString().trim();
                    Message msg = new Message();
                    msg.what = 0x222;
                    msg.obj = "收到来自: \n" + receivedMessage + "\n的tcp请求\n\n";
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }

                    if (clientSocket != null) {
                        clientSocket.close();
                    }

                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
