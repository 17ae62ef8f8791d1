package ehi.keepit;

/**
 * One row of USERINFO_TABLE (db_user): e-mail, phone and name, as DBHelper_User reads them.
 */
public class User2 {
    private String email = "";
    private String phone = "";
    private String name = "";

    public User2(String email, String phone, String name) {
        this.email = email;
        this.phone = phone;
        this.name = name;
    }
}
