// Stand-in for the fontinator library's FontTextView (not served here): a TextView with a font from
// the app's assets, letter spacing and an upper-case option.
package de.morrox.fontinator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.morrox.fontinator.utilities.TypefaceLoader;

public class FontTextView extends TextView {
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The font file's path inside the assets.
     */
    public void setFont(String assetPath) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
    }

    /**
     * Extra space between letters, in tenths of the text size.
     */
    public void setLetterSpace(float space) {
        setLetterSpacing(space / 10f);
    }

    public void setUpperCase(TypefaceLoader.TRANSFORM transform) {
        setAllCaps(transform == TypefaceLoader.TRANSFORM.UPPERCASE);
    }
}
