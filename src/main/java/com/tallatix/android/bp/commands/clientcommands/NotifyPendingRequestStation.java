/*
 * Sends the head unit a notice that a request is still being processed, with an expected delay.
 * The singleton's send packs a 5-byte payload into a fixed 40-byte buffer, frames it with the
 * pending-request command code and writes it out through BPService.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

public class NotifyPendingRequestStation implements ClientCommandInterface {
    private static final String TAG = "AHA-BINARY-NotifyPendingRequestStation";
    private static NotifyPendingRequestStation instance = new NotifyPendingRequestStation();
    // status field
    private static byte PROCESSING = 1;

    private NotifyPendingRequestStation() {}

    public static NotifyPendingRequestStation getInstance() {
        return instance;
    }

    public void send(short request_id, short expected_delay) {
        try {
            // Only the first 5 bytes are filled, and the remaining 35 stay zero: request_id at
            // offsets 0 to 1, the status at 2, and the delay at 3 to 4.
            byte[] buffer = new byte[40];
            int i = 0;

            Utility.int2Byte(buffer, request_id, i, 2);
            i += 2;
            buffer[i++] = PROCESSING;
            Utility.int2Byte(buffer, expected_delay, i, 2);

            byte[] b = Utility.packageRequest(NOTIFY_PENDING_REQUEST_COMMAND_CODE, buffer);

            ALog.o(TAG, "<<<" + Utility.hexString(b));
            BPService.writeToHTM(b);
        } catch(Exception e) {
            // Failures are only logged and never rethrown, so callers cannot tell whether the
            // notice was sent.
            ALog.e(TAG, "FAILED TO SEND pending request station notification for " + request_id + ": got exception " + e.getLocalizedMessage());
        }
    }

    @Override
    public void frameResponse() {
        // This command sends a notice without expecting a reply, so this only logs an error.
        ALog.e(TAG, "We should never get to this code - frameResponse() NotifyPendingRequestStation");
    }
}
