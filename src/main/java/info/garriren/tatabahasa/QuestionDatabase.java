/*
 * Holds the question bank in SQLite, filled from the questions.txt asset when the database file is
 * first created and rebuilt from it on upgrade. open must be called before getQuestions or
 * countQuestions, because both use the database field it sets. readQuestions is also the shared
 * row reader for BookmarkStore, so every query passed to it must select the same seven columns in
 * the same order.
 */
package info.garriren.tatabahasa;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The question bank. On first use it loads assets/questions.txt, one question a line with tab
 * separated fields: set, question, option A to D, answer.
 */
public class QuestionDatabase extends SQLiteOpenHelper {
    private final Context context;
    private SQLiteDatabase database;

    public QuestionDatabase(Context context) {
        super(context, "questions.db", null, 1);
        this.context = context;
    }

    public void open() {
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY, qset TEXT, question TEXT,"
                + " optA TEXT, optB TEXT, optC TEXT, optD TEXT, answer TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("questions.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line's split fields become the seven bind values, so a line needs exactly
                // seven tab-separated fields. split drops trailing empty strings, so a line that
                // ends in empty fields yields fewer values.
                db.execSQL("INSERT INTO questions (qset, question, optA, optB, optC, optD, answer)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", line.split("\t"));
            }
        } catch (IOException e) {
            // Wrapping the IOException in an unchecked exception makes database creation fail,
            // since onCreate cannot throw checked exceptions.
            throw new IllegalStateException("questions.txt cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS questions");
        onCreate(db);
    }

    /** The set's questions in their order. */
    public List<Question> getQuestions(String set) {
        // Rows come back in file order, because the automatic id grows with each inserted line.
        return readQuestions(database.rawQuery("SELECT question, optA, optB, optC, optD, answer, NULL"
                + " FROM questions WHERE qset = ? ORDER BY id", new String[]{set}));
    }

    public int countQuestions(String set) {
        return (int) DatabaseUtils.queryNumEntries(database, "questions", "qset = ?", new String[]{set});
    }

    /** Reads and closes a cursor over question, optA to optD, answer and hint. */
    static List<Question> readQuestions(Cursor cursor) {
        List<Question> questions = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                questions.add(new Question(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        } finally {
            // The cursor is closed even when building a Question throws.
            cursor.close();
        }
        return questions;
    }
}
