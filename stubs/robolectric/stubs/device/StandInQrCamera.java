package stubs.device;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for a camera that pairs by QR code (Y0310, Y0510, Y0910) in pairing mode, on the start
 * and test class path (it reads Android views). Held before the phone's screen, it reads the QR code
 * the app shows (the bitmap of an ImageView, decoded with zxing: {"ssid","pwd","code"}) and binds
 * with its code through {@link Pairing}.
 */
public final class StandInQrCamera {
    private final Pairing pairing;
    private final int kind;
    private final String sn;

    /** kind: the model it stands for (4 Y0310, 5 Y0510, 9 Y0910). */
    public StandInQrCamera(Pairing pairing, int kind) {
        this.pairing = pairing;
        this.kind = kind;
        sn = Pairing.newSn(kind);
    }

    public String sn() {
        return sn;
    }

    /** Looks at the screen: the bound info, or null when it shows no QR code or the cloud refuses. */
    public Map<?, ?> look(View screen) {
        if (screen instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) screen).getChildCount(); i++) {
                Map<?, ?> info = look(((ViewGroup) screen).getChildAt(i));
                if (info != null) return info;
            }
        }
        if (!(screen instanceof ImageView) || !(((ImageView) screen).getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
            return pairing.bind(new JSONObject(text).getString("code"), sn, kind);
        } catch (ReaderException | JSONException e) {
            return null;
        }
    }
}
