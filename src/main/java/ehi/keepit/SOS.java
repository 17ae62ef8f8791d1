/*
 * Holds one SOS record: identifiers, a login type, a phone number, a name, an app id and two
 * integer flags. Fields are filled through the full constructor or through the empty constructor
 * plus setters, and read back through getters. Being Serializable, an instance can be written to
 * object streams or passed as a Serializable Intent extra.
 */
package ehi.keepit;

import java.io.Serializable;

public class SOS implements Serializable {
    private String unique_id;
    private String social_login;
    private String phone_number;
    private String name;
    private String app_id;
    /**
     * Both flags are plain ints with no range check here; any value passed in is stored unchanged.
     */
    private int alarm_flag;
    private int sms_flag;

    public SOS(String unique_id, String social_login, String phone_number, String name, String app_id, int alarm_flag, int sms_flag) {
        this.unique_id = unique_id;
        this.social_login = social_login;
        this.phone_number = phone_number;
        this.name = name;
        this.app_id = app_id;
        this.alarm_flag = alarm_flag;
        this.sms_flag = sms_flag;
    }

    /**
     * Leaves every String field null and both flags 0 until the setters are called.
     */
    public SOS() {

    }

    //set
    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public void setSocial_login(String social_login) {
        this.social_login = social_login;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApp_id(String app_id) { this.app_id = app_id; }

    public void setAlarm_flag(int alarm_flag) { this.alarm_flag = alarm_flag; }

    public void setSms_flag(int sms_flag) { this.sms_flag = sms_flag; }

    //get
    public String getUnique_id() {
        return unique_id;
    }

    public String getSocial_login() {
        return social_login;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getName() {
        return name;
    }

    public String getApp_id() { return app_id; }

    public int getAlarm_flag() { return alarm_flag; }

    public int getSms_flag() { return sms_flag; }
}
