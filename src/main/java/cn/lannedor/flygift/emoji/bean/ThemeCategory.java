/*
 * ActiveAndroid entity for table T_category holding one theme category plus the themes listed
 * under it.
 */
package cn.lannedor.flygift.emoji.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "T_category")
public class ThemeCategory extends Model {
    @Column(name = "_id")
    public String id;
    @Column(name = "typename")
    public String typename;
    @Column(name = "stor")
    public String stor;
    @Column(name = "tag")
    public String tag;
    /**
     * Has no Column annotation, so ActiveAndroid does not store this list; it only lives in memory
     * with the object.
     */
    public List<ThemeInfo> resource;
}
