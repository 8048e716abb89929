/*
 * Asks for a train's rolling stock data by its train id. The reply image comes as a Base64 string,
 * and processResponse turns it into a Bitmap on the returned object.
 */
package hu.alvivia.vonatinfo2.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.e.model.RollingStock;
import hu.alvivia.vonatinfo2.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Egy vonat mozdonyadatainak lekérdezése a vonatazonosító (trainId) alapján.
 */
public final class LocomotiveInfoRequest extends ApiRequest {
    public RollingStock locomotive;
    private static final String url = VonatInfo.serverUrl + "GetMozdonyInfo";

    private String trainId;

    public LocomotiveInfoRequest(String trainId) {
        responseClass = RollingStock.class;
        // A null id becomes the text "null", because String.valueOf of a null object returns that
        // word. The word is then sent as VonatID.
        this.trainId = String.valueOf(trainId);
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        // Builds the JSON body by hand from the train id, the language and uaid.
        String paramSection = "{ \"VonatID\":\"" + this.trainId + "\", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}";
        writeBody(urlConnection, paramSection);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object locomotiveInfoResponse) {
        locomotive = (RollingStock) locomotiveInfoResponse;
        // locomotive is assigned even when isSuccess is false; only the image decoding is skipped
        // then.
        if (locomotive != null && isSuccess()) {
            String image = locomotive.getImageUrl();
            if (image != null && image.length() > 0) {
                try {
                    // Flag 0 is Base64.DEFAULT. If decoding throws, the catch below leaves
                    // imageUrl holding the string. The string is only cleared once decoding
                    // finished. decodeByteArray returns null for bytes it cannot read, and that
                    // null is stored as the bitmap.
                    byte[] imageBytes = Base64.decode(image, 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    locomotive.setImageUrl(null);
                    locomotive.setBitmap(bitmap);
                } catch (OutOfMemoryError oome) {
                    // Running out of memory on a large image is logged, and the object is kept
                    // without a bitmap.
                    Logger.logException("RequestGetLocomotiveInfo.processResponse.OutOfMemoryError", new Exception(oome));
                } catch (Exception e) {
                    // a nem dekódolható kép kimarad
                }
            }
        }
    }
}
