package com.fenbetix.protocol.snmp;

import com.fenbetix.util.Logger;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * SnmpTrapdSession is used to receive SNMPv1/v2c/v3 traps from other SNMP
 * agents. The execution flow is:
 *  
 * -# Create a SnmpTrapdSession instance.
 * -# Start the listening loop by calling waitForTrap method.
 * -# Each received packet is handed to an executor for processing.
 * -# To stop listening, call close() method.
 * 
 *  
 */
public class SnmpTrapdSession extends SnmpEngineSession {

    private DatagramSocket socket;
    private DatagramPacket packet;

    /**
     * 131072 bytes, which is more than the 65507-byte maximum IPv4 UDP payload, so a datagram is
     * never cut short by this buffer.
     */
    private int bufferSize = 1024 * 128;

    // USM variables
    byte[] engineId = new byte[] {};
    /**
     * Incremented by getEngineTime when elapsed seconds reach 2147483647, and held at
     * Integer.MAX_VALUE.
     */
    protected static int _engineBoots = 0;
    // startTime
    static long startTime = System.currentTimeMillis();

    private static SnmpCounter32 trapCounter = new SnmpCounter32();
    private static SnmpCounter32 droppedCounter = new SnmpCounter32();

    private PooledExecutor executor = null;

    /**
     * Creates a SnmpTrapdSession to listen for Trap on default port 162.
     *  
     */
    public SnmpTrapdSession() throws SocketException {
        this(162);
    }

    /**
     * Creates a SnmpTrapdSession with the specified local port to listen for
     * Trap.
     *  
     */
    public SnmpTrapdSession(int localPort) throws SocketException {
        this(localPort, null);
    }

    /**
     * Creates a SnmpTrapdSession with the specified local port and local
     * address to listen for Trap.
     *  
     */
    public SnmpTrapdSession(int localPort, InetAddress localAddress) throws SocketException {
        super(0);

        if (localAddress == null) {
            socket = new DatagramSocket(localPort);
            if (VarBindContainer.flag != 0) {
                socket = new DatagramSocket(localPort, localAddress);
            }

        } else {
            socket = new DatagramSocket(localPort, localAddress);
        }

        // Must run after the socket exists; it also allocates the receive packet.
        setReceiveBufferSize(bufferSize);

        // Received packets are queued and handled in turn on the executor's pool thread.
        executor = new PooledExecutor(new LinkedQueue());
        // State 0: the socket is bound but not listened on yet, and close releases it. waitForTrap
        // sets the state to 1 when it starts; 3 is the stopped state checked by waitForTrap and
        // close.
        _state = 0;

    }

    /**
     * Listens for the incoming Trap on the calling thread, and returns once close() is called.
     */
    public void waitForTrap() {
        // A session closed before it listened stays closed, and the loop below returns at once.
        if (_state != 3)
            _state = 1;
        // The loop exits only when state is 3. Receive errors are ignored, so one bad packet does
        // not stop listening.
        while (true) {
            if (_state == 3) {
                return;
            }
            try {
                receivePacket(); // blocking method
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the thread to listen for the incoming Trap.
     */
    public synchronized void close() {
        if (_state == 3) {
            return;
        }
        // State 2 marks a shutdown in progress. State 3 is set only after the socket is closed.
        _state = 2;
        executor.shutdownNow();
        super.close();

        socket.close();
        _state = 3;
    }

    public void addV3Params(String user, String authProtocol, String authPassword, String privPassword,
            byte[] engineID) {

        UsmCrypto.ensureCryptoProvider();
        UsmUser usmUser = null;
        // Both the name and the engine ID are needed to look up or key a user.
        if (user == null) {
            throw new RuntimeException("Null user name");
        }
        if (engineID == null) {
            throw new RuntimeException("Null engine ID");
        }
        usmUser = lookupUsmUser(user, engineID);
        if (usmUser != null) {
            configureUsmUser(usmUser, authProtocol, authPassword, privPassword);
            if (VarBindContainer.flag == 0) {

                return;
            }
        }

        usmUser = new UsmUser(user, authProtocol, authPassword, privPassword, engineID);
        addUsmUser(usmUser);

        addEngine(engineID);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getEngineID() {
        return engineId;
    }

    protected static int getEngineTime() {
        // Whole seconds since class load. For example, 2147483650 s returns 3 and adds one boot.
        long timeSince = System.currentTimeMillis() - startTime;
        timeSince = timeSince / 1000L;

        if (timeSince >= 2147483647L) {
            timeSince = timeSince - 2147483647L;
            if (_engineBoots < Integer.MAX_VALUE) {
                _engineBoots++;
            }
        }
        return (int) timeSince;
    }

    public void setEngineID(byte[] engineID) {
        this.engineId = engineID;
    }

    /**
     * Changes size of internal socket buffer. Note: the receive buffer may not
     * actually be able to be set as large as specified. When this property is
     * set with a SnmpTrapdSession, the OS might return an error. The OS may do
     * this if the size specified is small.
     * 
     * @param size
     *            the desired buffer size.
     */
    public void setReceiveBufferSize(int size) {
        bufferSize = size;
        // try setting socket buffer size
        try {
            socket.setReceiveBufferSize(bufferSize);
        } catch (SocketException se) {
            try {
                // If the OS rejects the size, the packet is sized to what the socket reports
                // instead.
                bufferSize = socket.getReceiveBufferSize();
            } catch (SocketException se2) {
                Logger.error(se2);
            }
        }

        // A new packet buffer is allocated on every call, matching the current size.
        byte[] packetBuf = new byte[bufferSize];
        packet = new DatagramPacket(packetBuf, bufferSize);
        packet.setLength(bufferSize);
    }

    /**
     * Returns the current value of the internal socket buffer size.
     */
    public int getReceiveBufferSize() {
        try {
            return socket.getReceiveBufferSize();
        } catch (SocketException se) {
            Logger.error(se);
            return 0;
        }
    }

    public DatagramSocket getSocket() {
        return socket;
    }

    SnmpDataType receivePacket() throws IOException, SnmpDecodingException {
        SnmpDataType result = null;
        // receive shrinks the packet length to the last datagram's size, so the length must be
        // reset or later datagrams would be cut to it.
        packet.setLength(bufferSize);
        socket.receive(packet);
        int plen = packet.getLength();
        byte[] objData = packet.getData();
        // The copy keeps the task's bytes separate from the shared buffer, which the next receive
        // overwrites.
        byte[] packetData = new byte[plen];
        System.arraycopy(objData, 0, packetData, 0, plen);
        TrapTask task = new TrapTask(this, packetData, plen, packet.getAddress(), packet.getPort());
        try {
            executor.execute(task);
        } catch (InterruptedException e) {
            Logger.error(e);
        }
        // Always null; the packets are handled by the tasks.
        return result;
    }

    static DatagramSocket socketOf(SnmpTrapdSession sess) {
        return sess.socket;
    }

    static SnmpCounter32 getTrapCounter() {
        return trapCounter;
    }

    static SnmpCounter32 getDroppedCounter() {
        return droppedCounter;
    }
}
