/*
 * Collects a free-text description plus the car model and colour for the carpooling form.
 * bindViews stores the host and activity, finds the views, marks the step as passable at once and
 * fills the inputs from host.parameter through loadValues. The values are written back to the
 * parameter only when next is tapped, and then the host form advances.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

public class DescriptionStep {
    CarpoolingAddFragment host;
    AuthenticatedActivity activity;

    private TextView tvCarTitle;
    private TextView tvDescriptionTitle;
    private TextView tvCarModelTitle;
    private TextView tvCarColorTitle;
    private EditText etDescription;
    private EditText etCarModel;
    private EditText etCarColor;
    private LinearLayout btnNext;
    private ImageView ivNext;

    public void bindViews(View view, CarpoolingAddFragment fragment, AuthenticatedActivity act) {
        host = fragment;
        activity = act;

        tvCarTitle = view.findViewById(R.id.tv_main_car_title);
        tvDescriptionTitle = view.findViewById(R.id.tv_main_description_title);
        tvCarModelTitle = view.findViewById(R.id.tv_main_car_model);
        tvCarColorTitle = view.findViewById(R.id.tv_main_car_color);
        btnNext = view.findViewById(R.id.btn_description_next);
        ivNext = view.findViewById(R.id.iv_description_next);
        etDescription = view.findViewById(R.id.et_description);
        etCarModel = view.findViewById(R.id.et_car_model);
        etCarColor = view.findViewById(R.id.et_car_color);

        // Enabled from the start, so the step can be passed with every field empty.
        host.setStepState(true, btnNext, ivNext);

        loadValues();
    }

    public void applyFonts() {
        tvCarTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        tvDescriptionTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        tvCarModelTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        tvCarColorTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        etDescription.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        etCarModel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        etCarColor.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
    }

    public void setListeners() {
        btnNext.setOnClickListener(view -> {
            String description = etDescription.getText().toString();
            // An empty field or the literal placeholder "---" is saved as an empty string, so that
            // placeholder never reaches the parameter. Any other text is stored exactly as typed,
            // without trimming.
            if (!description.isEmpty() && !description.equals("---")) {
                host.parameter.setDescription(description);
            } else {
                host.parameter.setDescription("");
            }

            String carModel = etCarModel.getText().toString();
            String carColor = etCarColor.getText().toString();

            if (!carModel.isEmpty() && !carModel.equals("---")) {
                // Writes into the object returned by getCar, so that object must exist before next
                // is tapped.
                host.parameter.getCar().setModel(carModel);
            } else {
                host.parameter.getCar().setModel("");
            }

            if (!carColor.isEmpty() && !carColor.equals("---")) {
                host.parameter.getCar().setColor(carColor);
            } else {
                host.parameter.getCar().setColor("");
            }

            // Model and colour are saved before advancing, so the next step already sees them in
            // the parameter.
            host.advanceStep(FormStep.DESCRIPTION);
        });
    }

    /**
     * Copies the saved description, model and colour into the inputs, so returning to this step
     * shows the earlier entries.
     */
    public void loadValues() {
        etDescription.setText(host.parameter.getDescription());
        etCarModel.setText(host.parameter.getCar().getModel());
        etCarColor.setText(host.parameter.getCar().getColor());
    }
}
