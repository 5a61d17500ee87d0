/*
 * Writes tagged values into a ByteArrayOutputStream held in a static field, so all instances and
 * the static writeByte share the most recently constructed stream. Each instance writer first
 * emits a one-byte tag from encodeTag and then the payload. Strings are written as a varint length
 * plus UTF-8 bytes, and numbers as either a plain base-128 varint or a signed varint whose first
 * byte carries a sign bit. writeFloat and writeDouble write raw bytes with no tag.
 */
package com.solsatra.android.GAND.GloftGLLO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class NetworkByteOrderStream {

    /**
     * Shared by every instance, so constructing a new instance redirects the writes of all
     * existing ones.
     */
    public static ByteArrayOutputStream stream = null;

    public NetworkByteOrderStream(ByteArrayOutputStream outStream) {
        stream = outStream;
    }

    public static byte encodeTag(ViewPosition tag) {
        // posX goes into the upper bits and posY-1 into the low three; e.g. posX 17 and posY 4
        // give 17<<3 | 3 = 139, which the cast turns into byte -117.
        return (byte) (tag.posX << 3 | (tag.posY - 1));
    }

    public static void writeVarInt(int val, ByteArrayOutputStream stream) {

        // Zero needs its own byte, because the loop below would write nothing for it.
        if (val == 0) {
            stream.write(0);
        } else {
            // Seven bits go into each byte, lowest group first, with 0x80 set on all but the last;
            // e.g. 300 becomes 0xAC 0x02.
            while (val > 0) {
                byte each = (byte) (val & 0x7f);
                val >>= 7;
                if (val > 0)
                    each |= 0x80;

                stream.write(each);
            }
        }
    }

    public static void writeByte(byte b) {
        stream.write(b);
    }

    public static void writeFloat(float value, ByteArrayOutputStream stream) {
        try {
            // ByteBuffer is big-endian by default, so the most significant byte is written first.
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.putFloat(value);
            stream.write(bb.array());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void writeDouble(double value, ByteArrayOutputStream stream) {
        try {
            ByteBuffer bb = ByteBuffer.allocate(8);

            bb.putDouble(value);
            stream.write(bb.array());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void writeString(String value) {
        ViewPosition tag = new ViewPosition();
        tag.posX = 17;
        tag.posY = 4;
        final byte b = encodeTag(tag);

        stream.write(b);

        // The length written is the UTF-8 byte count, which can exceed the character count.
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));

        writeVarInt(bytes.length, stream);
        try {
            stream.write(bytes);
        } catch (IOException e) {
            Logger.logError("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
            e.printStackTrace();
        }
    }

    /**
     * Writes only a tag byte with the given number as posX and no payload after it.
     */
    public final void writeTag(int field_phoneId) {
        ViewPosition tag = new ViewPosition();
        tag.posX = field_phoneId;
        tag.posY = 4;
        final byte b = encodeTag(tag);
        stream.write(b);
    }

    public final void writeNumber(int val, boolean varInt) {

        ViewPosition tag = new ViewPosition();

        // posX is 8 for the plain varint and 7 for the signed form, so the tag byte records which
        // payload encoding follows.
        if (varInt) {
            tag.posX = 8;
        } else {
            tag.posX = 7;
        }
        tag.posY = 4;
        final byte b = encodeTag(tag);

        stream.write(b);

        if (varInt) {
            writeVarInt(val, stream);
        } else {
            if (val == 0) {
                stream.write(0);
            } else if (val == Integer.MIN_VALUE) {
                // cannot be negated; written as a lone sign bit
                stream.write(0x40);
            } else {
                boolean isneg = false;
                boolean firstbyte = true;
                if (val < 0) {
                    isneg = true;
                    // The magnitude is encoded and the sign moves to bit 0x40 of the first byte.
                    // For example, -100 gives a first byte of 36 | 0x40 | 0x80 = 0xE4, then 100>>6
                    // = 1 as 0x01.
                    val = -val;

                } else {
                    isneg = false;
                }
                while (val > 0) {
                    if (firstbyte) {
                        // first byte: 6 value bits, sign bit 0x40, continuation bit 0x80
                        byte each = (byte) (val & 0x3f);
                        firstbyte = false;
                        val >>= 6;
                        if (isneg)
                            each |= 0x40;
                        if (val > 0)
                            each |= 0x80;
                        stream.write(each);
                    } else {
                        // Later bytes use the same 7-bit groups and continuation bit as
                        // writeVarInt.
                        byte each = (byte) (val & 0x7f);
                        val >>= 7;
                        if (val > 0)
                            each |= 0x80;
                        stream.write(each);
                    }
                }
            }

        }
    }
}
