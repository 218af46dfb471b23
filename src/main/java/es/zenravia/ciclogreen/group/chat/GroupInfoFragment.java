package es.zenravia.ciclogreen.group.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;
import es.zenravia.ciclogreen.adapters.RankingUserAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.listeners.ActionListener;
import es.zenravia.ciclogreen.listeners.GroupShareClickListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.components.ScrollViewExt;
import es.zenravia.ciclogreen.views.components.ScrollViewListener;
import es.zenravia.ciclogreen.views.widgets.bars.RankingUserRow;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Group summary screen. It shows the header, the animated statistics, the user's ranking position
 * and a paginated ranking list inside a ScrollViewExt that drives page loading.
 */
public class GroupInfoFragment extends PaginatedListFragment implements ScrollViewListener
{
    /**
     * Tag passed to RequestTask and AppLog.
     */
    private static final String TAG = GroupInfoFragment.class.getSimpleName();

    private ScrollViewExt scrollView;
    private ImageView groupImage;

    private LinearLayout descriptionLayout;
    private TextView descriptionText;

    private TextView rankingLabel;

    private TextView cyclesLabel, distanceLabel;
    private LinearLayout chatLayout, shareLayout, cyclesRankingLayout, distanceRankingLayout;
    private LinearLayout rankingLayout;


    private LinearLayout userLayout, chatBackground, shareBackground;
    private ImageView shareIcon, chatIcon;

    private Group group;

    /**
     * Configuración actual, rotacion/tabs del ranking. 0->CYCLES 1->DISTANCE
     */
    int rankingMode = 0;

    //---------------------------------WIDGETS-----------------------------------------//
    StatsPanel statsWidget = new StatsPanel();

    RankingUserRow chartWidget = new RankingUserRow();


    /**
     * Listado de usuarios en el ranking parrticipantes.
     */
    private List<RankingUserDetail> rankings;

    /**
     * Adaptador de usuarios del ranking.
     */
    private RankingUserAdapter rankingAdapter;

    @Override
    public void bindViews ( View view )
    {
        super.bindViews( view );

        // 1) Cabecera del grupo
        groupImage = ( ImageView ) view.findViewById( R.id.iv_image );
        descriptionLayout = ( LinearLayout ) view.findViewById( R.id.ly_description );
        descriptionText = ( TextView ) view.findViewById( R.id.tv_description );

        // Iconos
        shareIcon = ( ImageView ) view.findViewById( R.id.iv_share );
        shareLayout = ( LinearLayout ) view.findViewById( R.id.ly_share );
        shareBackground = ( LinearLayout ) view.findViewById( R.id.bg_share );

        chatIcon = ( ImageView ) view.findViewById( R.id.iv_chat );
        chatLayout = ( LinearLayout ) view.findViewById( R.id.ly_chat );
        chatBackground = ( LinearLayout ) view.findViewById( R.id.bg_chat );

        // Rankings y graficas
        rankingLabel = ( TextView ) view.findViewById( R.id.lbl_ranking );

        // 2) Ranking usuarios del grupo
        scrollView = ( ScrollViewExt ) view.findViewById( R.id.sc_scrollview );
        userLayout = ( LinearLayout ) view.findViewById( R.id.ly_user );
        rankingLayout = ( LinearLayout ) view.findViewById( R.id.ly_ranking );

        // Botones de cambio de rankings
        cyclesRankingLayout = view.findViewById( R.id.ly_ranking_by_cycles );
        distanceRankingLayout = view.findViewById( R.id.ly_ranking_by_distance );
        cyclesLabel = view.findViewById( R.id.lbl_ranking_by_cycles );
        distanceLabel = view.findViewById( R.id.lbl_ranking_by_distance );

        // WIDGETS
        statsWidget.bind( activity, view );
        // Six titles are passed in a fixed order that setTitles expects positionally.
        statsWidget.setTitles(
                getString( R.string.cycles ),
                getString( R.string.kilometers ),
                getString( R.string.co2 ),
                getString( R.string.activities ),
                getString( R.string.partakers_total ),
                getString( R.string.saved )
        );
        chartWidget.bindViews( activity, view );
    }

