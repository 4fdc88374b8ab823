/*
 * Encodes and decodes the KW-385T binary protocol. Commands are 6-byte frames closed by a CRC from
 * EncodeCRC8; replies are either 0xD0 frames with a length byte and CRC, or 3-byte 0xCB packets
 * with a 4-bit check. DecodeCmdData locates and verifies a packet, dispatches to the specific
 * decoders and reports what it consumed. Every field is static, so all instances share the command
 * marker, handshake counters and cache.
 */
package com.gc.app.hc.device.bp.kw385t;

import android.util.Log;

import com.gc.app.hc.device.util.PortsUtil;

public class ProtcolCommand
{
    private static int nCurCmd = -1;
    /**
     * Counts of consecutive 0x5A and 0xA5 bytes kept between calls by DecodeShakeHandEx and
     * DecodeShakeHand, so a run split across reads still counts; EncodeShakeHand resets both.
     */
    private static int nRvStartBytes = 0;
    private static int nStartBytes = 0;

    // 控制cache
    private static byte[] cache = null;

    public byte[] EncodeCmdData(byte cmd)
    {
        // Layout: four fixed header bytes, the command byte, then the CRC of bytes 1 to 4; byte 0
        // is left out of the CRC.
        byte[] byteSend = new byte[6];
        byteSend[0] = 17;
        byteSend[1] = -66;
        byteSend[2] = -80;
        byteSend[3] = 1;
        byteSend[4] = cmd;
        byteSend[5] = EncodeCRC8(byteSend, 1, 4);
        return byteSend;
    }

    public byte[] EncodePowerOffDevice() {
        nCurCmd = 4;
        return EncodeCmdData((byte) -48);
    }

    public byte[] EncodeQueryOnlineDevice()
    {
        nCurCmd = 1;
        return EncodeCmdData((byte) -80);
    }

    public byte[] EncodeShakeHand()
    {
        nRvStartBytes = nStartBytes = 0;
        return new byte[]{-91, -91, -91, -91, -91, -91};
    }

    public byte[] EncodeStarDevice()
    {
        nCurCmd = 2;
        return EncodeCmdData((byte) -64);
    }

    public byte[] EncodeStopDevice()
    {
        nCurCmd = 3;
        return EncodeCmdData((byte) -63);
    }

    // pcData 缓存_retData
    // returns {start position, bytes consumed, number of decoded values} or null
    public int[] DecodeCmdData(byte[] pcRecvData, int off, int len, short[] pcData)
    {
        int totalLen = off + len;
        int index = off;
        // skip bytes until a command header (0xD0) or a testing data byte (0xCB)
        while (index < totalLen && pcRecvData[index] != -48 && pcRecvData[index] != -53)
        {
            index++;
        }

        int lastLen = totalLen - index;
        if (lastLen < 3) {
            return null;
        }

        // Copies from the marker onward so later code reads the packet at index 0; the index
        // returned stays the position in the caller's array.
        if (index > 0 && lastLen > 0)
        {
            // 使用新的变量取的没有非法数据的数据
            byte[] data_temp = new byte[lastLen];
            for (int i = 0; i < lastLen; i++) {
                data_temp[i] = pcRecvData[index + i];
            }
            pcRecvData = data_temp;
        }

        int recvSize = 1;
        // Frame length is marker, type byte, length byte, payload and CRC: with length byte 2 the
        // frame is 6 bytes and the CRC of the first 5 must equal byte 5.
        int nResult = 3 + pcRecvData[2] + 1;
        if ((pcRecvData[0] == -48) && (pcRecvData[1] == -62) && (lastLen >= nResult)
                && (nResult >= 1))
        {
            if (pcRecvData[(nResult - 1)] == EncodeCRC8(pcRecvData, 0, nResult - 1))
            {
                // Two-byte status replies are tried first; only when that returns 0 is the payload
                // dispatched on its first byte.
                nResult = DecodeStartDevice(pcRecvData, lastLen, pcData);
                if (nResult <= 0 && pcRecvData[2] > 0)
                {
                    int dataLen = pcRecvData[2];
                    byte[] pcData_new = new byte[dataLen];
                    for (int i = 0; i < dataLen; i++) {
                        pcData_new[i] = pcRecvData[i + 3];
                    }

                    // 0xCB (-53) goes to DecodeTestingDataEx, 0xCC (-52) to DecodeResultData, and
                    // 0 yields 1 without writing pcData; any other first byte leaves nResult at 0.
                    switch (pcData_new[0]) {
                        case -53:
                            nResult = DecodeTestingDataEx(pcData_new, dataLen, pcData);
                            break;
                        case 0:
                            nResult = 1;
                            break;
                        case -52:
                            nResult = DecodeResultData(pcData_new, dataLen, pcData);
                            break;
                    }
                }

                if (nResult > 0)
                    recvSize = 3 + pcRecvData[2] + 1;
            }

            if (nResult > 0) {
                Log.w("DecodeCmdData.parsed1", PortsUtil.toHexString(pcRecvData, 0, 3 + pcRecvData[2] + 1)
                        + " >> " + PortsUtil.toHexString(pcData, 0, nResult));
            }
        }
        else
        {
            if ((pcRecvData[0] != -53) && (lastLen < 9))
            {
                recvSize = 0;
            }
            else
            {
                recvSize = 1;
            }
            // Anything that is not a complete 0xD0 frame of the expected type is tried as a 3-byte
            // testing packet; when it decodes, exactly those 3 bytes are consumed.
            nResult = DecodeTestingData(pcRecvData, lastLen, pcData);
            if (nResult > 0) {
                recvSize = 3;

                Log.w("DecodeCmdData.parsed2", PortsUtil.toHexString(pcRecvData, 0, 3)
                        + " >> " + PortsUtil.toHexString(pcData, 0, nResult));
            }
        }

        // Third element is the count from the decoder that succeeded; for a status reply that is
        // the status code and pcData is not written.
        return nResult > 0 ? new int[]{index, recvSize, nResult} : null;
    }

