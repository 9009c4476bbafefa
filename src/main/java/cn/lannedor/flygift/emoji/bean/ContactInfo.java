/*
 * Holds one phone contact's photo id, display name and number; FindPhoneLoader copies the name and
 * number into entries with no user.
 */
package cn.lannedor.flygift.emoji.bean;

public class ContactInfo {
    public long photo_id;
    public String display_name;
    public String number;

    public ContactInfo(long photo_id, String display_name, String number) {
        this.photo_id = photo_id;
        this.display_name = display_name;
        this.number = number;
    }
}
