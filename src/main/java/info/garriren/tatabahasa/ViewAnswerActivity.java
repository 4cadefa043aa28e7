package info.garriren.tatabahasa;

import java.util.List;

/**
 * Lists a finished quiz: the set's questions in order, each with the reply given ("myAnsList") and
 * the right answer. A tap opens the question in ReviewActivity with its reply.
 */
public class ViewAnswerActivity extends BookActivity {

    @Override
    protected List<Question> loadQuestions() {
        QuestionDatabase database = new QuestionDatabase(this);
        database.open();
        return database.getQuestions(getIntent().getStringExtra("set"));
    }

    @Override
    protected String reply(int position) {
        return getIntent().getStringArrayListExtra("myAnsList").get(position);
    }

    @Override
    protected String describe(int position) {
        return "Jawapan anda: " + reply(position) + "\nJawapan betul: " + questions.get(position).getAnswer();
    }
}
