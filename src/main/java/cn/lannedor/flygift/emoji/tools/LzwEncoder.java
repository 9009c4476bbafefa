/*
 * Compresses a frame of palette-indexed pixels with the variable-width LZW scheme used for GIF
 * image data. writeHeader is the entry point: it writes the minimum code-size byte, resets the
 * pixel cursor, runs encode and ends with a zero-length block. encode matches prefix-plus-pixel
 * pairs in an open-addressed hash table. output packs the codes low bit first, and accumulate and
 * flushPacket emit them as length-prefixed sub-blocks. encode and output share their state through
 * fields.
 */
package cn.lannedor.flygift.emoji.tools;

import java.io.IOException;
import java.io.OutputStream;

class LzwEncoder {
    private int width;
    private int height;
    private byte[] pixels;
    private int initCodeSize;
    private int remaining;
    private int pixelIndex;

    /**
     * colorDepth below 2 is raised to 2, so a 1-bit image still starts with code size 2.
     */
    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.initCodeSize = Math.max(2, colorDepth);
    }

    /**
     * Masking with 255 returns palette indices 128 to 255 as positive values; -1 signals that
     * width*height pixels have been read.
     */
    private int nextPixel() {
        if(this.remaining == 0) {
            return -1;
        } else {
            --this.remaining;
            byte pixel = this.pixels[this.pixelIndex++];
            return pixel & 255;
        }
    }

    void accumulate(byte c, OutputStream os) throws IOException {
        this.accumulator[this.accumCount++] = c;
        // Flushing at 254 keeps every sub-block within the 255 bytes that its single length byte
        // can count.
        if(this.accumCount >= 254) {
            this.flushPacket(os);
        }

    }

    void clearHashTable(int size) {
        int i = 0;

        while(i < size) {
            this.hashTable[i] = -1;
            ++i;
        }

    }

    void encode(int initBits, OutputStream os) throws IOException {
        int step = 0;
        this.initBits = initBits;
        this.clearFlag = false;
        this.nBits = this.initBits;
        this.maxCode = this.maxCode(this.nBits);
        // Shift binds after subtraction, so this is 1 << (initBits - 1): with colorDepth 8,
        // initBits is 9, the clear code is 256, end-of-data is 257 and the first free code is 258.
        this.clearCode = 1 << initBits - 1;
        this.eofCode = this.clearCode + 1;
        this.freeEntry = this.clearCode + 2;
        this.accumCount = 0;
        int pixel;
        int hashSizeReg;
        int hashShift;
        int ent = this.nextPixel();

        // 根据散列表大小计算散列位移
        for(hashShift = this.hashSize; hashShift < 65536; hashShift *= 2) {
            ++step;
        }

        hashShift = 8 - step;
        hashSizeReg = this.hashSize;
        this.clearHashTable(hashSizeReg);
        this.output(this.clearCode, os);

        pixelLoop:
        while((pixel = this.nextPixel()) != -1) {
            // fcode packs pixel above the 12 bits of ent, so equal keys mean the same prefix code
            // followed by the same pixel.
            int fcode = (pixel << this.maxBits) + ent;
            int index = pixel << hashShift ^ ent;
            int slot;
            if(this.hashTable[index] == fcode) {
                ent = this.codeTable[index];
            } else {
                if(this.hashTable[index] >= 0) {
                    // 冲突时按步长继续探测
                    step = hashSizeReg - index;
                    if(index == 0) {
                        step = 1;
                    }

                    while(true) {
                        index -= step;
                        slot = index;
                        if(index < 0) {
                            slot = index + hashSizeReg;
                        }

                        if(this.hashTable[slot] == fcode) {
                            ent = this.codeTable[slot];
                            continue pixelLoop;
                        }

                        if(this.hashTable[slot] < 0) {
                            break;
                        }

                        index = slot;
                    }
                } else {
                    slot = index;
                }

                // With no match, the longest known prefix is emitted, prefix plus pixel is
                // recorded as a new code while codes remain, and matching restarts from the
                // current pixel.
                this.output(ent, os);
                if(this.freeEntry < this.maxMaxCode) {
                    this.codeTable[slot] = this.freeEntry++;
                    this.hashTable[slot] = fcode;
                    ent = pixel;
                } else {
                    this.resetCodeTable(os);
                    ent = pixel;
                }
            }
        }

        this.output(ent, os);
        this.output(this.eofCode, os);
    }

    void resetCodeTable(OutputStream os) throws IOException {
        this.clearHashTable(this.hashSize);
        this.freeEntry = this.clearCode + 2;
        // clearFlag makes output drop back to initBits only after the clear code itself has gone
        // out at the current width.
        this.clearFlag = true;
        this.output(this.clearCode, os);
    }

    final int maxCode(int bits) {
        return (1 << bits) - 1;
    }

    void output(int code, OutputStream os) throws IOException {
        // Keeps only the curBits pending bits, then places the new code above them, so codes are
        // packed low bit first.
        this.curAccum = this.curAccum & this.bitMasks[this.curBits];
        if(this.curBits > 0) {
            this.curAccum |= code << this.curBits;
        } else {
            this.curAccum = code;
        }

        for(this.curBits += this.nBits; this.curBits >= 8; this.curBits -= 8) {
            this.accumulate((byte)(this.curAccum & 255), os);
            this.curAccum >>= 8;
        }

        // The width grows by one bit once the next free code no longer fits: at 9 bits maxCode is
        // 511, so freeEntry 512 moves to 10 bits. At 12 bits maxCode becomes 4096, and the table
        // reset at that count stops further growth.
        if(this.freeEntry > this.maxCode || this.clearFlag) {
            if(this.clearFlag) {
                this.maxCode = this.maxCode(this.nBits = this.initBits);
                this.clearFlag = false;
            } else {
                ++this.nBits;
                if(this.nBits == this.maxBits) {
                    this.maxCode = this.maxMaxCode;
                } else {
                    this.maxCode = this.maxCode(this.nBits);
                }
            }
        }

        if(code == this.eofCode) {
            while(this.curBits > 0) {
                this.accumulate((byte)(this.curAccum & 255), os);
                this.curAccum >>= 8;
                this.curBits -= 8;
            }

            this.flushPacket(os);
        }

    }

    void writeHeader(OutputStream os) throws IOException {
        os.write(this.initCodeSize);
        // pixels must hold at least width*height entries; exactly that many are read, starting
        // from index 0.
        this.remaining = this.width * this.height;
        this.pixelIndex = 0;
        this.encode(this.initCodeSize + 1, os);
        os.write(0);
    }

    void flushPacket(OutputStream os) throws IOException {
        if(this.accumCount > 0) {
            os.write(this.accumCount);
            os.write(this.accumulator, 0, this.accumCount);
            this.accumCount = 0;
        }

    }

    int maxBits = 12;
    int maxMaxCode;
    int[] hashTable;
    int[] codeTable;
    int hashSize;
    int freeEntry;
    int nBits;
    boolean clearFlag;
    int eofCode;
    int clearCode;
    int maxCode;
    int initBits;
    int curAccum;
    int curBits;
    int[] bitMasks;
    byte[] accumulator;
    int accumCount;

    {
        // The instance initializer runs before the constructor body: 12-bit codes cap the table at
        // 4096 codes, the hash table has 5003 slots, and bitMasks[n] has the low n bits set, for n
        // from 0 to 16.
        this.maxMaxCode = 1 << this.maxBits;
        this.hashTable = new int[this.hashSize = 5003];
        this.codeTable = new int[this.hashSize];
        this.freeEntry = 0;
        this.clearFlag = false;
        this.curAccum = 0;
        this.curBits = 0;
        this.bitMasks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, '\uffff'};
        this.accumulator = new byte[256];
    }
}
