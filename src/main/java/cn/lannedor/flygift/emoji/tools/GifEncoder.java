/*
 * Writes an animated GIF to a stream the caller supplies. start writes the signature, each
 * addFrame reduces a bitmap to a 256-entry palette plus one index per pixel, and finish writes the
 * trailer and closes the stream. The first frame also writes the screen descriptor, its palette as
 * the global colour table and the loop extension. Every later frame carries its own palette as a
 * local table. Frames must follow a successful start, and if no size has been set, the first
 * frame's size is used.
 */
package cn.lannedor.flygift.emoji.tools;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF89a 编码: 每帧用 ColorQuantizer 量化成256色, LzwEncoder 压缩; 无限循环播放(表情需要)。
 * 用法: setQuality, setDelay, setSize, start(输出流), 逐帧 addFrame, 最后 finish
 */
public class GifEncoder {
    private int width;
    private int height;
    /** 帧间隔, 单位 1/100 秒 */
    private int delay = 0;
    /** 量化采样因子 1..30, 越小质量越好 */
    private int sample = 10;
    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;

    /** 量化采样因子, 1 最好, 30 最快 */
    public void setQuality(int quality) {
        // Out-of-range values are clamped, so 0 becomes 1 and 50 becomes 30.
        sample = quality < 1 ? 1 : (quality > 30 ? 30 : quality);
    }

    /** 帧间隔(毫秒) */
    public void setDelay(int ms) {
        // GIF delays count hundredths of a second, so 95 ms gives 9.5, which rounds to 10.
        delay = Math.round(ms / 10.0f);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /** 加一帧, 尺寸与 setSize 不同的帧先缩放 */
    public boolean addFrame(Bitmap frame) {
        if (frame == null || !started) {
            return false;
        }
        try {
            // An unset size can only be adopted before the first frame, because the screen
            // descriptor written with that frame fixes it.
            if (firstFrame && (width < 1 || height < 1)) {
                setSize(frame.getWidth(), frame.getHeight());
            }
            Bitmap image = frame;
            if (frame.getWidth() != width || frame.getHeight() != height) {
                image = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            int[] argb = new int[width * height];
            image.getPixels(argb, 0, width, 0, 0, width, height);
            if (image != frame) {
                image.recycle();
            }
            // Alpha is dropped here. Each ARGB int becomes three bytes R, G, B in that order,
            // which is the layout handed to the quantizer.
            byte[] rgb = new byte[argb.length * 3];
            for (int i = 0; i < argb.length; i++) {
                rgb[i * 3] = (byte) (argb[i] >> 16);
                rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
                rgb[i * 3 + 2] = (byte) argb[i];
            }
            ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, sample);
            byte[] palette = quantizer.quantize();
            byte[] indexed = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                indexed[i] = (byte) quantizer.findNearestIndex(rgb[i * 3] & 0xff, rgb[i * 3 + 1] & 0xff, rgb[i * 3 + 2] & 0xff);
            }
            if (firstFrame) {
                writeLogicalScreenDescriptor();
                // Exactly 768 bytes (256 RGB triples) are written, so the palette from quantize
                // must be at least that long.
                out.write(palette, 0, 768);
                writeNetscapeLoop();
            }
            writeGraphicControlExtension();
            writeImageDescriptor();
            if (!firstFrame) {
                out.write(palette, 0, 768);
            }
            new LzwEncoder(width, height, indexed, 8).writeHeader(out);
            // writeImageDescriptor reads firstFrame, so the flag is cleared only after the whole
            // frame has been written.
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 写结束符并关闭输出流 */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            // 0x3B is the GIF trailer byte. started is cleared before it is written, so a second
            // finish returns false.
            out.write(0x3b);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // 全局颜色表, 8位色深, 256色
        out.write(0x80 | 0x70 | 7);
        out.write(0);
        out.write(0);
    }

    private void writeNetscapeLoop() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        // 0 表示无限循环
        writeShort(0);
        out.write(0);
    }

    private void writeGraphicControlExtension() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // 不透明, 不处理上一帧
        out.write(0);
        writeShort(delay);
        out.write(0);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // 第一帧用全局颜色表, 之后每帧带自己的256色颜色表
        out.write(firstFrame ? 0 : (0x80 | 7));
    }

    /**
     * GIF stores shorts little-endian, so 300 is written as 0x2C then 0x01.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
