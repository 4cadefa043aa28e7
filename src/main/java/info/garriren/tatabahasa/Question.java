package info.garriren.tatabahasa;

/**
 * One multiple-choice question. The answer is the text of the right option; the hint carries the
 * mistake count when the question comes from the mistakes list.
 */
public class Question {
    private final String question;
    private final String optA;
    private final String optB;
    private final String optC;
    private final String optD;
    private final String answer;
    private final String hint;

    public Question(String question, String optA, String optB, String optC, String optD, String answer, String hint) {
        this.question = question;
        this.optA = optA;
        this.optB = optB;
        this.optC = optC;
        this.optD = optD;
        this.answer = answer;
        this.hint = hint;
    }

    public String getQuestion() {
        return question;
    }

    public String getOptA() {
        return optA;
    }

    public String getOptB() {
        return optB;
    }

    public String getOptC() {
        return optC;
    }

    public String getOptD() {
        return optD;
    }

    public String getAnswer() {
        return answer;
    }

    public String getHint() {
        return hint;
    }
}
