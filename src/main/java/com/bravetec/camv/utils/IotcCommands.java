/*
 * Defines integer command codes and small helpers for fixed-layout byte frames used in device
 * messaging. The parsing helpers copy fields out of received buffers at fixed offsets into object
 * fields. The building helpers return fresh zero-filled arrays with values written at fixed
 * offsets, so any byte they do not write stays 0. No state is shared between calls except the
 * static fields.
 */
package com.bravetec.camv.utils;

import com.tutk.IOTC.Packet;

public class IotcCommands {

    /**
     * Command codes in hex, interleaved as E0xx, F0xx, D0xx and 10xx series; 0xe001 is 57345.
     * CODE_F001, CODE_F002 and CODE_F003 below have the same values as the fields of the same
     * names in AppConstants.
     */
    public static final int CODE_E001 = 0xe001;
    public static final int CODE_F00A = 0xf00a;
    public static final int CODE_E002 = 0xe002;
    public static final int CODE_F00B = 0xf00b;
    public static final int CODE_E003 = 0xe003;
    public static final int CODE_F00C = 0xf00c;
    public static final int CODE_E004 = 0xe004;
    public static final int CODE_F00D = 0xf00d;
    public static final int CODE_E013 = 0xe013;
    public static final int CODE_F00E = 0xf00e;
    public static final int CODE_E014 = 0xe014;
    public static final int CODE_D000 = 0xd000;
    public static final int CODE_E015 = 0xe015;
    public static final int CODE_D001 = 0xd001;
    public static final int CODE_E016 = 0xe016;
    public static final int CODE_D002 = 0xd002;
    public static final int CODE_E017 = 0xe017;
    public static final int CODE_D003 = 0xd003;
    public static final int CODE_E018 = 0xe018;
    public static final int CODE_D004 = 0xd004;
    public static final int CODE_E019 = 0xe019;
    public static final int CODE_D005 = 0xd005;
    public static final int CODE_E01A = 0xe01a;
    public static final int CODE_D006 = 0xd006;
    public static final int CODE_E01B = 0xe01b;
    public static final int CODE_D007 = 0xd007;
    public static final int CODE_E01C = 0xe01c;
    public static final int CODE_D008 = 0xd008;
    public static final int CODE_E01D = 0xe01d;
    public static final int CODE_D009 = 0xd009;
    public static final int CODE_E01E = 0xe01e;
    public static final int CODE_D00A = 0xd00a;
    public static final int CODE_E01F = 0xe01f;
    public static final int CODE_D00B = 0xd00b;
    public static final int CODE_E020 = 0xe020;
    public static final int CODE_D00C = 0xd00c;
    public static final int CODE_E021 = 0xe021;
    public static final int CODE_D00D = 0xd00d;
    public static final int CODE_E022 = 0xe022;
    public static final int CODE_D00E = 0xd00e;
    public static final int CODE_E023 = 0xe023;
    public static final int CODE_D015 = 0xd015;
    public static final int CODE_E024 = 0xe024;
    public static final int CODE_D016 = 0xd016;
    public static final int CODE_E025 = 0xe025;
    public static final int CODE_D017 = 0xd017;
    public static final int CODE_E026 = 0xe026;
    public static final int CODE_D018 = 0xd018;
    public static final int CODE_E027 = 0xe027;
    public static final int CODE_D019 = 0xd019;
    public static final int CODE_E028 = 0xe028;
    public static final int CODE_D01A = 0xd01a;
    public static final int CODE_0000 = 0x0000;
    public static final int CODE_E029 = 0xe029;
    public static final int CODE_D01B = 0xd01b;
    /**
     * Decimal values are mixed in among the hex codes: VALUE_10 is 10, not 0x10.
     */
    public static final int VALUE_10 = 10;
    public static final int CODE_E02A = 0xe02a;
    public static final int CODE_D01C = 0xd01c;
    public static final int VALUE_11 = 11;
    public static final int CODE_E02B = 0xe02b;
    public static final int CODE_D01D = 0xd01d;
    public static final int VALUE_18 = 18;
    public static final int CODE_E02C = 0xe02c;
    public static final int CODE_D01E = 0xd01e;
    /**
     * 817 is decimal, equal to 0x331.
     */
    public static final int VALUE_817 = 817;
    public static final int CODE_E02D = 0xe02d;
    public static final int CODE_E03B = 0xe03b;
    public static final int CODE_1004 = 0x1004;
    public static final int CODE_E02E = 0xe02e;
    public static final int CODE_E03C = 0xe03c;
    public static final int CODE_1005 = 0x1005;
    public static final int CODE_E02F = 0xe02f;
    public static final int CODE_1006 = 0x1006;
    public static final int CODE_E030 = 0xe030;
    public static final int CODE_1007 = 0x1007;
    public static final int CODE_E031 = 0xe031;
    public static final int CODE_1008 = 0x1008;
    public static final int CODE_E032 = 0xe032;
    public static final int CODE_1009 = 0x1009;
    public static final int CODE_E033 = 0xe033;
    public static final int CODE_100A = 0x100a;
    public static final int CODE_E034 = 0xe034;
    public static final int CODE_100B = 0x100b;
    public static final int CODE_E035 = 0xe035;
    public static final int CODE_100C = 0x100c;
    public static final int CODE_E036 = 0xe036;
    public static final int CODE_100D = 0x100d;
    public static final int CODE_E037 = 0xe037;
    public static final int CODE_100E = 0x100e;
    public static final int CODE_E038 = 0xe038;
    public static final int CODE_100F = 0x100f;
    public static final int CODE_E039 = 0xe039;
    public static final int CODE_1010 = 0x1010;
    public static final int CODE_E03A = 0xe03a;
    public static final int CODE_1011 = 0x1011;
    public static final int CODE_F000 = 0xf000;
    public static final int CODE_1012 = 0x1012;
    public static final int CODE_F001 = 0xf001;
    public static final int CODE_1013 = 0x1013;
    public static final int CODE_F002 = 0xf002;
    public static final int CODE_1014 = 0x1014;
    public static final int CODE_F003 = 0xf003;
    public static final int CODE_1015 = 0x1015;
    public static final int CODE_F004 = 0xf004;
    public static final int CODE_1016 = 0x1016;
    public static final int CODE_F005 = 0xf005;
    public static final int CODE_1017 = 0x1017;
    public static final int CODE_F006 = 0xf006;
    public static final int CODE_E000 = 0xe000;
    public static final int CODE_F009 = 0xf009;

