/*
 * Builds one of eleven image filters chosen by an integer type, 0 being a pass-through filter and
 * 1 to 10 the numbered emoji filters, and keeps the latest instance of each in a shared static
 * array. Every call constructs a fresh filter for its slot. If construction throws, the slot keeps
 * whatever an earlier call stored, so the method returns that older filter, or null when none was
 * ever built.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;

import cn.lannedor.flygift.emoji.filter.EmojiFilter;
import cn.lannedor.flygift.emoji.filter.EmojiFilter1;
import cn.lannedor.flygift.emoji.filter.EmojiFilter10;
import cn.lannedor.flygift.emoji.filter.EmojiFilter2;
import cn.lannedor.flygift.emoji.filter.EmojiFilter3;
import cn.lannedor.flygift.emoji.filter.EmojiFilter4;
import cn.lannedor.flygift.emoji.filter.EmojiFilter5;
import cn.lannedor.flygift.emoji.filter.EmojiFilter6;
import cn.lannedor.flygift.emoji.filter.EmojiFilter7;
import cn.lannedor.flygift.emoji.filter.EmojiFilter8;
import cn.lannedor.flygift.emoji.filter.EmojiFilter9;
import cn.lannedor.flygift.emoji.filter.PassThroughFilter;

/**
 * 静态图片滤镜工厂类
 */
public class FilterFactory {

    /**
     * Lazily sized to 11 slots indexed by type and shared by all callers, so a successful call
     * replaces the filter that an earlier call stored in the same slot.
     */
    private static EmojiFilter[] filters = null;

    /**
     * 创建滤镜，每次调用都重新创建并存入对应位置；创建失败时返回该位置原有的滤镜
     */
    public static EmojiFilter createFilter(Context context,int type){
        // Allocated on the first call only; later calls reuse it, which is what lets a failed
        // rebuild fall back to the previous filter.
        if(filters == null){
            filters = new EmojiFilter[11];
        }

        switch (type) {
        case 0:
            // Catching Throwable also swallows Errors such as OutOfMemoryError, not just
            // exceptions, so any failure leaves the slot untouched.
            try {
                filters[type] = new PassThroughFilter(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 1:
            try {
                filters[type] = new EmojiFilter1(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 2:
            try {
                filters[type] = new EmojiFilter2(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 3:
            try {
                filters[type] = new EmojiFilter3(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 4:
            try {
                filters[type] = new EmojiFilter4(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 5:
            try {
                filters[type] = new EmojiFilter5(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 6:
            try {
                filters[type] = new EmojiFilter6(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 7:
            try {
                filters[type] = new EmojiFilter7(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 8:
            try {
                filters[type] = new EmojiFilter8(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 9:
            try {
                filters[type] = new EmojiFilter9(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;
        case 10:
            try {
                filters[type] = new EmojiFilter10(context);
            } catch (Throwable e) {
                // 创建失败时保留原有的滤镜
            }
            break;

        // type must be 0 to 10: other values skip every case, and the array read below then
        // indexes outside the 11 slots.
        default:
            break;
        }

        return filters[type];
    }
}
