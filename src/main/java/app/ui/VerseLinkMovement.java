/*
 * Opens the reading screen when a tapped link in a TextView carries a book and verse reference. On
 * release the touch is mapped to a text offset, and a link starting with "B" is parsed into book,
 * chapter and verse. The chapter and book are saved as the last read position, and the reading
 * activity is started with them. Every other event goes to a gesture detector instead of the base
 * class link handling.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.activities.ReadingActivity;

public class VerseLinkMovement extends LinkMovementMethod {

    private static VerseLinkMovement instance;

    /**
     * Lazily created without locking; one instance is shared by every TextView it is set on.
     */
    public static VerseLinkMovement getInstance() {
        if (instance == null)
            instance = new VerseLinkMovement();
        return instance;
    }

    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    });

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, so a tap at y 120 with 20 padding and 300 scroll hits layout y 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns every URLSpan covering that character; only the first one
            // is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {

 				String target = link[0].getURL();
                if (target.startsWith("B")){
                	Context ctx = SeguintEnquant.getAppContext();
        			AppHelper appHelper = AppHelper.INSTANCE;
                	SharedPreferences preferences = appHelper.getPreferences(ctx, "SjkwgJerusal");
        			BibleDatabase bookData = BibleDatabase.getInstance(ctx);
                	bookData.open();
                	
                	// Link format: "<x>:<book> <chapter>:<verse>[-<verse>]"
                	String[] data = target.split(" ");
                	String[] book = data[0].split(":");
                	String[] chap = data[1].split(":");
                	int chapNum = Integer.parseInt(chap[0]);
                	int verNum = Integer.parseInt(chap[1].split("-")[0]);
                	
					int bookCode = Integer.parseInt(book[1]);
                    String bookName = appHelper.formatText(bookData.getBookName(bookCode), SeguintEnquant.bibleVersion);
                    int bookIndex = bookData.getBookIndex(bookCode);
                    int lastChapter = bookData.getChapterCount(bookIndex);
                    SharedPreferences.Editor editor = preferences.edit();
                    // apply writes asynchronously; the key joins "last" with the formatted book
                    // name, so it changes if the formatting does.
                    editor.putString("last" + bookName, String.valueOf(chapNum));
                    editor.putInt("lastBook", bookIndex);
                    editor.apply();

					Intent intent = new Intent(ctx, ReadingActivity.class);
					// NEW_TASK is required whenever ctx is not an Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Book", bookIndex);
					intent.putExtra("Chap", chapNum);
			    	intent.putExtra("Ver", verNum);
			    	intent.putExtra("ChapQuant", lastChapter);
			    	intent.putExtra("BookName", bookName);
					ctx.startActivity(intent);
					bookData.close(ctx.getClass().getSimpleName());
                	// Consuming the release keeps it from reaching the gesture detector.
                	return true;
                }	
            }
        }
        // Links not starting with "B" and all other events land here, so the base class never
        // opens them; the detector's onFling returns true, which consumes flings.
        return gestureDetector.onTouchEvent(event);
    }
}
