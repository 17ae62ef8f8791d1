package ehi.keepit;

/**
 * The single child of an FAQ group: the answer text shown under its question.
 */
public class FAQ_Child_Data {
    private String text1 = "";

    public FAQ_Child_Data(String text1) {
        this.text1 = text1;
    }

    // text1 글자 반환
    public String getText1() {
        return text1;
    }
}
