/*
 * Checks connecting and disconnecting on screen. Each test gets a fresh AndroidHost and activity
 * and clicks play, then reads the state from host.service and the texts from the views;
 * Server_IPS.get(0) is taken as the server used. The last test needs no activity.
 */
package com.xyz.khalid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.xyz.khalid.core.OpenVpnService;
import com.xyz.khalid.core.ProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
    private AndroidHost host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost(0);
        activity = host.launch();
        // The tests read Server_IPS.get(0), which throws on an empty list, so setUp waits until at
        // least one server is loaded.
        host.runUntil(() -> !DataManager.Server_IPS.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The assert fails the test here if runUntil returns before STATE_CONNECTED. The 200 ms run
     * comes before the callers read the screen.
     */
    private void connect() throws Exception {
        activity.findViewById(R.id.play).performClick();
        host.runUntil(() -> host.service.getConnectionState() == OpenVpnService.STATE_CONNECTED);
        assertEquals(OpenVpnService.STATE_CONNECTED, host.service.getConnectionState());
        host.run(200);
    }

    @Test
    public void connectStartsTheServiceForTheChosenServer() throws Exception {
        activity.findViewById(R.id.play).performClick();
        host.run(100);
        String uuid = new TinyDB(host.app).getString("keepAliveServerUUID");
        assertEquals(DataManager.Server_IPS.get(0), ProfileManager.get(uuid).server);
        assertNotEquals(OpenVpnService.STATE_DISCONNECTED, host.service.getConnectionState());
        connect();
    }

    @Test
    public void connectedScreenShowsTimeAndGrowingTraffic() throws Exception {
        connect();
        assertEquals(activity.getString(R.string.disconnect), text(R.id.play));
        String up = text(R.id.textView22);
        // The text has two lines, a rate over a total: for example 80 bit/s on the first line and
        // 10 B on the second.
        assertTrue(up, up.matches("\\d+ bit/s\n\\d+ B"));
        host.run(2100);
        assertNotEquals(up, text(R.id.textView22));
        assertTrue(text(R.id.textView7).endsWith(" B"));
        // The pattern accepts 00:01 to 00:09, so after the waits at least one and fewer than ten
        // seconds must show as elapsed.
        assertTrue(text(R.id.time_info_tv).matches("00:0[1-9]"));
    }

    @Test
    public void disconnectDialogStopsTheVpn() throws Exception {
        connect();
        activity.findViewById(R.id.play).performClick();
        // The dialog is fetched once and reused after the second click, so btn_dscnt is clicked on
        // this same instance.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cncl).performClick();
        assertEquals(OpenVpnService.STATE_CONNECTED, host.service.getConnectionState());
        activity.findViewById(R.id.play).performClick();
        dialog.findViewById(R.id.btn_dscnt).performClick();
        host.run(200);
        assertEquals(OpenVpnService.STATE_DISCONNECTED, host.service.getConnectionState());
        assertEquals(activity.getString(R.string.connect), text(R.id.play));
        assertEquals("00:00", text(R.id.time_info_tv));
    }

    @Test
    public void aRefusedGatewayEndsDisconnectedWithItsMessage() throws Exception {
        // With the gateway closed first, the connection is refused. The expected text starts the
        // same way as the message VpnClient.connect builds for a failed connect.
        host.gateway.close();
        activity.findViewById(R.id.play).performClick();
        host.run(1000);
        assertEquals(OpenVpnService.STATE_DISCONNECTED, host.service.getConnectionState());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("Cannot reach " + DataManager.Server_IPS.get(0)));
    }

    @Test
    public void byteCountsAndElapsedTime() {
        // In bits, the count is multiplied by 8 and scaled by 1000: 125 bytes is 1000 bit, shown
        // as 1.0 kbit. In bytes it scales by 1024: 1000 stays 1000 B, and 1536 is 1.5 KB.
        assertEquals("80 bit", OpenVpnService.humanReadableByteCount(10, true));
        assertEquals("1.0 kbit", OpenVpnService.humanReadableByteCount(125, true));
        assertEquals("2.0 Mbit", OpenVpnService.humanReadableByteCount(250_000, true));
        assertEquals("1000 B", OpenVpnService.humanReadableByteCount(1000, false));
        assertEquals("1.5 KB", OpenVpnService.humanReadableByteCount(1536, false));
        assertEquals("3.0 GB", OpenVpnService.humanReadableByteCount(3L << 30, false));
        long now = System.currentTimeMillis();
        // 3 725 000 ms is 1 h 2 min 5 s, so an hour field appears.
        assertEquals("01:05", OpenVpnService.formatElapsedTime(now - 65_000));
        assertEquals("1:02:05", OpenVpnService.formatElapsedTime(now - 3_725_000));
    }
}
