/*
 * Plain record for one FAQ row as returned by DBHelper_faq.getAllFAQ: a version number, a kind
 * code, a language code, and question and answer strings. FAQ filters these rows by kind and
 * language.
 */
package ehi.keepit;

public class FAQ_class {

    int version;                    // FAQ 버전
    /**
     * FAQ's flags select only the codes 1, 2, 3 and 5.
     */
    int kind;                       // 1: 태그, 2: 카드, 3: SOS, 5: E WALLET
    /**
     * Compared by exact string equality against FAQ's language choice.
     */
    String language;                   // en: 영어, ko: 한국어, ja: 일본어
    /**
     * Also serves as the map key in FAQ, so it should be unique within a kind and language.
     */
    String question = "";              // 질문 제목
    String answer = "";                // 질문의 답 부분

    /**
     * Package-private, so only code in ehi.keepit can build rows.
     */
    FAQ_class(int version, int kind, String language, String question, String answer){
        this.version = version;
        this.kind = kind;
        this.language = language;
        this.question = question;
        this.answer = answer;
    }


    public void setVersion(int version) {
        this.version = version;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }




    public int getVersion() {
        return version;
    }

    public int getKind() {
        return kind;
    }

    public String getLanguage() {
        return language;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
