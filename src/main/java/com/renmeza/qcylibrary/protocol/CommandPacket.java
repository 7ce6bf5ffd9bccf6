/*
 * Parses and builds command frames whose first byte is a command number and whose remaining bytes
 * are a payload. The constructor hands the bytes to Packet and then runs parse, which keeps the
 * command and a copy of the payload. buildCommand goes the other way, prefixing the command byte
 * to a fixed ten-byte body for commands 1 to 6 or to the caller's payload for any other command.
 */
package com.renmeza.qcylibrary.protocol;

public class CommandPacket extends Packet {
    private byte[] payload;
    private int command;

    public CommandPacket(byte[] data) {
        super(data);
        parse(data);
    }

    @Override
    public boolean parse(byte[] value) {
        this.data = value;
        // Null frames and frames shorter than 11 bytes (command plus ten payload bytes) are
        // rejected after data has already been replaced; command and payload keep whatever values
        // they had.
        if (this.data == null || this.data.length < 11) {
            return false;
        }
        // The command byte is signed, so a first byte of 0xFF gives command -1, not 255.
        this.command = value[0];
        // The payload is every byte after the first, so an 11-byte frame gives a 10-byte payload.
        this.payload = new byte[value.length - 1];
        // For command 1 the received bytes are not copied, so the payload is all zeros.
        if (this.command == 1) {
            for (int i = 0; i < this.payload.length - 1; i++) {
                this.payload[i] = 0;
            }
        } else {
            System.arraycopy(value, 1, this.payload, 0, this.payload.length);
        }
        return true;
    }


    public static byte[] buildCommand(int cmd, byte[] payload) {
        // The frame is one byte longer than payload. For commands 1 to 6 indexes 1 to 10 are
        // written, so payload must hold at least 10 bytes; its contents are ignored, and any bytes
        // past index 10 stay zero.
        byte[] packet = new byte[(payload.length + 1)];
        // The cast keeps only the low 8 bits: cmd 257 is written as 1 but still takes the default
        // branch, because the switch tests the full int.
        packet[0] = (byte) cmd;
        switch (cmd) {
            case 1:
                packet[1] = 0;
                packet[2] = 0;
                packet[3] = 0;
                packet[4] = 0;
                packet[5] = 0;
                packet[6] = 0;
                packet[7] = 0;
                packet[8] = 0;
                packet[9] = 0;
                packet[10] = 0;
                break;
            case 2:
                packet[1] = -6;
                packet[2] = 5;
                packet[3] = -3;
                packet[4] = -2;
                packet[5] = 5;
                packet[6] = 4;
                packet[7] = -4;
                packet[8] = -3;
                packet[9] = 6;
                packet[10] = 4;
                break;
            case 3:
                packet[1] = 8;
                packet[2] = 7;
                packet[3] = 5;
                packet[4] = 4;
                packet[5] = 0;
                packet[6] = 0;
                packet[7] = 0;
                packet[8] = 0;
                packet[9] = 0;
                packet[10] = 0;
                break;
            case 4:
                packet[1] = 7;
                packet[2] = 6;
                packet[3] = 2;
                packet[4] = 1;
                packet[5] = -3;
                packet[6] = -4;
                packet[7] = 2;
                packet[8] = 1;
                packet[9] = 4;
                packet[10] = 5;
                break;
            case 5:
                packet[1] = 5;
                packet[2] = -5;
                packet[3] = -4;
                packet[4] = -4;
                packet[5] = 3;
                packet[6] = 2;
                packet[7] = 4;
                packet[8] = 4;
                packet[9] = 0;
                packet[10] = 0;
                break;
            case 6:
                packet[1] = 6;
                packet[2] = 7;
                packet[3] = 1;
                packet[4] = 2;
                packet[5] = -1;
                packet[6] = 1;
                packet[7] = -4;
                packet[8] = -6;
                packet[9] = -7;
                packet[10] = -8;
                break;
            default:
                // Any other command copies the payload unchanged after the command byte; for
                // example cmd 7 with {9, 8} gives {7, 9, 8}.
                System.arraycopy(payload, 0, packet, 1, payload.length);
                break;
        }
        return packet;
    }


    public byte[] getPayload() {
        return this.payload;
    }

    public int getCommand() {
        return this.command;
    }
}
