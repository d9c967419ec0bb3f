/*
 * Serializable holder for a remote-control record: a raw byte array, a type string, a team number,
 * a node count and a device type, plus two maps keyed by Integer that collect LED light and team
 * objects. Each field is reached through a plain getter and setter pair. toString prints only the
 * array, type, team number and node count.
 */
package com.renrirel.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/****************************************************************/
/**
 * 名称: RemoteControlBean.java 
 */
/****************************************************************/
public class RemoteControlBean implements Serializable {

    private static final long serialVersionUID = -6033808666718309127L;
    
    private byte[] arr;
    private String type;
    private byte TeamNumber; // 编组号
    private byte nodeNumber; // 个数
    private String deviceType = null;
    // 灯带对象
    private HashMap<Integer, LEDLight> mapLedlight = new HashMap<Integer, LEDLight>();
    // 编组对象
    private HashMap<Integer, TeamBean> mapTeam = new HashMap<Integer, TeamBean>();

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public byte[] getArr() {
        return arr;
    }

    public void setArr(byte[] arr) {
        this.arr = arr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte getTeamNumber() {
        return TeamNumber;
    }

    public void setTeamNumber(byte teamNumber) {
        TeamNumber = teamNumber;
    }

    public byte getNodeNumber() {
        return nodeNumber;
    }

    public void setNodeNumber(byte nodeNumber) {
        this.nodeNumber = nodeNumber;
    }

    /**
     * Returns the map itself, not a copy, so callers that put or remove entries change this bean's
     * state directly; getMapTeam behaves the same way.
     */
    public HashMap<Integer, LEDLight> getMapLedlight() {
        return mapLedlight;
    }

    public void setMapLedlight(HashMap<Integer, LEDLight> mapLedlight) {
        this.mapLedlight = mapLedlight;
    }

    public HashMap<Integer, TeamBean> getMapTeam() {
        return mapTeam;
    }

    public void setMapTeam(HashMap<Integer, TeamBean> mapTeam) {
        this.mapTeam = mapTeam;
    }

    @Override
    public String toString() {
        // Arrays.toString renders the bytes by content, for example [1, 2], and prints "null" when
        // arr is unset; deviceType and both maps are left out.
        return "RemoteControlBean [ arr=" + Arrays.toString(arr)
                + ", type=" + type + ", TeamNumber=" + TeamNumber
                + ", nodeNumber=" + nodeNumber + "]";
    }

}
