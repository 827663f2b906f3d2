/*
 * A command-line dumper for files written by BinaryDataLogger and for raw protocol packet files.
 * main sniffs the first four bytes to choose a file type. Log files are read record by record
 * until the stream ends. Raw files are read as one packet whose length comes from its header. Each
 * packet is printed through HexDump with its opcode's name from sCommandNames. fileType must run
 * before printBinaryFile, because it sets the shared static sBinaryFilePacketLength. Each log
 * record holds a long timestamp, an int character count, the UTF-16 message characters, an int
 * data length, the data bytes and the end-of-message marker.
 */
package com.tallatix.android.logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BinaryDataLogReader {

    private final static int BINARY_DATA_LOG_FILE = 0;
    private final static int BINARY_DATA_FILE = 1;
    private final static int HEX_TEXT_FILE = 2;

    /**
     * Set from header bytes 2 and 3 by fileType or isLogFile, and zero until one of them runs.
     */
    private static int sBinaryFilePacketLength = 0;

    // Scratch buffer the trailing end-of-message marker of each record is read into
    private final static byte[] sEomMarker = new byte[BinaryDataLogger.EOM_MARKER.length];

    private DataInputStream mInputStream;

    public BinaryDataLogReader(String fileName) {
        try {
            // If opening fails, the exception is printed and mInputStream stays null. read then
            // returns null, so printLogFile stops at once.
            mInputStream = new DataInputStream(new FileInputStream(new File(fileName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same header test as fileType but tells only two cases apart. It returns false only
     * for the raw-packet header, and it also sets sBinaryFilePacketLength.
     */
    private static boolean isLogFile(String fileName) {
        DataInputStream input;
        boolean isLogFile=true;
        try {
            input = new DataInputStream(new FileInputStream(new File(fileName)));
            byte[] buf = new byte[4];
            int readCount = input.read(buf);
            // Two leading 0xB6 bytes mark a raw packet. Its length follows in bytes 2 and 3, low
            // byte first: B6 B6 20 00 gives 32.
            if((byte)0xB6==buf[0] && (byte)0xB6 == buf[1]) {
                isLogFile=false;
                sBinaryFilePacketLength = (Integer)getUnSignedIntVal(buf, 2, 2);
                int len = sBinaryFilePacketLength;
                System.out.println("len = " + len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (isLogFile);
    }

    private static int fileType(String fileName) {
        DataInputStream input = null;
        // Log file is the default, so any file whose first two bytes don't match a known header is
        // treated as a log. That includes an empty file: read returns -1 and leaves buf all zero.
        int filetype=BINARY_DATA_LOG_FILE;
        try {
            input = new DataInputStream(new FileInputStream(new File(fileName)));
            byte[] buf = new byte[4];
            int readCount = input.read(buf);
            if((byte)0xB6==buf[0] && (byte)0xB6 == buf[1]) {
                filetype=BINARY_DATA_FILE;
                sBinaryFilePacketLength = (Integer)getUnSignedIntVal(buf, 2, 2);
            } else if ('B'==buf[0] && '6' == buf[1]){
                filetype = HEX_TEXT_FILE;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (filetype);
    }

    /**
     * Indexed by opcode. The 29 entries cover 0x00 to 0x1C, so opcode 0x0C prints "Select Station
     * For Playback" and 0x1D or above prints "unknown".
     */
    private final static String[] sCommandNames = {
            "unknown command 00",
            "Start Peer Session",
            "Vehicle Information Update",
            "unknown command 03",
            "Query Stations",
            "unknown command 05",
            "Query Station Parameters",
            "Query Station Content",
            "Query Content Parameters",
            "Query Binary Data",
            "Post New Recording",
            "Query Current Station/Content Selection State",
            "Select Station For Playback",
            "Select Content For Playback",
            "Change Client Playback State",
            "Time-shift Content",
            "Request More Content For Station",
            "Perform Action",
            "Request Current Content Display Information",
            "Query 3rd-Party Connectivity",
            "Query String Parameter by Name",
            "Local Search",
            "Set Station Config",
            "Get Station Config",
            "Post Text to Station",
            "Get Stations",
            "Add Station",
            "Remove Station",
            "Get Weather"
    };

    /**
     * Loops until read returns null or readLong hits end of stream with an EOFException. The
     * stream is closed in finally either way.
     */
    private static void printLogFile(BinaryDataLogReader reader) throws IOException {
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
            for(;;) {
                BinaryDataLogRecord record = reader.read();
                if(null==record) { break; }
                byte[] packet = record.getData();
                int packetLen=0;
                Integer opCode = 0;
                if((null!=packet)) {
                    if((2<=packet.length) &&
                            ((byte)0xB6 == packet[0]) && ((byte)0xB6 == packet[1])) {
                        // A packet shorter than 4 or 8 bytes keeps packetLen or opCode at 0, so a
                        // short packet is also reported as a length mismatch.
                        if(null!=packet && 4<=packet.length) {
                            packetLen = (Integer)getUnSignedIntVal(packet, 2, 2);
                        }
                        if(packetLen != record.getLength()) {
                            System.out.println("\n\n************************\nWARNING packet should be "
                                    + packetLen + " but is " + record.getLength() + "\n\n");
                        }
                        if(null!=packet && 8<=packet.length) {
                            opCode = (Integer)getUnSignedIntVal(packet, 6, 2);
                        }
                    } else {
                        System.out.println("\n\n************************\nWARNING missing B6B6 start of data (SOD)");
                    }

                    // With opCode 12, the text reads "op= c Select Station For Playback", since
                    // Integer.toHexString(12) is "c".
                    String msg = sd.format(new Date(record.getTimeMillis())) + ", len=" + packetLen + " "
                            + record.getMessage() + ", op= " + Integer.toHexString(opCode) + " "
                            + ((opCode < sCommandNames.length) ? (sCommandNames[opCode]) : ("unknown"))
                            + " [isInSync = " + record.isInSync() + "]";

                    HexDump.dumpHexData(System.out, msg, record.getData(), record.getLength());
                    System.out.println("");
                } else {
                    System.out.println("\n\n************************\nWARNING packet is null\n\n");
                }

            }
        } catch (EOFException e) {
            // This is expected Exception, do nothing
        } finally {
            if (reader.mInputStream != null) {
                reader.mInputStream.close();
            }
        }
    }

    /**
     * Reads only the first packet, sBinaryFilePacketLength bytes long. That value comes from
     * fileType, so main must sniff the file before calling this.
     */
    private static void printBinaryFile(String filename) throws IOException {
        DataInputStream input = new DataInputStream(new FileInputStream(new File(filename)));
        try {
            BinaryDataLogRecord record = BinaryDataLogReader.readFromBinaryFile(input,sBinaryFilePacketLength);

            int opCode = (Integer)getUnSignedIntVal(record.getData(), 6, 2);
            String commandName = ((opCode < sCommandNames.length) ? (sCommandNames[opCode]) : ("unknown"));

            String msg = "len=" + record.getLength() + " "
                    + record.getMessage() + ", op= " + Integer.toHexString(opCode) + " "
                    + commandName + " [isInSync = " + record.isInSync() + "]";

            HexDump.dumpHexData(System.out, msg, record.getData(), record.getLength());
            System.out.println("");
        } catch (EOFException e) {
            // This is expected Exception, do nothing
        } finally {
            input.close();
        }
    }

    /**
     * The file path is taken from args[0]. Any Throwable, including a missing argument, is printed
     * rather than thrown.
     */
    public static void main(String[] args) {
        try {

            int filetype = fileType(args[0]);

            switch(filetype){
                case BINARY_DATA_LOG_FILE:
                    BinaryDataLogReader reader = new BinaryDataLogReader(args[0]);
                    printLogFile(reader);
                    break;
                case BINARY_DATA_FILE:
                    printBinaryFile(args[0]);
                    break;
                case HEX_TEXT_FILE:
                    System.out.println("hex");
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Zeroing first means a short or failed read leaves zeros instead of the previous record's
     * marker bytes, so isEomMarker correctly fails.
     */
    private static void resetBuffer(byte[] buffer) {
        if(null!=buffer) {
            for(int i=0 ; i<buffer.length ; i++) {
                buffer[i] = (byte)0;
            }
        }
    }

    /**
     * True only when the buffer has the marker's length and every byte matches; the loop stops at
     * the first mismatch. A null buffer gives false.
     */
    private static boolean isEomMarker(byte[] buffer) {
        boolean isEomMarker=false;

        if(null!=buffer && buffer.length == sEomMarker.length) {
            isEomMarker=true;
            for(int i = 0 ; i<buffer.length && isEomMarker ; i++) {
                isEomMarker = (buffer[i] == BinaryDataLogger.EOM_MARKER[i]);
            }
        }

        return(isEomMarker);
    }

    /**
     * Reads an unsigned value with the low byte first: bytes 0x2C 0x01 at offset give 0x012C,
     * which is 300. It returns an Integer for length 2 and a Long for length 4. It returns null
     * for any other length, or for an offset or length outside the checked ranges.
     */
    private static Object getUnSignedIntVal(byte[] buffer, int offset, int length) {
        int bufLen = buffer.length;
        Object unsignedVal = null;

        if(0<=offset && offset < bufLen
                && 0<=length && length <= bufLen
                && length<=4) {
            long iVal = 0;
            if(length<=4) {
                for(int i=length ; i>0 ; i--) {
                    long partial = 0xFF & (long)buffer[offset+(i-1)];
                    int shiftBits = (i-1)*8;
                    iVal += (0==shiftBits)
                            ? (0xFF & partial)
                            : (partial << shiftBits);
                }
            }
            if(2==length) {
                unsignedVal = 0xFFFF & ((int)iVal);
            } else if(4==length) {
                unsignedVal = 0xFFFFFFFFL & iVal;
            }
        }

        return(unsignedVal);
    }
    /**
     * Reads fields in exactly the order BinaryDataLogger.log writes them. It returns null only
     * when the stream never opened. At end of file, readLong throws EOFException, which
     * printLogFile uses as its stop signal.
     */
    public BinaryDataLogRecord read() throws IOException {
        BinaryDataLogRecord r = null;
        if (mInputStream != null) {
            long timeMillis = mInputStream.readLong();
            int messageLen = mInputStream.readInt();
            char[] messageBytes = new char[messageLen];
            for (int i = 0; i < messageLen; i++) {
                messageBytes[i] = mInputStream.readChar();
            }
            String message = String.valueOf(messageBytes);
            int binaryDataLen = mInputStream.readInt();
            byte[] binaryData = new byte[binaryDataLen];
            mInputStream.read(binaryData);

            byte[] buf = sEomMarker;
            resetBuffer(buf);
            // The marker is read right after the data. If the stored data length is wrong, these
            // bytes are misaligned and isInSync comes back false.
            mInputStream.read(buf);
            boolean isInSync = isEomMarker(buf);

            r = new BinaryDataLogRecord(timeMillis, message, binaryDataLen, binaryData, isInSync);
        }
        return r;
    }

    /**
     * A raw packet has no timestamp or message, so these are 0 and empty, and the record is always
     * marked in sync.
     */
    public static BinaryDataLogRecord readFromBinaryFile(DataInputStream mInputStream, int binaryDataLen) throws IOException {
        BinaryDataLogRecord r = null;
        if (mInputStream != null) {
            long timeMillis = 0;
            String message = "";
            byte[] binaryData = new byte[binaryDataLen];
            mInputStream.read(binaryData);

            boolean isInSync = true;

            r = new BinaryDataLogRecord(timeMillis, message, binaryDataLen, binaryData, isInSync);
        }
        return r;
    }

    /**
     * Holds one decoded entry. mIsInSync tells whether the end-of-message marker was found where
     * expected.
     */
    public static class BinaryDataLogRecord {
        private long mTimeMillis;
        private String mMessage;
        private int mLength;
        private byte[] mData;
        private boolean mIsInSync;

        BinaryDataLogRecord(long timeMillis, String message, int length, byte[] data, boolean isInSync) {
            mTimeMillis = timeMillis;
            mMessage = message;
            mLength = length;
            mData = data;
            mIsInSync = isInSync;
        }

        public long getTimeMillis() {
            return mTimeMillis;
        }

        public void setTimeMillis(long timeMillis) {
            this.mTimeMillis = timeMillis;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            this.mMessage = message;
        }

        public int getLength() {
            return mLength;
        }

        public void setLength(int length) {
            this.mLength = length;
        }

        public byte[] getData() {
            return mData;
        }

        public void setData(byte[] data) {
            this.mData = data;
        }

        public boolean isInSync() {
            return mIsInSync;
        }
    }
}
