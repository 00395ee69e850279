package com.fenbetix;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts one of Debian's net-snmp daemons (snmpd, snmptrapd) on 127.0.0.1 with a config from
 * src/test/resources, and stops it.
 */
public class Snmpd {

    public final int port;
    public final Path dir;
    private final Process process;

    private Snmpd(String program, String config, String... options) throws Exception {
        port = freePort();
        dir = Files.createTempDirectory(program);
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/sbin/" + program, "-f", "-C",
                "-c", new File("src/test/resources/" + config).getAbsolutePath(),
                "-Lf", dir.resolve("log").toString()));
        cmd.addAll(Arrays.asList(options));
        cmd.add("udp:127.0.0.1:" + port + ",tcp:127.0.0.1:" + port);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out").toFile());
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.toString());
        pb.environment().put("MIBS", "");
        process = pb.start();
        waitForPort();
    }

    /** snmpd with snmpd.conf: communities public (read) and private (write), v3 users. */
    public static Snmpd agent() throws Exception {
        return new Snmpd("snmpd", "snmpd.conf");
    }

    /** snmptrapd with the given config; what it receives goes to {@link #received()}. */
    public static Snmpd trapReceiver(String config) throws Exception {
        return new Snmpd("snmptrapd", config, "-On");
    }

    /** What the daemon has logged so far. */
    public String received() throws IOException {
        return new String(Files.readAllBytes(dir.resolve("log")));
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    private void waitForPort() throws Exception {
        for (int i = 0; i < 100; i++) {
            // connecting (not binding) leaves the port free for the daemon to bind
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException("daemon did not start: " + new String(Files.readAllBytes(dir.resolve("out"))));
    }

    /** A port free for both UDP and TCP on this machine. */
    public static int freePort() throws IOException {
        while (true) {
            try (DatagramSocket d = new DatagramSocket()) {
                int p = d.getLocalPort();
                try (ServerSocket s = new ServerSocket(p)) {
                    return p;
                } catch (IOException taken) {
                    // try another
                }
            }
        }
    }
}