    public int DecodeQueryOnlineDevice(byte[] pcRecvData, int len, short[] pcData)
    {
        // Result 1 needs a 0xD0 reply with length 2 and payload (0,0), result 2 payload (0,0xEE);
        // anything else gives 0. Five bytes are read whatever len is.
        nCurCmd = -1;
        int nQueryOnlineDevice = 0;
        if ((pcRecvData[0] == -48) && (pcRecvData[1] == -62)
                && (pcRecvData[2] == 2) && (pcRecvData[3] == 0) && (pcRecvData[4] == 0))
        {
            nQueryOnlineDevice = 1;
        } else if ((pcRecvData[0] == -48) && (pcRecvData[1] == -62)
                && (pcRecvData[2] == 2) && (pcRecvData[3] == 0) && (pcRecvData[4] == -18))
        {
            nQueryOnlineDevice = 2;
        }

        return nQueryOnlineDevice;
    }

    public int DecodeResultData(byte[] pcRecvData, int len, short[] pcData)
    {
        int nResultData = 0;
        if (len > 4)
        {
            nResultData = 5;
            pcData[0] = 2;
            // Bytes 1 to 3 are made unsigned by adding 256 to non-positive values: 120 stays 120,
            // -126 becomes 130 and 0 becomes 256.
            pcData[1] = (pcRecvData[1] > 0 ? (short) pcRecvData[1] : (short) (pcRecvData[1] + 256));
            pcData[2] = (pcRecvData[2] > 0 ? (short) pcRecvData[2] : (short) (pcRecvData[2] + 256));
            pcData[3] = (pcRecvData[3] > 0 ? (short) pcRecvData[3] : (short) (pcRecvData[3] + 256));


            pcData[4] = ((short) pcRecvData[4]);
        }

        return nResultData;
    }

    public int DecodeShakeHand(byte[] pcRecvData, int len, short[] pcData)
    {
        // Only the first five bytes are checked and len is ignored: five 0xA5 give 1, five 0x5A
        // give 2, any mix gives 0.
        int cA5 = 0;
        int cA2 = 0;
        for (int i = 0; i < 5; i++)
        {
            if (pcRecvData[i] == -91) {
                cA5++;
            }
            if (pcRecvData[i] == 90) {
                cA2++;
            }
        }

        int nShakeHand = 0;
        if (cA5 == 5) {
            nShakeHand = 1;
        } else if (cA2 == 5) {
            nShakeHand = 2;
        }

        return nShakeHand;
    }

    public boolean DecodeShakeHand(byte[] pcRecvData, int len)
    {
        int cA5 = 0;
        for (int i = 0; i < len; i++)
        {
            // Stops once stored plus new reach five, so after a completed run later calls keep
            // returning true until EncodeShakeHand clears the counter; any other byte clears both
            // counts. Three 0xA5 in one read and two in the next give 3, then 5 and true.
            if (nStartBytes + cA5 >= 5) {
                break;
            }
            if (pcRecvData[i] == -91) {
                cA5++;
            } else {
                nStartBytes = 0;
                cA5 = 0;
            }
        }

        nStartBytes += cA5;

        boolean nShakeHand = false;
        if (nStartBytes == 5) {
            nShakeHand = true;
        }

        return nShakeHand;
    }

    public boolean DecodeShakeHandEx(byte[] pcRecvData, int len)
    {
        int cA2 = 0;
        for (int i = 0; i < len; i++)
        {
            if (nRvStartBytes + cA2 >= 5) {
                break;
            }
            if (pcRecvData[i] == 90) {
                cA2++;
            } else {
                nRvStartBytes = 0;
                cA2 = 0;
            }
        }

        nRvStartBytes += cA2;

        boolean nShakeHand = false;
        if (nRvStartBytes == 5) {
            nShakeHand = true;
        }

        return nShakeHand;
    }

