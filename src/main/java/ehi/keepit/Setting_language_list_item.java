/*
 * Holds one language label to show as a row in the picker.
 */
package ehi.keepit;

public class Setting_language_list_item {

    private String language;


    public Setting_language_list_item(String title){
        language = title;
    }

    public String getLanguage(){
        return this.language ;
    }

}
