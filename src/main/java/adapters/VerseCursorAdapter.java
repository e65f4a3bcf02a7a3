package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biblia.de.estudo.almeida.R;

/**
 * Verse rows of the favourites, notes and highlights screens. Each new row carries a
 * VerseViewHolder as its tag; the screens bind the rest in their own getView.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public static class VerseViewHolder {
        public TextView verseText, verseNumber, chapter, book, note, heading;
        public ImageView overflowIcon, shareIcon;
    }

    // listType (0 favourites, 1 highlights, 2 notes) is what the screens pass; rows are built the same way for all.
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int listType) {
        // listType is not kept, so every list gets the same row and holder.
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The lookups below run once per inflated row. Recycled rows reuse the tagged holder, so
        // the screens' getView can read it with no findViewById.
        View row = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        // Any id the given layout lacks leaves its field null.
        holder.verseText = row.findViewById(R.id.ndisselhSentad);
        holder.verseNumber = row.findViewById(R.id.ver_num);
        holder.chapter = row.findViewById(R.id.ver_chap);
        holder.book = row.findViewById(R.id.ver_book);
        holder.note = row.findViewById(R.id.ver_note);
        holder.heading = row.findViewById(R.id.ver_heading);
        holder.overflowIcon = row.findViewById(R.id.ver_overflow);
        holder.shareIcon = row.findViewById(R.id.ver_share);
        row.setTag(holder);
        return row;
    }
}
