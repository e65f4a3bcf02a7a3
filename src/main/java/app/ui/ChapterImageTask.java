/*
 * Downloads up to two remote images per server reply into app-private storage, skipping names
 * already present. The background step only enqueues a POST that asks the server for an image
 * list. Volley then hands the reply to a listener, which re-decodes the text, turns the JSON "img"
 * field into candidate file names and enqueues an image request for each. Each decoded bitmap is
 * re-encoded as JPEG and written under a .nomedia name. All requests share one process-wide Volley
 * queue; failed requests are ignored, while parse and write errors go to the analytics logger.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.cadeirexpulsa.FartaAdmirav;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterImageTask extends AsyncTask<Void, Void, Void> {

    private final AppHelper utils = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    // One queue serves every run, so its dispatcher threads are started once per process.
    private static RequestQueue requestQueue;

    /**
     * Lazily creates the shared queue on first use; it is synchronized so that two tasks starting
     * together cannot each build a queue with its own dispatcher threads.
     */
    private static synchronized RequestQueue requestQueue(Context cntxt) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(cntxt);
        }
        return requestQueue;
    }

    public ChapterImageTask(FartaAdmirav context) {
        new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only enqueues the list request, so this background thread returns at once; the parsing,
        // downloads and file writes happen later in Volley callbacks, which Volley delivers on the
        // main thread by default.
        Context cntxt = SeguintEnquant.getAppContext();

        fetchImageList(cntxt);
        return null;
    }

    private void downloadImages(final Context cntxt, ArrayList<String> imgs) {
        // When offline nothing is enqueued, so the names parsed from this reply are dropped.
        if (utils.isOnline(cntxt)) {
            RequestQueue requestQueue = requestQueue(cntxt);

            // At most two images are downloaded per run
            int i = 1;
            for (String img: imgs) {
                // i counts only names actually enqueued, so null or empty entries don't use up a
                // slot; e.g. [null, "img_3", "img_7", "img_9"] enqueues img_3 and img_7.
                if (img != null && !img.equals("") && i <= 2) {
                    String urlImg = cntxt.getResources().getString(R.string.hcamarasPrevino) + "push/img/" + img + ".jpg";
                    Request request = createImageRequest(cntxt, urlImg);
                    // Tagging with this task lets the shared queue cancel this run's requests
                    // together through cancelAll(tag).
                    request.setTag(this);

                    requestQueue.add(request);
                    i++;
                }
            }
        }
    }

    private ImageRequest createImageRequest(final Context cntxt, final String url) {
        // The bitmap is scaled down to fit within 1080 by 1080 and decoded as RGB_565, two bytes
        // per pixel with no alpha, which matches the JPEG it is saved as.
        return new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Takes the last path segment as the file name, e.g.
                        // .../push/img/img_3.jpg gives img_3.jpg.
                        String fileName = url.substring(url.lastIndexOf('/') + 1);
                        saveBitmap(cntxt, bitmap, fileName);
                    }
                }, 1080, 1080,
                null,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {}
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> prm = new HashMap<>();
                prm.put("request", utils.getRequestToken());
                prm.put("from", cntxt.getPackageName());
                return prm;
            }
        };
    }

    private void saveBitmap(Context cntxt, Bitmap bitmap, String fileName) {
        // Every "jpg" in the name becomes "nomedia", so img_3.jpg is stored as img_3.nomedia.
        String filepath = fileName.replace("jpg", "nomedia");
        // An empty name occurs only when the URL ends in a slash; a name built from the package
        // and a random number from the helper is used instead.
        if (filepath.equals("")) {
            filepath = cntxt.getPackageName() + "-" + AppHelper.INSTANCE.randomInt(1, 10000) + ".nomedia";
        }

        // Writes only when the helper finds no resource or file under these names, so a later
        // reply for the same image leaves the first copy in place.
        if ((!utils.resourceExists(cntxt,filepath)) && (!utils.fileExists(cntxt, filepath + ".jpg")) && (!utils.fileExists(cntxt, filepath + ".nomedia"))) {
            try {
                // MODE_PRIVATE puts the file in the app's internal files directory.
                OutputStream fos = cntxt.openFileOutput(filepath, Context.MODE_PRIVATE);
                if (fos != null) {
                    // Quality 85 on a 0 to 100 scale; the stream is closed after compress returns.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();
                }
            } catch (Exception ex) {
                logger.trackEvent(cntxt, "Save img", "Save img", "Error: " + ex.toString());
                System.err.println(ex.toString());
            }
        }
    }

    private void fetchImageList(final Context cntxt) {
        if (utils.isOnline(cntxt)) {
            String url = cntxt.getResources().getString(R.string.hcamarasPrevino) + "push/img/";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Encoding as ISO-8859-1 and then decoding as UTF-8 turns each
                                // character back into one byte, so UTF-8 text that was read as
                                // Latin-1 comes back intact; characters above U+00FF become
                                // question marks.
                                String utf8 = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                                ArrayList<String> imgs = parseImageNames(cntxt, utf8);
                                downloadImages(cntxt, imgs);
                            } catch (UnsupportedEncodingException e) {
                                logger.trackEvent(cntxt, "Save img", "Find img", "Error: " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {}
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> prm = new HashMap<>();
                    prm.put("request", utils.getRequestToken());
                    prm.put("from", cntxt.getPackageName());
                    return prm;
                }
            };
            stringRequest.setTag(this);

            RequestQueue requestQueue = requestQueue(cntxt);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Returns an empty list when the body is not a JSON object, lacks "img", or that value is
     * empty; otherwise each comma-separated piece becomes "img_" plus the piece, e.g.
     * {"img":"3,7"} gives img_3 and img_7, minus any name the helper already finds as a resource
     * or as a .jpg or .nomedia file.
     */
    public ArrayList<String> parseImageNames(Context cntxt, String body) {
        ArrayList<String> imgs = new ArrayList<>();
        String list = null;

        try {
            JSONObject json = new JSONObject(body);
            if (json.length() != 0) {
                try {
                    // String.valueOf also accepts a non-string value, so a lone number such as 5
                    // yields "5".
                    list = String.valueOf(json.get("img"));
                } catch (JSONException e) {
                    logger.trackEvent(cntxt, "Save img", "Parse json img", "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            logger.trackEvent(cntxt, "Save img", "Parse json img", "Error: " + e.toString());
            e.printStackTrace();
        }

        if (list != null && !list.equals("")) {
            String[] pcs = list.split(",");
            if (pcs.length > 0) {
                for (String pc : pcs) {
                    String fileNm = "img_" + pc;
                    if ((!utils.resourceExists(cntxt,fileNm)) && (!utils.fileExists(cntxt, fileNm + ".jpg")) && (!utils.fileExists(cntxt, fileNm + ".nomedia"))) {
                        imgs.add(fileNm);
                    }
                }
            }
        }
        return imgs;
    }
}
