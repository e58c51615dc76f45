// Stand-in for Toasty (es.dmoral.toasty, not served by any registry): a plain Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast warning(Context context, CharSequence message) {
        // No warning icon or colour.
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
