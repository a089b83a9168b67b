/*
 * Background thread that binds a UDP port and passes each datagram it receives, decoded with the
 * platform default charset, to a Handler as a message with what 1 and the text as obj. The receive
 * loop ends only when an exception is thrown, as when close() is called from another thread.
 */
package com.example.appcontrole;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Server extends Thread {

    private Handler mHandler;
    private DatagramSocket socket;

    public Server(int serverPort, Handler m) throws IOException {
        this.mHandler = m;
        socket = new DatagramSocket(serverPort);

    }


    @Override
    public void run() {
        // Bytes of a datagram past the first 24 are dropped.
        byte[] buf = new byte[24];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
                while (true) {
                    socket.receive(packet);
                    String txt = new String(packet.getData(), 0, packet.getLength());
                    mHandler.sendMessage(mHandler.obtainMessage(1, txt));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
