/*
 * Read-only content provider over BibleDatabase. query maps eight URI paths under the
 * biblia.de.estudo.almeida authority to lookups for books, chapters, verses, favorites, notes and
 * highlights, while insert, update, delete and getType return no data. Book lists come whole or
 * split at a boundary index that is read from string resources on every query. The database is
 * obtained in onCreate and opened at the start of each query, and chapter and verse queries carry
 * their numbers in sortOrder and selection instead of selectionArgs.
 */
package biblia.de.estudo.almeida.arcoirvida;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.SeguintEnquant;
import app.ui.BibleDatabase;

public class OrienteRetri extends ContentProvider {

    // Last book index of the first book range; read from resources on each query
    public static int lastOldTestamentBook;
    /**
     * Instance built by getInstance with the no-argument constructor.
     */
    private static OrienteRetri instance;
    private final UriMatcher uriMatcher;
    /**
     * Public URIs that match the paths registered in the constructor.
     */
    public final Uri booksUri = Uri.parse("content://biblia.de.estudo.almeida/books");
    public final Uri chapsUri = Uri.parse("content://biblia.de.estudo.almeida/chaps");
    public final Uri versUri = Uri.parse("content://biblia.de.estudo.almeida/vers");
    public final Uri favsUri = Uri.parse("content://biblia.de.estudo.almeida/favs");
    public final Uri notsUri = Uri.parse("content://biblia.de.estudo.almeida/nots");
    public final Uri highUri = Uri.parse("content://biblia.de.estudo.almeida/high");
    public final Uri booksOldUri = Uri.parse("content://biblia.de.estudo.almeida/books_old");
    public final Uri booksNewUri = Uri.parse("content://biblia.de.estudo.almeida/books_new");
    BibleDatabase database;

    public OrienteRetri() {
        // Codes: books 1, chaps 2, vers 3, favs 4, nots 5, books_old 6, books_new 7, high 8; an
        // unknown URI gives NO_MATCH, falls through the switch, and query returns null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("biblia.de.estudo.almeida", "books", 1);
        uriMatcher.addURI("biblia.de.estudo.almeida", "chaps", 2);
        uriMatcher.addURI("biblia.de.estudo.almeida", "vers", 3);
        uriMatcher.addURI("biblia.de.estudo.almeida", "favs", 4);
        uriMatcher.addURI("biblia.de.estudo.almeida", "nots", 5);
        uriMatcher.addURI("biblia.de.estudo.almeida", "high", 8);
        uriMatcher.addURI("biblia.de.estudo.almeida", "books_old", 6);
        uriMatcher.addURI("biblia.de.estudo.almeida", "books_new", 7);
    }

    /**
     * synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized OrienteRetri getInstance() {
        if (instance == null) {
            instance = new OrienteRetri();
        }
        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int uriType = uriMatcher.match(uri);
        // Refreshed from a string resource on every query; throws NumberFormatException if that
        // string isn't an integer.
        lastOldTestamentBook = Integer.parseInt(SeguintEnquant.getInstance().getString(R.string.dsuperiDezoito));

        database.open();
        switch (uriType) {

            case 1:
                // Range 0 to 100 covers all books; 6 and 7 split it at lastOldTestamentBook with no
                // overlap.
                cursor = database.getBooks(0, 100);
                break;

            case 2:
                // The single int argument arrives in sortOrder, so a null or non-numeric sortOrder
                // throws here.
                cursor = database.getChapters(Integer.parseInt(sortOrder));
                break;

            case 3:
                // sortOrder supplies the first argument and selection the second; sortOrder "43"
                // with selection "3" calls getVerses(43, 3).
                cursor = database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                break;

            case 4:
                cursor = database.getFavorites();
                break;

            case 5:
                cursor = database.getNotes();
                break;

            case 6:
                // With a boundary of 39, books_old covers indexes 0 to 39 and books_new covers 40
                // to 100.
                cursor = database.getBooks(0, lastOldTestamentBook);
                break;

            case 7:
                cursor = database.getBooks(lastOldTestamentBook + 1, 100);
                break;

            case 8:
                cursor = database.getHighlights();
                break;
        }

        // Null when the URI matched no code.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