    @Override
    public void applyStyles ()
    {
        super.applyStyles();

        // Apply styles
        Style style = CGApplication.getInstance().getStyle();
        // parseColor throws if either style string is not a valid colour.
        int textColor = Color.parseColor( style.getColorText() );
        int backgroundColor = Color.parseColor( style.getColorBackground() );

        // Widgets
        statsWidget.setColor( backgroundColor );
        // Both buttons receive the same background and text colours.
        ViewStyler.tintLayoutsAndIcon( backgroundColor, textColor, shareLayout, shareBackground, shareIcon );
        ViewStyler.tintLayoutsAndIcon( backgroundColor, textColor, chatLayout, chatBackground, chatIcon );
    }

    /**
     * Define fonts.
     */
    @Override
    public void initTypefaces ()
    {
        super.initTypefaces();

        // Each call loads the font again by asset path; a wrong path depends on FontUtils'
        // handling.
        descriptionText.setTypeface( FontUtils.loadTypeface( "fonts/Poppins/POPPINS-REGULAR.TTF", getActivity() ) );

        // Headers
        rankingLabel.setTypeface( FontUtils.loadTypeface( "fonts/Poppins/POPPINS-REGULAR.TTF", getActivity() ) );

        cyclesLabel.setTypeface( FontUtils.loadTypeface( "fonts/Poppins/Poppins-Bold.otf", getContext() ) );
        distanceLabel.setTypeface( FontUtils.loadTypeface( "fonts/Poppins/Poppins-Bold.otf", getContext() ) );
    }

