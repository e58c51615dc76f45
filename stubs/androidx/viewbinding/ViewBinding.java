// Stand-in for androidx.viewbinding (not served at any version): the interface that generated
// binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
