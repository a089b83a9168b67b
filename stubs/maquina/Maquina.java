/*
 * Stand-in for the machine, a device that can't be had here. It listens on 127.0.0.1 at Client's
 * port, keeps the outputs that "10,10,<bits>,1,C" sets and the address that "20,20,<n>,1,C" sets,
 * and answers every packet to its sender's port 6554 with "20,20,<address>,<outputs>,0".
 * By hand: java -cp target/classes maquina.Maquina
 */
package maquina;

import com.example.appcontrole.Client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Maquina extends Thread {

    private final DatagramSocket socket;
    private int endereco = 1;
    private int saidas;

    public Maquina() throws IOException {
        socket = new DatagramSocket(Client.PORTA, InetAddress.getLoopbackAddress());
    }


    @Override
    public void run() {
        byte[] buf = new byte[64];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String[] campos = new String(packet.getData(), 0, packet.getLength()).split(",");
                if (campos[0].equals("10"))
                    saidas = Integer.parseInt(campos[2]);
                else if (campos[0].equals("20"))
                    endereco = Integer.parseInt(campos[2]);
                byte[] resposta = ("20,20," + endereco + "," + saidas + ",0").getBytes();
                socket.send(new DatagramPacket(resposta, resposta.length, packet.getAddress(), 6554));
            }
        } catch (IOException e) {
            // closed
        }
    }


    public void close() {
        socket.close();
    }


    public static void main(String[] args) throws IOException {
        new Maquina().start();
        System.out.println("Máquina em 127.0.0.1:" + Client.PORTA);
    }
}
