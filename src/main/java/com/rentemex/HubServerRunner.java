/*
 * Spring Boot runs this once at startup. It copies the hub.* properties into the api from
 * ChileafApiFactory and then starts listening on hub.port with a HubCallBack. The settings are
 * applied before connectDevice, so the first hub that connects is parsed with them. HubServerTest
 * expects the program to return after disConnect is called on the same factory instance.
 */
package com.rentemex;

import com.rentemex.util.ChileafApi;
import com.rentemex.util.ChileafApiFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * 启动服务：把配置交给API，然后在端口上等待集线器连接（阻塞直到 disConnect）
 */
@Component
public class HubServerRunner implements CommandLineRunner {

    @Value("${hub.port}")
    private int port;
    @Value("${hub.perimeter}")
    private int perimeter;
    @Value("${hub.target-id}")
    private String targetID;
    @Value("${hub.target-mac}")
    private String targetMac;
    @Value("${hub.debug}")
    private boolean debug;

    @Override
    public void run(String... args) {
        // The tests call disConnect and setCallBack on ChileafApiFactory.getInstance() and reach
        // this same object, so configuration made here is shared with them.
        ChileafApi api = ChileafApiFactory.getInstance();
        api.setPerimeter(perimeter);
        api.setTargetID(targetID);
        api.setTargetMac(targetMac);
        api.isDubug(debug);
        // This is the last step; the callback is given the same api so it can read the parsed
        // values.
        api.connectDevice(port, new HubCallBack(api));
    }

}
