/*
 * Stand-in for the tunnel device: under Robolectric VpnService.Builder.establish() returns null,
 * and this shadow returns the read end of a pipe instead. Registered in robolectric.properties.
 */
package vpnlib;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // This is a read-only end, so writes to it fail, while a real tun descriptor takes both
        // reads and writes.
        return ParcelFileDescriptor.createPipe()[0];
    }
}
