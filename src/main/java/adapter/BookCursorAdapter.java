/*
 * A SimpleCursorAdapter for book cells that adds no behaviour of its own; each cell binds through
 * the from columns and to view ids the caller passes.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Book cells of the home grid.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    public interface Callback {
    }

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
