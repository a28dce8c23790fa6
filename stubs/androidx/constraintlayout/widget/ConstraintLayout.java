// Stand-in for AndroidX ConstraintLayout (an AAR not served on Maven Central): a plain layout that
// stacks its children like a FrameLayout; no constraints are solved.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
