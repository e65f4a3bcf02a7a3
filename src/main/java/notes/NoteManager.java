package notes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.BibleDatabase;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.activities.NotesActivity;

/**
 * Edits the user's note on a verse in a dialog. The screens call flush() in onDestroy once a note
 * was started from them.
 */
public class NoteManager {

    /**
     * One instance; its dialog and context belong to the last addNote until flush.
     */
    public static final NoteManager INSTANCE = new NoteManager();

    // Screen code of the notes screen, the only one brought back after a change.
    private static final int FROM_NOTES = 2;

    private AlertDialog dialog;
    private Context context;

    private NoteManager() {
    }

    /** from: 1 favourites, 2 notes, 3 highlights. */
    public void addNote(Context ctx, final int verseId, final int from) {
        // Kept so showNotes can start the notes screen after a button is pressed; flush drops it.
        context = ctx;
        final BibleDatabase database = BibleDatabase.getInstance(ctx);
        final EditText input = new EditText(ctx);
        input.setText(database.getNote(verseId));

        dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.note_title)
                .setView(input)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = input.getText().toString();
                        database.setNote(verseId, text);
                        // An empty note is deleted, so it is reported as the delete button does.
                        showNotes(from, text.isEmpty() ? 2 : 1);
                    }
                })
                .setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Null removes the note.
                        database.setNote(verseId, null);
                        showNotes(from, 2);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // The notes screen is singleTop: it gets "From" in onNewIntent (1 saved, 2 deleted) and reloads.
    private void showNotes(int from, int change) {
        // Only the notes screen reloads; favourites and highlights are left as they are.
        if (from != FROM_NOTES) {
            return;
        }
        Intent intent = new Intent(context, NotesActivity.class);
        intent.putExtra("From", change);
        // CLEAR_TOP removes the screens above an existing notes screen, and SINGLE_TOP reuses it
        // rather than creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void flush() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The next addNote starts from nothing.
        dialog = null;
        context = null;
    }
}
