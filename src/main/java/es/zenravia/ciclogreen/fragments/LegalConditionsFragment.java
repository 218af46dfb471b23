/*
 * Creates the fragment with the record's detail string stored in its arguments under "param_url".
 */
package es.zenravia.ciclogreen.fragments;

import android.os.Bundle;

import es.zenravia.ciclogreen.model.Record;

/**
 * Shows one legal document (general notice, privacy or cookies policy) from its address.
 */
public class LegalConditionsFragment extends WebViewFragment {

    public static LegalConditionsFragment newInstance(Record document) {
        LegalConditionsFragment fragment = new LegalConditionsFragment();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, which a field set after construction
        // would not.
        args.putString("param_url", document.getDetail());
        fragment.setArguments(args);
        return fragment;
    }
}
