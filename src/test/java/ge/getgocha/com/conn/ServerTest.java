package ge.getgocha.com.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ge.getgocha.com.TestHost;
import ge.getgocha.com.db.SQLiteDBManager;
import ge.getgocha.com.lib.MyConfig;
import ge.getgocha.com.radar.Radar;
import ge.getgocha.com.radar.RadarsList;
import ge.getgocha.com.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private Application app;
    private final List<String> responses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.startStubServer();
    }

    @Test
    public void updateRadarsSavesTheServerRadarsThenCallsTheHandler() throws Exception {
        UserManager.getInstance().setRadarsList(new RadarsList(app));

        RadarsList.updateRadars(app, responses::add);
        TestHost.idleUntil(() -> !responses.isEmpty());

        assertTrue(new ServerResponse(responses.get(0)).succeed());
        Radar first = UserManager.getInstance().getRadarsList().getRadars().get(0);
        assertEquals("Rustaveli Avenue", first.getAddress());
        assertEquals(60, (int) first.getMaxspeed());
        SQLiteDBManager db = new SQLiteDBManager(app, MyConfig.DB_NAME, MyConfig.DB_VERSION);
        db.openDatabase();
        JSONArray rows = db.selectAsJsonArray("select * from g_radars where id = ?", new String[]{"1"}, null, -1, -1);
        db.closeDatabase();
        assertEquals("Rustaveli Avenue", rows.getJSONObject(0).getString("address"));
    }

    @Test
    public void refusedRequestsAndADownServerReachTheHandlerAsNotSucceeded() throws Exception {
        MyServerParams.getConnection().post(app, "ar.php", new JSONObject().put("data", new JSONObject().put("lat", 41.7)), responses::add);
        TestHost.idleUntil(() -> responses.size() == 1);
        ServerResponse refused = new ServerResponse(responses.get(0));
        assertFalse(refused.succeed());
        assertEquals("lat and lon are required", refused.getMessage());
        assertNull(refused.getResult());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MyServerParams.setServerUrl("http://localhost:" + closedPort + "/");
        RadarsList.updateRadars(app, responses::add);
        TestHost.idleUntil(() -> responses.size() == 2);
        assertNull(responses.get(1));
        assertFalse(new ServerResponse(responses.get(1)).succeed());
    }
}
