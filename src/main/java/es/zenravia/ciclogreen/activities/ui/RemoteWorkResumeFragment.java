package es.zenravia.ciclogreen.activities.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.DateFormatter;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ResultCallback;
import es.zenravia.ciclogreen.helpers.ShareImageHelper;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.badge.BadgeChecker;
import es.zenravia.ciclogreen.carpooling.actions.ActivityTasks;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.tracking.TrackUtils;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

import java.math.RoundingMode;

/**
 * Fragmento para la vista del resumen de una actividad de trabajo en remoto
 */
public class RemoteWorkResumeFragment extends LoggedBaseFragment {
    private LinearLayout resumeLayout;
    private TextView distanceValue;
    private TextView coinValue;
    private TextView cyclesValue;
    private TextView cyclesLabel;
    private TextView distanceLabel;
    private TextView co2Label;
    private TextView coinLabel;
    private TextView co2Value;
    private ImageView methodIcon;
    private TextView infoLabel;
    private LinearLayout remoteWorkerLayout;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    private TextView saveInfoLabel;

    // para indicar que la actividad aún no ha sido guardada
    boolean unsaved;

    // actividad
    private TrackedActivity trackedActivity;

    /**
     * Compone una imagen con el logo y las tarjetas de resumen y ofrece al usuario compartirla en redes sociales
     */
    private void shareImage() {
        try {
            Bitmap backgroundBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ciclogreen_title);
            // Source logo is halved in both dimensions before composing, e.g. a 600x200 resource
            // becomes 300x100.
            int targetHeight = backgroundBmp.getHeight() / 2;
            int targetWidth = backgroundBmp.getWidth() / 2;

            // prepara el bitmap del logo para compartir
            backgroundBmp = Bitmap.createScaledBitmap(backgroundBmp, targetWidth, targetHeight, true);

            // obtiene las capturas desde las vistas
            resumeLayout.setDrawingCacheEnabled(true);
            remoteWorkerLayout.setDrawingCacheEnabled(true);

            // Both captures are read after enabling the drawing cache; if a layout has not been
            // laid out yet its cache can be null and the width lookup below throws, which the
            // outer catch only logs.
            Bitmap resumeBitmap = resumeLayout.getDrawingCache();
            Bitmap remoteWorkerBitmap = remoteWorkerLayout.getDrawingCache();

            // crea un bitmap vacío que sirve de margen inferior
            Bitmap whiteBmp = Bitmap.createBitmap(resumeBitmap.getWidth(), 50, Bitmap.Config.ARGB_8888);

            // crea un bitmap vacio (transparente), tendrá el tamaño total de todas las capturas y márgenes
            Bitmap resultImage = Bitmap.createBitmap(resumeBitmap.getWidth(),
                    50 + backgroundBmp.getHeight() + 10 + resumeBitmap.getHeight() + remoteWorkerBitmap.getHeight()
                            + whiteBmp.getHeight(),
                    resumeBitmap.getConfig());

            // va sumando los renderizados de los bitmaps al bitmap resultante
            final int paddingTop = 50;
            Canvas canvas = new Canvas(resultImage);
            canvas.drawColor(getResources().getColor(R.color.background_screenshot_base1));
            // Logo is centred horizontally on the resume width and placed below the 50 px top
            // padding.
            canvas.drawBitmap(backgroundBmp, (resumeBitmap.getWidth() / 2) - (backgroundBmp.getWidth() / 2), paddingTop, null);

            // Vertical offsets must match the height sum above: the remote worker card goes first,
            // then the resume card, then the bottom margin; reordering these draws without
            // changing the offsets makes the cards overlap.
            final int remoteWorkerMargin = paddingTop + backgroundBmp.getHeight() + 10;
            final int baseResumeMargin = remoteWorkerMargin + remoteWorkerBitmap.getHeight();
            final int trackMargin = baseResumeMargin + resumeBitmap.getHeight();

            canvas.drawBitmap(remoteWorkerBitmap, 0, remoteWorkerMargin, null);
            canvas.drawBitmap(resumeBitmap, 0, baseResumeMargin, null);
            canvas.drawBitmap(whiteBmp, 0, trackMargin, null);

            // compartir la imagen
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // File name carries the activity uuid so each activity gets its own shared image.
            Uri imageUri = ShareImageHelper.saveBitmapForShare(activity, shareIntent, resultImage, "shared_image_" + trackedActivity.getUuid());

            // When the image could not be stored the chooser is skipped, but the badge check below
            // still runs.
            if (imageUri != null) {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_activity)
                        + System.getProperty("line.separator")
                        + getResources().getString(R.string.share_web));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subtitle_common));
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_choose_app_title)));
            }

            // Badge check runs on every share attempt that gets this far, whether or not a chooser
            // was shown.
            BadgeChecker.checkBadge(activity, 5);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void stopLocationTracking() {
        // Discards whatever activity the tracking manager is recording now, not necessarily the
        // one shown here.
        TrackUtils.discardTrack(CGApplication.getInstance().getTrackManager().getLastTrack());
    }

    private TrackedActivity loadCurrentActivity() {
        // obtiene la actividad en grabación (si la hubiera)
        return CGApplication.getInstance().getTrackManager().getLastTrack();
    }

    /**
     * Crea una nueva instancia del fragment, asigna como argumento la actividad de parámetro
     *
     * @param trackedActivity Actividad a mostrar en el fragment
     * @param unsaved         indica si la actividad aún no ha sido guardada
     */
    public static RemoteWorkResumeFragment newInstance(TrackedActivity trackedActivity, boolean unsaved) {
        RemoteWorkResumeFragment remoteWorkresumeFragment = new RemoteWorkResumeFragment();
        Bundle args = new Bundle();
        // Keys must match the ones read in onCreateView.
        args.putParcelable("activityParameter", trackedActivity);
        args.putBoolean("unsavedParameter", unsaved);

        remoteWorkresumeFragment.setArguments(args);
        return remoteWorkresumeFragment;
    }

    /**
     * Envía la actividad al servidor y realiza las operaciones de guardado adicionales
     */
    private void saveActivity() {
        // envía la actividad al servidor y realiza operaciones adicionales
        ActivityTasks.sendExercise(activity, this, trackedActivity, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // elimina el botón de acción y la posibilidad de eliminar la actividad
                actionLayout.setVisibility(View.GONE);
                // After a successful send the delete button is replaced by share, matching the
                // saved branch of initData.
                topBarListener.setRightButton(R.drawable.ic_share, new Action() {
                    @Override
                    public void perform() {
                        showShareDialog();
                    }
                });

                // actualiza el estado interno de la actividad (ya no se puede borrar desde esta pantalla)
                unsaved = false;
            }
        });
    }

    /**
     * Muestra el diálogo que permite compartir la actividad
     */
    public void showShareDialog() {
        activity.showActionDialog(getResources().getString(R.string.share_activity_previous),
                getResources().getString(R.string.share),
                new OnActionListener() {
                    @Override
                    public void onAction() {
                        shareImage();
                    }
                });
    }

    /**
     * Muestra el diálogo para realizar el borrado de la actividad, previa confirmación del usuario
     */
    public void showDiscardDialog() {
        activity.showConfirmDialog(
                getString(R.string.discard_confirm),
                new OnActionListener() {
                    @Override
                    public void onAction() {
                        // elimina la actividad
                        stopLocationTracking();

                        // cierra la pantalla
                        RemoteWorkResumeFragment.this.activity.finish();
                    }
                }
        );
    }

    /**
     * Reports whether the shown activity still has not been sent to the server.
     */
    public boolean isUnsaved() {
        return unsaved;
    }

    // ACTIVITY / FRAGMENT LIFECYCLE OVERRIDES

    /**
     * Aplica el estilo por código a los elementos de la View.
     * Los 4 valores numéricos y el icono del método se colorean con el color configurado.
     */
    @Override
    public void applyStyles() {
        super.applyStyles();

        // obtiene el color base para la tintura
        int localColor = Color.parseColor(CGApplication.getInstance().getAppConfig().getMainColor());

        // colorea textos e iconos
        ViewStyler.tintTexts(localColor, cyclesValue, distanceValue, co2Value, coinValue);
        ViewStyler.tintImages(localColor, methodIcon);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        // referencia para crear la imagen compuesta que se comparte
        resumeLayout = root.findViewById(R.id.ly_activity_resume);

        distanceValue = root.findViewById(R.id.tv_distance);
        distanceLabel = root.findViewById(R.id.lbl_distance);
        cyclesValue = root.findViewById(R.id.tv_cycles);
        cyclesLabel = root.findViewById(R.id.lbl_cycles);
        // These four lookups repeat the ones just above and rebind the same views.
        distanceValue = root.findViewById(R.id.tv_distance);
        distanceLabel = root.findViewById(R.id.lbl_distance);
        cyclesValue = root.findViewById(R.id.tv_cycles);
        cyclesLabel = root.findViewById(R.id.lbl_cycles);
        co2Value = root.findViewById(R.id.tv_co2);
        co2Label = root.findViewById(R.id.lbl_co2);
        coinValue = root.findViewById(R.id.tv_coin);
        coinLabel = root.findViewById(R.id.lbl_coin);
        methodIcon = root.findViewById(R.id.iv_method);
        LinearLayout infoLayout = root.findViewById(R.id.ly_info_on_new_activity);
        infoLabel = root.findViewById(R.id.lbl_info_on_new_activity);
        remoteWorkerLayout = root.findViewById(R.id.ly_remote_worker);
        LinearLayout bottomButtonsLayout = root.findViewById(R.id.ly_bottom_buttons);
        saveInfoLabel = root.findViewById(R.id.lbl_save_info);
        actionLayout = root.findViewById(R.id.ly_action);
        actionLabel = root.findViewById(R.id.lbl_action);
    }

    /**
     * Aplica las tipografías a las distintas vistas
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // aplica la tipografías a los números
        distanceValue.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        cyclesValue.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        co2Value.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        coinValue.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));

        // aplica la fuente Poppins al resto de elementos
        distanceLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        cyclesLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        co2Label.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        coinLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        infoLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        saveInfoLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        // The same bold typeface is applied twice to the action label.
        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    /**
     * Muestra las estadísticas de la actividad y configura la barra superior
     */
    @Override
    public void initData() {
        // muestra las estadísticas en su TextView correspondiente
        float distance = trackedActivity.getDistance() / 1000.0F;
        // Distance is read before updateStats while cycles are read after it.
        trackedActivity.updateStats();
        // Cycles are rounded to the nearest integer, e.g. 41.5 becomes 42.
        int cycles = Math.round(trackedActivity.getCycles());

        cyclesValue.setText(NumberFormatter.formatInteger(cycles));
        distanceValue.setText(NumberFormatter.formatDecimal(distance, 1, RoundingMode.DOWN) + " " + getString(R.string.km_unit));
        // The CO2 field is filled from estimateCaloriesPerHour, one decimal, HALF_DOWN.
        co2Value.setText(NumberFormatter.formatDecimal(trackedActivity.estimateCaloriesPerHour(), 1, RoundingMode.HALF_DOWN) + " " + getString(R.string.kg));
        // The coin field is filled from estimateCaloriesPerKm with no decimals, HALF_DOWN, so 7.5
        // shows as 7.
        coinValue.setText(NumberFormatter.formatDecimal(trackedActivity.estimateCaloriesPerKm(), 0, RoundingMode.HALF_DOWN) + " " + getString(R.string.coin));

        // añade en un TopBarView el título de la fecha y hora de la actividad
        String date = DateFormatter.format(trackedActivity.getCreatedAt(), "dd/MM/yyyy");
        String hour = DateFormatter.format(trackedActivity.getCreatedAt(), "HH:mm");
        // Title format is "dd/MM/yyyy HH:mmh.", e.g. "03/05/2021 08:15h.".
        String title = date + " " + hour + "h.";
        topBarListener.setTitle(title, true);

        // si la actividad no ha sido enviada, muestra el botón de borrar. si no, el de compartir
        if (unsaved) {
            // muestra la tarjeta de información y el botón de acción
            actionLayout.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.VISIBLE);

            // muestra un icono para permitir el borrado de la actividad recién creada
            topBarListener.setRightButton(R.drawable.ic_delete, new Action() {
                @Override
                public void perform() {
                    showDiscardDialog();
                }
            });
        } else {
            // oculta la tarjeta de información y el botón de acción
            actionLayout.setVisibility(View.GONE);
            infoLabel.setVisibility(View.GONE);

            // muestra un icono para permitir compartir la actividad
            topBarListener.setRightButton(R.drawable.ic_share, new Action() {
                @Override
                public void perform() {
                    showShareDialog();
                }
            });
        }
    }

    /**
     * Añade un click listener al botón de acción
     */
    @Override
    public void initListeners() {
        // Each tap sends the activity again; the layout only disappears once the send callback
        // runs.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveActivity();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * Obtiene la actividad a mostrar y configura las vistas; si no hay ninguna, cierra la pantalla
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activity_resume_remote_work, container, false);

        // obtiene la actividad a mostrar, si no existe ninguna tratará de buscar la activa
        trackedActivity = getArguments().getParcelable("activityParameter");

        // With no activity in the arguments, falls back to the one currently recording and
        // refreshes its stats first.
        if (trackedActivity == null) {
            trackedActivity = loadCurrentActivity();

            if (trackedActivity != null) trackedActivity.updateStats();
        }

        // validación: la actividad no puede ser nula
        if (trackedActivity == null) {
            activity.finish();
            return view;
        }

        trackedActivity.getActivityType();

        // indica si la actividad ha sido guardada o no
        unsaved = getArguments().getBoolean("unsavedParameter");

        // Always true here, since the null case has already returned.
        if (trackedActivity != null) {
            setupViews(view);
        } else {
            // si no se recibió ninguna actividad válida, finaliza
            activity.finish();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen name sent to analytics each time the fragment starts.
        CGApplication.getInstance().getAnalytics().trackScreen("Actividades_ResumenRemote");
    }

    @Override
    public void loadData() {
        // Loading data only reapplies styles.
        applyStyles();
    }
}
