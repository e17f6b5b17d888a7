// Stand-in for visibility_utils' ListItem (com.volokh.danylo, not served here), with the names the
// code gives its members: a(View) the percentage of the view that shows, a(View, int) the item
// becomes active, b(View, int) it stops being active.
package com.volokh.danylo.visibility_utils.items;

import android.view.View;

public interface ListItem {
    int a(View view);

    void a(View view, int position);

    void b(View view, int position);
}
