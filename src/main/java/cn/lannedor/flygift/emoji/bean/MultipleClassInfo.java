/*
 * Generic paged wrapper holding a total count, next page index and one payload object.
 */
package cn.lannedor.flygift.emoji.bean;

/**
 * 多载数据
 */

public class MultipleClassInfo<T> {

    public int count = 0;
    public int nextpage;
    public T data;
}
