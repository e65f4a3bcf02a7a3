/*
 * Binds chapter cells from a cursor through SimpleCursorAdapter's column-to-view mapping, and
 * gives each newly inflated cell a ViewHolder holding its text view, so code that reads the cell's
 * tag reaches that view without another lookup.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biblia.de.estudo.almeida.R;

/**
 * Chapter cells of the chapters grid; each new cell carries a ViewHolder as its tag.
 */
public class HolderCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    public HolderCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View cell = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = cell.findViewById(R.id.csendovoTwbhs);
        // Only newView sets the tag, so a recycled cell keeps the holder it got when it was first
        // inflated.
        cell.setTag(holder);
        return cell;
    }
}
