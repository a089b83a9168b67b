package com.example.appcontrole;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one command to the machine as a single UDP datagram, on its own thread. The machine
 * answers to this phone's port 6554, where Server listens.
 */
public class Client extends Thread {

    /**
     * The machine's address on its own Wifi network. The "maquina.ip" system property points it
     * elsewhere, e.g. at 127.0.0.1 for the machine's stand-in.
     */
    static final String IP = System.getProperty("maquina.ip", "192.168.4.1");

    /**
     * The machine's port. It is not 6554, so that the stand-in and Server can share one computer.
     */
    public static final int PORTA = 6555;

    private final String dado;

    public Client(String dado) {
        this.dado = dado;
    }


    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] buf = dado.getBytes();
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(IP), PORTA));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
