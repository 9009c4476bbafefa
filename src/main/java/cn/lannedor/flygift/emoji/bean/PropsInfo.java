/*
 * Plain holder for one prop item: numeric id, image and name.
 */
package cn.lannedor.flygift.emoji.bean;

/**
 * 道具
 */

public class PropsInfo {

    public int id;
    public String img;
    public String name;
}
