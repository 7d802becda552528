// Stand-in for the camera image picker library (minified names; not served). The camera is a
// device: this stand-in "takes" a picture by writing a small JPEG file and hands its Uri to the
// observer, so the crop and upload paths run.
package c.e.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class a_2 {
    /** The picker's factory. */
    public static final a_2 n0 = new a_2();

    public a_2 a(FragmentManager fragmentManager) {
        return this;
    }

    public a_2 e2(c_2 source) {
        return this;
    }

    /** Takes one picture and reports it: onSubscribe, onNext(uri), onComplete; onError on failure. */
    public void c(Observer<Uri> observer) {
        observer.onSubscribe(Disposables.empty());
        try {
            File file = File.createTempFile("camera", ".jpg");
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x8e, 0x24, 0xaa));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            observer.onNext(Uri.fromFile(file));
            observer.onComplete();
        } catch (IOException e) {
            observer.onError(e);
        }
    }
}
