/*
 * Keeps key/value pairs as delimited text bytes in a ByteBuf and reads them back by key. Writers
 * emit key, 0x01 and the value for the first pair, and put 0x02 before later pairs, choosing by
 * whether the buffer is empty. getField relies on that layout: it matches the first pair at offset
 * zero and finds later pairs by searching for 0x02, the key and 0x01. The int getters parse
 * getField's text.
 */
package app.dataset;

import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.text.DecimalFormat;

public class TextBuffer {
    protected ByteBuf buffer = new ByteBuf();

    public int readInto(byte[] target, int offset, int length) {
        if (target != null && length > 0) {
            StringUtils2.clear(target, offset, length);
        }
        int available = this.buffer.size;
        if (available <= 0) {
            return 0;
        }
        // The whole region is cleared first and at most length - 1 bytes are copied, so the last
        // byte stays cleared. With length 10 and 20 bytes stored, 9 are copied and 9 returned.
        int copyLen = Math.min(length - 1, available);
        StringUtils2.copy(target, this.buffer.data, offset, copyLen);
        return copyLen;
    }

    public int getIntField(int key) {
        String fieldStr = getField(key);
        try {
            // A missing key makes getField return null, and Integer.parseInt(null) throws
            // NumberFormatException, so both absent and non-numeric fields yield 0.
            return Integer.parseInt(fieldStr);
        }catch (NumberFormatException e){
            LogUtil.logInfo(e.toString());
            return 0;
        }

    }

    public String getField(int key) {
        StringBuffer keyBuf = new StringBuffer();
        StringBuffer valBuf = new StringBuffer();

        int len;
        int keyPos;

        if(buffer.size <= 0){
            return null;
        }

        byte[] srcBytes = buffer.getBytes();

        keyBuf.append(key);
        keyBuf.append((char)0x01);
        len = keyBuf.length();

        byte[] bufferBytes = buffer.getBytes();
        // The trailing 0x01 in the probe keeps key 1 from matching a first pair stored under key
        // 12.
        int cmp = StringUtils2.compare(bufferBytes, keyBuf.toString().getBytes(), keyBuf.toString().length());
        if(cmp == 0) {
            keyPos = 0;
        }else {
            // later fields are prefixed with 0x02
            keyBuf.delete(0, keyBuf.length());
            keyBuf.append((char)0x02);
            keyBuf.append(key);
            keyBuf.append((char)0x01);
            len = keyBuf.length();
            keyPos = StringUtils2.indexOf(srcBytes, 0x00, keyBuf.toString().getBytes(), bufferBytes.length);
            if(keyPos < 0) {
                return null;
            }
        }

        // A value runs until a zero byte or the next 0x02 or 0x03, so values must not contain
        // those bytes.
        for(int pos = keyPos + len;(srcBytes[pos] != 0x00);pos++){
            if((char)srcBytes[pos] == (char)0x02 || (char)srcBytes[pos] == (char)0x03){
                break;
            }
            valBuf.append((char)srcBytes[pos]);
        }
        return valBuf.toString();
    }

    public int getTailInt(int key) {
        // Takes the text after the 8 digits and the space written by putFormattedPair. Key 5 with
        // 123 and 45 stores "00000123 000045", which gives 45 here. A missing key, or a value
        // shorter than 9 characters, throws from substring outside the catch.
        String fieldStr = getField(key).substring(9);
        try {
            return Integer.parseInt(fieldStr);
        }catch (NumberFormatException e){
            LogUtil.logInfo(e.toString());
            return 0;
        }
    }

    public void clear(){
        buffer.clear();
    }

    public void appendBytes(byte[] val, int len) {
        this.buffer.append(val, len);
    }

    public void putStringField(int key, String val){
        StringBuffer buf = new StringBuffer();
        byte[] valBytes = val.getBytes();

        if(buffer.size <= 0) {
            buf.append(key);
            buf.append((char)0x01);
        }else{
            buf.append((char)0x02);
            buf.append(key);
            buf.append((char)0x01);
        }

        buffer.append(buf.toString().getBytes(), buf.length());
        buffer.append(valBytes, StringUtils2.length(valBytes));
    }

    public void putIntPair(int key, int val){
        StringBuffer buf = new StringBuffer();

        if(buffer.size <= 0) {
            buf.append(key);
            buf.append((char)0x01);
            buf.append(val);
        }else{
            buf.append((char)0x02);
            buf.append(key);
            buf.append((char)0x01);
            buf.append(val);
        }

        buffer.append(buf.toString().getBytes(), buf.length());
    }

    public void putFormattedPair(int key, int leading, int tail){
        StringBuffer buf = new StringBuffer();
        // The padding to 8 and 6 digits fixes the offsets the two getters read. Wider or negative
        // numbers print extra characters and shift the tail.
        DecimalFormat df1 = new DecimalFormat("00000000");
        DecimalFormat df2 = new DecimalFormat("000000");

        String leadingText = df1.format(leading);
        String tailText = df2.format(tail);

        if(buffer.size <= 0) {
            buf.append(key);
            buf.append((char)0x01);
            buf.append(leadingText);
            buf.append((char)0x20);
            buf.append(tailText);
        }else{
            buf.append((char)0x02);
            buf.append(key);
            buf.append((char)0x01);
            buf.append(leadingText);
            buf.append((char)0x20);
            buf.append(tailText);
        }

        buffer.append(buf.toString().getBytes(), buf.length());
    }

    public int getLeadingInt(int key){
        // Reads the first 8 characters, which gives 123 for the example above. Unlike getIntField,
        // a missing or short field throws instead of returning 0.
        String fieldStr = getField(key).substring(0,8);
        try {
            return Integer.parseInt(fieldStr);
        }catch (NumberFormatException e){
            LogUtil.logInfo(e.toString());
            return 0;
        }
    }

}
