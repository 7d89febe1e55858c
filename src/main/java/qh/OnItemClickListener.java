/*
 * A callback for a click on a list item, passing the clicked view and its position.
 */
package qh;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
