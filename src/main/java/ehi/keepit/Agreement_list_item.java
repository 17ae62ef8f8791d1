/*
 * Holds one agreement row's subject, link, require text, unique id and checked state; only the
 * checked state can change after construction, through setCheck_state.
 */
package ehi.keepit;

public class Agreement_list_item {
    private String subject;
    private String link;
    private String require;
    private String unique_id;
    /**
     * The only mutable field; AgreementListViewAdapter reads it to preset each row's checkbox.
     */
    private boolean check_state;



    public Agreement_list_item(String subject, String link, String require, String unique_id, boolean check_state) {

        this.subject = subject;
        this.link = link;
        this.require = require;
        this.unique_id = unique_id;
        this.check_state = check_state;
    }



    public String getSubject() {
        return subject;
    }

    public String getLink() {
        return link;
    }

    public String getRequire() {
        return require;
    }

    public String getUnique_id(){return unique_id;}

    public boolean getCheck_state(){return check_state;}
    public void setCheck_state(boolean change_state){
        check_state = change_state;
    }
}
