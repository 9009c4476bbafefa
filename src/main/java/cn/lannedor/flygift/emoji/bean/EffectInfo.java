/*
 * Plain holder for an effect's numeric id, name and image.
 */
package cn.lannedor.flygift.emoji.bean;

public class EffectInfo {
    public int id;
    public String name;
    public String img;
}
