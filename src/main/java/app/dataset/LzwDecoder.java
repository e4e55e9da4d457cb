/*
 * Decodes an LZW stream whose codes start at 9 bits and are read through BitReader, writing the
 * bytes to a caller buffer and returning how many were written. Codes below 256 are literal bytes,
 * 256 stops decoding and 257 widens later codes by one bit. Each other code adds a dictionary
 * entry, numbered from 258, pairing the previous code with the first byte of the current string.
 * writeChain expands a code backwards onto the shared stack, and decompress pops it into the
 * output.
 */
package app.dataset;

public class LzwDecoder extends BitReader {
   /**
    * Entry n is the string of entry prefixes[n] followed by byte suffixes[n]; stack holds one
    * expanded string in reverse.
    */
   private short[] prefixes;
   private byte[] suffixes;
   private byte[] stack;

   public LzwDecoder() {
      // All three arrays share the 9973 bound checked during decoding and are reused by every
      // call.
      this.prefixes = new short[9973];
      this.suffixes = new byte[9973];
      this.stack = new byte[9973];
   }

   // Pushes the bytes of a code's chain onto the stack from the given depth; returns the new depth or an error code.
   int writeChain(int depth, int code) {
      while(code > 255) {
         if (depth >= 9973 || code >= 9973) {
            return -1610612719;
         }

         this.stack[depth] = this.suffixes[code];
         code = this.prefixes[code];
         ++depth;
      }

      this.stack[depth] = (byte)code;
      return ++depth;
   }

   public int decompress(byte[] input, int offset, byte[] output, int outputSize) {
      int[] previousCode = new int[1];
      int[] code = new int[1];
      // Converts the byte offset to a bit offset for readBits.
      int bitBase = offset << 3;

      int result;
      if ((result = this.readBits(input, bitBase, 0, previousCode, 9)) < 0) {
         return result;
      } else {
         output[0] = (byte)previousCode[0];
         byte lastChar = (byte)previousCode[0];
         int bitPosition = 9;
         int codeWidth = 9;
         int written = 1;
         int nextCode = 258;

         int status;
         while((status = this.readBits(input, bitBase, bitPosition, code, codeWidth)) > 0) {
            // 256 ends the stream, 257 widens the codes by one bit
            if (code[0] == 256) {
               return written;
            }

            int depth;
            if (code[0] == 257) {
               bitPosition += codeWidth;
               ++codeWidth;
            } else {
               bitPosition += codeWidth;
               // A code not yet defined must be the previous string plus that string's first byte,
               // so that byte goes at stack[0] and is emitted last.
               if (code[0] >= nextCode) {
                  this.stack[0] = lastChar;
                  depth = this.writeChain(1, previousCode[0]);
               } else {
                  // With entry 258 = (65, 'B'), code 258 pushes 'B' then 65, and the pops below
                  // emit "AB".
                  depth = this.writeChain(0, code[0]);
               }

               if (depth < 0) {
                  return depth;
               }

               if (depth > 9973) {
                  return -1610612719;
               }

               // The top of the stack is the first byte of this string; it becomes the suffix of
               // the next entry.
               lastChar = this.stack[depth - 1];

               while(depth > 0) {
                  if (written >= outputSize) {
                     return -1610612722;
                  }

                  output[written] = this.stack[depth - 1];
                  --depth;
                  ++written;
               }

               if (nextCode >= 9973) {
                  return -1610612719;
               }

               this.prefixes[nextCode] = (short)previousCode[0];
               this.suffixes[nextCode] = lastChar;
               ++nextCode;
               previousCode[0] = code[0];
            }
         }

         return status;
      }
   }
}
