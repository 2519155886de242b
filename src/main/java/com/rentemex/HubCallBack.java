/*
 * Prints one line for each completed parse. It reads the data type the api last set, picks the
 * getters that belong to that type and joins their values as key=value pairs after the command and
 * type. The callback keeps no state of its own, so each value is whatever the api holds when
 * onComplete runs. A type with no branch still prints the command and type, with no values after
 * them.
 */
package com.rentemex;

import com.rentemex.util.ChileafApi;
import com.rentemex.util.ChileafCallBack;

import java.util.Arrays;

/**
 * 每解析出一页数据打印一行：数据类型和该类型填充的值
 */
public class HubCallBack extends ChileafCallBack<String> {

    /**
     * The same api object that calls this callback; the callback only reads its getters.
     */
    private final ChileafApi api;

    public HubCallBack(ChileafApi api) {
        this.api = api;
    }

    @Override
    public void onComplete(String cmd) {
        // A null type would make the String switch below throw a NullPointerException, because
        // Java switches on strings do not accept null.
        String type = api.getDatatype();
        String values = switch (type) {
            case "ant" -> "deviceType=" + api.getDeviceType() + " deviceID=" + api.getDeviceID()
                    + " heartRate=" + api.getHeartrate() + " steps=" + api.getStep() + " calorie=" + api.getCalorie()
                    + " battery=" + api.getBattery() + " cadence=" + api.getCadence() + " speed=" + api.getSpeed()
                    + " count=" + api.getCounter() + " time=" + api.getTime() + " rssi=" + api.getRssi();
            case "ble" -> "mac=" + api.getMac() + " bleName=" + api.getBleName() + " version=" + api.getVersion()
                    + " battery=" + api.getBattery() + " heartRate=" + api.getHeartrate() + " steps=" + api.getStep()
                    + " calorie=" + api.getCalorie();
            case "heart beat" -> "frequency=" + api.getFrequency() + " dataSource=" + api.getDataSourceSelection()
                    + " remarks=" + api.getRemarks() + " nameLen=" + api.getBlethNamelen() + " uuidLen=" + api.getBleUUIDlen()
                    + " rssi=" + api.getRssi() + " signals=" + api.getSignals() + " ipLen=" + api.getIPLength()
                    + " portLen=" + api.getPortlen() + " hubVersion=" + api.getHuBversion();
            case "real-time" -> "version=" + api.getRealtimeVersion() + " hubID=" + api.getRealtimeHubID()
                    + " deviceID=" + api.getRealtimeDeviceID() + " heartRate=" + api.getRealtimeHeartRate()
                    + " steps=" + api.getRealtimeSteps() + " kcal=" + api.getRealtimeKCAL()
                    + " battery=" + api.getRealtimeBattery() + " param3D=" + api.getParam3D()
                    + " subDeviceID=" + api.getSubDeviceId();
            // The heart rates are an int array, so Arrays.toString prints them as, for example,
            // "[72, 74, 76]".
            case "historical" -> "version=" + api.getHistoryVersion() + " hubID=" + api.getHistoryHUDid()
                    + " deviceID=" + api.getHistoryDeviceid() + " subDeviceID=" + api.getSubDeviceId()
                    + " history=" + api.getHeartRateHistoryList() + " utcDate=" + api.getUTCDate()
                    + " heartRates=" + Arrays.toString(api.getHeartRate());
            // An unknown type gives an empty value string, so the printed line ends with
            // "type=<type> " and a trailing space.
            default -> "";
        };
        // HubServerTest matches this exact layout, for example "callback cmd=01 type=ant
        // deviceType=Heart Rate Device deviceID=43981 heartRate=72".
        System.out.println("callback cmd=" + cmd + " type=" + type + " " + values);
    }

}
