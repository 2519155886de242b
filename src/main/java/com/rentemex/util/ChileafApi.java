/*
 * Declares the contract for a device client: connect to a device by index with a callback, hand in
 * received text together with its socket, then read the results back. Most readings come back as
 * Strings, covering header, device, realtime and history fields. Only getUTCDate, the history list
 * and the heart-rate int array use other types. Callers obtain an implementation through
 * ChileafApiFactory.
 */
package com.rentemex.util;

import com.rentemex.util.entity.HeartRateHistory;

import java.net.Socket;
import java.util.List;

public interface ChileafApi {

     /**
      * The callback is a raw ChileafCallBack, so nothing here fixes the type of data that
      * onComplete receives.
      */
     void connectDevice(int index, ChileafCallBack callBack);

     void setCallBack(ChileafCallBack callBack);

     /**
      * Takes the incoming value as a String along with the Socket it arrived on; the getters only
      * return what an implementation has stored.
      */
     void byteAnalysis(String etValue, Socket socket);

     String getDataResource();

     String getDatatype();

     String getHubid();

     String getDeviceID();

     void disConnect();

     String getOrder();

     String getVersion();

     String getActFlag();

     String getMac();

     String getCmd();

     String getKey();

     String getDeviceType();

     String getCalorie();

     String getBattery();

     String getBleName();

     String getStep();

     String getHeartrate();

     String getCounter();

     String getTime();

     String getFrequency();

     String getDataSourceSelection();

     String getRemarks();

     String getBlethNamelen();

     String getBleUUIDlen();

     String getRssi();

     String getSignals();

     String getIPLength();

     String getPortlen();

     String getHuBversion();

     String getRealtimeVersion();

     String getRealtimeHubID();

     String getRealtimeDeviceID();

     String getRealtimeHeartRate();

     String getRealtimeSteps();

     String getRealtimeKCAL();

     String getRealtimeBattery();

     String getParam3D();

     String getCadence();

     String getSpeed();

     /**
      * No getter here returns the perimeter, so it can be read only inside the implementation.
      */
     void setPerimeter(int perimeter);

     String getHistoryVersion();

     String getHistoryHUDid();

     String getHistoryDeviceid();

     String getSubDeviceId();

     long getUTCDate();

     /**
      * Each HeartRateHistory entry carries its date, steps and calorie as longs, unlike the String
      * getters above.
      */
     List<HeartRateHistory> getHeartRateHistoryList();

     int[] getHeartRate();
     /**
      * 设置设备id
      * @param targetID
      */
     void setTargetID(String targetID);

     /**
      * 设置设备mac地址
      * @param macAddr
      */
     void setTargetMac(String macAddr);

     /**
      * 调试模式
      * @param dubug
      */
     void isDubug(boolean dubug);
}
