/*
 * Reads and writes the two tables of StatsDatabase: mistakes, which carry a wrong-answer count,
 * and bookmarks. The single-row calls match rows by the full question text. Each call fetches the
 * helper's readable or writable database, and the two list methods hand their cursors to
 * QuestionDatabase.readQuestions, which builds the Question objects and closes the cursor.
 */
package info.garriren.tatabahasa;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

/** The mistakes and bookmarks kept in StatsDatabase, keyed by question text. */
public class BookmarkStore {
    private final StatsDatabase database;

    public BookmarkStore(StatsDatabase database) {
        this.database = database;
    }

    /** How often the question was answered wrongly; 0 while it is not stored. */
    public int getMistakeCount(String question) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT count FROM mistakes WHERE question = ?", new String[]{question})) {
            // A missing row and a stored count of 0 both give 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void addMistake(String question, String answer, String optA, String optB, String optC, String optD, int count) {
        // The question must not be stored yet: it is the primary key of mistakes, so inserting it
        // a second time fails. An existing row is changed with updateMistakeCount instead.
        database.getWritableDatabase().execSQL("INSERT INTO mistakes VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{question, answer, optA, optB, optC, optD, count});
    }

    public void updateMistakeCount(String question, int count) {
        database.getWritableDatabase().execSQL("UPDATE mistakes SET count = ? WHERE question = ?",
                new Object[]{count, question});
    }

    /** The mistakes in the order they were first made, each with its count as hint. */
    public List<Question> getMistakes() {
        // The count column fills the hint slot, which is seventh in the column order readQuestions
        // expects.
        return QuestionDatabase.readQuestions(database.getReadableDatabase().rawQuery(
                "SELECT question, optA, optB, optC, optD, answer, count FROM mistakes ORDER BY rowid", null));
    }

    public boolean isBookmarked(String question) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "bookmarks", "question = ?",
                new String[]{question}) > 0;
    }

    public void addBookmark(String question, String answer, String optA, String optB, String optC, String optD) {
        // INSERT OR REPLACE makes adding an already bookmarked question overwrite its row instead
        // of failing.
        database.getWritableDatabase().execSQL("INSERT OR REPLACE INTO bookmarks VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{question, answer, optA, optB, optC, optD});
    }

    public void deleteBookmark(String question) {
        database.getWritableDatabase().execSQL("DELETE FROM bookmarks WHERE question = ?", new Object[]{question});
    }

    public List<Question> getBookmarks() {
        return QuestionDatabase.readQuestions(database.getReadableDatabase().rawQuery(
                "SELECT question, optA, optB, optC, optD, answer, NULL FROM bookmarks ORDER BY rowid", null));
    }
}
