/*
 * Reads a bundled asset either as UTF-8 text or as raw bytes copied to a file path, opening it
 * each time through the Context's AssetManager and reading in chunks of 1024. Failures are logged
 * and reported through the return value, an empty string or false, rather than thrown.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils {

    /**
     * 获取asset对应文件的字符串内容
     * 如果文件不能打开，返回空字符串
     */
    public static String readAssetText(final Context context, final String assetName) {
        // Any IOException from opening, decoding or reading lands in the catch, so a caller cannot
        // tell a missing asset from an empty one.
        try {
            final StringBuffer buffer = new StringBuffer();
            final InputStream in = context.getAssets().open(assetName);
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            final char[] buf = new char[1024];
            int len;
            // read returns -1 only at end of stream; only the len chars actually filled are
            // appended, since buf still holds data from earlier reads.
            while ((len = reader.read(buf)) != -1) {
                buffer.append(new String(buf, 0, len));
            }
            in.close();

            return buffer.toString();
        } catch (final IOException e) {
            LogUtil.logInfo(e.toString());

            return "";
        }
    }

    /**
     * 复制asset文件到对应的文件目录
     */
    public static boolean copyAsset(final Context context, final String assetName, final String distPath) {
        boolean result = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            final File file = new File(distPath);
            // createNewFile returns false without failing when the file already exists, and the
            // FileOutputStream opened next truncates it, so an older copy is overwritten; a
            // missing parent directory ends in the catch and a false result.
            file.createNewFile();
            out = new FileOutputStream(file);
            final byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            // result turns true only after every byte is written and both streams are closed; an
            // exception at any earlier step leaves it false.
            result = true;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // On failure a stream may still be open, so both are closed here; on success this
            // repeats the closes above.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