    public int DecodeStartDevice(byte[] pcRecvData, int len, short[] pcData)
    {
        int nStartDevice = 0;
        nCurCmd = -1;
        cache = null;
        // Only a two-byte payload is a status: (0,0) gives 1, (0,0xEE) 2, (0,0xFF) 3 and
        // (0xFF,0xFF) 4; the marker and cache are cleared on every call.
        if ((len >= 5) && (pcRecvData[2] == 2)) {
            if (pcRecvData[3] == 0)
            {
                switch (pcRecvData[4]) {
                    case 0:
                        nStartDevice = 1;
                        break;
                    case -1:
                        nStartDevice = 3;
                        break;
                    case -18:
                        nStartDevice = 2;
                }
            }
            else if ((pcRecvData[3] == -1) && (pcRecvData[4] == -1)) {
                nStartDevice = 4;
            }
        }

        return nStartDevice;
    }

    public int DecodeStopDevice(byte[] pcRecvData, int len, short[] pcData)
    {
        int nStopDevice = 0;
        nCurCmd = -1;
        if (pcRecvData[3] == 0)
        {
            switch (pcRecvData[4]) {
                case 0:
                    nStopDevice = 1;
                    break;
                case -1:
                    nStopDevice = 3;
                    break;
                case -18:
                    nStopDevice = 2;
            }
        }
        return nStopDevice;
    }

    public int DecodeTestingData(byte[] pcRecvData, int len, short[] pcData)
    {
        int nTestingData = 0;
        nCurCmd = -1;
        if ((len >= 3) && (pcRecvData[0] == -53)) {
            // the low nibble of the third byte carries the checksum
            byte bCheckSum = (byte) (pcRecvData[2] & 0xF);
            // The low nibble is cleared in the caller's own array before the CRC of all three
            // bytes is taken, so the packet is changed even when the check fails.
            pcRecvData[2] = ((byte) (pcRecvData[2] & 0xF0));
            byte cCheckSum = (byte) (EncodeCRC8(pcRecvData, 0, 3) & 0xF);
            if (bCheckSum == cCheckSum) {
                int tmp = pcRecvData[1] < 0 ? pcRecvData[1] + 256 : pcRecvData[1];
                // Value is the unsigned second byte doubled plus bit 0x80 of the third, and bit
                // 0x10 sets the flag: bytes CB 3C 90 give 60*2+1 = 121 with flag 1, given a
                // matching checksum nibble.
                int testdata = tmp * 2;
                if ((pcRecvData[2] & 0x80) != 0) {
                    testdata++;
                }

                nTestingData = 3;
                pcData[0] = 1;
                pcData[1] = (short) testdata;
                pcData[2] = 0;
                if ((pcRecvData[2] & 0x10) != 0) {
                    pcData[2] = 1;
                }
            }
        }

        return nTestingData;
    }

    public int DecodeTestingDataEx(byte[] pcRecvData, int len, short[] pcData)
    {
        int nTestingData = 0;
        nCurCmd = -1;
        if (len >= 4) {
            nTestingData = 3;
            // Big-endian value over payload bytes 1 and 2 with the low byte made unsigned: 0x00
            // 0x96 gives 150; byte 3 is copied as the flag.
            int tmp = (pcRecvData[2] < 0 ? pcRecvData[2] + 256 : pcRecvData[2]);
            int testdata = (pcRecvData[1] * 256 + tmp) * 1;
            pcData[0] = 1;
            pcData[1] = (short) testdata;
            pcData[2] = pcRecvData[3];
        }

        return nTestingData;
    }

    public byte EncodeCRC8(byte[] pcData, int start, int length)
    {
        // Right-shifting CRC-8 starting from 0: each byte is XORed in, then for each of 8 bits the
        // CRC shifts right once and is XORed with 0x8C when the bit shifted out was 1. Length 0
        // returns 0.
        byte crc_8 = 0;
        int i = start;
        for (; i < start + length; i++)
        {
            crc_8 = (byte) (crc_8 ^ pcData[i]);
            int j = 0;
            for (; j < 8; j++)
            {
                // crc_8 is a signed byte, so >> copies in the sign bit; XOR with 0xFFFFFF80 clears
                // it, making the shift logical. For 0x81: 0xFFFFFFC0, then 0x40, then 0xCC after
                // the 0x8C XOR.
                if ((crc_8 & 0x1) == 1)
                    if (crc_8 < 0)
                        crc_8 = (byte) ((crc_8 >> 1 ^ 0xFFFFFF80)
                                ^ 0xFFFFFF8C);
                    else
                        crc_8 = (byte) (crc_8 >> 1 ^ 0xFFFFFF8C);
                else
                    if (crc_8 < 0)
                        crc_8 = (byte) (crc_8 >> 1 ^ 0xFFFFFF80);
                    else
                        crc_8 = (byte) (crc_8 >> 1);
            }
        }

        return crc_8;
    }
}
