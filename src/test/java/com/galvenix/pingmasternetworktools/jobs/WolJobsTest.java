/*
 * Job 29: Wake-on-LAN. The entry form is filled with a MAC address, 127.0.0.1 and the port of a
 * UDP socket the test listens on; Wake sends the magic packets there, and the host it saved then
 * shows in the screen's list of saved hosts.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.WakeOnLanActivity;
import com.galvenix.pingmasternetworktools.fragments.WakeOnLanRecentFragment;
import com.galvenix.pingmasternetworktools.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WolJobsTest {

    @Test
    public void wakeOnLan() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(10000);
            WakeOnLanActivity activity = Robolectric.buildActivity(WakeOnLanActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ((EditText) activity.findViewById(R.id.etMacAddress)).setText("00:11:22:AA:BB:CC");
            ((EditText) activity.findViewById(R.id.etHostOrIPAddress)).setText("127.0.0.1");
            ((EditText) activity.findViewById(R.id.etPort)).setText(String.valueOf(peer.getLocalPort()));
            ((EditText) activity.findViewById(R.id.etNoOfPackets)).setText("2");
            ((EditText) activity.findViewById(R.id.etDeviceName)).setText("Desk PC");
            activity.findViewById(R.id.btnWake).performClick();

            byte[] mac = {0x00, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC};
            for (int n = 0; n < 2; n++) {
                DatagramPacket packet = new DatagramPacket(new byte[200], 200);
                peer.receive(packet);
                assertEquals(102, packet.getLength());
                byte[] data = packet.getData();
                for (int i = 0; i < 6; i++) {
                    assertEquals((byte) 0xFF, data[i]);
                }
                for (int i = 6; i < 102; i += 6) {
                    assertArrayEquals(mac, Arrays.copyOfRange(data, i, i + 6));
                }
            }

            // The send succeeded: the host is saved and the screen turns to the saved-host list.
            RecyclerView list = null;
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (activity.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof WakeOnLanRecentFragment) {
                    list = activity.findViewById(R.id.recyclerView);
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                        break;
                    }
                }
            }
            assertTrue("saved host not listed", list != null && list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle);
            TextView macText = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDescription);
            assertEquals("Desk PC", name.getText().toString());
            assertEquals("00:11:22:AA:BB:CC", macText.getText().toString().toUpperCase());
        }
    }
}
