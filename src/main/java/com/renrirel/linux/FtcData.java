/*
 * Turns an SSID and password into the ordered list of UDP packet lengths that FirstTimeConfig
 * sends. The constructor stores both arrays and runs encodePackets. That method packs them into a
 * length-prefixed buffer and scrambles it in place with a two-pass XOR stream from a fixed-point
 * logistic map. It then takes a CRC-8 of the result and emits a header triple followed by one
 * triple per byte pair. getListData returns the list itself.
 */
package com.renrirel.linux;

import java.util.ArrayList;

public class FtcData {

    private byte[] mSsid;
    private byte[] mPassword;
    private ArrayList<Integer> mListData = new ArrayList<Integer>();


    public FtcData(byte[] dataSsid, byte[] dataPwd) {
        mSsid = dataSsid;
        mPassword = dataPwd;
        encodePackets();
    }

    /**
     * Public and appending: each further call adds another full sequence after the first.
     */
    public void encodePackets() {
        int SEQ_MIN_OFFSET = 4; //sequence number offset
        int DATA_MIN_OFFSET = 64; //data offset

        int lenSsid = mSsid.length;
        int lenPwd = mPassword.length;
        // Two length bytes plus both strings, padded to an even size. For example, a 3-byte SSID
        // and an 8-byte password give 13 + 1 = 14.
        int cfgDataLen = lenSsid + lenPwd + 2;
        int cfgDataPaddingLen = (lenSsid + lenPwd) % 2;
        cfgDataLen += cfgDataPaddingLen;


        byte[] cfgData = new byte[cfgDataLen];
        cfgData[0] = (byte) lenSsid;
        cfgData[1] = (byte) lenPwd;
        //copy ssid and password to config data
        System.arraycopy(mSsid, 0, cfgData, 2, lenSsid);
        System.arraycopy(mPassword, 0, cfgData, 2 + lenSsid, lenPwd);

        //encrypt
        int initialx = 226306041 + cfgDataLen;
        int u = 1046233471 + cfgDataLen;
        // For the sizes FirstTimeConfig allows (cfgDataLen at most 98), both seeds fall inside
        // encrypt's accepted ranges, so the buffer is always scrambled. The return code is not
        // checked.
        encrypt(cfgData, u, initialx);
        //crc8
        int crc8Code = crc8_msb((byte) 0x31, cfgData, cfgData.length);

        int idx_data = 0;
        int idx_magicNum = 0;
        int idx_totoal = 0;
        int idx_crc8 = 0;
        //fill magic number (magic number=4)
        idx_totoal = SEQ_MIN_OFFSET + idx_magicNum;
        mListData.add(idx_totoal);
        idx_magicNum++;

        //fill total length
        int len = cfgDataLen + 2;
        mListData.add(len + DATA_MIN_OFFSET);

        //fill crc8
        idx_crc8 = intToUint8(crc8Code);
        mListData.add(idx_crc8 + DATA_MIN_OFFSET);

        //fill data: sequence number followed by two data bytes
        for (idx_data = 0; idx_data < cfgDataLen; idx_data += 2) {
            mListData.add(idx_magicNum + SEQ_MIN_OFFSET);
            idx_magicNum++;
            idx_totoal = intToUint8(cfgData[idx_data]);
            mListData.add(idx_totoal + DATA_MIN_OFFSET);
            idx_totoal = intToUint8(cfgData[idx_data + 1]);
            mListData.add(idx_totoal + DATA_MIN_OFFSET);
        }
    }

    public ArrayList<Integer>getListData(){
        return mListData;
    }

    /**
     * MSB-first CRC-8 starting from 0. Each byte is XORed in, then shifted out bit by bit, with
     * poly XORed in whenever the top bit was set.
     */
    private byte crc8_msb(byte poly, byte[] data, int dataLen) {
        byte crc = 0;
        for (int i = 0; i < dataLen; ++i) {
            crc = (byte) (data[i] ^ crc);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    crc = (byte) (crc << 1 ^ poly);
                } else {
                    crc <<= 1;
                }
            }
        }
        return crc;
    }

    /**
     * Maps a signed byte to 0..255; for example, -16 becomes 240.
     */
    private int intToUint8(int number) {
        return 0xFF & number; //keep the lowest 8 bits
    }

    /**
     * Fixed-point step scaled by 2^29 = 536870912. x0 takes the smaller of xi and 2^29 − xi and u0
     * the larger, which leaves the product unchanged. u * u0 is formed in a long before the
     * shifts, so it does not overflow.
     */
    private int logistic(int u, int xi) {
        int u0, x0;

        if (xi > 0x10000000) {
            u0 = xi;
            x0 = 536870912 - xi;
        } else {
            u0 = 536870912 - xi;
            x0 = xi;
        }

        long ux = (long) u * u0 >> 28;
        return (int) (x0 * ux >> 29);
    }

    /**
     * Returns 1 for a null message, or 2 or 3 when u or x0 is out of range, leaving msg untouched;
     * otherwise it returns 0. After 60 discarded steps, the first pass XORs each byte with the
     * state's low byte and sums bits 8..23. The second pass continues from the last state, with u
     * raised by that sum's low 16 bits.
     */
    private int encrypt(byte[] msg, int u, int x0) {
        int i;
        int x0_nxt = 0;
        int csum = 0;
        int ret = 0;

        if (msg == null) {
            ret = 1;
        } else if (u < 1046233471 || u >= 0x40000000) {
            ret = 2;
        } else if (x0 == 0 || x0 >= 0x20000000) {
            ret = 3;
        } else {
            //warming up 60 iterations
            x0_nxt = x0;
            for (i = 0; i < 60; ++i) {
                x0_nxt = logistic(u, x0_nxt);
            }

            //each byte in input msg is XOR'ed with logistic map's output
            for (i = 0; i < msg.length; ++i) {
                x0_nxt = logistic(u, x0_nxt);
                msg[i] ^= (byte) (x0_nxt & 0xFF); // & 0xFF to extract lowest byte
                csum += (x0_nxt >> 8) & 0xFFFF; // use next 16 bits for csum
            }

            //the checksum of the first pass is added to u for the second pass
            u += csum & 0xFFFF;
            //each byte in input msg is XOR'ed with logistic map's output
            for (i = 0; i < msg.length; ++i) {
                x0_nxt = logistic(u, x0_nxt);
                msg[i] ^= (byte) (x0_nxt & 0xFF); // & 0xFF to extract lowest byte
            }

        }
        return ret;
    }
}
