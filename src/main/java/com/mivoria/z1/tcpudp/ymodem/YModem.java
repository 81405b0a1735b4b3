/*
 * Runs a YModem-style upload of one file to a device as a step machine held in CURR_STEP. start
 * only creates the FileStreamThread. Each device reply passed to onReceiveData goes to the handler
 * for the current step, and that handler calls the send method that moves the step forward: a
 * "Waiting" text triggers the file-name packet, ACK and 'C' start the reader, each ACKed chunk
 * asks the reader for the next, onFinish sends EOT, an ACK to EOT sends END, and the text
 * answering END ends in onSuccess or onFailed. Packets other than END start a 6000 ms timer and
 * are kept in currSending, so a timeout, 'C' or NAK can resend them. stop releases the reader and
 * the timer and sets a stopped step that ignores later replies.
 */
package com.mivoria.z1.tcpudp.ymodem;

import android.content.Context;

import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.NettyHandlerUtilTry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * @description: Ymodem协议实现
 */

public class YModem implements FileStreamThread.DataRaderListener{

    private Context mContext;
    private YModemListener listener;

    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件名称
     */
    private String fileNameString = "LPK001_Android";
    /**
     * md5校验
     */
    private String fileMd5String = "63e7bb6eed1de3cece411a7e3e8e763b";

    private static final String MD5_OK = "MD5_OK";
    private static final String MD5_ERR = "MD5_ERR";

    /**
     * Failures are counted in handlePackageFail before this limit is checked, so a packet is
     * resent after each of its first 11 failures and the 12th failure stops the transfer.
     */
    private static final int MAX_PACKAGE_SEND_ERROR_TIMES = 12;

    /**
     * Milliseconds the timer waits for a device reply before the packet counts as failed.
     */
    private static final int PACKAGE_TIME_OUT = 6000;
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Steps advance only in the order HELLO, FILE_NAME, FILE_BODY, EOT, END. STOPED has no case in
     * onReceiveData, so replies that arrive after stop are dropped.
     */
    private static final int STEP_STOPED = -1;
    private static final int STEP_HELLO = 0;
    private static final int STEP_FILE_NAME = 1;
    private static final int STEP_FILE_BODY = 2;
    private static final int STEP_EOT = 3;
    private static final int STEP_END = 4;
    /**
     * Each of these bytes is compared against the first byte of a device reply. ST_C is the ASCII
     * 'C' that the handlers' messages refer to.
     */
    private static final byte ST_C = 0x43;
    private static final byte CAN = 0x18;
    private static final byte NAK = (byte)0x15;
    private static final byte ACK = 0x06;

    private TimeOutHelper timerHelper = new TimeOutHelper();
    // Started before each packet the device must answer (not END, answered only once it has
    // programmed its flash), so no answer comes before its wait; onReceiveData stops it.
    private final Runnable timeOut = () -> handlePackageFail("No answer within " + PACKAGE_TIME_OUT + " ms");

    /**
     * Each send method changes the step with compareAndSet from the one step it expects, so a
     * repeated or late reply cannot send the same stage twice.
     */
    private AtomicInteger CURR_STEP = new AtomicInteger(STEP_HELLO);

    /**
     * Sum of the lengths of the body packets the device has ACKed, reported together with the file
     * size as progress; stop resets it.
     */
    private int bytesSent = 0;
    private FileStreamThread streamThread;
    /**
     * Kept so that handlePackageFail can resend it and handleFileBody can add its length once it
     * is ACKed.
     */
    private byte[] currSending = null;//当前正在发送的包
    /**
     * Shared by every step and set back to 0 on each accepted ACK, so the limit applies to each
     * packet separately.
     */
    private int packageErrorTimes = 0;//当前数据包未成功发送次数
    private int retryCount = 0;
    private boolean canceled = false;

