package ge.getgocha.com;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ge.getgocha.com.conn.MyServerParams;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's side of the tests: the stub server, run as `java stubs/RadarServer.java` on a free
 * port, and a wait for the app's background work.
 */
public class TestHost {

    private static final List<String> serverOutput = new CopyOnWriteArrayList<>();
    private static String serverUrl;

    /**
     * Starts the stub server with stubs/radars.json once, and points the app at it.
     */
    public static synchronized void startStubServer() throws Exception {
        if (serverUrl == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/RadarServer.java", String.valueOf(port), "stubs/radars.json").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            Thread reader = new Thread(() -> {
                try (BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                    for (String line; (line = lines.readLine()) != null; )
                        serverOutput.add(line);
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            for (int i = 0; i < 600 && serverOutput.stream().noneMatch(l -> l.contains("listening")); i++)
                Thread.sleep(50);
            assertTrue("stub server did not start: " + serverOutput, server.isAlive());
            serverUrl = "http://localhost:" + port + "/";
        }
        MyServerParams.setServerUrl(serverUrl);
    }

    public static List<String> serverOutput() {
        return serverOutput;
    }

    /**
     * The class names of the services started since the last call.
     */
    public static List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            started.add(intent.getComponent().getClassName());
        return started;
    }

    /**
     * Runs the main looper until condition holds, while AsyncTasks work in the background.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
