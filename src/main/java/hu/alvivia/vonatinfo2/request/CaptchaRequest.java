/*
 * Asks the secure endpoint for a captcha and decodes the Base64 image from the reply into a
 * Bitmap, which processResponse stores in captchaImage for the caller to read.
 */
package hu.alvivia.vonatinfo2.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Request fetching captcha
 */
public final class CaptchaRequest extends ApiRequest {
    private String captchaUrl = VonatInfo.secureUrl + "GetCaptcha";
    /**
     * Set only by processResponse, and only when the reply contains a captcha string.
     */
    public Bitmap captchaImage;

    public CaptchaRequest() {
        responseClass = CaptchaResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaId, String language) throws IOException {
        HttpURLConnection connection = super.openConnection(new URL(captchaUrl));

        // The body holds only the language and device id. It is built as a JSON string and written
        // with writeBody instead of going through Gson.
        String jsonString = "{\"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaId + "\"}";
        writeBody(connection, jsonString);
        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        CaptchaResponse captchaResponse = (CaptchaResponse) response;
        // When the reply or its captcha is missing, captchaImage keeps its previous value.
        // BitmapFactory returns null if the decoded bytes are not an image it can read.
        if (captchaResponse != null && captchaResponse.captcha != null) {
            byte[] imageBytes = Base64.decode(captchaResponse.captcha, Base64.DEFAULT);
            captchaImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
    }

    public class CaptchaResponse implements ListProvider {
        @SerializedName("Uzenetek")
        private List<TextNotice> messages;
        @SerializedName("Captcha")
        private String captcha;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }
}
