package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import biblia.de.estudo.almeida.R;

/**
 * The app's database: books, verses (with the user's favourites, marks and notes), study notes and
 * headings. Created from res/raw/biblia.sql. One instance per process, shared by the provider and
 * every screen.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * _id comes first because CursorAdapter needs a column of that name. Its value is the item id
     * that ReadingActivity uses as the verse id.
     */
    private static final String VERSE_COLUMNS = "_id, libro, capitulo, numero, texto, mark, bis, notas, date";

    /**
     * Only set inside the synchronized getInstance, so two threads can't build two helpers.
     */
    private static BibleDatabase instance;
    private final Context context;
    // open() calls not yet matched by close(String)
    private int openCount;

    private BibleDatabase(Context context) {
        // Raising the version would call onUpgrade, which changes nothing.
        super(context, "biblia.db", null, 1);
        this.context = context;
    }

    public static synchronized BibleDatabase getInstance(Context ctx) {
        if (instance == null) {
            // The application context keeps the process-wide helper from holding a screen. ctx is
            // used when there is none.
            Context app = ctx.getApplicationContext();
            instance = new BibleDatabase(app != null ? app : ctx);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when biblia.db does not exist yet. The helper runs it in a transaction, so an
        // IOException rethrown here leaves no half-built database, and the next open tries again.
        try (InputStream in = context.getResources().openRawResource(R.raw.biblia)) {
            runScript(db, in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    // A statement ends on a line whose last character is ';'; blank lines and "--" lines are skipped.
    private static void runScript(SQLiteDatabase db, InputStream in) throws IOException {
        // Only whole-line "--" comments are dropped. Text after code on the same line stays in the
        // statement.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder statement = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            if (trimmed.endsWith(";")) {
                // The ';' itself is left out, so each execSQL gets one statement.
                statement.append(trimmed, 0, trimmed.length() - 1);
                db.execSQL(statement.toString());
                statement.setLength(0);
            } else {
                // Lines are joined with '\n' so the last word of one line and the first of the
                // next don't run together.
                statement.append(trimmed).append('\n');
            }
        }
        // A last statement with no closing ';' still runs.
        if (statement.toString().trim().length() > 0) {
            db.execSQL(statement.toString());
        }
    }

    /** Starts a use of the database; the helper keeps the writable database open. */
    public synchronized void open() {
        // The first call creates the file and runs onCreate.
        getWritableDatabase();
        openCount++;
    }

    /**
     * Ends one use (the caller's name is not needed). The database is shared, so it is closed only
     * when every open() has been matched; the next open() or query reopens it.
     */
    public synchronized void close(String caller) {
        // Stops the count going below 0 when close(String) is called more often than open().
        if (openCount > 0) {
            openCount--;
        }
        // Also reached by a close(String) with no open() before it.
        if (openCount == 0) {
            close();
        }
    }

    /**
     * Both ends are inclusive: getBooks(1, 3) gives books 1, 2 and 3.
     */
    public Cursor getBooks(int from, int to) {
        return getWritableDatabase().rawQuery("SELECT _id, nombre FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    // Chapters come from the book's chapter count, so a book without verse text still lists them.
    public Cursor getChapters(int book) {
        // _id and capitulo both hold the chapter number 1..count. An unknown book has count 0 and
        // gives an empty cursor.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "capitulo"});
        int count = getChapterCount(book);
        for (int i = 1; i <= count; i++) {
            cursor.addRow(new Object[]{i, i});
        }
        return cursor;
    }

    public Cursor getVerses(int book, int chapter) {
        return getWritableDatabase().rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    public Cursor getFavorites() {
        // Only fav = 1 counts; toggleFavorite writes only 1 or 0.
        return verseList("fav = 1");
    }

    public Cursor getNotes() {
        // An empty string counts as no note, like a NULL.
        return verseList("notas IS NOT NULL AND notas <> ''");
    }

    public Cursor getHighlights() {
        // 0 means unmarked. ReadingActivity writes 1..10.
        return verseList("mark <> 0");
    }

    private Cursor verseList(String where) {
        // where is pasted into the SQL. Only the fixed conditions above reach it.
        return getWritableDatabase().rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE " + where
                + " ORDER BY libro, capitulo, numero", null);
    }

    public String getBookName(int book) {
        return queryString("SELECT nombre FROM books WHERE _id = ?", String.valueOf(book));
    }

    // Books up to the integer in dsuperiDezoito are the Old Testament.
    public String getBookLabel(int book) {
        // Read and parsed on every call; a string that is not an integer throws
        // NumberFormatException. With N in the string, book N is Old Testament and book N + 1 is
        // New.
        int lastOld = Integer.parseInt(context.getResources().getString(R.string.dsuperiDezoito).trim());
        return book <= lastOld ? "Antigo Testamento" : "Novo Testamento";
    }

    // One numbering for books everywhere: the books table's _id is the book number itself.
    public int getBookIndex(int book) {
        // Gives the book back when its row exists, else 0.
        return queryInt("SELECT _id FROM books WHERE _id = ?", String.valueOf(book));
    }

    public int getChapterCount(int book) {
        // 0 for a book with no row.
        return queryInt("SELECT capitulos FROM books WHERE _id = ?", String.valueOf(book));
    }

    /** Adds or removes the verse from the favourites; true when it is now a favourite. */
    public boolean toggleFavorite(String verseId) {
        // Reads, then writes. The two steps are separate statements.
        boolean favorite = !isFavorite(verseId);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        int rows = getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{verseId});
        // False when no row has this id, even if the verse would have become a favourite.
        return rows > 0 && favorite;
    }

    public boolean isFavorite(String verseId) {
        return queryInt("SELECT fav FROM versiculos WHERE _id = ?", verseId) != 0;
    }

    public boolean setHighlight(String verseId, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        // The mark is stored as given; 0 unmarks the verse.
        return getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{verseId}) > 0;
    }

    public String getVerseNote(int book, int chapter, int verse) {
        // Null when the verse has no study note.
        return queryString("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ? LIMIT 1",
                String.valueOf(book), String.valueOf(chapter), String.valueOf(verse));
    }

    public String getVerseTitle(int book, int chapter, int verse) {
        return queryString("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ? LIMIT 1",
                String.valueOf(book), String.valueOf(chapter), String.valueOf(verse));
    }

    /** A random verse as [verse number, book number, chapter, book name, text]; empty when there is none. */
    public ArrayList<String> getDailyVerse() {
        ArrayList<String> verse = new ArrayList<>();
        // The LEFT JOIN keeps a verse whose book has no row. Its name then comes back as "" rather
        // than null.
        try (Cursor c = getWritableDatabase().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto"
                + " FROM versiculos v LEFT JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null)) {
            if (c.moveToFirst()) {
                // Numbers come back as strings, in the order the doc comment gives.
                verse.add(c.getString(0));
                verse.add(c.getString(1));
                verse.add(c.getString(2));
                verse.add(c.isNull(3) ? "" : c.getString(3));
                verse.add(c.getString(4));
            }
        }
        return verse;
    }

    public String getNote(int verseId) {
        return queryString("SELECT notas FROM versiculos WHERE _id = ?", String.valueOf(verseId));
    }

    /** Stores the user's note with the current date; null or empty text deletes both. */
    public void setNote(int verseId, String text) {
        ContentValues values = new ContentValues();
        if (text == null || text.isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", text);
            // Day/month/year and 24-hour time, e.g. 05/03/2024 14:07 style, in the Brazilian
            // locale.
            values.put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR")).format(new Date()));
        }
        // An id with no row changes nothing, and nothing reports it.
        getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{String.valueOf(verseId)});
    }

    public String getBookIntro(int book) {
        return queryString("SELECT intro FROM books WHERE _id = ?", String.valueOf(book));
    }

    // First column of the first row, or null.
    private String queryString(String sql, String... args) {
        try (Cursor c = getWritableDatabase().rawQuery(sql, args)) {
            // Null both when there is no row and when the value is NULL. The cursor is closed
            // either way.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        }
    }

    // First column of the first row, or 0.
    private int queryInt(String sql, String... args) {
        try (Cursor c = getWritableDatabase().rawQuery(sql, args)) {
            // 0 both for no row and for NULL, so callers can't tell these apart from a stored 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        }
    }
}
