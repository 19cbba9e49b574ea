package example.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cameras on the LAN, which can't be had: answers the app's LAN search probe
 * (UdpBroadcastThread) as a camera would, with one reply per camera of the SNIOT_CAMERAS setting
 * ("UID:PASSWORD[:PRODUCT],...", the cameras of the stand-in P2P library), sent to the prober's
 * address on port 15432 where UdpListenThread listens. It listens on the loopback at the port it
 * is given (0: any free port); the app's "LanSearchTarget" setting ("127.0.0.1:" + getPort())
 * points the probe at it. Run alone: java -cp target/classes example.camera.LanResponder PORT
 */
public class LanResponder extends Thread {
    public static final int APP_PORT = 15432;
    private final DatagramSocket socket;

    public LanResponder(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() {
        socket.close();
    }

    /** A reply record: [0] 1, [32..35] IPv4, [60..91] uid, [92..95] status 1, [96..99] type. */
    static byte[] reply(InetAddress address, String uid, int type) {
        ByteBuffer b = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, (byte) 1);
        b.position(32);
        b.put(address.getAddress());
        b.position(60);
        byte[] id = uid.getBytes(StandardCharsets.US_ASCII);
        b.put(id, 0, Math.min(id.length, 31));
        b.putInt(92, 1);
        b.putInt(96, type);
        return b.array();
    }

    @Override
    public void run() {
        byte[] probe = new byte[164];
        String cameras = System.getenv("SNIOT_CAMERAS");
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(probe, probe.length);
                socket.receive(in);
                if (in.getLength() < 32 || probe[0] != 0 || cameras == null) {
                    continue;   // not a probe (32 zero bytes and up)
                }
                for (String camera : cameras.split(",")) {
                    String[] f = camera.trim().split(":");
                    byte[] r = reply(socket.getLocalAddress(), f[0], f.length > 2 ? Integer.parseInt(f[2]) : 3);
                    socket.send(new DatagramPacket(r, r.length, in.getAddress(), APP_PORT));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        LanResponder responder = new LanResponder(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("answering LAN search probes on 127.0.0.1:" + responder.getPort());
        responder.run();
    }
}