    /**
     * Only parseHeader fills fields here; it does not write tagBuf or dataBuf.
     */
    public static class PacketHeader{

        char type;
        int sessionId;
        int sequence;
        char[] tagBuf = new char[3];
        char[] dataBuf = new char[24];

        /** Parse the header fields from a received buffer */
        public void parseHeader(byte[] data){
            // The byte is widened with sign extension, so 0x80 in data[0] becomes char 0xFF80, not
            // 0x0080. An empty array throws here before any field is set.
            this.type = (char)data[0];
            // Bytes 1 to 3 are skipped; the session id and the sequence are read from offsets 4
            // and 8 through Packet.byteArrayToInt_Little.
            this.sessionId = Packet.byteArrayToInt_Little(data, 4);
            this.sequence = Packet.byteArrayToInt_Little(data, 8);
        }
    }


    /**
     * pack and unpack use the same offsets, 0 for the first short and 2 for the second.
     */
    public static class ShortPair{

        public short first;
        public short second;
        byte[] padding = new byte[4];

        /** Pack two little-endian shorts into the first 4 bytes of an 8-byte buffer */
        public static byte[] pack(short a, short b){
            // Bytes 4 to 7 are never written and stay 0, giving a fixed 8-byte frame.
            byte[] buffer = new byte[8];
            System.arraycopy(Packet.shortToByteArray_Little(a), 0, buffer, 0, 2);
            System.arraycopy(Packet.shortToByteArray_Little(b), 0, buffer, 2, 2);
            return buffer;
        }

        /** Unpack: read two little-endian shorts from the first 4 bytes of the buffer */
        public void unpack(byte[] buffer){
            // Only offsets 0 and 2 are read; bytes after offset 3 are ignored.
            this.first = Packet.byteArrayToShort_Little(buffer, 0);
            this.second = Packet.byteArrayToShort_Little(buffer, 2);
        }
    }



    public static class PayloadCopier{
        static byte pb0;
        static byte pb1;
        static byte pb2;
        static byte pb3;
        static byte pb4;
        static byte pb5;
        static byte pb6;
        static byte pb7;
        public static byte[] copyHeader(byte[] input){

            // The first 8 bytes are copied one by one, and bytes 8 to 31 stay 0. Input shorter
            // than 8 bytes throws ArrayIndexOutOfBoundsException, and input bytes past 7 are
            // dropped.
            byte[] adata=new byte[32];

            adata[0]= input[0];
            adata[1]= input[1];
            adata[2]=input[2];
            adata[3]=input[3];
            adata[4]=  input[4];

            adata[5]= input[5];
            adata[6]= input[6];
            adata[7]= input[7];
            return adata;
        }


    }




