/*
 * Each public method builds the body of one request as a RecordSet, mostly with PacketBuilder2,
 * and passes it with its [main,child] function number to send. send serializes the body into a new
 * buffer behind a 16-byte header gap, writes an unencrypted request header in front of it with
 * PacketCodec.encode, and hands the frame to the DataClient. Every call also changes the client's
 * state: pageId becomes the child type and requestCode goes up by one.
 */
package app.dataset;

import com.sellalia.common.bean.Margins;
import com.sellalia.common.bean.ReportParams;
import com.sellalia.common.bean.TradeParams;
import com.sellalia.news.NewsRequest;
import com.sellalia.utils.LogUtil;

/**
 * RecordSet requests on a DataClient: certify and quote login, news and notice server.
 */
public class LoginRequests {
    /**
     * Tag under which send logs the function number of each request.
     */
    private static final String TAG = "h";

    /**
     * [144,6] 认证登录
     */
    public static void requestCertifyLogin(DataClient dataClient, ReportParams params) {
        send(dataClient, 144, 6, PacketBuilder2.buildDeviceInfoRequest(params));
    }

    /**
     * [144,7] 行情登录
     */
    public static void requestHqLogin(DataClient dataClient, TradeParams params) {
        send(dataClient, 144, 7, PacketBuilder2.buildLoginRequest(params));
    }

    /**
     * [145,81] 资讯标题
     */
    public static void sendNewsTitles(DataClient dataClient, NewsRequest request) {
        send(dataClient, 145, 81, PacketBuilder2.buildNewsRequest(request));
    }

    /**
     * [145,82] 资讯内容
     */
    public static void sendNewsDetail(DataClient dataClient, String code) {
        send(dataClient, 145, 82, PacketBuilder2.buildTokenRequest(code));
    }

    /**
     * [145,114] 资讯栏目
     */
    public static void sendNewsTabs(DataClient dataClient, int funcCode) {
        send(dataClient, 145, 114, PacketBuilder2.buildCodeRequest(funcCode));
    }

    /**
     * [145,115] 栏目资讯列表
     */
    public static void sendNewsInfoList(DataClient dataClient, Margins request) {
        send(dataClient, 145, 115, PacketBuilder2.buildFlagRequest(request));
    }

    /**
     * [145,112] 注册文本资讯服务器
     */
    public static void sendNoticeRequest(DataClient dataClient) {
        // The request carries no fields, so the body is an empty RecordSet.
        send(dataClient, 145, 112, new RecordSet());
    }

    /**
     * [145,110] 券商文件信息
     */
    public static void sendQsdmRequest(DataClient dataClient, int qsdm) {
        send(dataClient, 145, 110, PacketBuilder2.buildSessionCodeRequest(qsdm));
    }

    /**
     * [145,111] 文件内容
     */
    public static void sendFileRequest(DataClient dataClient, String fileName, int qsdm) {
        send(dataClient, 145, 111, PacketBuilder2.buildStringCodeRequest(fileName, qsdm));
    }

    private static void send(DataClient dataClient, int mainType, int childType, RecordSet request) {
        LogUtil.logWarnWithTag(TAG, "[" + mainType + "," + childType + "]");
        byte[] buffer = new byte[9000];
        // The body is written from offset 16, so encode can place the 16-byte header in front of
        // it in the same array; size is the body length.
        int size = request.serializeRows(0, 1, buffer, 16, buffer.length - 16);
        // Set before the frame is sent, so the client knows which child type the next reply
        // belongs to.
        dataClient.pageId = childType;
        // The frame length passed is body plus header, crypt 0 marks a plain body, and the
        // post-increment gives each request its own code, e.g. 7 on this frame and 8 on the next.
        int len = PacketCodec.encode(mainType, childType, 0, dataClient.sessionId, dataClient.requestCode++, buffer, 0, size + 16, 0);
        dataClient.sendData(buffer, 0, len);
    }
}
