/*
 * Serializable contract for packet types: decode fills the object from a byte array, isCheckSum
 * reports a boolean checksum result, and source returns a byte array.
 */
package com.renrirel.bean;

import java.io.Serializable;

/****************************************************************/
/**
 * 名称 ：包数据接口类 
 * 包 名： com.renrirel.bean
 */
/****************************************************************/
public interface Packet extends Serializable {
    public void decode(byte[] data);

    public boolean isCheckSum();

    public byte[] source();
}