    /**
     * Holds fields read from an ACK and builds outgoing frames. The build methods use only their
     * arguments, so they work on any instance.
     */
    public static class CommandPacket {

        byte messageType;          // message type (data[0])
        char flagOne;
        int count;
        byte ackResult;            // result byte in ACK (data[8])
        char flagFour;
        char flagFive;
        private static final char TAG_0 = 0;
        private static final char TAG_1 = 1;
        private static final char TAG_2 = 2;
        private static final char KIND_0 = 0;
        private static final char KIND_1 = 1;
        private static final char KIND_2 = 2;
        private static final char KIND_3 = 3;
        private static final char KIND_4 = 4;
        private static final char KIND_5 = 5;
        private static final char KIND_6 = 6;
        private static final char KIND_7 = 7;

        private static final char KIND_8 = 8;

        private static final char KIND_9 = 9;

        private static final char KIND_10 = 10;
        char[] nameBuf = new char[23];
        char flagTwo;
        char flagThree;
        char[] pwdBuf = new char[32];
        char[] userBuf = new char[32];
        char[] extraBuf = new char[10];


        public void parseAck(byte[] data){
            // Needs at least 9 bytes, since data[8] is read; bytes 1 to 7 are skipped.
            this.messageType=data[0];
            this.ackResult=  data[8];
            // Writes a line to standard output for every ACK parsed.
            System.out.println("zg ack_result: "+ackResult+", data[8]: " +data[8]);
        }

        /**
         * Build the 108-byte request frame.
         */
        public byte[] buildRequest(String sessionName, String sessionPassword, int direction) {
            // Layout: byte 0 is the type, the name is at 0x20 (32), the password at 0x40 (64), the
            // flag at 0x60 (96) and the direction at 0x61 (97). Unwritten bytes stay 0, so shorter
            // strings end up zero-padded.
            byte[] buffer = new byte[108];
            buffer[0] = 0x0A;                       // type
            // Copy the two strings as bytes at 0x20 and 0x40
            System.arraycopy(sessionName.getBytes(), 0, buffer, 0x20, sessionName.getBytes().length);
            // getBytes uses the platform default charset, so the byte length can exceed the
            // character count. Each string must encode to at most 32 bytes to stay in its slot,
            // because nothing here truncates it.
            System.arraycopy(sessionPassword.getBytes(), 0, buffer, 0x40, sessionPassword.getBytes().length);
            buffer[0x60] = 0x01;
            // Only the low 8 bits survive: a direction of 300 gives 300 & 0xFF = 44, and 255 is
            // stored as byte -1.
            buffer[0x61] = (byte) (direction & 0xFF);     // clamp to u8
            return buffer;
        }


        /**
         * Build the 108-byte request frame with extra data copied at 0x60.
         */
        public byte[] buildRequestWithData(String sessionName, String sessionPassword, int direction, byte[] data) {
            // Same as buildRequest, except that data is placed at 0x60 and the flag and direction
            // move to 0x64 (100) and 0x65 (101).
            byte[] buffer = new byte[108];
            String.valueOf(data);

            buffer[0] = 0x0A;                       // type
            // Copy the two strings as bytes at 0x20 and 0x40
            System.arraycopy(sessionName.getBytes(), 0, buffer, 0x20, sessionName.getBytes().length);
            System.arraycopy(sessionPassword.getBytes(), 0, buffer, 0x40, sessionPassword.getBytes().length);

            // data may be at most 12 bytes (108 - 96), or arraycopy throws
            // IndexOutOfBoundsException. The flag and direction are written after the copy, so
            // when data is longer than 4 bytes they overwrite its bytes 4 and 5.
            System.arraycopy(data, 0, buffer, 0x60, data.length);
            buffer[0x64] = 0x01;
            buffer[0x65] = (byte) (direction & 0xFF);     // clamp to u8
            return buffer;
        }

        public byte[] buildPing() {
            // Only the type byte is set; the other 107 bytes stay 0.
            byte[] pkt = new byte[108]; // same 108-byte container used elsewhere
            pkt[0] = 0x12;              // type: 0x12
            return pkt;
        }


    }
}
