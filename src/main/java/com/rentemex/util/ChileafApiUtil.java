/*
 * Runs a TCP server that receives framed binary packets from hub devices, checks them and exposes
 * the decoded readings through one shared instance and its getters. connectDevice blocks in an
 * accept loop. Each accepted socket first gets a time frame and then a ServerThread, which joins
 * incoming bytes as hex and hands each burst to byteAnalysis. byteAnalysis clears all per-buffer
 * fields, cuts frames between 7E and 7F bytes, unescapes and CRC-checks them, and passes each to
 * sendToView, which reads the header and walks the application pages. The per-command parsers fill
 * the fields, checkAckState may write an acknowledgement back on the same socket, and onComplete
 * then lets the app read the getters. Set the callback and any target MAC or ID before data
 * arrives; byteAnalysis is synchronized on the instance, so only one buffer is parsed at a time
 * across all connections.
 */
package com.rentemex.util;

import com.rentemex.util.entity.HeartRateHistory;
import com.rentemex.utils.CRC16Standard;
import com.rentemex.utils.CustomLog;
import com.rentemex.utils.ToolUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 核心业务逻辑（单例模式,多线程）
 * Description  : 包含连接手环、数据解析、处理数据等
 */
public class ChileafApiUtil implements ChileafApi{

	
	private static String TAG = "VfcHceBaseViewApiUtil";
    /**
     * Held in a volatile field so the double-checked creation in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile ChileafApiUtil instance = null;
    /**
     * Bound in connectDevice; disConnect closes it, which makes the blocked accept call throw and
     * ends the accept loop.
     */
    private ServerSocket serverSocket;
    /**
     * Holds only the most recently accepted connection; each ServerThread keeps its own socket, so
     * disConnect reaches just this one.
     */
    private Socket clientSocket;
    private OutputStream outputStream;
    /**
     * Receiver of onComplete after each parsed page; analysisPagetData calls it directly, so it
     * must be set before the first packet is parsed.
     */
    private ChileafCallBack callBack;
    
    private int PORT;
    private int num = 0;
    /**
     * Values decoded from the current buffer; cleanCache blanks them at the start of every
     * byteAnalysis call, so they describe only the latest buffer.
     */
    private String cmd, mac, version, order, actFlag, key, hubIDStr;
    private String deviceType, datatype, targetMac, targetID, bleName;
    private String hubid, deviceID, heartrate, step, calorie, battery;
    private String dataResource;
    /**
     * chileafDevice and targetFlag decide whether onComplete fires; both are reset at the start of
     * each byteAnalysis call and then moved by the page parsers. readFinish is false only while a
     * buffer is being parsed.
     */
    private boolean chileafDevice = false, targetFlag = false, readFinish = true, delayEnd = false;

