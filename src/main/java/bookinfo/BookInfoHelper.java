/*
 * Looks up a book's name, chapter count and introduction in the Bible database and shows them in
 * one dialog, keeping a reference to it so that close() can dismiss it later.
 */
package bookinfo;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.ui.BibleDatabase;
import biblia.de.estudo.almeida.R;

/**
 * Shows a book's name, chapter count and introduction in a dialog.
 */
public class BookInfoHelper {

    public static final BookInfoHelper instance = new BookInfoHelper();

    private AlertDialog dialog;

    private BookInfoHelper() {
    }

    public void show(Context ctx, Integer book) {
        // A null book shows nothing and leaves any earlier dialog as it was.
        if (book == null) {
            return;
        }
        BibleDatabase database = BibleDatabase.getInstance(ctx);
        String message = String.format(ctx.getString(R.string.book_chapters), database.getChapterCount(book));
        String intro = database.getBookIntro(book);
        // Without an introduction, the message is just the chapter count line.
        if (intro != null) {
            message += "\n\n" + intro;
        }
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(database.getBookName(book))
                .setMessage(message)
                .show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is dropped even when the dialog is already hidden, so this object no
        // longer holds it or its context.
        dialog = null;
    }
}
