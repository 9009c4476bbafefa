/*
 * Maps one row of the areaInfo table through ActiveAndroid, storing each field under the column
 * name given in its annotation.
 */
package cn.lannedor.flygift.emoji.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "areaInfo")
public class AreaInfo extends Model{

    @Column(name="_id")
    public String id;
    @Column(name="name")
    public String name;
    @Column(name="upid")
    public String upid;
    @Column(name="lev")
    public String level;

}
