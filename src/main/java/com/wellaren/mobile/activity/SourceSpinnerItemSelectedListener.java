/*
 * Stores the text of the chosen source spinner row in the property activity's selectedSource. It
 * reads the row from sourceSpinnerAdapter by position, so those items must be Strings; clearing
 * the selection keeps the previous value.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

final class SourceSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private ManageSourcePropertyActivity activity;

    SourceSpinnerItemSelectedListener(ManageSourcePropertyActivity con) {
        this.activity = con;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String spinnerText = (String) activity.sourceSpinnerAdapter.getItem(position);
        activity.selectedSource = spinnerText;
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
