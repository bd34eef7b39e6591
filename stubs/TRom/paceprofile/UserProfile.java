// Stand-in for the profile server's protocol type: an account's profile.
package TRom.paceprofile;

public class UserProfile {
    public long rom_id;
    public String nick_name = "";
    public String head_image = "";
    public String phone_num = "";

    public long getRom_id() { return rom_id; }
    public String getHead_image() { return head_image; }
}
