package com.quavorio.smartlink.apptalk.GenClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.quavorio.smartlink.apptalk.EnumPacketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/** Head-unit packets arriving over the SAL link reach the generic client as their payload. */
@RunWith(RobolectricTestRunner.class)
public class GenClientListenerImplTest {
    private byte[] received;

    private final GenClientListenerImpl listener = new GenClientListenerImpl(new SALClient() {
        @Override
        public void postData(short sz, byte[] data) {
            received = data;
        }

        @Override
        public void postBulkData(int sz, byte[] data) {
            received = data;
        }
    });

    private static byte[] packet(EnumPacketType type, boolean bulk, int declaredLength, byte... payload) {
        ByteBuffer buf = ByteBuffer.allocate((bulk ? 20 : 18) + payload.length);
        buf.putInt(0, buf.capacity()).putInt(4, type.ordinal()).putInt(8, 7);
        if (bulk) {
            buf.putInt(16, declaredLength);
        } else {
            buf.putShort(16, (short) declaredLength);
        }
        buf.position(bulk ? 20 : 18);
        buf.put(payload);
        return buf.array();
    }

    @Test
    public void callbackAndBulkCallbackDeliverTheirPayload() {
        listener.methodRequest(packet(EnumPacketType.eCallback, false, 3, (byte) 1, (byte) 2, (byte) 3));
        assertArrayEquals(new byte[] {1, 2, 3}, received);
        listener.methodRequest(packet(EnumPacketType.eBulkCallback, true, 2, (byte) 9, (byte) 8));
        assertArrayEquals(new byte[] {9, 8}, received);
    }

    @Test
    public void lengthPastThePacketIsDropped() {
        listener.methodRequest(packet(EnumPacketType.eCallback, false, 4, (byte) 1, (byte) 2));
        listener.methodRequest(packet(EnumPacketType.eBulkCallback, true, -1, (byte) 1));
        assertNull(received);
    }
}
