/*
 * Reads bitCount bits, most significant first, from data starting at bit startBitPos into dst[0],
 * recursing when the field crosses a byte boundary; it returns 1 on success and a negative code
 * otherwise.
 */
package app.dataset;

public class BitReader {
    BitReader(){}

    int readBits(byte[] data, int remainingBits, int startBitPos, int[] dst, int bitCount){
        int[] rest = new int[1];
        if(data == null || dst == null){
            return -1610612734;
        }

        if( (bitCount + startBitPos) <= remainingBits){
            dst[0] = 0;

            int byteIndex = startBitPos >> 3;
            int bitOffsetInByte = startBitPos - (byteIndex << 3);
            // bits left in the first byte

            int firstBits = 8 - bitOffsetInByte;
            if(firstBits >= bitCount) {
            dst[0] = ((data[byteIndex] & (0xFF >> bitOffsetInByte)) & 0xFF) >> (firstBits - bitCount);
            return 1;
            }
            dst[0] = data[byteIndex] & (0xFF >> bitOffsetInByte) & 0xFF;

            // Example: start 5 and count 6 keep the low 3 bits of byte 0, recurse to read the top
            // 3 bits of byte 1, then shift the first part left by 3 and OR the two.
            int succ = readBits(data, remainingBits, startBitPos + firstBits, rest, bitCount - firstBits);
            if( succ < 0) {
                return succ;
            }else{
                dst[0] = dst[0] << (bitCount - firstBits) | rest[0];
                return 1;
            }
        }
        return -1610612721;
    }
}
