/*
 * Stand-in for the desktop receiver (a renderer on another machine, not rebuilt here): listens on
 * a UDP port of this machine and prints each datagram it gets as one line.
 * Run: java stubs/receiver/Receiver.java [port]   (port defaults to Connection.PORT, 11111)
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class Receiver {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11111;
        try (DatagramSocket socket = new DatagramSocket(port)) {
            byte[] buffer = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                System.out.println(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        }
    }
}