    /**
     * A limit counted in hex characters: byteAnalysis cuts the joined hex to 1024 characters (512
     * bytes), and ServerThread reads into buffers of half this size.
     */
    private int VALUELEN = 1024; //one value most length
    
    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from building two objects.
     */
    public static ChileafApiUtil getInstance(){
    	if(instance == null){
    		synchronized (ChileafApiUtil.class) {
				if(instance == null) {
					instance = new ChileafApiUtil();
				}
			}

    	}
    	return instance;
    }
    @Override
    public void isDubug(boolean isDubug){
        // Sets a static flag on CustomLog, so it turns logging on or off for every user of that
        // logger, not just this instance.
        CustomLog.isDubug = isDubug;
    }
    /*
    *连接设备方法
     */
    @Override
    public void connectDevice(final int port, ChileafCallBack chileafCallBack){
        // Blocks the calling thread in the accept loop below until the server socket throws, for
        // example after disConnect closes it, so callers run it on a thread that may block.
        PORT = port ;
        callBack = chileafCallBack;
        try {
            // If binding fails, for example because the port is taken, the exception is caught
            // below and printed, and the method returns.
            serverSocket= new ServerSocket(port) ;
            System.out.println("Server started, waiting for client to connect------------"+port);    // 启动服务器
            while (true) {
                // Each accepted connection replaces clientSocket; earlier connections keep running
                // in their own ServerThread.
                clientSocket = serverSocket.accept() ;      //等待客户端连接
                String remoteIP = clientSocket.getInetAddress().getHostAddress();
                // getLocalPort gives the server side of the connection, which is the port passed
                // to connectDevice, not the remote port.
                int remotePort = clientSocket.getLocalPort();
                CustomLog.ShowLog( " client connected. IP:" + remoteIP + ", Port: " + remotePort);
                // The time frame is queued before the reader thread starts; setUTC writes from a
                // thread of its own, so accepting is not held up by the write.
                setUTC(clientSocket);           //send utc time to app

                // One reader thread per connection; all of them parse through the same
                // synchronized byteAnalysis.
                new ServerThread(clientSocket).start();  //创建一个线程来处理客户端请求
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Reached only when the loop exits through an exception; closing here frees the port
            // for a later connectDevice call.
            if (serverSocket != null){
                try {
                    serverSocket.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
    /*
    *回调函数
     */
    @Override
    public void setCallBack(ChileafCallBack chileafCallBack){
        // Replaces the receiver for all later onComplete calls, across every connection.
        this.callBack = chileafCallBack;
    }
    /*
    *解析设备传过来的字节数据
     */
    private class ServerThread extends Thread{
        /**
         * The connection this thread reads; client is null when the constructor runs, so the first
         * branch stores the passed socket.
         */
        private Socket client ;
        public ServerThread(Socket clientConnectSocket){
            if (client == null){
                client = clientConnectSocket;
            }else if (client != clientConnectSocket){
                try {
                    clientConnectSocket.close();
                    client = clientConnectSocket;
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// Reads until end of stream, joining each read as space-separated hex; when
			// available() reports 0 the joined text is treated as one complete burst and parsed,
			// so parse boundaries follow arrival timing rather than frame boundaries.
			try{
				//输入流
                BufferedInputStream bis = new BufferedInputStream(client.getInputStream());
                DataInputStream dis = new DataInputStream(bis);
                //数据长度
                byte[] bytes = new byte[VALUELEN / 2];
                String ret = "";
                int count;
                while((count = dis.read(bytes)) != -1){
				    // copyOf trims the buffer to the bytes actually read, so stale bytes left from
				    // a longer earlier read are not appended.
				    ret += ToolUtils.bytesToHexString(Arrays.copyOf(bytes, count)) + " ";
                    if (dis.available() == 0){
                        // Locks the same monitor byteAnalysis is synchronized on, so the
                        // readFinish check and the parse run as one step with respect to other
                        // connections.
                        synchronized (ChileafApiUtil.this) {
                            if (readFinish){
                                byteAnalysis(ret, client);
                            }
                        }
                        // The text and buffer are reset after every burst, whether or not it was
                        // parsed.
                        ret = "";
                        bytes = new byte[VALUELEN / 2];
                    }
                }

            }catch (Exception e){
                e.printStackTrace();

            }finally {
			    // Closing in finally releases the socket on end of stream or on any read error;
			    // the thread then ends.
			    if(client != null){
			        try{
                        client.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
		}
	}

	/**
     * 解析设备字节数据，获取有用的数据并回调给app
     * @param hexStr
     * @param clientConnectSocket
     */
	@Override
	public synchronized void byteAnalysis(String hexStr, Socket clientConnectSocket) {
        // Clearing first means getters never mix values from this buffer with the previous one;
        // values parsed here stay readable until the next call.
        cleanCache();
		// Kept false for the whole parse; the finally block restores it even if a frame throws.
		readFinish = false;
		try {
		// Every buffer starts unmatched for the target filter and with targetFlag set; the BLE
		// structure parser may then clear or set them as pages are read.
		setChileafDevice(false);
		setTargetFlag(true);
		String msg = hexStr.replaceAll(" ", "");
		// Only the first 1024 hex characters (512 bytes) are considered; later bytes of a longer
		// burst are dropped.
		if(msg.length() > VALUELEN){
			msg = msg.substring(0, VALUELEN);
		}
		// Fewer than two bytes cannot hold a frame, so nothing is parsed and no callback fires.
		if(msg.length() < 4){
		    readFinish = true;
			return;
		}
		// Buffers whose first byte is not 7E are ignored entirely.
		if("7E".equals(msg.substring(0, 2))){
		    // 解析多包合并
            byte[] resourcebyte = ToolUtils.hexStringToBytes(msg);
			String resource = ToolUtils.bytesToHexString(resourcebyte);
            CustomLog.ShowLog("get resource: " + resource);
			int lastPosition = 0;
			int lastLen = 0;
			int len = 0;
            CustomLog.ShowLog("resource len: " + resource.length());
            // Each 7EAA match marks a frame start; the bytes between one start and the next form
            // one frame, and the match at position 0 is skipped because no frame ends there.
            Pattern pattern = Pattern.compile("7EAA");
            Matcher findMatcher = pattern.matcher(resource);
            while (findMatcher.find()){
                int i = findMatcher.start();
                if (i == 0){
                    continue;
                }
                // Example: a start at hex position 0 and the next match at 80 give a 40-byte frame
                // copied from byte offset lastLen = 0; lastLen then becomes 40 for the next frame.
                len = (i - lastPosition) / 2;
                byte[] itemData = new byte[len];
                CustomLog.ShowLog("data len >>: " + len + " ; lastlen: "+lastLen);
                System.arraycopy(resourcebyte, lastLen, itemData, 0, len);
                lastPosition = i;
				lastLen += len;
				// A frame under 11 bytes, or any failed check below, ends this loop with break, so
				// later frames are not read here; the bytes after lastLen still go to the tail
				// step below.
				if (len < 11) {
					CustomLog.ShowLog("Wrong length !!!");
					break;
				}
				CustomLog.ShowLog("get sendToView: " + ToolUtils.bytesToHexString(itemData));
                // 解析多包合并
                String frameHex =ToolUtils.bytesToHexString(itemData);
                int index= 0;
                // Finds the first 0x7F byte, the frame end; index is its position in hex
                // characters (byte offset times 2). With no 0x7F index stays 0 and the length
                // check rejects the frame.
                for(int lookup = 0; lookup < itemData.length; lookup++) {
                    if(itemData[lookup] == 0x7F) {
                        index = lookup * 2;
                        break;
                    }
                }
                System.out.println("len" + itemData.length);
                // Rejects frames whose end byte lies before byte offset 26.
                if (index < 51){ //检验基本长度
                    CustomLog.ShowLog("Wrong length !!!");
                    break;
                }
                // The payload runs from just after the first 7E to just before the 7F; the check
                // keeps substring from getting a start past its end.
                int dataStart = frameHex.indexOf("7E") + 2;
                if (dataStart > index) {
                    CustomLog.ShowLog("Wrong length !!!");
                    break;
                }
                String datastr = frameHex.substring(dataStart, index );
                CustomLog.ShowLog("Wrong" + datastr);
                // translateData undoes the 7D escapes, so the CRC and all field offsets are
                // computed on the real bytes.
                byte[] bytedata = translateData(ToolUtils.hexStringToBytes(datastr));
                String unescapedHex = ToolUtils.bytesToHexString(bytedata);
                // The last two unescaped bytes are the received CRC; CRC16Standard's CRC-16/IBM of
                // everything before them must equal it as text, so both helpers must produce the
                // same hex case and width.
                String receivedCrc = unescapedHex.substring(unescapedHex.length()-4,unescapedHex.length());
                byte[] checkedData = new byte[bytedata.length - 2];
                System.arraycopy(bytedata, 0, checkedData, 0, bytedata.length -2);
                String checkedHex = ToolUtils.bytesToHexString(checkedData);
                String computedCrc = CRC16Standard.getCRC_16_IBM(checkedHex);
                if(!receivedCrc.equals(computedCrc)){ //CRC校验
                    CustomLog.ShowLog("error check !!!");
                    break;
                }
                // Only frames that pass the length and CRC checks reach sendToView, which parses
                // them and may send acks and fire callbacks.
                sendToView(bytedata, clientConnectSocket);
            }
            // Handles the bytes after the last frame the loop closed, which is the whole buffer
            // when it holds one frame, since the loop closes a frame only on seeing the next 7EAA.
            if(lastLen < resourcebyte.length) {
                resourcebyte = Arrays.copyOfRange(resourcebyte, lastLen, resourcebyte.length);
                int index = 0;
                for (int lookup = 0; lookup < resourcebyte.length; lookup++) {
                    if (resourcebyte[lookup] == 0x7F) {
                        index = lookup * 2;
                        break;
                    }
                }
                //取包内所有长度包
                if (index > 56 && index / 2 <= resourcebyte.length) {
                    byte[] result = new byte[index / 2];
                    System.arraycopy(resourcebyte, 0, result, 0, index / 2);
                    CustomLog.ShowLog("get sendToView: " + ToolUtils.bytesToHexString(result));
                    // 解析多包合并
                    String frameHex = ToolUtils.bytesToHexString(result);
                    String datastr = frameHex.substring(frameHex.indexOf("7E") + 2, index);
                    CustomLog.ShowLog("Wrong" + datastr);
                    byte[] bytedata = translateData(ToolUtils.hexStringToBytes(datastr));
                    String unescapedHex = ToolUtils.bytesToHexString(bytedata);
                    String receivedCrc = unescapedHex.substring(unescapedHex.length() - 4, unescapedHex.length());
                    byte[] checkedData = new byte[bytedata.length - 2];
                    System.arraycopy(bytedata, 0, checkedData, 0, bytedata.length - 2);
                    String checkedHex = ToolUtils.bytesToHexString(checkedData);
                    String computedCrc = CRC16Standard.getCRC_16_IBM(checkedHex);
                    // Unlike the loop, a CRC mismatch here just skips this one frame.
                    if (!receivedCrc.equals(computedCrc)) { //CRC校验
                        CustomLog.ShowLog("error check !!!");
                    } else {
                        sendToView(bytedata, clientConnectSocket);
                    }
                } else {
                    CustomLog.ShowLog("Wrong length !!!");
                }
            }
		}
		} finally {
            // Restored even when parsing throws, so ServerThread keeps handing later bursts to
            // this method.
            readFinish = true;
		}
	}
	// 针对接收数据的转换
    private byte[] translateData(byte[] chileByte) {
        // Reverses the sender's escaping: 7D 01 becomes 7D, 7D 02 becomes 7E, 7D 03 becomes 7F.
        // len counts bytes removed so far and i - len is the write position. Example: 11 7D 02 22
        // gives 11 7E 22. A 7D followed by any other byte is kept as 7D and the next byte is
        // copied normally.
        int i = 0;
        int len = 0;
        int lenght = chileByte.length;
        byte[] trlBytes = new byte[lenght];
        for (; i < lenght; i++){
            // 针对数据进行转换
            if ("7D".equals(ToolUtils.byteToString(chileByte[i]))){
                int next = i + 1;
                if(next < lenght){
                    if ("01".equals(ToolUtils.byteToString(chileByte[i + 1]))){
                        trlBytes[i - len] = 0x7D;
                        i++;
                        len++;
                    }else if ("02".equals(ToolUtils.byteToString(chileByte[i + 1]))){
                        trlBytes[i - len] = 0x7E;
                        i++;
                        len++;
                    }else if ("03".equals(ToolUtils.byteToString(chileByte[i + 1]))){
                        trlBytes[i - len] = 0x7F;
                        i++;
                        len++;
                    }else {    //没有转换数据 保留7D
                        trlBytes[i - len] = 0x7D;
                    }
                }
            }else {
                trlBytes[i - len] = chileByte[i];
            }
		}
        // 清除空数据
		if(len > 0) {
		    byte[] resultByte = new byte[lenght - len];
		    System.arraycopy(trlBytes, 0, resultByte, 0, lenght - len);
            return resultByte;
        }
		return trlBytes;
    }
	// 合成一个数据
	private void sendToView(byte[] tranDate, Socket clientConnectSocket) {
        // Frame layout after unescaping: byte 0 is skipped, bytes 1-4 hub ID, bytes 5-18 a 14-byte
        // header, then application data up to the last two bytes, which are the CRC; 21 bytes is
        // the minimum, 19 fixed bytes plus the CRC.
        int lenght = tranDate.length;
        CustomLog.ShowLog("get data: " + ToolUtils.bytesToHexString(tranDate));
        if (lenght < 21) {
            CustomLog.ShowLog("Wrong length !!!");
            return;
        }
        byte[] hubID = new byte[4];
        // The raw hub ID hex is kept for ackBack, which echoes it in replies; the decimal form
        // goes to hubid.
        System.arraycopy(tranDate, 1, hubID, 0, 4);
        setHubIDStr(ToolUtils.bytesToHexString(hubID));
        int id = ToolUtils.byteArrayToInt(hubID);
        CustomLog.ShowLog("get hub ID: " + id);
        setHubid(id + "");
        // Within the header: bytes 0-1 order number, 2 version, 3-4 header length (only logged),
        // 5-7 flags, 8-13 MAC.
        byte[] header = new byte[14];
        System.arraycopy(tranDate, 5, header, 0, 14);
        CustomLog.ShowLog("get header: " + ToolUtils.bytesToHexString(header));
        byte[] orderNum = new byte[2];
        System.arraycopy(header, 0, orderNum, 0, 2);
        String order = ToolUtils.bytesToHexString(orderNum);
        CustomLog.ShowLog("get orderNum: " + order);
        setOrder(order);
        String version = ToolUtils.byteToString(header[2]);
        CustomLog.ShowLog("get version: " + version);
        setVersion(version);
        byte[] headLenght = new byte[2];
        System.arraycopy(header, 3, headLenght, 0, 2);
        String hLength = ToolUtils.bytesToHexString(headLenght);
        CustomLog.ShowLog("get headLenght: " + hLength);
        byte[] actFlag = new byte[3];
        System.arraycopy(header, 5, actFlag, 0, 3);
        // Only bit 0 of the third flag byte is kept, as read by ToolUtils.getBit; checkAckState
        // sends an ack when it reads as 1.
        int flag = ToolUtils.getBit(actFlag[2], 0);
        setActFlag(flag + "");
        CustomLog.ShowLog("get flag: " + flag);
        byte[] mac = new byte[6];
        System.arraycopy(header, 8, mac, 0, 6);
        setMac(ToolUtils.getMac(mac));
        // Application data exists only past 21 bytes; a bare header is read but calls nothing
        // further, so no ack or callback follows.
        if (lenght - 21 > 0) {
            byte[] apldata = new byte[lenght - 21];
            System.arraycopy(tranDate, 19, apldata, 0, lenght - 21);
            String data = ToolUtils.bytesToHexString(apldata);
            CustomLog.ShowLog("get apldata: " + data);
            analysisApplicationData(apldata, clientConnectSocket);
        }
        //最后2个字节是校验
        CustomLog.ShowLog("get totall: " + lenght);
        // The checksum is only logged here; byteAnalysis has already compared it.
        byte[] checksum = new byte[2];
        System.arraycopy(tranDate, lenght - 2, checksum, 0, 2);
        String sum = ToolUtils.bytesToHexString(checksum);
        CustomLog.ShowLog("get checksum: " + sum);
    }

    /**
     * Splits application data into pages. Byte 0 is the command code; the rest is a run of pages,
     * each a 1-byte key, a 2-byte length and that many value bytes. Example: after the command
     * byte, 01 00 02 AA BB 02 00 00 gives a 5-byte page and a 3-byte page when
     * ToolUtils.byteArrayToInt reads 00 02 as 2.
     */
    private void analysisApplicationData(byte[] data, Socket clientConnectSocket) {
        String cmd = ToolUtils.byteToString(data[0]);
        CustomLog.ShowLog("application data cmd: " + cmd);
        setCmd(cmd);
        // With only the command byte present the array is empty and no page is parsed.
        byte[] applicationdate = new byte[data.length - 1];
        System.arraycopy(data, 1, applicationdate, 0, data.length - 1);
        CustomLog.ShowLog("get appli ant length: " + applicationdate.length);
        CustomLog.ShowLog("get appli applicationdate: " + ToolUtils.bytesToHexString(applicationdate));
        //分割分页数据
        int position = 0;
        // i only bounds the number of passes; position is what walks the pages.
        for (int i = 0; i < applicationdate.length; i++) {
            byte[] keyHeader = new byte[2];
            CustomLog.ShowLog("get position: " + position);
            // A page needs its 3 header bytes; fewer remaining stops the walk.
            if (position + 3 > applicationdate.length) {
                CustomLog.ShowLog("Wrong length !!!");
                break;
            }
            System.arraycopy(applicationdate, 1 + position, keyHeader, 0, 2);
            CustomLog.ShowLog("get key_header str: " + ToolUtils.bytesToHexString(keyHeader));
            int keylen = ToolUtils.byteArrayToInt(keyHeader);
            CustomLog.ShowLog("get key_header len: " + keylen);
            // A length that is negative or runs past the data stops the walk; pages already parsed
            // keep their effects.
            if (keylen < 0 || keylen > applicationdate.length - position - 3) {
                CustomLog.ShowLog("Wrong length !!!");
                break;
            }
            byte[] pagetdata = new byte[3 + keylen];
            CustomLog.ShowLog("get copy len: " + (keylen + 3));
            CustomLog.ShowLog("get copy start: " + position);
            // The copied page keeps its 3 header bytes, which each page parser skips itself.
            System.arraycopy(applicationdate, position, pagetdata, 0, 3 + keylen);
            position = position + 3 + keylen;
            analysisPagetData(pagetdata, clientConnectSocket);
            if(position >= applicationdate.length){
                break;
            }
        }
    }
    // 对单个数据进行分析
    private void analysisPagetData(byte[] pagetdata, Socket clientConnectSocket) {
        // The key is stored in a field because Heartbeat, historicalData and realtime read it from
        // there rather than from the page.
        String key = ToolUtils.byteToString(pagetdata[0]);
        setKey(key);
        CustomLog.ShowLog("analysisPagetData key: " + key);
        String tranMsg = ToolUtils.bytesToHexString(pagetdata);
        CustomLog.ShowLog("analysisPagetData pagetdata: " + tranMsg);
        String dataType = "";
        // Command 01 pages are parsed only when no target MAC is set or the frame header's MAC
        // matches it.
        if ("01".equals(getCmd())) {
            CustomLog.ShowLog("analysisPagetData ant data");
            dataType = "ant";
            if (ToolUtils.isEmpty(getTargetMac())) {
                analysisAntPacketData(pagetdata);
            } else if (matchingMac(getMac())) {
                analysisAntPacketData(pagetdata);
            }
        } else if ("02".equals(getCmd())) {
            // Command 02 pages are parsed only when their hex contains one of these two byte
            // sequences; other pages are logged and skipped, but the ack and callback steps below
            // still run.
            if (tranMsg.contains("160238") || tranMsg.contains("FF04FF")) {
                CustomLog.ShowLog("analysisPagetData ble data");
                dataType = "ble";
                if (ToolUtils.isEmpty(getTargetMac())) {
                    analysisBlePacketData(pagetdata);
                } else if (matchingMac(getMac())) {
                    analysisBlePacketData(pagetdata);
                }
            } else {
                CustomLog.ShowLog("ble datas is other comperny datas");
            }
        } else if ("04".equals(getCmd())) {
            CustomLog.ShowLog("analysisPagetData heart beat data");
            dataType = "heart beat";
            Heartbeat(pagetdata);
        } else if ("05".equals(getCmd())) {
            CustomLog.ShowLog("real-time data");
            dataType = "real-time";
            realtime(pagetdata);
        } else if("06".equals(getCmd())){
            CustomLog.ShowLog("historical data");
            dataType = "historical";
            historicalData(pagetdata);
        } else if ("64".equals(getCmd())) {
            CustomLog.ShowLog("analysisPagetData ack data");
            dataType = "ack";
        }
        //回调函数
        setDatatype(dataType);
        // The ack goes out before the callback, once per page, so a frame with several pages can
        // send several acks.
        checkAckState(clientConnectSocket);
        // Without a target, onComplete fires whenever targetFlag is true; with a target MAC or ID
        // it fires only once chileafDevice is set. Both flags carry over between pages of the same
        // buffer.
        if (ToolUtils.isEmpty(getTargetMac()) && ToolUtils.isEmpty(getTargetID())) {
            CustomLog.ShowLog("chileaf partbyte callBack not select isTargetFlag() state: " + isTargetFlag());
            if (isTargetFlag()) {
                CustomLog.ShowLog("chileaf partbyte callBack isTargetFlag............");
                // Runs on the reader thread while the instance lock is held, so getters read
                // inside the callback see this page's values.
                callBack.onComplete(getCmd());
            }
        } else {
            CustomLog.ShowLog("chileaf partbyte 奇力筛选 callBack is select isChileafDevice() state: " + isChileafDevice());
            if (isChileafDevice()) {
                CustomLog.ShowLog("chileaf partbyte 奇力筛选............");
                callBack.onComplete(getCmd());
            }
        }
    }
    // 接入终端传过来的ANT+数据
    private void analysisAntPacketData(byte[] pagetdata) {
        // Only key 01 is parsed. After the 3-byte page header, byte 0 is a device code, bytes 2-5
        // a device ID, bytes 6-13 an 8-byte page and the last byte the signal strength.
        String key = ToolUtils.byteToString(pagetdata[0]);
        if ("01".equals(key)) {
            byte[] data = new byte[pagetdata.length-3];
            System.arraycopy(pagetdata, 3, data, 0, pagetdata.length-3);
            CustomLog.ShowLog("analysisPagetData: " + ToolUtils.bytesToHexString(data));
            if (data.length < 1) {
                CustomLog.ShowLog("analysisPagetData wrong length !!!");
                return;
            }
            String deviceType = "";
            // Code 120 is handled as a heart rate device; 14 bytes are needed so the 8-byte page
            // fits.
            if (120 == data[0]) {
                CustomLog.ShowLog("aheart rate device... ");
                deviceType = "Heart Rate Device";
                if (data.length < 14) {
                    CustomLog.ShowLog("analysisPagetData wrong length !!!");
                    return;
                }
                // 设备ID
                byte[] deviceID = new byte[4];
                System.arraycopy(data, 2, deviceID, 0, 4);
                int devID = ToolUtils.byteArrayToInt(deviceID);
                CustomLog.ShowLog("analysisPagetData device id: " + devID);
                setDeviceID(devID + "");// 设备ID
                // 5 page + heartrate
                byte[] antPage = new byte[8];
                System.arraycopy(data, 6, antPage, 0, 8);
                CustomLog.ShowLog("analysisPagetData antPage: " + ToolUtils.bytesToHexString(antPage));
                // Page number 7 carries battery in byte 1; any other page carries heart rate in
                // byte 7, and pages 00 and 80 also carry steps or calories.
                if (7 == antPage[0]) { // battery
                    // 电量
                    int  BatteryInt = antPage[1] & 0xff;
                    CustomLog.ShowLog("analysisPagetData page Battery: " + BatteryInt);
                    setBattery(BatteryInt + "");// 电量
                } else {
                    // 心率
                    int heartRate = ToolUtils.byteToInt(antPage[7]);
                    CustomLog.ShowLog("analysisPagetData heartRate: " + heartRate);
                    setHeartrate(String.valueOf(heartRate));
					// 4分页
                    String byteNumber = ToolUtils.byteToString(antPage[0]);
                    CustomLog.ShowLog("analysisPagetData page number: " + byteNumber);
                    if ("00".equals(byteNumber) || "80".equals(byteNumber)) {
                        byte[] flagByte = new byte[1];            // 4分页数据
                        System.arraycopy(antPage, 1, flagByte, 0, 1);
                        // The binary text of byte 1 picks the meaning: if its first character is 1
                        // the value is steps, otherwise calories.
                        String BinaryStr = ToolUtils.bytes2BinaryStr(flagByte);
                        int firstSetBit = BinaryStr.indexOf("1");
                        byte[] lowBytes = new byte[2];
                        System.arraycopy(antPage, 2, lowBytes, 0, 2);
                        //根据ANT分页数据判断是步数还是千卡
                        if (firstSetBit == 0) {
                            //步数
                            String flagHex = ToolUtils.bytesToHexString(flagByte);
                            int indexbty = flagHex.indexOf("8");
                            if (indexbty == 0) {
                                String highHex = flagHex.substring(indexbty + 1);
                                int highBits = Integer.parseInt(highHex, 16);
                                int Stepsstrdata = (lowBytes[1] & 0xFF) | ((lowBytes[0] & 0xFF) << 8) | ((highBits & 0xFF) << 16);
                                CustomLog.ShowLog("analysisPagetData page Steps: " + Stepsstrdata);
                                setStep(String.valueOf(Stepsstrdata));
                            } else {
                                // Otherwise the flag's bits after the first become the high part
                                // through ToolUtils.BinaryHexString, and the two low bytes are
                                // combined the same way.
                                String highBinary = BinaryStr.substring(1, BinaryStr.length());
                                int highBits = Integer.parseInt(ToolUtils.BinaryHexString(highBinary), 16);
                                int Stepsstrdata = (lowBytes[1] & 0xFF) | ((lowBytes[0] & 0xFF) << 8) | ((highBits & 0xFF) << 16);
                                CustomLog.ShowLog("analysisPagetData page Steps: " + Stepsstrdata);
                                setStep(String.valueOf(Stepsstrdata));
                            }
                        } else {
                            //千卡
                            String flagHex = ToolUtils.bytesToHexString(flagByte);
                            int indexbty = flagHex.indexOf("8");
                            if (indexbty == 0) {
                                String highHex = flagHex.substring(indexbty + 1);
                                int highBits = Integer.parseInt(highHex, 16);
                                int caloriestrdata = (lowBytes[1] & 0xFF) | ((lowBytes[0] & 0xFF) << 8) | ((highBits & 0xFF) << 16);
                                float caloriestrdatasum = caloriestrdata / 10.0f;
                                CustomLog.ShowLog("analysisPagetData page calorie: " + caloriestrdatasum);
                                setCalorie(String.valueOf(caloriestrdatasum));
                            } else {
                                String highBinary = BinaryStr.substring(1, BinaryStr.length());
                                int highBits = Integer.parseInt(ToolUtils.BinaryHexString(highBinary), 16);
                                int caloriestrdata = (lowBytes[1] & 0xFF) | ((lowBytes[0] & 0xFF) << 8) | ((highBits & 0xFF) << 16);
                                float caloriestrdatasum = caloriestrdata / 10.0f;
                                CustomLog.ShowLog("analysisPagetData page calorie: " + caloriestrdatasum);
                                setCalorie(String.valueOf(caloriestrdatasum));
                            }
                        }
                    }
                }
            } else if (121 == data[0]) {
                // Code 121 only sets the device type label; no values are read.
                CustomLog.ShowLog("analysisPagetData ant data");
                deviceType = "Bike speed & cadence device";
            } else if (122 == data[0]) {
                // Code 122 derives cadence from the change in revolution count over the change in
                // time since the last stored sample for this device.
                CustomLog.ShowLog("cadence.........");
                deviceType = "cadence";
                if (data.length < 14) {
                    CustomLog.ShowLog("analysisPagetData wrong length !!!");
                    return;
                }
                //设备ID
                byte[] deviceIDby = new byte[4];
                System.arraycopy(data, 2, deviceIDby, 0, 4);
                int devID1 = ToolUtils.byteArrayToInt(deviceIDby);
                CustomLog.ShowLog("analysisPagetData device id: " + devID1);
                setDeviceID(devID1 + "");//设备ID
                // 5 page
                byte[] antPage = new byte[8];
                System.arraycopy(data, 6, antPage, 0, 8);
                CustomLog.ShowLog("analysisPagetData antPage: " + ToolUtils.bytesToHexString(antPage));
                // 时间
                byte[] Timebyte = ToolUtils.byteSum(antPage[antPage.length - 4], antPage[antPage.length - 3]);
                double Timeint = ToolUtils.byteArrayToInt(Timebyte) / 1024.0;
                // 圈数
                byte[] Countbyte = ToolUtils.byteSum(antPage[antPage.length - 2], antPage[antPage.length - 1]);
                double Countint = ToolUtils.byteArrayToInt(Countbyte);
                // The c suffix keeps cadence history apart from speed history for the same device
                // ID in the shared maps.
                String cID = devID1 + "c";
                double CadenceTime = 0;
                //时间
                if (TimeMap.get(cID) != null) {
                    CadenceTime = TimeMap.get(cID);
                }
                // A stored time of 0 means no history yet, so this sample only becomes the
                // baseline and no cadence is set.
                if (CadenceTime == 0) {
                    TimeMap.put(cID, Timeint);
                    //次数
                    CountMap.put(cID, Countint);
                } else {
                    //次数
                    double Cadencecount = CountMap.get(cID);
                    double Countin = 0;
                    double Countdouble = 0;
                    long CountSum = 0;
                    // Rollover: a count below the stored one gets 65536 added, and a time below
                    // the stored one gets 64 seconds added (65536 / 1024). Example: stored count
                    // 65534 and new count 2 give a difference of 4.
                    if (Cadencecount > Countint) {
                        Countint = Countint + 65536;

                    }
                    if (CadenceTime > Timeint) {
                        //时间
                        Timeint = Timeint + 64;
                    }
                    // Samples 1 second or less apart do not update history; the last cadence, if
                    // any, is reported again.
                    double timeDiff = Timeint - CadenceTime;
                    if (timeDiff > 1) {
                        if (Cadencecount == Countint && CadenceTime == Timeint ) {
                            if (CadenceMap.get(cID) != null) {
                                CountSum = CadenceMap.get(cID);
                                setCadence(CountSum + "");
                            }
                        } else {
                            Countin = Countint - Cadencecount;
                            // Revolutions per second times 60, rounded half-up to a whole number.
                            // Example: stored 10.0 s and 100, new 12.0 s and 104 give 4 / 2 * 60 =
                            // 120.
                            Countdouble = Countin / timeDiff * 60;
                            BigDecimal bd = new BigDecimal(Countdouble).setScale(0,BigDecimal.ROUND_HALF_UP);
                            CountSum= Long.parseLong(bd.toString());
							// A computed 0 is replaced by the last stored cadence, so a zero
							// result repeats the previous value.
							if(CountSum==0 && CadenceMap.get(cID) != null){
                                CountSum = CadenceMap.get(cID);
                            }

                            CustomLog.ShowLog("cadence:"+CountSum);
                            // History moves forward only when a new cadence is computed, so the
                            // next difference is measured from this sample.
                            CadenceMap.put(cID, CountSum);
                            TimeMap.put(cID, Timeint);
                            //次数
                            CountMap.put(cID, Countint);
                            setCadence(CountSum + "");
                        }
                    } else {
						if (CadenceMap.get(cID) != null) {
							CountSum = CadenceMap.get(cID);
							setCadence(CountSum + "");
						}
                    }
                }
            } else if (123 == data[0]) {
                CustomLog.ShowLog("speed.........");
                deviceType = "speed";
                // Code 123 mirrors the cadence path with an s-suffixed key, but turns revolutions
                // into speed using the perimeter from setPerimeter.
                if (data.length < 14) {
                    CustomLog.ShowLog("analysisPagetData wrong length !!!");
                    return;
                }
                //设备ID
                byte[] deviceIDby = new byte[4];
                System.arraycopy(data, 2, deviceIDby, 0, 4);
                int devID1 = ToolUtils.byteArrayToInt(deviceIDby);
                CustomLog.ShowLog("analysisPagetData device id: " + devID1);
                setDeviceID(devID1 + "");//设备ID
                // 5 page
                byte[] antPage = new byte[8];
                System.arraycopy(data, 6, antPage, 0, 8);
                CustomLog.ShowLog("analysisPagetData antPage: " + ToolUtils.bytesToHexString(antPage));
                // 时间
                byte[] Timebyte = ToolUtils.byteSum(antPage[antPage.length - 4], antPage[antPage.length - 3]);
                double Timeint = ToolUtils.byteArrayToInt(Timebyte) / 1024.0;
                //圈数
                byte[] SpeedCountbyte= ToolUtils.byteSum(antPage[antPage.length - 2], antPage[antPage.length - 1]);
                double SpeedCount = ToolUtils.byteArrayToInt(SpeedCountbyte);
                String sID=devID1+"s";
                double SpeedTime = 0;
                //时间
                if(TimeMap.get(sID)!=null){
                    SpeedTime = TimeMap.get(sID);
                }
                if(SpeedTime==0){
                    TimeMap.put(sID,Timeint);
                    //次数
                    CountMap.put(sID,SpeedCount);
                }else {
                    //次数
                    double Speedcoun= CountMap.get(sID);
                    double Countin=0;
                    double Countdouble=0;
                    double SpeedSum = 0;
                    if(Speedcoun> SpeedCount){
                        SpeedCount =SpeedCount + 65536;
                    }
                    if(SpeedTime>Timeint){
                        Timeint= Timeint+64;
                    }
                    double timeDiff=Timeint-SpeedTime;
                    if(timeDiff>1){
                        if(Speedcoun== SpeedCount &&SpeedTime==Timeint){
                            if(SpeedMap.get(sID) != null){
                                SpeedSum =  SpeedMap.get(sID);
                                setSpeed(SpeedSum + "");
                            }
                        }else{
                            Countin = SpeedCount -Speedcoun;
                            // Revolutions per second times perimeter times 3.6/1000, rounded to
                            // one decimal. Example: 3 revolutions in 2 s with perimeter 2100 give
                            // 1.5 * 2100 * 0.0036 = 11.34, stored as 11.3. With perimeter 0 every
                            // result is 0, so any stored speed repeats.
                            Countdouble = Countin/timeDiff* getPerimeter() *3.6/1000;
                            BigDecimal bd = new BigDecimal(Countdouble).setScale(1,BigDecimal.ROUND_HALF_UP);
                            SpeedSum = Double.valueOf(bd.toString());
                            if (SpeedSum == 0 && SpeedMap.get(sID) != null) {
                                SpeedSum = SpeedMap.get(sID);
                            }
                            CustomLog.ShowLog("speed:" + SpeedSum);
                            SpeedMap.put(sID, SpeedSum);
                            TimeMap.put(sID,Timeint);
                            //次数
                            CountMap.put(sID, SpeedCount);
                            setSpeed(SpeedSum + "");
                        }
                    }else{
						if (SpeedMap.get(sID) != null){
							SpeedSum = SpeedMap.get(sID);
							setSpeed(SpeedSum + "");
						}
                    }
                }
            } else if (80 == data[0]) {
                CustomLog.ShowLog("Rope skipping.........");
                deviceType = "Rope skipping";
                // Code 80: page bytes 2-3 are a counter and bytes 4-5 a time value, both stored as
                // read, with no history kept.
                if (data.length < 14) {
                    CustomLog.ShowLog("analysisPagetData wrong length !!!");
                    return;
                }
                //设备ID
                byte[] deviceIDby = new byte[4];
                System.arraycopy(data, 2, deviceIDby, 0, 4);
                int devID1 = ToolUtils.byteArrayToInt(deviceIDby);
                CustomLog.ShowLog("analysisPagetData device id: " + devID1);
                setDeviceID(devID1 + "");//设备ID
                // 5 page
                byte[] antPage = new byte[8];
                System.arraycopy(data, 6, antPage, 0, 8);
                CustomLog.ShowLog("analysisPagetData antPage: " + ToolUtils.bytesToHexString(antPage));
                // 所在页
                String byteNumber = ToolUtils.byteToString(antPage[0]);
                CustomLog.ShowLog("analysisPagetData page number: " + byteNumber);
                // 次数
                byte[] counterSum = ToolUtils.byteSum(antPage[2], antPage[3]);
                int counterint = ToolUtils.byteArrayToInt(counterSum);
                CustomLog.ShowLog("analysisPagetData counter: " + counterint);
                setCounter(counterint + "");//次数
                // 时间
                byte[] TimeSum = ToolUtils.byteSum(antPage[4], antPage[5]);
                int Timeint = ToolUtils.byteArrayToInt(TimeSum);
                CustomLog.ShowLog("analysisPagetData Time: " + Timeint);
                setTime(Timeint + "");// 时间
            }
            // rssi
            String rssistr = ((data[data.length-1] & 0xFF)- 256)+"";
            setRssi(rssistr);
            setDeviceType(deviceType);
        } else {
            CustomLog.ShowLog("analysisPagetData ant+ key not for 01 !");
        }
    }
	// Bluetooth UUID的检索
    private void analysisBlePacketData(byte[] data) {
        // Only key 01 is parsed. After the 3-byte page header the value is a run of records, each
        // starting with a byte that gives the record's full length, that byte included.
        CustomLog.ShowLog("analysisBlePacketData msg: " + ToolUtils.bytesToHexString(data));
        byte[] pagetdata = new byte[data.length - 3];
        System.arraycopy(data, 3, pagetdata, 0, data.length - 3);
        CustomLog.ShowLog("analysis ble PagetData: " + ToolUtils.bytesToHexString(pagetdata));
        if ("01".equals(getKey())) {
            int position = 0;
            for (int i = 0; i < pagetdata.length; i++) {
                if (position >= pagetdata.length) {
                    break;
                }
                // A record longer than the remaining bytes ends the walk; records before it have
                // already been handled.
                int len = pagetdata[position] & 0xFF;
                CustomLog.ShowLog("len: " + len);
                if (len > pagetdata.length - position) {
                    CustomLog.ShowLog("analysisBlePacketData wrong length !!!");
                    break;
                }
                byte[] bytedata = new byte[len];
                System.arraycopy(pagetdata, position, bytedata, 0, len);
                position = position + len;
                dataAnalysis(bytedata);
                CustomLog.ShowLog("analysisBlePacketData position: " + position);
                if (position == pagetdata.length) {
                    break;
                }
            }
        }
    }
    //获取每个数据包的内容
    private void dataAnalysis(byte[] data) {
        // ble data
        CustomLog.ShowLog("dataAnalysis: " + ToolUtils.bytesToHexString(data));
        // Record layout: byte 0 length, then the structures, then one signal byte and a 6-byte MAC
        // at the end, so 8 bytes is the minimum. Example: a 20-byte record has structures in bytes
        // 1-12, the signal at 13 and the MAC at 14-19.
        if (data.length < 8) {
            CustomLog.ShowLog("dataAnalysis wrong length !!!");
            return;
        }
        String len = ToolUtils.byteToString(data[0]);
        CustomLog.ShowLog("dataAnalysis len: " + len);
        // The signal byte and MAC of the record are only logged; nothing stores them.
        String rssi = ToolUtils.byteToString(data[data.length - 7]);
        CustomLog.ShowLog("dataAnalysis rssi: " + rssi);
        byte[] mac = new byte[6];
        System.arraycopy(data, data.length - 6, mac, 0, 6);
        CustomLog.ShowLog("dataAnalysis mac: " + ToolUtils.bytesToHexString(mac));
        byte[] bledata = new byte[data.length - 8];
        System.arraycopy(data, 1, bledata, 0, data.length - 8);
        CustomLog.ShowLog("bledata: " + ToolUtils.bytesToHexString(bledata));
        // 分割数据解析
        int position = 0;
        // Splits into structures of one length byte L followed by L bytes, so each piece is L+1
        // bytes. Example: 02 01 06 05 09 41 42 43 44 gives 02 01 06 and 05 09 41 42 43 44.
        for (int i = 0; i < bledata.length; i++) {
            int len1 = bledata[position] & 0xFF;
            CustomLog.ShowLog("len: " + len1);
            byte[] bytedata = new byte[len1 + 1];
            CustomLog.ShowLog("dataAnalysis position: " + position + " ;len: " + (len1 + 1));
			// A structure running past the end stops the split; earlier ones were already passed
			// to partAnalysis.
			if ((len1 + 1) > bledata.length - position) {
				break;
			}
			CustomLog.ShowLog("dataAnalysis bledata len: " + bledata.length);
			System.arraycopy(bledata, position, bytedata, 0, len1 + 1);
			position = position + len1 + 1;
			partAnalysis(bytedata);
			CustomLog.ShowLog("dataAnalysis position: " + position);
			if (position >= bledata.length) {
				break;
			}
		}
		}

	//将BLEuuid套入数值进行比对确认
    private void partAnalysis(byte[] partbyte) {
        // Reads one structure: byte 0 its length L, byte 1 its type, then L-1 payload bytes. The
        // type decides which fields are set and how targetFlag and chileafDevice change; later
        // structures in the same buffer can overwrite what earlier ones set.
        CustomLog.ShowLog("partbyte msg: " + ToolUtils.bytesToHexString(partbyte));
        // Structures of 2 bytes or fewer are ignored.
        if (partbyte.length > 2) {
            String type = ToolUtils.byteToString(partbyte[1]);
            CustomLog.ShowLog("partbyte type: " + type);
            int len = partbyte[0] & 0xFF;
            byte[] data = new byte[len - 1];
            System.arraycopy(partbyte, 2, data, 0, len - 1);
            CustomLog.ShowLog("partbyte data: " + ToolUtils.bytesToHexString(data));
            // Type 03 is only logged and clears targetFlag.
            if ("03".equals(type)) {
                String uuid = ToolUtils.bytesToHexString(data);
				CustomLog.ShowLog("partbyte data uuid: " + uuid);
				setTargetFlag(false);
			} else if ("09".equals(type)) {
				// Type 09 payload is read as ASCII into the name; with a target ID set, equal last
				// 7 characters mark a match, and both strings must be longer than 7. Example: name
				// HR-ABC1234 matches target ID X-ABC1234.
				String bleName = ToolUtils.asciiToString(ToolUtils.bytesToHexString(data));
                CustomLog.ShowLog("chileaf partbyte data bleName: " + bleName);
                if (!ToolUtils.isEmpty(getTargetID())) {
                    if (getTargetID().length() > 7 && bleName.length() > 7
                            && bleName.substring(bleName.length() - 7, bleName.length()).equals(getTargetID().substring(getTargetID().length() - 7, getTargetID().length()))) {
                        setChileafDevice(true);
                        CustomLog.ShowLog("chileaf partbyte data 奇力筛选");
                    }
                }
				setBleName(bleName);
            } else if ("FF".equals(type)) {
                String msg = ToolUtils.bytesToHexString(data);
                CustomLog.ShowLog("chileaf partbyte data msg: " + msg);
                // 心率带
                if ("07".equals(ToolUtils.byteToString(partbyte[0]))) {
                    if (!"04".equals(ToolUtils.byteToString(data[0]))) {
                        setTargetFlag(false);
                        return;
                    }
                    int version = data[2] & 0xFF;
                    CustomLog.ShowLog("chileaf partbyte data version: " + version);
                    setVersion(version + "");// 版本
                    //电量
                    int bat = data[3] & 0xFF;
                    CustomLog.ShowLog("chileaf partbyte data battery: " + bat);
                    setBattery(bat + "");// 电量

                    //心率
                    int heartrate = data[5] & 0xFF;
                    CustomLog.ShowLog("chileaf partbyte data heartrate: " + heartrate);
                    CustomLog.ShowLog("chileaf partbyte data heartrate: " + heartrate);
                    setHeartrate(heartrate + "");// 心率
                    setChileafDevice(true);
                    setTargetFlag(true);
                }
            } else if ("16".equals(type)) {
                // Type 16 is parsed only with length byte 0F: payload bytes 0-1 must be 0238,
                // otherwise targetFlag is cleared, and bytes 2-7 are a MAC that both replaces the
                // header MAC and decides chileafDevice through matchingMac.
                if ("0F".equals(ToolUtils.byteToString(partbyte[0]))) {
                    String msg = ToolUtils.bytesToHexString(data);
                    CustomLog.ShowLog("chileaf partbyte data huawei msg: " + msg);
                    byte[] uuidbyte = new byte[2];
                    System.arraycopy(data, 0, uuidbyte, 0, 2);
                    byte[] mac = new byte[6];
                    if(len < 9){
                        CustomLog.ShowLog("chileaf partbyte data abnormal len<9");
                        return;
                    }
                    System.arraycopy(data, 2, mac, 0, 6);
                    String huaweiMAC = ToolUtils.bytesToHexString(mac);
					CustomLog.ShowLog("partbyte data huawei mac1: " + huaweiMAC);
					if (!"0238".equals(ToolUtils.bytesToHexString(uuidbyte))) {
						setTargetFlag(false);
						return;
					} else {
							CustomLog.ShowLog("chileaf partbyte data huawei 奇力筛选");
							setChileafDevice(matchingMac(huaweiMAC));
							setMac(ToolUtils.getMac(mac));
							//step
							if(len < 12){
								CustomLog.ShowLog("chileaf partbyte data abnormal len<12");
								return;
							}
							byte[] stepnum = new byte[3];
							System.arraycopy(data, 8, stepnum, 0, 3);
							// Steps are three bytes little-endian: 10 27 00 gives 0x002710 =
							// 10000.
							int step = (stepnum[2] << 16) & 0xFF0000 | (stepnum[1] << 8) & 0xFF00 | (stepnum[0] & 0xFF);
							CustomLog.ShowLog("chileaf partbyte data huawei stepnum int: " + step);
							setStep(step + "");
							if(len < 13){
								CustomLog.ShowLog("chileaf partbyte data abnormal len<13");
								return;
							}
							// rate
							int rate = data[11] & 0xFF;
							CustomLog.ShowLog("chileaf partbyte data huawei rate: " + rate);
							setHeartrate(rate + "");
							if(len < 15){
								CustomLog.ShowLog("chileaf partbyte data abnormal len<15");
								return;
							}
							//calorie
							byte[] caloriebyte = new byte[2];
							System.arraycopy(data, 12, caloriebyte, 0, 2);
							// Calories are two bytes little-endian: E8 03 gives 1000.
							int calorie = (caloriebyte[1] << 8) & 0xFF00 | (caloriebyte[0] & 0xFF);
							CustomLog.ShowLog("chileaf partbyte data huawei calorie: " + calorie);
							setCalorie(calorie + "");
							setTargetFlag(true);
					}
				} else {
					CustomLog.ShowLog("chileaf partbyte ble data type for 16 but len equal 0F !");
				}
			} else {
				// Any other type clears targetFlag.
				setTargetFlag(false);
			}
        }
    }
    //根据后3位比对mac地址
    private boolean matchingMac(String mac) {
        // Compares only the last three hex digits, with colons removed from the checked MAC but
        // not from the target. Example: AA:BB:CC:DD:EE:FF and target 112233445EFF both end in EFF
        // and match. With no target MAC it returns false.
        mac = mac.replace(":", "");
        CustomLog.ShowLog("matchingMac get mac: " + mac);
        if (null != getTargetMac() && !ToolUtils.isEmpty(getTargetMac())) {
            CustomLog.ShowLog("matchingMac get mac not mepty !");
            if (mac.length() > 3 && getTargetMac().length() >= 3
                    && mac.substring(mac.length() - 3, mac.length()).equals(getTargetMac().substring(getTargetMac().length() - 3, getTargetMac().length()))) {
                CustomLog.ShowLog("matchingMac get mac same !");
                return true;
            }
        }
        return false;
    }


    //Heartbeat parse
    public void Heartbeat(byte[] pagetdata){
        // Only key 01 is parsed, read from the key field. After the 3-byte page header, bytes 1-10
        // each hold one value: frequency, source, remark length, name length, UUID length, signal,
        // network flag, IP length, port length and a version character; byte 0 is not read.
        byte[] Heartbeatdata = new byte[pagetdata.length-3];
        System.arraycopy(pagetdata,3,Heartbeatdata,0,pagetdata.length-3);
        CustomLog.ShowLog("Pagedata of heartbeat packet ："+ToolUtils.bytesToHexString(Heartbeatdata));
		if("01".equals(key)){
			// 11 bytes are needed so that index 10 exists.
			if (Heartbeatdata.length < 11) {
				CustomLog.ShowLog("heartbeat data wrong length !!!");
				return;
			}
			// 数据采集频率
			byte[] frequencydata = new byte[1];
			System.arraycopy(Heartbeatdata,1,frequencydata,0,1);
			int frequencyInt = frequencydata[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte data frequency："+ ToolUtils.bytesToHexString(frequencydata));
			setFrequency(String.valueOf(frequencyInt));
			// 数据源选择
			byte[] sourcesData = new byte[1];
			System.arraycopy(Heartbeatdata,2,sourcesData,0,1);
			String sourcesstr = ToolUtils.bytesToHexString(sourcesData);
			CustomLog.ShowLog("chileaf partbyte  data sources："+sourcesstr);
			setDataSourceSelection(sourcesstr);
			// 备注长度
			byte[] remarkslen = new byte[1];
			System.arraycopy(Heartbeatdata,3,remarkslen,0,1);
			int remarkslenInt = remarkslen[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte  data  Remark length："+ ToolUtils.bytesToHexString(remarkslen));
			setRemarks(String.valueOf(remarkslenInt));
			//限制蓝牙名长度
			byte[] Bluetoothnamelen = new byte[1];
			System.arraycopy(Heartbeatdata,4,Bluetoothnamelen,0,1);
			int BluetoothnamelenInt = Bluetoothnamelen[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte  data Limit Bluetooth name length："+ ToolUtils.bytesToHexString(Bluetoothnamelen));
			setBlethNamelen(String.valueOf(BluetoothnamelenInt));
			// 限制蓝牙UUID长度
			byte[] BluetoothUUIDlen = new byte[1];
			System.arraycopy(Heartbeatdata,5,BluetoothUUIDlen,0,1);
			int BluetoothUUIDlenInt = BluetoothUUIDlen[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte  data Limit Bluetooth UUID length："+ ToolUtils.bytesToHexString(BluetoothUUIDlen));
			setBleUUIDlen(String.valueOf(BluetoothUUIDlenInt));
			//rssi
			byte[] rssidata = new byte[1];
			System.arraycopy(Heartbeatdata,6,rssidata,0,1);
			// Same conversion as the ANT path: unsigned byte minus 256.
			String rssistr = ((rssidata[0] & 0xFF)- 256)+"";
			CustomLog.ShowLog("chileaf partbyte  data rssi："+ ToolUtils.bytesToHexString(rssidata));
			setRssi(rssistr);
			//是否内外网使用信号
			byte[] signdata = new byte[1];
			System.arraycopy(Heartbeatdata,7,signdata,0,1);
			int signdInt = signdata[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte  data Intranet / Extranet logo："+ ToolUtils.bytesToHexString(signdata));
			setSignals(String.valueOf(signdInt));
			// 盒子IP长度
			byte[] IPlendata = new byte[1];
			System.arraycopy(Heartbeatdata,8,IPlendata,0,1);
			int IPlenInt = IPlendata[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte  data IP length of server box："+ ToolUtils.bytesToHexString(IPlendata));
			setIPLength(String.valueOf(IPlenInt));
			// 盒子端口长度
			byte[] portlen = new byte[1];
			System.arraycopy(Heartbeatdata,9,portlen,0,1);
			int portlenint = portlen[0] & 0xFF;
			CustomLog.ShowLog("chileaf partbyte  data Port length of server box："+ ToolUtils.bytesToHexString(portlen));
			setPortlen(String.valueOf(portlenint));
			// HUB版本信息
			byte[] Versioninformationdata = new byte[1];
			System.arraycopy(Heartbeatdata,10,Versioninformationdata,0,1);
			String Versioninformationstr = null;
			try {
				// Byte 10 becomes a one-character string; ASCII is a charset every Java platform
				// supports, so the catch is not expected to run.
				Versioninformationstr = new String(Versioninformationdata, "ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CustomLog.ShowLog("chileaf partbyte  data HUB Version information："+ Versioninformationstr);
			setHuBversion(Versioninformationstr);
		}
		}
   //历史数据解析
    private void historicalData(byte[] pagetdata){
        // Both keys start with a version byte, a 2-byte big-endian hub ID and a device byte, plus
        // a 4-byte sub-device ID when the version is 03. Key 01 then holds step and calorie
        // records; key 03 holds a start time and a run of heart-rate bytes.
        byte[] historicaldata = new byte[pagetdata.length-3];
        System.arraycopy(pagetdata,3,historicaldata,0,pagetdata.length-3);
        CustomLog.ShowLog("Pagedata in historical data："+ToolUtils.bytesToHexString(historicaldata));
        if("01".equals(key)){
            // Minimum size is 4 bytes, or 8 when the version byte is 03 so the sub-device ID fits.
            if (historicaldata.length < 4 || (historicaldata[0] == 0x03 && historicaldata.length < 8)) {
                CustomLog.ShowLog("historical data wrong length !!!");
                return;
            }
            //版本号
            byte[] versionddata = new byte[1];
            System.arraycopy(historicaldata,0,versionddata,0,1);
             String versiondintStr = ToolUtils.bytesToHexString(versionddata);
            CustomLog.ShowLog("chileaf partbyte  data Version number："+versiondintStr);
            setHistoryVersion(versiondintStr);
            // HudId
            byte[] huddata = new byte[2];
            System.arraycopy(historicaldata,1,huddata,0,2);
            int hudintInt = huddata[1] & 0xFF | (huddata[0] & 0xFF) << 8;
            CustomLog.ShowLog("chileaf partbyte  data Hud ID："+ToolUtils.bytesToHexString(huddata));
            setHistoryHUDid(hudintInt + "");
            // DeviceId
            byte[] Deviceiddata = new byte[1];
            System.arraycopy(historicaldata,3,Deviceiddata,0,1);
            int DeviceidInt = Deviceiddata[0] & 0xFF;
            CustomLog.ShowLog("chileaf partbyte  data Device ID："+ToolUtils.bytesToHexString(Deviceiddata));
            setHistoryDeviceid(DeviceidInt + "");
            int plus = 0;
            if(getHistoryVersion().equals("03")){
                // historical device id
                byte[] subdevicebyte = new byte[4];
                System.arraycopy(historicaldata,4,subdevicebyte,0,4);
                long subdevicelong = ToolUtils.getIntPaser(subdevicebyte, 0, 4);
                CustomLog.ShowLog("chileaf partbyte  data Sub Device Id："+ToolUtils.bytesToHexString(subdevicebyte));
                plus = plus + 4;
                setSubDeviceId(subdevicelong + "");//subdeviceID
            }
            // 10字节数据分割
            int index = 4 + plus;
            // Records are 10 bytes each, 4 date, 3 steps and 3 calories; trailing bytes that do
            // not fill a record are ignored. Example: 25 bytes with version 01 give (25 - 4) / 10
            // = 2 records.
            int number = (historicaldata.length - index) / 10;
            List<HeartRateHistory> list = new ArrayList<>();
            for(int i = 0; i < number; i++){
                //Date
                long DateInt = ToolUtils.getIntPaser(historicaldata, index, 4);
                CustomLog.ShowLog("chileaf partbyte  data Date："+DateInt);
                // The date is multiplied by 1000 before it is stored in the record.
                DateInt = DateInt * 1000;
                index = index + 4;
                //Steps
                long stepsInt = ToolUtils.getIntPaser(historicaldata, index, 3);
                CustomLog.ShowLog("chileaf partbyte  data Steps："+stepsInt);
                index = index + 3;
                // KCAl
                long KCALInt = ToolUtils.getIntPaser(historicaldata, index, 3);
                CustomLog.ShowLog("chileaf partbyte  data KCAL："+KCALInt);
                index = index + 3;
                HeartRateHistory history = new HeartRateHistory(DateInt, stepsInt, KCALInt);
                list.add(history);
            }
            // The list replaces the previous one; cleanCache sets it to null at the start of each
            // buffer.
            setHeartRateHistoryList(list);
        }else if("03".equals(key)){
            // Key 03 needs 4 more bytes than key 01 for the start time.
            if (historicaldata.length < 8 || (historicaldata[0] == 0x03 && historicaldata.length < 12)) {
                CustomLog.ShowLog("historical data wrong length !!!");
                return;
            }
            //版本号
            byte[] versionddata = new byte[1];
            System.arraycopy(historicaldata,0,versionddata,0,1);
            String versiondintstr = ToolUtils.bytesToHexString(versionddata);
            CustomLog.ShowLog("chileaf partbyte  data Version number："+versiondintstr);
            setHistoryVersion(versiondintstr);
            // HudId
            byte[] huddata = new byte[2];
            System.arraycopy(historicaldata,1,huddata,0,2);
            int hudintInt = huddata[1] & 0xFF | (huddata[0] & 0xFF) << 8;
            CustomLog.ShowLog("chileaf partbyte  data Hud ID："+ToolUtils.bytesToHexString(huddata));
            setHistoryHUDid(hudintInt + "");
            // DeviceId
            byte[] Deviceiddata = new byte[1];
            System.arraycopy(historicaldata,3,Deviceiddata,0,1);
            int DeviceidInt = Deviceiddata[0] & 0xFF;
            CustomLog.ShowLog("chileaf partbyte  data Device ID："+ToolUtils.bytesToHexString(Deviceiddata));
            setHistoryDeviceid(DeviceidInt + "");
            int plus = 0;
            if(getHistoryVersion().equals("03")){
                // historical device id
                byte[] subdevicebyte = new byte[4];
                System.arraycopy(historicaldata,4,subdevicebyte,0,4);
                long subdevicelong = ToolUtils.getIntPaser(subdevicebyte, 0, 4);
                CustomLog.ShowLog("chileaf partbyte  data Sub Device Id："+ToolUtils.bytesToHexString(subdevicebyte));
                plus = plus + 4;
                setSubDeviceId(subdevicelong + "");//subdeviceID
            }
            int count = 4 +plus;
            byte[] UTCdata = new byte[4];
            System.arraycopy(historicaldata,count,UTCdata,0,4);
            // With FFFFFFFF the start time and heart rates are not read, leaving UTCDate 0 and
            // heartRate null from cleanCache.
            if(!"FFFFFFFF".equals(ToolUtils.bytesToHexString(UTCdata))){
                int number = historicaldata.length;
                // UTC
                long UTCddataInt = ToolUtils.getIntPaser(UTCdata,0,4);
                CustomLog.ShowLog("chileaf partbyte  data UTCddataInt："+ToolUtils.bytesToHexString(UTCdata));
                setUTCDate(UTCddataInt);
                count = count + 4;
                //heartRate
                int[] heartRateint = new int[number - count];
                System.out.println("heartRateint"+heartRateint.length);
                int index=0;
                for (int i = count; i< number;i++){
                    index = i;
                    heartRateint[index - count]  = historicaldata[i] & 0xFF;
                }
                setHeartRate(heartRateint);
            }
        }
    }
    //需要确认时回复ack
    private void checkAckState(Socket clientConnectSocket) {
        // Replies for commands 04 and 06 and whenever the header flag bit was 1; the reply echoes
        // the raw hub ID and the current MAC.
        if ("04".equals(getCmd()) || "1".equals(getActFlag()) || "06".equals(getCmd())) {
            String ack = ackBack(getHubIDStr(), getMac());
			CustomLog.ShowLog("ack back: " + ack);
            socketAckBack(ToolUtils.hexStringToBytes(ack), clientConnectSocket);
        }
    }
    // 发送UTC时间
    public void setUTC(Socket clientConnectSocket){
        // Formatting to whole seconds and parsing back drops the milliseconds; dividing by 1000
        // then gives seconds since the epoch, which passes through ToolUtils.transformUTC before
        // becoming hex.
        Date day = new Date() ;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(day);
        long dateLong = 0;
        try {
            dateLong = df.parse(date).getTime()/1000 ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, dateLong stays 0 and that value is what is sent.
        String utcdate = ToolUtils.intToHexString( ToolUtils.transformUTC(dateLong));
        String utc = utcBack(utcdate);
        CustomLog.ShowLog("utc back: " + utc);
        socketUtcBack(ToolUtils.hexStringToBytes(utc), clientConnectSocket);
    }
    //real_time data
    public void realtime(byte[] pagedata){
        // Only key 01 is parsed. Layout after the 3-byte page header: version, 2-byte hub ID,
        // device byte, heart rate, 3-byte steps, 3-byte calories and battery, then 2 bytes of 3D
        // data for version 02 or a 4-byte sub-device ID for version 03.
        byte[] realtimedata = new byte[pagedata.length-3];
        System.arraycopy(pagedata,3,realtimedata,0,pagedata.length-3);
        CustomLog.ShowLog("Pagedata in real time data："+ToolUtils.bytesToHexString(realtimedata));
        if("01".equals(key)){
            // 12 bytes for the base fields, 14 for version 02, 16 for version 03.
            if (realtimedata.length < 12
                    || (realtimedata[0] == 0x02 && realtimedata.length < 14)
                    || (realtimedata[0] == 0x03 && realtimedata.length < 16)) {
                CustomLog.ShowLog("real time data wrong length !!!");
                return;
            }
            //版本号
            byte[] versionddata = new byte[1];
            System.arraycopy(realtimedata,0,versionddata,0,1);
			String versiondintInt = ToolUtils.bytesToHexString(versionddata);
			CustomLog.ShowLog("chileaf partbyte  data Version number："+ToolUtils.bytesToHexString(versionddata));
            setRealtimeVersion(versiondintInt);
            //HubID
            byte[] huddata = new byte[2];
            System.arraycopy(realtimedata,1,huddata,0,2);
            int hudintInt = huddata[1] & 0xFF | (huddata[0] & 0xFF) << 8;
            CustomLog.ShowLog("chileaf partbyte  data Hud ID："+ToolUtils.bytesToHexString(huddata));
            setRealtimeHubID(hudintInt + "");
            //DID
            byte[] Deviceiddata = new byte[1];
            System.arraycopy(realtimedata,3,Deviceiddata,0,1);
            int DeviceidInt = Deviceiddata[0] & 0xFF;
            CustomLog.ShowLog("chileaf partbyte  data Device ID："+ToolUtils.bytesToHexString(Deviceiddata));
            setRealtimeDeviceID(DeviceidInt + "");
            //HeartRate
            byte[] HeartRatedata = new byte[1];
            System.arraycopy(realtimedata,4,HeartRatedata,0,1);
            int HeartRateInt = HeartRatedata[0] & 0xFF;
            CustomLog.ShowLog("chileaf partbyte  data HeartRate："+ToolUtils.bytesToHexString(HeartRatedata));
            setRealtimeHeartRate(HeartRateInt + "");
            // Steps
            byte[] stepsdata = new byte[3];
            System.arraycopy(realtimedata,5,stepsdata,0,3);
            // Steps and calories are big-endian: 00 01 02 gives 258.
            int StepSInt = (stepsdata[2] & 0xFF) |
                    ((stepsdata[1] & 0xFF) << 8) |
                    ((stepsdata[0] & 0xFF) << 16);
            CustomLog.ShowLog("chileaf partbyte  data steps："+ToolUtils.bytesToHexString(stepsdata));
            setRealtimeSteps(StepSInt + "");
            // KCAL
            byte[] KCALdata = new byte[3];
            System.arraycopy(realtimedata,8,KCALdata,0,3);
            int KCALInt = (KCALdata[2] & 0xFF)| (KCALdata[1] & 0xFF) << 8 | (KCALdata[0] & 0xFF) << 16;
            CustomLog.ShowLog("chileaf partbyte data Calorie："+ToolUtils.bytesToHexString(KCALdata));
            setRealtimeKCAL(KCALInt + "");
            //Battery
            byte[] Batterydata = new byte[1];
            System.arraycopy(realtimedata,11,Batterydata,0,1);
            int BatteryInt = Batterydata[0] & 0xFF;
            CustomLog.ShowLog("chileaf partbyte data battery："+ToolUtils.bytesToHexString(Batterydata));
            setRealtimeBattery(BatteryInt + "");//电量
            if(getRealtimeVersion().equals("02")){
                //Param
                byte[] paramByte = new byte[2];
                System.arraycopy(realtimedata,12,paramByte,0,2);
                // The high byte is not masked, so it is read as signed: FF 10 gives -240, while 01
                // 10 gives 272.
                int paramint = (paramByte[1] & 0xFF) | (paramByte[0] << 8);
                CustomLog.ShowLog("chileaf partbyte data 3D param："+ToolUtils.bytesToHexString(paramByte));
                setParam3D(paramint + "");//3Dparam
            }
            if(getRealtimeVersion().equals("03")){
                //subDeviceid
                byte[] subDevice = new byte[4];
                System.arraycopy(realtimedata,12,subDevice,0,4);
                long subDeviceint = ToolUtils.getIntPaser(subDevice,0,4);
                CustomLog.ShowLog("chileaf partbyte data Sub Device Id："+ToolUtils.bytesToHexString(subDevice));
                setSubDeviceId(subDeviceint + "");//subdeviceID
            }
        }
    }
	// 确认回话数据
    private String ackBack(String id, String mac) {
		// Builds a reply as hex: 7E, the escaped body, then 7F. The CRC is computed over the
		// unescaped body from AA through the application data, then hub ID, MAC and CRC are
		// escaped, which matches how byteAnalysis checks incoming frames; the fixed header and
		// application data are inserted as they are.
		String msg = "7EAA";
		String hubid = translationChart(id);
		String header = "000035001B000000";
		String macStr = translationChart(mac.replaceAll(":", ""));
		String appdata = "640100020000";
		String sum = "AA" + id + header + mac.replaceAll(":", "") + appdata;
		return msg + hubid + header + macStr + appdata + translationChart(CRC16Standard.getCRC_16_IBM(sum)) + "7F";
	}
	// utc时间构造
    public String utcBack( String utcDate){
		// Builds the time frame the same way with a zero hub ID and an all-FF MAC; only the time
		// value is escaped, and the CRC covers its unescaped form.
		String msg = "7EAA";
		String hubid = "00000000";
		String header = "000035001DFFFF00";
		String utc = translationChart(utcDate);
		String macStr = "FFFFFFFFFFFF";
		String appdata = "07010004" + utc;
		String sum = "AA" + hubid + header + macStr + "07010004" + utcDate;
		return msg + hubid + header + macStr + appdata + translationChart(CRC16Standard.getCRC_16_IBM(sum)) + "7F";
	}
	// 构造发送数据转换
    private String translationChart(String msg) {
		// Escapes 7D, 7E and 7F as 7D01, 7D02 and 7D03 so frame markers never appear inside a
		// body; the inverse of translateData. Example: 12 7E 34 becomes 12 7D 02 34, one byte
		// longer per escape.
		byte[] bytes = ToolUtils.hexStringToBytes(msg);
		String str = "";
		int lenght = bytes.length;
		for (int i = 0; i < lenght; i++) {
			if ("7D".equals(ToolUtils.byteToString(bytes[i]))) {
				str += "7D01";
			} else if ("7E".equals(ToolUtils.byteToString(bytes[i]))) {
				str += "7D02";
			} else if ("7F".equals(ToolUtils.byteToString(bytes[i]))) {
				str += "7D03";
			} else {
				str += ToolUtils.byteToString(bytes[i]);
			}
		}
		return str;
	}

    private static final String[] hexArray = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    /**
     * Gives two lower-case hex digits; negative values get 256 added, so -1 gives ff, and inputs
     * from -128 to 255 map to one byte.
     */
    public String byteToHex(int n){
        if (n < 0){
            n = n + 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexArray[d1] + hexArray[d2];
    }
	//发送ack数据
    private void socketAckBack(final byte[] bytes, Socket clientConnectSocket) {
		// Writes on a new thread so the reader thread, which holds the instance lock, does not
		// wait on the socket.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream outputStream = clientConnectSocket.getOutputStream();
					outputStream.write(bytes);
					CustomLog.ShowLog("socketAckBack ack back suc ");
				} catch (IOException e) {
					e.printStackTrace();
					CustomLog.ShowLog("socketAckBack IOException");
				}
			}
		}).start();
	}

	//发送解析的utc数据
    private void socketUtcBack(final byte[] bytes, Socket clientConnectSocket) {
        // Same pattern as socketAckBack; the stream is fetched per write and left open, since
        // closing a socket's output stream closes the socket.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream outputStream = clientConnectSocket.getOutputStream();
                    outputStream.write(bytes);
                    CustomLog.ShowLog("socket utc data back ");
                } catch (IOException e) {
                    e.printStackTrace();
                    CustomLog.ShowLog("socketAckBack IOException");
                }
            }
        }).start();
    }

    //延迟
    private void delay(long time) {
        // Clears delayEnd and returns at once; a separate one-shot Timer thread sets delayEnd true
        // after time milliseconds.
        delayEnd = false;
        Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CustomLog.ShowLog("wait end !\n");
				this.cancel();
				delayEnd = true;
			}
		}, time);
	}

	public String getDataResource() {
		return dataResource;
	}

	private void setDataResource(String dataResource) {
		this.dataResource = dataResource;
	}

	/**
	 * Label chosen by analysisPagetData for the last page: ant, ble, heart beat, real-time,
	 * historical, ack, or empty for other commands.
	 */
	public String getDatatype() {
		return datatype;
	}

	private void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	/**
	 * Decimal form of the four hub ID bytes from the last frame header.
	 */
	public String getHubid() {
		return hubid;
	}

	private void setHubid(String hubid) {
		this.hubid = hubid;
	}

	/**
	 * Set by the ANT heart rate page and by the BLE FF and 16 structures; realtime pages use a
	 * separate field.
	 */
	public String getHeartrate() {
		return heartrate;
	}

	private void setHeartrate(String heartrate) {
		this.heartrate = heartrate;
	}

	/**
	 * Set from the 4-byte ID in ANT packets.
	 */
	public String getDeviceID() {
		return deviceID;
	}

	private void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Hex text of the header's first two bytes.
	 */
	public String getOrder() {
		return order;
	}

	private void setOrder(String order) {
		this.order = order;
	}

	/**
	 * Holds the header version byte as hex, but the BLE FF branch overwrites it with a decimal
	 * number, so its form depends on which parser ran last.
	 */
	public String getVersion() {
		return version;
	}

	private void setVersion(String version) {
		this.version = version;
	}
    /*
    * 关闭socket；
     */
    @Override
    public void disConnect(){
        // Acts only after some client has connected; closes the latest client socket and the
        // server socket, which ends connectDevice's accept loop, while other ServerThreads keep
        // their own sockets.
        if (null != clientSocket){
            CustomLog.ShowLog("ServerSocket close .....");
            try {
                if (null != outputStream){
                    outputStream.flush();
                    outputStream.close();
                }
                clientSocket.close();
                serverSocket.close();
                CustomLog.ShowLog("ServerSocket connect status: "+clientSocket.isConnected());
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
    /*
     * 清空数据缓存
      */
    private void cleanCache() {
        // Resets every per-buffer field, both history formats included; target MAC and ID,
        // perimeter and the cadence and speed maps are untouched, so filters and rollover history
        // survive between buffers.
        setHubid("");
        setOrder("");
        setVersion("");
        setMac("");
        setCmd("");
        setDatatype("");
        setDeviceType("");
        setDeviceID("");// 设备ID
        setHeartrate("");// 心率
        setStep("");// 步数
        setBleName("");// name
        setBattery("");// 电量
        setCalorie("");// 千卡
        setFrequency("");//数据采集频率
        setDataSourceSelection("");//数据源选择
        setRemarks("");//备注长度
        setBlethNamelen("");//蓝牙名称长度
        setBleUUIDlen("");//蓝牙UUID长度
        setRssi("");
        setSignals("");// 是否内外网信号使用标志
        setIPLength("");// IP长度
        setPortlen("");//端口长度
        setHuBversion("");//Hub版本信息
        setRealtimeHubID("");//realHubid
        setRealtimeVersion("");//real-timeversion
        setRealtimeDeviceID("");//Device id
        setRealtimeHeartRate("");//real-time
        setRealtimeSteps("");//step
        setRealtimeKCAL("");//kcal
        setRealtimeBattery("");//
        setCounter("");//次数
        setTime("");//时间
        setCadence("");//踏频
        setSpeed("");//速度
        setKey("");
        setHistoryHUDid("");
        setHistoryVersion("");//版本号
        setHistoryDeviceid("");//设备ID
        setSubDeviceId("");//下级设备ID
        setParam3D("");//3D
        // 0 and null serve as the empty values for the start time and the arrays.
        setUTCDate(0);//UTC时间
        setHeartRate(null);//心率
        setHeartRateHistoryList(null);//历史数据解析
    }
    /**
     * Text of the header flag bit as returned by ToolUtils.getBit; checkAckState sends an ack when
     * it equals 1.
     */
    @Override
    public String getActFlag(){return actFlag;}

    private void setActFlag(String actFlag){this.actFlag = actFlag;}

    /**
     * MAC from the frame header, replaced by the payload MAC in the BLE type 16 branch.
     */
    public String getMac(){return mac;}

    private void setMac(String mac){this.mac = mac;}

    /**
     * Two-digit hex of the command byte of the current frame.
     */
    public String getCmd(){return cmd;}

    private void setCmd(String cmd){this.cmd = cmd;}

    public String getDeviceType(){return deviceType;}

    private void setDeviceType(String deviceType){this.deviceType = deviceType;}

    /**
     * Raw hub ID hex, echoed by ackBack.
     */
    private String getHubIDStr(){return hubIDStr;}

    private void setHubIDStr(String hubIDStr){this.hubIDStr = hubIDStr;}

    public String getStep(){return step;}

    private void setStep(String step){this.step = step;}

    public String getCalorie(){return calorie;}

    public void setCalorie(String calorie){this.calorie = calorie;}

    public String getBattery(){return battery;}

    public void setBattery(String battery){this.battery = battery;}

    public String getBleName(){return bleName;}

    public void setBleName(String bleName){this.bleName = bleName;}

    /**
     * True once a page in the current buffer matched the target name or MAC, or carried the FF
     * heart-rate structure.
     */
    private boolean isChileafDevice(){return chileafDevice;}

    private void setChileafDevice(boolean chileafDevice){this.chileafDevice = chileafDevice;}

    /**
     * When set, ANT and BLE pages are parsed only if their MAC matches on the last three hex
     * digits, and the callback waits for chileafDevice.
     */
    public String getTargetMac(){return targetMac;}

    public void setTargetMac(String targetMac){this.targetMac = targetMac;}

    /**
     * When set, compared with the last 7 characters of advertised names, and the callback waits
     * for chileafDevice.
     */
    public String getTargetID(){return targetID;}

    public void setTargetID(String targetID){this.targetID = targetID;}

    /**
     * Consulted only when no target is set: true lets onComplete fire.
     */
    private boolean isTargetFlag(){return targetFlag;}

    private void setTargetFlag(boolean targetFlag){this.targetFlag = targetFlag;}

    /**
     * Two-digit hex of the current page key; Heartbeat, historicalData and realtime read the field
     * directly.
     */
    public String getKey(){return key;}

    public void setKey(String key){this.key = key;}

    /**
     * The fields from here through HuBversion are filled only by Heartbeat from command 04 pages.
     */
    private String Frequency;
    public String getFrequency()
    {
        return Frequency;
    }

    public void setFrequency(String Frequency)
	{
		this.Frequency = Frequency;
	}

    private String DataSourceSelection;
    public String getDataSourceSelection()
    {
        return DataSourceSelection;
    }

    public void setDataSourceSelection(String DataSourceSelection)
    {
        this.DataSourceSelection = DataSourceSelection;
    }

    private String Remarks;
    public String getRemarks()
    {
        return Remarks;
    }

    public void setRemarks(String Remarks)
    {
        this.Remarks = Remarks;
    }

    private String BlethNamelen;
    public String getBlethNamelen()
    {
        return BlethNamelen;
    }

    public void setBlethNamelen(String BlethNamelen)
    {
        this.BlethNamelen = BlethNamelen;
    }

    private String BleUUIDlen;
    public String getBleUUIDlen()
    {
        return BleUUIDlen;
    }

    public void setBleUUIDlen(String BleUUIDlen)
    {
        this.BleUUIDlen = BleUUIDlen;
    }

    private String Rssi;
    public String getRssi()
    {
        return Rssi;
    }

    public void setRssi(String Rssi)
    {
        this.Rssi = Rssi;
    }

    private String Signals;
    public String getSignals()
    {
        return Signals;
    }

    public void setSignals(String Signals)
    {
        this.Signals = Signals;
    }

    private String IPLength;
    public String getIPLength()
    {
        return IPLength;
    }

    public void setIPLength(String IPLength)
    {
        this.IPLength = IPLength;
    }

    private String Portlen;
    public String getPortlen()
    {
        return Portlen;
    }

    public void setPortlen(String Portlen)
    {
        this.Portlen = Portlen;
    }

    private String HuBversion;
    public String getHuBversion()
    {
        return HuBversion;
    }

    public void setHuBversion(String HuBversion)
    {
        this.HuBversion = HuBversion;
    }

    /**
     * Realtime fields are filled by realtime from command 05 pages; the version decides whether
     * Param3D or SubDeviceId is also set.
     */
    private String RealtimeVersion;
    public String getRealtimeVersion()
    {
        return RealtimeVersion;
    }

    public void setRealtimeVersion(String RealtimeVersion)
    {
        this.RealtimeVersion = RealtimeVersion;
    }

    private String RealtimeHubID;
    public String getRealtimeHubID()
    {
        return RealtimeHubID;
    }

    public void setRealtimeHubID(String RealtimeHubID)
    {
        this.RealtimeHubID = RealtimeHubID;
    }

    private String RealtimeDeviceID;
    public String getRealtimeDeviceID()
    {
        return RealtimeDeviceID;
    }

    public void setRealtimeDeviceID(String RealtimeDeviceID)
    {
        this.RealtimeDeviceID = RealtimeDeviceID;
    }

    private String RealtimeHeartRate;
    public String getRealtimeHeartRate()
    {
        return RealtimeHeartRate;
    }

    public void setRealtimeHeartRate(String RealtimeHeartRate)
    {
        this.RealtimeHeartRate = RealtimeHeartRate;
    }

    private String RealtimeSteps;
    public String getRealtimeSteps()
    {
        return RealtimeSteps;
    }

    public void setRealtimeSteps(String RealtimeSteps)
    {
        this.RealtimeSteps = RealtimeSteps;
    }

    private String RealtimeKCAL;
    public String getRealtimeKCAL()
    {
        return RealtimeKCAL;
    }

    public void setRealtimeKCAL(String RealtimeKCAL)
    {
        this.RealtimeKCAL = RealtimeKCAL;
    }

    private String RealtimeBattery;
    public String getRealtimeBattery()
    {
        return RealtimeBattery;
    }

    public void setRealtimeBattery(String RealtimeBattery)
    {
        this.RealtimeBattery = RealtimeBattery;
    }

    /**
     * Counter and Time come only from rope skipping pages, stored as read.
     */
    private String Counter;
    public String getCounter()
    {
        return Counter;
    }

    public void setCounter(String Counter)
    {
        this.Counter = Counter;
    }

    private String Time;
    public String getTime()
    {
        return Time;
    }

    public void setTime(String Time)
    {
        this.Time = Time;
    }

    /**
     * Whole-number revolutions per minute as text, from the code 122 path.
     */
    private String Cadence;
    public String getCadence()
    {
        return Cadence;
    }

    public void setCadence(String Cadence)
    {
        this.Cadence = Cadence;
    }

    /**
     * Speed with one decimal as text, from the code 123 path.
     */
    private String Speed;
    public String getSpeed()
    {
        return Speed;
    }

    public void setSpeed(String Speed)
    {
        this.Speed = Speed;
    }

    /**
     * Multiplier in the speed formula; it starts at 0, which makes every computed speed 0 until
     * set.
     */
    private int Perimeter;
    public int getPerimeter()
    {
        return Perimeter;
    }

    public void setPerimeter(int perimeter)
    {
        this.Perimeter = perimeter;
    }

    /**
     * Per-device history keyed by device ID plus c or s: last time, last count, last cadence and
     * last speed. The maps are shared by all connections and never cleared, so a sample pairs with
     * the last stored one for the same key.
     */
    Map<String,Double> TimeMap = new HashMap<>();
    Map<String,Double> CountMap = new HashMap<>();
    Map<String,Long> CadenceMap = new HashMap<>();
    Map<String,Double> SpeedMap = new HashMap<>();
    /**
     * Version byte of the last history page as hex; 03 shifts the records by 4 bytes.
     */
    private String HistoryVersion;
    public String getHistoryVersion()
    {
        return HistoryVersion;
    }

    public void setHistoryVersion(String HistoryVersion)
    {
        this.HistoryVersion = HistoryVersion;
    }
    private String HistoryHUDid;
    public String getHistoryHUDid()
    {
        return HistoryHUDid;
    }

    public void setHistoryHUDid(String HistoryHUDid)
    {
        this.HistoryHUDid = HistoryHUDid;
    }
    private String HistoryDeviceid;
    public String getHistoryDeviceid()
    {
        return HistoryDeviceid;
    }

    public void setHistoryDeviceid(String HistoryDeviceid)
    {
        this.HistoryDeviceid = HistoryDeviceid;
    }
    /**
     * Records from a key 01 history page; null when the buffer had none.
     */
    private List<HeartRateHistory> HeartRateHistoryList;
    public List<HeartRateHistory> getHeartRateHistoryList()
    {
        return HeartRateHistoryList;
    }

    public void setHeartRateHistoryList(List<HeartRateHistory> HeartRateList)
    {
        this.HeartRateHistoryList = HeartRateList;
    }

    /**
     * Start time from a key 03 history page as read; 0 when absent.
     */
    private long UTCDate;
    public long getUTCDate()
    {
        return UTCDate;
    }

    public void setUTCDate(long UTCDate)
    {
        this.UTCDate = UTCDate;
    }

    /**
     * Unsigned heart-rate bytes from a key 03 history page; null when absent.
     */
    private int [] heartRate ;
    public int[] getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int[] heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Version 02 realtime value with a signed high byte.
     */
    private String Param3D;
    public String getParam3D()
    {
        return Param3D;
    }

    public void setParam3D(String param3D)
    {
        this.Param3D = param3D;
    }

    /**
     * Set by both history and realtime pages with version 03; whichever ran last wins.
     */
    private String SubDeviceId;
    public String getSubDeviceId()
    {
        return SubDeviceId;
    }

    public void setSubDeviceId(String SubDeviceId)
    {
        this.SubDeviceId = SubDeviceId;
    }

}
