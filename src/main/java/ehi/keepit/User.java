/*
 * Serializable holder for one account's fields, filled once through the eleven-argument
 * constructor and read through a getter for every field. sms_message is the only field with a
 * setter. Being Serializable, a User can go into an Intent extra or Bundle.
 */
package ehi.keepit;

import java.io.Serializable;

public class User implements Serializable {
    private String email="";
    private String password="";
    private String name="";
    private String unique_id="";
    private String social_login="";
    /**
     * An int and not a String, so the no-argument constructor leaves it at 0.
     */
    private int login_flag;
    private String version="";
    private String device_info="";
    private String sms_message="";
    private String app_id="";
    private String real_name="";

    /**
     * Leaves every String field at "" and login_flag at 0.
     */
    public User(){}

    public User(String email, String password, String name, String unique_id, String social_login, int login_flag, String version, String device_info,String sms_message,String app_id,String real_name){
        this.email=email;
        this.password=password;
        this.name=name;
        this.unique_id=unique_id;
        this.social_login=social_login;
        this.login_flag=login_flag;
        this.version=version;
        this.device_info=device_info;
        this.sms_message=sms_message;
        this.app_id=app_id;
        this.real_name=real_name;
    }

    public String getEmail(){
        return email;
    }
    public String getPassword(){
        return password;
    }
    public String getName(){
        return name;
    }
    public String getUnique_id(){
        return unique_id;
    }
    public String getSocial_login(){
        return social_login;
    }
    public int getLogin_flag(){ return login_flag; }
    public String getVersion(){
        return version;
    }
    public String getDevice_info(){
        return device_info;
    }
    /**
     * The only field that can change after construction.
     */
    public void setSms_message(String sms_message) {
        this.sms_message =sms_message;
    }
    public String getSms_message(){ return sms_message; }
    public String getApp_id() {
        return app_id;
    }
    public String getReal_name() {
        return real_name;
    }
}
