/*
 * Growable byte buffer that keeps its content in one array and replaces that array with a larger
 * copy on every write, so each write costs time in proportion to the whole buffer. Range writes
 * copy the old and new bytes through a ByteArrayOutputStream, and single-byte writes use
 * System.arraycopy. getBytesAt copies a slice out, getData returns the internal array itself, and
 * reset returns to the empty null state.
 */
package com.welvilio.transport;

import java.io.ByteArrayOutputStream;

/**
 * 自动扩容数组
 *
 */
public final class ByteStream
{

    private byte[] data;

    public ByteStream()
    {
    }

    /**
     * Keeps the given array as the content without copying it, so changes to that array show
     * through until the next write replaces it.
     */
    public ByteStream(byte[] content)
    {
        data = content;
    }

    /**
     * 写入数据到缓冲数据尾部
     * 
     * @param bs
     */
    public final void writeBytes(byte[] bs)
    {
        if (bs == null)
            return;

        writeBytesRange(bs, bs.length, 0);
    }

    /**
     * 写入数据到缓冲区尾部
     * 
     * @param data
     * @param length
     *            写入数组的长度
     */
    public final void writeBytesLength(byte[] data, int length)
    {
        writeBytesRange(data, length, 0);
    }

    /**
     * 写入数据到流的尾部
     * 
     * @param data
     * @param limit
     *            限制写入数据的长度
     * @param position
     *            读取数组数据的起始索引
     */
    public final void writeBytesRange(byte[] data, int limit, int position)
    {
        if (data == null)
            return;

        // Clamps limit so the read stays inside the source. Example: length 10, position 4 and
        // limit 8 give a limit of 6. A position past the end makes limit negative, write then
        // throws, and the catch only prints the error.
        if (limit + position >= data.length) {
            limit = data.length - position;
        }

        try {

            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            if (this.data != null) {
                chunk.write(this.data, 0, this.data.length);
            }
            chunk.write(data, position, limit);
            this.data = chunk.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加单个字节到尾部
     * 
     * @param b
     */
    public final void writeByte(byte b)
    {
        byte[] local = null;

        if (this.data == null) {
            local = new byte[1];
            local[0] = b;

            data = local;
            return;
        }

        local = new byte[data.length + 1];

        System.arraycopy(data, 0, local, 0, data.length);
        local[this.data.length] = b;

        this.data = local;
    }

    /**
     * 获取索引index起的length个字节，数据不足时返回null
     */
    public final byte[] getBytesAt(int index, int length)
    {
        if (data == null)
            return null;

        // Example: with 8 bytes, index 5 and length 3 return bytes 5 to 7, while length 4 returns
        // null.
        if (index + length <= data.length) {

            byte[] bs = new byte[length];
            System.arraycopy(data, index, bs, 0, bs.length);

            return bs;
        }

        return null;
    }

    public final byte[] getData()
    {
        return data;
    }

    public final String toText()
    {
        String text = "";
        // No content, or more than 10,485,760 bytes, yields an empty string. Decoding uses the
        // platform default charset.
        if (data != null && data.length <= 1024 * 1024 * 10) {
            text = new String(data);
        }
        return text;
    }

    public final int size()
    {
        return this.data != null ? data.length : 0;
    }

    public final void reset()
    {
        if (data != null) {
            this.data = null;
        }
    }
}