    /**
     * The arguments always replace the field defaults, so values left unset in the Builder arrive
     * here as null.
     */
    public YModem(Context context, String filePath, String fileName,String checkMd5,YModemListener listener){
        this.filePath = filePath;
        this.fileNameString = fileName;
        this.fileMd5String = checkMd5;
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Nothing is sent here; the transfer begins when the device's "Waiting" text reaches
     * onReceiveData.
     */
    public void start() {
        sayHello();
    }

    private void sayHello() {
        // After stop the step is STOPED and never returns to HELLO, so a stopped instance does
        // nothing when start is called again.
        if (CURR_STEP.get() != STEP_HELLO) {
            return;
        }
        streamThread = new FileStreamThread(mContext, filePath, this);
    }

    /**
     * Resets the counters, releases the reader, cancels the timer and unregisters its listener,
     * then sets STOPED. From then on replies fall through the step switch and every compareAndSet
     * guard fails.
     */
    public void stop() {
        bytesSent = 0;
        currSending = null;
        packageErrorTimes = 0;
        if (streamThread != null) {
            streamThread.release();
        }
        timerHelper.stopTimer();
        timerHelper.unRegisterListener();
        CURR_STEP.set(STEP_STOPED);
    }

    public void onReceiveData(byte[] respData) {
        // Any reply, even an empty one, cancels the pending timeout before it is checked.
        timerHelper.stopTimer();
        if (respData == null || respData.length <= 0) {
            return;
        }

        switch (CURR_STEP.get()) {
            case STEP_HELLO:
                handleHello(respData);
                break;
            case STEP_FILE_NAME:
                handleFileName(respData);
                break;
            case STEP_FILE_BODY:
                handleFileBody(respData);
                break;
            case STEP_EOT:
                handleEOT(respData);
                break;
            case STEP_END:
                handleEnd(respData);
                break;
        }
    }

    /**
     * Set by a lone ACK to the file-name packet, so that a 'C' arriving in a later reply still
     * starts the body; cleared when the body starts.
     */
    boolean isAck = false;
    /**
     * The file-name packet carries the name, the byte size reported by the reader and the MD5
     * string. Unlike later packets, it goes out through NettyHandlerUtilTry rather than the
     * listener. If the reader is missing, the step has already moved to FILE_NAME and nothing is
     * sent; an IOException stops the transfer and reports the failure.
     */
    private void sendFileName() {
        if (!CURR_STEP.compareAndSet(STEP_HELLO, STEP_FILE_NAME)) {
            return;
        }

        if (streamThread == null){
            LogUtils.INSTANCE.i("","streamThread不存在，放弃本次收到的发送文件名的消息");
            return;
        }

        try {
            int fileLen = streamThread.getFileByteSize();
            byte[] fileNamePackage = YModemUtil.getFileNamePackage(fileNameString, fileLen,fileMd5String);
            currSending = fileNamePackage;
            timerHelper.startTimer(timeOut, PACKAGE_TIME_OUT);
            NettyHandlerUtilTry.sendBleMsg2Server(fileNamePackage);
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            if (listener != null) {
                listener.onFailed("Failed to send file name");
            }
        }
    }

    /**
     * The reader's chunks come back through onDataReady, and handleFileBody calls keepReading
     * after each ACK.
     */
    private void startSendFileData() {
        isAck = false;
        if (!CURR_STEP.compareAndSet(STEP_FILE_NAME, STEP_FILE_BODY)) {
            return;
        }
        //开始读取文件数据
        streamThread.start();
    }

    @Override
    public void onDataReady(byte[] data) {
        sendPackageData(data);
    }

    /**
     * Used both for new chunks and for resends. With no listener or with null data, nothing is
     * sent and no timer starts.
     */
    private void sendPackageData(byte[] data) {
        if (listener != null && data != null) {
            currSending = data;
            timerHelper.startTimer(timeOut, PACKAGE_TIME_OUT);
            listener.onDataReady(data);
        }
    }

    /**
     * Called by the reader at the end of the file; sendEOT acts only while the step is FILE_BODY.
     */
    @Override
    public void onFinish() {
        sendEOT();
    }

    private void sendEOT() {
        if (!CURR_STEP.compareAndSet(STEP_FILE_BODY, STEP_EOT)) {
            return;
        }
        //send EOT
        byte[] eot = YModemUtil.getEOT();
        if (listener != null) {
            currSending = eot;
            timerHelper.startTimer(timeOut, PACKAGE_TIME_OUT);
            listener.onDataReady(eot);
        }
    }

    /**
     * END starts no timer and does not replace currSending. An IOException while building it is
     * only printed, and the step stays END.
     */
    private void sendEND() {
        if (!CURR_STEP.compareAndSet(STEP_EOT, STEP_END)) {
            return;
        }
        //send END
        if (listener != null) {
            try {
                listener.onDataReady(YModemUtil.getEnd());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies without "Waiting" are ignored and the step stays HELLO; decoding errors are only
     * printed.
     */
    private void handleHello(byte[] value) {
        try {
            String s = new String(value,"UTF-8");
            if (s.indexOf("Waiting") != -1){
                LogUtils.INSTANCE.i("nettyUtil","NettyHandlerUtil channelRead()存在包含关系，因为返回的值不等于-1");
                sendFileName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts ACK and 'C' either in one two-byte reply or split over two replies; for example,
     * [ACK] sets isAck and a following ['C'] starts the body. A 'C' with no earlier ACK resends
     * the file name, a reply with the programming-error text is dropped, and any other reply ends
     * the transfer through handleOthers.
     */
    private void handleFileName(byte[] value) {

        if (value.length == 2) {
            if (value[0] == ACK && value[1] == ST_C) {
                isAck = true;
                //文件名接收成功
                packageErrorTimes = 0;
                startSendFileData();
                return;
            }
        }
        if (value.length == 1) {
            if (value[0] == ACK) {
                isAck = true;
                return;
            }
        }

        if (value[0] == ST_C) {
            if (isAck){
                packageErrorTimes = 0;
                startSendFileData();
            }else{
                handlePackageFail("Received 'C' without 'ACK' after sent file name");
            }
            return;
        }

        if(hasProgrammingError(value)){
            return;
        }

        //other situations
        handleOthers(value[0]);
    }

    /**
     * Reads the reply as UTF-8 text; an encoding exception counts as no error.
     */
    private boolean hasProgrammingError(byte[] result) {
        try {
            String temp = new String(result,"UTF-8");
            return hasProgrammingError(temp);
        }catch (UnsupportedEncodingException e){
            return false;
        }

    }

    private boolean hasProgrammingError(String result){
        if (result.indexOf("Programming Error!") != -1){
            return true;
        }
        return false;
    }

    /**
     * Only a reply that is exactly one ACK byte counts as success; for example, two ACKed packets
     * of 1024 bytes make bytesSent 2048 before the next keepReading. A reply starting with 'C' or
     * NAK resends currSending, and any other reply ends the transfer.
     */
    private void handleFileBody(byte[] value) {
        if (value.length == 1 && value[0] == ACK) {
            //1包发送成功
            packageErrorTimes = 0;
            bytesSent += currSending.length;
            try {
                if (listener != null){
                    listener.onProgress(bytesSent, streamThread.getFileByteSize());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            streamThread.keepReading();
            return;
        }

        if (value[0] == ST_C) {
            handlePackageFail("Received 'C' after sent file data");
            return;
        }

        if (value[0] == NAK) {
            handlePackageFail("Received 'NAK' after sent file data");
            return;
        }

        //other situations
        handleOthers(value[0]);

    }

    /**
     * An ACK moves on to END, and a NAK resends a freshly built EOT. Any other first byte ends the
     * transfer.
     */
    private void handleEOT(byte[] value) {
        if (value[0] == ACK) {
            //EOT已确认，发送END包
            packageErrorTimes = 0;
            sendEND();
            return;
        }

        if (value[0] == NAK) {
            currSending = YModemUtil.getEOT();
            handlePackageFail("Received 'NAK' after sent EOT");
            return;
        }

        //other situations
        handleOthers(value[0]);
    }

    /**
     * Only the success text or the error text finishes the transfer. Any other text is ignored
     * and, with no timer running, the transfer waits for a further reply.
     */
    private void handleEnd(byte[] respData){
        try {
            String temp = new String(respData,"UTF-8");
            if (temp.indexOf("Programming Completed Successfully!") != -1){

                stop();
                if (listener != null){
                    listener.onSuccess();
                }
            }else if(temp.indexOf("Programming Error!") != -1){

                stop();
                if (listener != null){
                    listener.onFailed("升级失败");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failure to the listener before stopping, whatever the unexpected byte was.
     */
    private void handleOthers(int character) {
        //other situations
        if (listener != null){
            listener.onFailed("Received NO AP");
        }
        stop();
    }

    /**
     * 停止升级，或等待重新发送
     */
    private void handlePackageFail(String reason) {
        // Example: after 11 earlier failures the count becomes 12, which is not below the limit,
        // so the transfer stops instead of resending.
        packageErrorTimes++;
        if (packageErrorTimes < MAX_PACKAGE_SEND_ERROR_TIMES) {
            sendPackageData(currSending);
        } else {
            stop();
            if (listener != null) {
                listener.onFailed(reason);
            }
        }
    }


    /**
     * Collects the constructor arguments through chained setters. build passes them unchanged,
     * with null for any setter that was not called.
     */
    public static class Builder{
        private Context context;
        private YModemListener listener;
        private String filePath;

        private String fileNameString;
        /**
         * md5校验
         */
        private String fileMd5String;

        public Builder with(Context context){
            this.context = context;
            return this;
        }

        public Builder filePath(String filePath){
            this.filePath = filePath;
            return this;
        }

        public Builder fileName(String fileName){
            this.fileNameString = fileName;
            return this;
        }

        public Builder checkMd5(String checkMd5){
            this.fileMd5String = checkMd5;
            return this;
        }

        public Builder callback(YModemListener listener){
            this.listener = listener;
            return this;
        }

        public YModem build(){
            return new YModem(context,filePath,fileNameString,fileMd5String,listener);
        }
    }


}