    /**
     * Binds the widget events.
     */
    @Override
    public void initListeners ()
    {
        super.initListeners();

        // Lanzadores
        shareLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                openGroupMembers();
            }
        } );

        chatLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                // Mostramos el chat del grupo
                Intent intent = FragmentNavigator.createFragmentIntent( activity, "FRAGMENT_TYPE_GROUP_CHAT" );
                intent.putExtra( "ciclogreen.INTENT_EXTRA_CG_ITEM", group );
                activity.startActivity( intent );
            }
        } );

        // Rankings
        cyclesRankingLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                // The tab is restyled immediately, but the ranking list is not reloaded.
                rankingMode = 0;
                updateRankingTabs();
            }
        } );
        distanceRankingLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                rankingMode = 1;
                updateRankingTabs();
            }
        } );
    }

    /**
     * Fill page data.
     */
    @Override
    public void initData ()
    {
        // This requires group to be non-null and bindViews to have run.
        super.initData();

        // Grupo a mostrar
        bindGroupData();

        // Rankings
        updateRankingTabs();
    }


    /**
     * Binds the group data.
     */
    private void bindGroupData ()
    {
        descriptionText.setText( group.getDescription() );
        // getDescription() must not return null, because length() is called on it. An empty
        // description hides the whole block.
        descriptionLayout.setVisibility( group.getDescription().length() == 0 ? View.GONE : View.VISIBLE );

        // Load the image
        ImageLoader.loadDefaultGroupsImage( activity, groupImage, group.getImage() );

    }

    /**
     * Creates a new instance
     *
     * @param group Group to view.
     * @return New instance.
     */
    public static GroupInfoFragment newInstance ( Group group )
    {
        GroupInfoFragment fragment = new GroupInfoFragment();
        Bundle args = new Bundle();
        // The same "groupParameter" key is read back in onCreateView.
        args.putParcelable( "groupParameter", group );
        fragment.setArguments( args );
        return fragment;
    }


    /**
     * Main fragment constructor.
     */
    public GroupInfoFragment ()
    {
        // Empty constructor
    }

    /**
     * Loads and binds the group data.
     */
    private void loadGroup ()
    {
        // Limpiamos datos
        statsWidget.resetValues();
        statsWidget.resetViews();

        // Listener para controlar el comienzo de la tarea
        StartListener startListener = new StartListener()
        {
            @Override
            public void start ()
            {
                // Mostramos el progreso
                activity.showLoading( true );
            }
        };

        // Source para obtener el resultado
        ResultSource resultSource = new ResultSource()
        {
            @Override
            public Result fetch ()
            {
                try
                {
                    // Any exception is logged and turned into a Result with code -1 and the server
                    // error text. onError then receives it without doing anything.
                    return GroupApi.getGroup( group.getUuid() );
                }
                catch ( Exception ex )
                {
                    ErrorLogger.log( ex );
                    return new Result( -1, getString( R.string.ws_error_server ) );
                }
            }
        };

        // Listener para mostrar el resultado
        ResultListener resultListener = new ResultListener()
        {

            @Override
            public void onSuccess ( Result result )
            {
                // Mostramos el grupo obtenido
                onGroupLoaded( ( Group ) result.getValue() );
            }

            @Override
            public void onError ( Result result )
            {
            }

            @Override
            public void onFinished ()
            {
                // Finalizamos el progreso
                activity.showLoading( false );
            }
        };

        // Iniciamos la petición
        AsyncTaskExecutor.execute( new RequestTask( TAG, activity, startListener, resultSource, resultListener ) );
    }

    /**
     * Loads and binds the user statistics.
     */
    private void loadStatistics ()
    {
        // Listener para controlar el comienzo de la tarea
        StartListener startListener = new StartListener()
        {
            @Override
            public void start ()
            {
                // Mostramos el progreso
                activity.showLoading( true );
            }
        };

        // Source para obtener el resultado
        ResultSource resultSource = new ResultSource()
        {
            @Override
            public Result fetch ()
            {
                try
                {
                    // This fetches the logged-in user's position inside this group for the chart
                    // widget.
                    return GroupApi.getGroupRankingPosition( group.getUuid() );
                }
                catch ( Exception ex )
                {
                    ErrorLogger.log( ex );
                    return new Result( -1, getString( R.string.ws_error_server ) );
                }
            }
        };

        // Listener para mostrar el resultado
        ResultListener resultListener = new ResultListener()
        {

            @Override
            public void onSuccess ( Result result )
            {
                // Mostramos la posición del usuario
                chartWidget.setUserItem( ( RankingUserDetail ) result.getValue() );
            }

            @Override
            public void onError ( Result result )
            {
            }

            @Override
            public void onFinished ()
            {
                // Finalizamos el progreso
                activity.showLoading( false );
            }
        };

        // Iniciamos la petición
        AsyncTaskExecutor.execute( new RequestTask( TAG, activity, startListener, resultSource, resultListener ) );
    }

    /**
     * Page fetch
     */
    @Override
    protected void fetchPage ()
    {

        // Listener para controlar el comienzo de la tarea
        StartListener startListener = new StartListener()
        {
            @Override
            public void start ()
            {
                // Mostramos el progreso
                activity.showLoading( true );
                // The loading flag blocks onScrollChanged from requesting another page while this
                // one is in flight. It is cleared in onFinished whatever the outcome.
                loading = true;
                // The chart widget's loading state is set only for pages after the first.
                chartWidget.setLoading( page != 1 );
            }
        };

        // Source para obtener el resultado
        ResultSource resultSource = new ResultSource()
        {
            @Override
            public Result fetch ()
            {
                try
                {
                    // The current page number is captured when the background fetch runs.
                    // appendRankings advances it.
                    return GroupApi.getGroupRankingList( group.getUuid(), page );
                }
                catch ( Exception ex )
                {
                    ErrorLogger.log( ex );
                    return new Result( -1, getString( R.string.ws_error_server ) );
                }
            }
        };

        // Listener para mostrar el resultado
        ResultListener resultListener = new ResultListener()
        {

            @Override
            public void onSuccess ( Result result )
            {
                // Añadimos la nueva página a la lista
                appendRankings( ( List<RankingUserDetail> ) result.getValue() );
            }

            @Override
            public void onError ( Result result )
            {
            }

            @Override
            public void onFinished ()
            {
                // Finalizamos el progreso
                activity.showLoading( false );
                loading = false;
            }
        };

        // Iniciamos la petición
        AsyncTaskExecutor.execute( new RequestTask( TAG, activity, startListener, resultSource, resultListener ) );
    }

    // Timer parameters
    boolean animationDone = true;
    private Timer timer = new Timer();

    /**
     * A cancelled Timer cannot be scheduled again, so startAnimation creates a new one after
     * cancelling. purge() drops the cancelled tasks from the queue.
     */
    final void cancelTimer ()
    {
        if ( timer != null )
        {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Inits the pagination and the ranking list.
     */
    private void setupRankingList ()
    {
        // Oculta hasta que se obtenga resultados
        rankingLayout.setVisibility( View.GONE );
        // The list stays hidden until appendRankings receives a non-empty page.
        recyclerView.setVisibility( View.GONE );

        // Usuario logeado
        userLayout.setVisibility( View.GONE );

        // Inicialización de componentes
        page = 1;
        rankings = new ArrayList<>();
        rankingAdapter = new RankingUserAdapter( getActivity(), rankings );
        recyclerView.setAdapter( rankingAdapter );
        recyclerView.setHasFixedSize( false );
        // Nested scrolling is disabled because the outer ScrollViewExt does the scrolling and
        // triggers pagination.
        recyclerView.setNestedScrollingEnabled( false );

        // ScrollView
        scrollView.setScrollViewListener( this );
    }

    /**
     * Group is loaded, updated the images and start de animation.
     */
    private void onGroupLoaded ( Group group )
    {
        this.group = group;
        // If an animation is already running (animationDone is false), this group's figures are not
        // animated.
        startAnimation( group );
    }

    /**
     * Results of Api are appended to the list.
     */
    private void appendRankings ( List<RankingUserDetail> items )
    {
        // Si tenemos algún usuario que mostrar...
        if ( items != null && !items.isEmpty() )
        {
            // Añadimos los usuarios
            page++;
            for ( RankingUserDetail item : items )
            {
                // De-duplication relies on RankingUserDetail equality and scans the whole list for
                // each item.
                if ( !rankings.contains( item ) )
                {
                    rankings.add( item );
                }
            }

            // Indicamos al adaptador que actualice el contenido
            rankingAdapter.setEntries( rankings );
            rankingAdapter.notifyDataSetChanged();
        }
        // Si no hay más usuarios disponibles...
        else
        {
            hasMore = false;
        }

        // Mostramos u ocultamos el ranking según haya datos
        if ( rankingAdapter.getItemCount() == 0 )
        {
            rankingLayout.setVisibility( View.GONE );
            recyclerView.setVisibility( View.GONE );
        }
        else
        {
            rankingLayout.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.VISIBLE );
        }
    }

    //-----------------------------------------------------------------------------------
    //   Stats graphics methods
    //-----------------------------------------------------------------------------------

    /**
     * Plays the card number animation and the views layout.
     */
    final void updateStats (
            int progress,
            int cycles,
            float distance,
            float euros,
            float co2,
            int activities,
            int participants )
    {
        // 2) Parámetros principales //////////////////////////////////////////////////////////////////

        // Ciclos
        String textCycles = NumberFormatter.formatInteger( progress * cycles / 100 );
        statsWidget.setCycles( textCycles, "" );

        // Distancia
        String textDistance = NumberFormatter.formatDecimal( progress * distance / 100.0f, 0 );
        statsWidget.setDistance( textDistance, "" );

        // CO2 reducido
        String textCO2 = NumberFormatter.formatDecimal( progress * co2 / 100.0f, 2 );
        statsWidget.setCo2( textCO2, getContext().getResources().getString( R.string.kg ) );

        // Actividades
        String textActivities = NumberFormatter.formatInteger( progress * activities / 100 );
        statsWidget.setActivities( textActivities, "" );

        // Participantes
        String textParticipants = NumberFormatter.formatDecimal( progress * participants / 100, 0 );
        statsWidget.setParticipants( textParticipants, "" );

        // Euros
        String textEuros = NumberFormatter.formatDecimal( progress * euros / 100.0f, 0 );
        statsWidget.setSaved( textEuros, getString( R.string.coin ) );
    }

    //-----------------------------------------------------------------------------------
    //   Group header callbacks
    //-----------------------------------------------------------------------------------

    /**
     * Handle group tap, opens a new view to modify it.
     */
    public void openEditGroup ()
    {
        // This assumes group is non-null. It is reached from the top-bar action set in onResume.
        AppLog.debug( TAG, "[onClick] CLICK on group to edit with id=" + group.getUuid() );

        // Mostramos la pantalla de editar grupo
        Intent intent = FragmentNavigator.createFragmentIntent( activity, "FRAGMENT_TYPE_GROUP_EDIT" );
        intent.putExtra( "ciclogreen.INTENT_EXTRA_CG_ITEM", group );
        activity.startActivity( intent );
    }

    /**
     * Open the group share view.
     */
    public void openGroupMembers ()
    {
        GroupShareClickListener.shareGroup( activity, group );
    }

    /**
     * Update ranking mode: color and text
     */
    void updateRankingTabs ()
    {

        // Each branch marks one tab active and the other inactive.
        if ( this.rankingMode == 1 )
        {
            ViewStyler.applyActiveButtonText( getContext(), distanceRankingLayout, distanceLabel );
            ViewStyler.applyInactiveBoxesText( getContext(), new LinearLayout[]{cyclesRankingLayout}, new TextView[]{cyclesLabel} );
        }
        else if ( this.rankingMode == 0 )
        {
            ViewStyler.applyActiveButtonText( getContext(), cyclesRankingLayout, cyclesLabel );
            ViewStyler.applyInactiveBoxesText( getContext(), new LinearLayout[]{distanceRankingLayout}, new TextView[]{distanceLabel} );
        }
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        // The timer is cancelled on detach so no more animation ticks are scheduled. AnimationTask
        // also checks isAdded().
        cancelTimer();
    }


    public void startAnimation ( Group updatedGroup )
    {
        // This only starts when no animation is in progress. A call made during an animation is
        // dropped, not queued.
        if ( animationDone )
        {
            cancelTimer();
            timer = new Timer();
            animationDone = false;
            // The task runs every 15 ms with no initial delay. It takes 101 ticks (0..100), so
            // about 1.5 s.
            timer.schedule( createAnimationTask( updatedGroup ), 0, 15 );
        }
    }

    public TimerTask createAnimationTask ( Group updatedGroup )
    {
        int cycles = updatedGroup.getCycles();
        // Distance and CO2 are truncated to whole numbers before animating, so 12.9 becomes 12.0.
        // Both getters must return non-null values.
        float distance = updatedGroup.getDistance().intValue();
        float euros = updatedGroup.getEuros();
        float co2 = updatedGroup.getCo2().intValue();
        int activities = updatedGroup.getActivities();
        int participants = updatedGroup.getParticipants();

        return new AnimationTask( this, cycles, distance, euros, co2, activities, participants );
    }

    /**
     * Callback for scrollview changes, reach the bottom load more elements.
     */
    @Override
    public void onScrollChanged ( ScrollViewExt scrollView, int x, int top, int y, int oldBottom )
    {
        // The last child's bottom is compared with the visible bottom edge. Only an exact match
        // (diff == 0) counts as reaching the end.
        View view = scrollView.getChildAt( scrollView.getChildCount() - 1 );
        int diff = view.getBottom() - ( scrollView.getHeight() + scrollView.getScrollY() );

        if ( diff == 0 )
        {
            // While a page request is running, further scroll events at the bottom are ignored.
            if ( !loading )
            {
                loadNextPage();
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // Métodos del ciclo de vida del fragmento
    //-----------------------------------------------------------------------------------

    /**
     * Método a invocar cuando el fragmento está siendo creado por primera vez.
     *
     * @param savedInstanceState Datos que el fragmento guardó temporalmente anteriormente. Null si era la primera vez y no había nada guardado.
     */
    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    /**
     * Método a invocar cuando sea necesario crear el fragmento.
     *
     * @param inflater           Objeto útil para cargar layouts
     * @param container          Si no es  null , este fragmento será incluido dentro del contenedor a partir del  Bundle que se recibe.
     * @param savedInstanceState Datos que el fragmento guardó temporalmente anteriormente. Null si era la primera vez y no había nada guardado.
     * @return Devuelve la vista generada a partir del layout configurado para este fragmento.
     */
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // 1) Recuperamos la plantilla XML y la convertimos en vista
        View view = inflater.inflate( R.layout.fragment_group_info, container, false );

        // 2) Recuperamos el objeto Group
        group = getArguments().getParcelable( "groupParameter" );

        // Si es nulo, no podemos mostrar la pantalla (¡no tendría sentido!)
        if ( group == null )
            activity.finish();

            // Si no modificamos el contenido de la pantalla
        else
            setupViews( view );

        // 3) Devolvemos la vista completa
        return view;
    }

    /**
     * Método a invocar cuando la información se ha hecho visible para el usuario.
     */
    @Override
    public void onResume ()
    {
        super.onResume();


        // Título y acceso a la edición del grupo
        final ActionListener topBar = (ActionListener) topBarListener;
        // Unlike GroupChatFragment, this falls back to the menu title when group is null.
        topBar.onTextUpdated( group != null ? group.getName() : getResources().getString( R.string.menu_group ), true );
        topBar.onItemAction( R.drawable.ic_settings, new Action()
        {
            @Override
            public void perform ()
            {
                openEditGroup();
            }
        } );
    }

    /**
     * Método a invocar cuando el fragmento se está haciendo visible para el usuario
     */
    @Override
    public void onStart ()
    {
        super.onStart();

        // Analytics
        CGApplication.getInstance().getAnalytics().trackScreen( "Grupos_Resumen" );


        // Usuario
        CGApplication.getInstance().getUser();

        // Ranking Usuario
        setupRankingList();
        loadStatistics();

        // Datos del grupo
        loadGroup();
    }

}
