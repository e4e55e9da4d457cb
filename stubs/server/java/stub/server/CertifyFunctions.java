package stub.server;

import app.dataset.RecordSet;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Certify port (认证): [144,6] hands out the addresses of the other stand-in ports and a passport.
 */
final class CertifyFunctions {
    private static final String SECRET = "stand-in passport";
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis() / 1000);

    private CertifyFunctions() {
    }

    static void install(Port port, StandInServer server) {
        // [144,6] 认证登录: request fields 59 platform, 60 product, 20 version, 21 model, 47 device,
        // 51 broker code ...; reply 36 addresses (QLDataLoad.updateConnectAddr), 71 passport
        port.on(144, 6, request -> {
            RecordSet in = request.recordSet();
            String broker = in.getString(51).trim();
            server.log(port, "[144,6] certify login, broker " + broker + ", version " + in.getString(20));
            RecordSet rs = new RecordSet();
            putText(rs, 36, server.addressList());
            putText(rs, 71, issuePassport(broker));
            return Port.Reply.of(rs);
        });
    }

    /** A passport the quote port can check without shared state: broker-serial-check. */
    static String issuePassport(String broker) {
        String body = (broker.isEmpty() ? "0" : broker) + "-" + Long.toString(SERIAL.incrementAndGet(), 36);
        return body + "-" + check(body);
    }

    static boolean validPassport(String passport) {
        int cut = passport == null ? -1 : passport.lastIndexOf('-');
        return cut > 0 && passport.substring(cut + 1).equals(check(passport.substring(0, cut)));
    }

    private static String check(String body) {
        CRC32 crc = new CRC32();
        crc.update((SECRET + body).getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }

    /**
     * Text field of a RecordSet reply: plain bytes when ASCII, else UTF-16 (type 3), which
     * RecordSet.getString reads the same whatever the client's default charset. An empty text
     * is one zero byte (RecordSet can't take a zero-length column before its buffer exists).
     */
    static void putText(RecordSet rs, int field, String text) {
        String s = text == null ? "" : text;
        if (s.isEmpty()) {
            rs.setBytes(field, new byte[1]);
        } else if (StandardCharsets.US_ASCII.newEncoder().canEncode(s)) {
            rs.setString(field, s);
        } else {
            rs.setUnicodeString(field, s);
        }
    }
}
