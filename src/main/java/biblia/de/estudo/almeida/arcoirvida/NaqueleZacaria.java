/*
 * Preference subclass with no behaviour of its own; its three constructors only forward to the
 * androidx Preference constructors, so it can be inflated from XML or created in code.
 */
package biblia.de.estudo.almeida.arcoirvida;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class NaqueleZacaria extends Preference {

    public NaqueleZacaria(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public NaqueleZacaria(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NaqueleZacaria(Context context) {
        super(context);

    }


}
