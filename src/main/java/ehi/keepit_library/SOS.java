/*
 * Serializable SOS contact holding identity, phone, name and flag fields, plus a Context used only
 * to build the SOS text message. getMessage picks a language the same way the popup does. It
 * returns a localized default, or a fixed text around the sender's name cut to fit 90 bytes, or
 * the custom message set through setMessage.
 */
package ehi.keepit_library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

public class SOS implements Serializable{
    private String unique_id;
    private int sms_flag;
    private String social_login;
    private String phone_number;
    private String name="";
    private String real_name="";
    private String user_name;
    private String app_id;
    private int alarm_flag;
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Kept as a field, so once a code has been read it survives into later calls even if the file
     * later fails to open.
     */
    String languageToLoad = "";
    private String message ="";
    /**
     * Transient because a Context cannot be serialized, so it is null after deserialization.
     */
    transient Context _context;
    /**
     * Leaves _context null, and no setter assigns it. Only objects built with the Context
     * constructor, and not deserialized since, can call getMessage.
     */
    public SOS() {
    }

    public SOS (Context context, String unique_id ,String social_login, String phone_number,String name,String user_name,String app_id, int alarm_flag,int sms_flag,String real_name ) {

    this.unique_id = unique_id;
    this.social_login = social_login;
    this.phone_number = phone_number;
    this.name = name;
    this.user_name = user_name;
    this.app_id =  app_id;
    this.alarm_flag = alarm_flag;
    this.sms_flag = sms_flag;
    this._context =context;
    this.real_name=real_name;
    }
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
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
    public void setAlarm_flag(int alarm_flag) {
        this.alarm_flag = alarm_flag;
    }
    public void setSms_flag(int sms_flag) {
        this.sms_flag = sms_flag;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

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
    public String getUser_name() {
        return user_name;
    }
    public String getApp_id() {
        return app_id;
    }
    public int getAlarm_flag() {
        return alarm_flag;
    }
    public int getSms_flag() {
        return sms_flag;
    }
    public String getReal_name() {
        return real_name;
    }
    public String getMessage() {

        try {
            FileInputStream fin_language = _context.openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader_language = new BufferedReader(new InputStreamReader(fin_language));
            String te = bufferedReader_language.readLine();
            if (te != null) languageToLoad = te;
            fin_language.close();
        } catch (Exception e) {
        }
        if (languageToLoad.equals("")) {
            languageToLoad = _context.getResources().getConfiguration().locale.getLanguage();
        }
        if (!(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja"))) {
            languageToLoad = "en";
        }
        // With no name at all, the localized default text is returned and any custom message is
        // ignored.
        if(user_name.equalsIgnoreCase("")&&real_name.equalsIgnoreCase("")){
            String set_message="";
            if(languageToLoad.equalsIgnoreCase("ko")) {
                set_message=_context.getString(R.string.sos_message_defalut);
            }
            else if(languageToLoad.equalsIgnoreCase("ja")) {
                set_message=_context.getString(R.string.sos_message_defalut_ja);
            }
            else{
                set_message=_context.getString(R.string.sos_message_defalut_en);
            }
            return set_message;

        }

        // An empty custom message means the text is built from prefix, name, a space and suffix,
        // using real_name when it is non-empty and user_name otherwise.
        if(message.equals("")) {
            String set_message = "";
            if (languageToLoad.equalsIgnoreCase("ko")) {
                if(!real_name.equalsIgnoreCase("")) {
                    set_message = _context.getString(R.string.sos_message_defalut1) + real_name + " " + _context.getString(R.string.sos_message_defalut2);
                }
                else{
                    set_message = _context.getString(R.string.sos_message_defalut1) + user_name + " " + _context.getString(R.string.sos_message_defalut2);
                }
            }
            else if(languageToLoad.equalsIgnoreCase("ja")){
                if(!real_name.equalsIgnoreCase("")) {
                    set_message = _context.getString(R.string.sos_message_defalut1_ja) +real_name+" "+ _context.getString(R.string.sos_message_defalut2_ja) ;
                }
                else{
                    set_message = _context.getString(R.string.sos_message_defalut1_ja) + user_name+" "+ _context.getString(R.string.sos_message_defalut2_ja) ;
                }
            }
            else{
                if(!real_name.equalsIgnoreCase("")) {
                    set_message= _context.getString(R.string.sos_message_defalut1_en) +real_name+" " + _context.getString(R.string.sos_message_defalut2_en);
                }
                else{
                    set_message = _context.getString(R.string.sos_message_defalut1_en) + user_name+" "+ _context.getString(R.string.sos_message_defalut2_en) ;
                }
            }

            try {
                // shorten the name one character at a time until the message fits in 90 bytes
                if (set_message.getBytes("KSC5601").length > 90) {

                    // Drops j characters from the end of the chosen name. Example: fixed parts of
                    // 85 bytes plus a 10-character ASCII name give 95; j = 5 reaches 90 and the
                    // loop stops, keeping five characters. If even an empty name does not fit, the
                    // loop ends with the name removed.
                    for (int j = 1; j <= (real_name.equalsIgnoreCase("") ? user_name : real_name).length(); j++) {
                        if (languageToLoad.equalsIgnoreCase("ko")) {
                            if(!real_name.equalsIgnoreCase("")) {
                                set_message = _context.getString(R.string.sos_message_defalut1) + real_name.substring(0,real_name.length() - j) + " " + _context.getString(R.string.sos_message_defalut2);
                            }
                            else{
                                set_message = _context.getString(R.string.sos_message_defalut1) + user_name.substring(0, user_name.length() - j) + " " + _context.getString(R.string.sos_message_defalut2);
                            }
                        } else if (languageToLoad.equalsIgnoreCase("ja")) {
                            if(!real_name.equalsIgnoreCase("")) {
                                set_message = _context.getString(R.string.sos_message_defalut1_ja) + real_name.substring(0,real_name.length() - j) + " " + _context.getString(R.string.sos_message_defalut2_ja);
                            }
                            else{
                                set_message = _context.getString(R.string.sos_message_defalut1_ja) + user_name.substring(0, user_name.length() - j) + " " + _context.getString(R.string.sos_message_defalut2_ja);
                            }

                        } else {
                            if(!real_name.equalsIgnoreCase("")) {
                                set_message = _context.getString(R.string.sos_message_defalut1_en) + real_name.substring(0,real_name.length() - j) + " " + _context.getString(R.string.sos_message_defalut2_en);
                            }
                            else {
                                set_message = _context.getString(R.string.sos_message_defalut1_en)  + user_name.substring(0, user_name.length() - j) + " " + _context.getString(R.string.sos_message_defalut2_en);
                            }
                        }
                        if (set_message.getBytes("KSC5601").length <= 90) break;

                    }

                }
            } catch (Exception e) { }
            return set_message;

        }
        else return message;
    }
}
