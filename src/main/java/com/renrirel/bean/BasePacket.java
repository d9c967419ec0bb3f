/*
 * Builds and parses a framed binary packet. The frame is a 3-byte header, 2 company bytes, 2 info
 * bytes, 2 command bytes, 2 length bytes, a data block, and a final checksum byte. The checksum is
 * the low 8 bits of the sum of every earlier byte, taken as signed values. source() assembles a
 * frame from the public field arrays. decode() does the reverse: it fills those fields from a
 * received frame and keeps a copy of the frame. isCheckSum() then re-sums that stored copy and
 * compares it with the received checksum byte. Subclasses call decode() first and then read their
 * own fields from offset PREVIOUS_DATA_LENGTH.
 */
package com.renrirel.bean;

import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;

/**
 * 数据协议基类
 *
 */
public class BasePacket implements Packet{

    private static final long serialVersionUID = 7912237210031833570L;
    /**
     * 11 = 3 header + 2 company + 2 info + 2 command + 2 length bytes; the data block starts at
     * this index.
     */
    public static final int PREVIOUS_DATA_LENGTH = 11;
    
    private byte[] dataArray = null;
    public byte[] headerArray = {'I','o','T'};//协议头
    public byte[] comanySeqArray = {0,(byte)0x10};//公司，厂商名去代表
    public byte[] infoSeqArray = {0,1};
    public byte[] commandArray = null;//命令编号，唯一确定一条命令
    public byte[] lengthArray = null;//数据块大小
    public byte[] dataBlockArray = null;//数据块
    public int checkSum = 0;
    public int LENGTH = 0;
    

    /**
     * 此处封装数据内容
     */
    @Override
    public byte[] source() {
        checkSum = 0;
        int j = 0;
        int dataLength = 0;
        if (dataBlockArray!=null) {
            // The buffer is sized from lengthArray, not from dataBlockArray.length, so a caller
            // must set lengthArray to encode the block's length before calling.
            dataLength = CommonUtil.little_byteToInt2(lengthArray);
        }
        // Example: a 4-byte block gives 4 + 11 + 1 = 16 bytes, with the checksum at index 15.
        LENGTH =dataLength+PREVIOUS_DATA_LENGTH+1;
        dataArray = new byte[LENGTH];
        if (dataBlockArray!=null) {
            // The block is written first, at offset 11. j is then reset so the header fields fill
            // indexes 0 to 10.
            for (int i = 0; i<dataBlockArray.length; i++,j++) {
                checkSum += (dataBlockArray[i]);
                dataArray[j + PREVIOUS_DATA_LENGTH] = dataBlockArray[i];
            }
        }
        j = 0;
        for(int i = 0;headerArray!=null&&i<headerArray.length;i++,j++) {
            checkSum += (headerArray[i]);
            dataArray[j] = headerArray[i];
        }
        for (int i = 0; comanySeqArray!=null&&i<comanySeqArray.length; i++,j++) {
            checkSum += (comanySeqArray[i]);
            dataArray[j] = comanySeqArray[i];
        }
        for (int i = 0; infoSeqArray!=null&&i<infoSeqArray.length; i++,j++) {
            checkSum += (infoSeqArray[i]);
            dataArray[j] = infoSeqArray[i];
        }
        for (int i = 0; commandArray!=null&&i<commandArray.length; i++,j++) {
            checkSum += (commandArray[i]);
            dataArray[j] = commandArray[i];
        }
        for (int i = 0; lengthArray!=null&&i<lengthArray.length; i++,j++) {
            checkSum += (lengthArray[i]);
            dataArray[j] = lengthArray[i];
        }
        // The cast keeps only the low 8 bits of the running int sum; for example, a sum of 300 is
        // stored as 44.
        dataArray[LENGTH-1] = (byte)checkSum;
        LogUtil.d("message_broadcast", dataArray);
        return dataArray;
    }

    @Override
    public void decode(byte[] dataArray) {
        // Each header field is replaced only when the input is long enough. On shorter input,
        // header, company and info keep their initial values, and command and length keep whatever
        // they held before.
        if(dataArray == null) return;
        if(dataArray.length >= 3){
            headerArray = new byte[] {dataArray[0],dataArray[1],dataArray[2]};
        }
        if(dataArray.length >= 5){
            comanySeqArray = new byte[] {dataArray[3],dataArray[4]};
        }
        if(dataArray.length >= 7){
            infoSeqArray = new byte[] {dataArray[5],dataArray[6]};
        }
        if(dataArray.length >= 9){
            commandArray = new byte[] {dataArray[7],dataArray[8]};
        }
        if(dataArray.length >= 11){
            lengthArray = new byte[] {dataArray[9],dataArray[10]};
        }
        // Under 11 bytes there is no full header. Clearing dataArray makes a later isCheckSum()
        // return false.
        if(dataArray.length < PREVIOUS_DATA_LENGTH || lengthArray == null){
            this.dataArray = null;
            return;
        }
        int dataBlockLength = CommonUtil.little_byteToInt2(lengthArray);
        // There must be at least one byte after the block for the checksum. Example: 20 bytes of
        // input allow a block length of 8 at most, which puts the checksum at index 19. A length
        // of 9 would need index 20, so it is rejected.
        if(dataBlockLength < 0 || dataBlockLength >= dataArray.length - PREVIOUS_DATA_LENGTH){
            this.dataArray = null;
            return;
        }
        // The byte is widened with its sign, so checkSum ranges from -128 to 127 after a decode.
        checkSum = dataArray[dataBlockLength+PREVIOUS_DATA_LENGTH];//得到校验和
        LENGTH = dataBlockLength+PREVIOUS_DATA_LENGTH+1;//总长度=数据块长度+通用数据头长度+校验和
        this.dataArray = new byte[LENGTH];
        // Only the declared frame is kept; bytes past the checksum are dropped.
        System.arraycopy(dataArray, 0, this.dataArray, 0,this.dataArray.length);
    }

    @Override
    public boolean isCheckSum() {
        if (dataArray == null) {
            return false;
        }
        int compareCheckSum = 0;
        // The sum covers every byte except the last, which is the checksum itself.
        for (int i = 0; i < dataArray.length-1; i++) {
            compareCheckSum += dataArray[i];
        }
        // Masking and then casting brings the sum into the same signed range as the stored byte.
        // Example: a sum of 200 becomes (byte)200 = -56, which matches a received byte 0xC8 read
        // as -56.
        if(checkSum == (byte)(compareCheckSum & 0xFF)){
            return true;
        }else{
            return false;
        }
    }
}
