// Stand-in for the round button library, which no registry here serves: a plain ImageView that
// layouts can inflate.
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView, unlike the library's button, which paints a circle.
 */
public class CircleButton extends ImageView {
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
