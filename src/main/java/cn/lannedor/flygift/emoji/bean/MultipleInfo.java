/*
 * Paged wrapper like the single-payload one, but its data is a list of items.
 */
package cn.lannedor.flygift.emoji.bean;

import java.util.List;

/**
 * 多载数据
 */

public class MultipleInfo<T> {

    public int count = 0;
    public int nextpage;
    public List<T> data;
}
