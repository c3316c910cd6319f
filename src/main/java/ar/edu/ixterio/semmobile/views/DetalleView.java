/*
 * Builds one horizontal row in code, with no XML layout: a bold label TextView, then a value
 * TextView.
 */
package ar.edu.ixterio.semmobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line of a detail: a label in bold and its value beside it.
 */
public class DetalleView extends LinearLayout {

    public DetalleView(Context context, String etiqueta, String valor) {
        super(context);
        setOrientation(HORIZONTAL);
        // setPadding takes raw pixels, not dp, so the spacing shrinks on denser screens.
        setPadding(16, 8, 16, 8);
        TextView etiquetaView = new TextView(context);
        etiquetaView.setText(etiqueta);
        // A null typeface with BOLD gives the default family in bold.
        etiquetaView.setTypeface(null, Typeface.BOLD);
        etiquetaView.setPadding(0, 0, 16, 0);
        TextView valorView = new TextView(context);
        valorView.setText(valor);
        // The order of the addView calls puts the label left of its value.
        addView(etiquetaView);
        addView(valorView);
    }
}
