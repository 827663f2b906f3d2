/*
 * Feeds hand-built byte packets to GenClientListenerImpl.methodRequest and records, in received,
 * the payload its SALClient gets, whichever of the two post methods is called. packet writes the
 * header the listener reads, so a test can declare a length that disagrees with the real payload.
 * The last test checks that callApi returns a reply delivered from inside the connection's own
 * write.
 */
package com.quavorio.smartlink.apptalk.GenClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavorio.smartlink.apptalk.ArrayHolder;
import com.quavorio.smartlink.apptalk.CConnection;
import com.quavorio.smartlink.apptalk.EnumPacketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/** Head-unit packets arriving over the SAL link reach the generic client as their payload. */
@RunWith(RobolectricTestRunner.class)
public class GenClientListenerImplTest {
    /**
     * JUnit makes a new instance for each test, so this starts null in every test and stays null
     * unless a payload is posted.
     */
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

    /**
     * Layout: total length as an int at 0, the type's ordinal at 4, 7 at 8, then the declared
     * payload length at 16, a short in a plain packet (header of 18 bytes) or an int in a bulk one
     * (header of 20). A plain callback with three payload bytes is 21 bytes long, declares 3 at 16
     * and holds the payload at 18 to 20.
     */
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
        // A plain packet declaring 4 bytes over 2, and a bulk packet declaring -1, must both be
        // dropped without a post, so received stays null.
        listener.methodRequest(packet(EnumPacketType.eCallback, false, 4, (byte) 1, (byte) 2));
        listener.methodRequest(packet(EnumPacketType.eBulkCallback, true, -1, (byte) 1));
        assertNull(received);
    }

    @Test
    public void aReplyArrivingWithTheWriteIsReturnedAtOnce() {
        // the head unit answers while the request is still being written
        new CConnection(listener, 1, 2, null, null, (byte) 2, -1) {
            @Override
            public int write(byte[] packetBuf, int len) {
                // The 23-byte reply holds its length 23, the eApiResponse type, the request's int
                // at 12 copied back, 5 at 16, a payload length of 1 as a short at 20 and the
                // payload byte 42 at 22.
                ByteBuffer reply = ByteBuffer.allocate(23);
                reply.putInt(0, 23).putInt(4, EnumPacketType.eApiResponse.ordinal()).putInt(12, ByteBuffer.wrap(packetBuf).getInt(12));
                reply.putInt(16, 5).putShort(20, (short) 1).put(22, (byte) 42);
                listener.methodRequest(reply.array());
                return len;
            }
        };
        ArrayHolder reply = new ArrayHolder();
        long start = System.currentTimeMillis();
        // callApi must return that 5 and fill the holder with {42}, in under two seconds, although
        // the reply was delivered before it began waiting.
        assertEquals(5, listener.callApi((short) 1, new byte[] {7}, new short[1], reply));
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertArrayEquals(new byte[] {42}, reply.mArray);
    }
}
