package es.zenravia.ciclogreen.group.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.carpooling.ChatMessage;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.adapters.MessageAdapter;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat de un grupo.
 */
public class GroupChatFragment extends PaginatedListFragment
{
    private static final String TAG = GroupChatFragment.class.getSimpleName();

    //-----------------------------------------------------------------------------------
    // Atributos
    //-----------------------------------------------------------------------------------

    /**
     * Grupo asociado
     */
    public Group group;

    /**
     * Adaptador para la lista de mensajes.
     */
    private MessageAdapter adapter;

    /**
     * Lista de mensajes para mostrar.
     */
    private List<ChatMessage> messages;

    /**
     * Flag para indicar que es la primera carga de mensajes
     */
    private boolean firstLoad = true;

    LinearLayout sendLayout;
    ImageView sendIcon;
    EditText messageInput;

    //-----------------------------------------------------------------------------------
    // Métodos del ciclo de vida del fragmento
    //-----------------------------------------------------------------------------------

    /**
     * Constructor
     */
    public GroupChatFragment ()
    {
        // Constructor por defecto vacío obligatorio
    }

    /**
     * Crea una nueva instancia del fragmento a partir de un grupo.
     *
     * @param group Grupo seleccionado.
     * @return Instancia creada
     */
    public static GroupChatFragment newInstance ( Group group )
    {
        // The "groupParameter" key must match the one read back in onCreateView, or the group
        // arrives as null and the activity is finished.
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putParcelable( "groupParameter", group );
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Añade a la lista los nuevos mensajes obtenidos
     *
     * @param newMessages Mensajes a añadir
     */
    private void addMessages( List<ChatMessage> newMessages )
    {
        // Si tenemos algún mensaje que mostrar...
        if ( newMessages != null && !newMessages.isEmpty() )
        {
            // Añadimos
            page++;
            // Duplicates are filtered with contains(), so this depends on how ChatMessage defines
            // equality. The scan is linear per message, which makes a batch cost grow with the
            // list size.
            for ( ChatMessage message : newMessages )
                if ( !messages.contains( message ) )
                    messages.add( message );

            // Indicamos al adaptador que actualice el contenido
            adapter.setMessages( messages );
            adapter.notifyDataSetChanged();

            // Si es la primera carga hacemos scroll a la última
            if ( firstLoad )
                recyclerView.smoothScrollToPosition( adapter.getItemCount() );
            // This is reached only inside the non-empty branch, so an empty first fetch leaves the
            // flag set for the next batch.
            firstLoad = false;

        }
    }

    //-----------------------------------------------------------------------------------
    // Métodos del ciclo de vida de la tarea (paging)
    //-----------------------------------------------------------------------------------

    /**
     * Inicializa los componentes de la lista
     */
    @Override
    public void setupRecyclerView ()
    {
        // The base setup must run first because recyclerView is used just below.
        super.setupRecyclerView();
        // A fresh list and adapter are created here; resetPaging later replaces both again.
        messages = new ArrayList<>();
        adapter = new MessageAdapter( activity, messages );
        recyclerView.setAdapter( adapter );
    }

    /**
     * Método para resetear la paginación y limpiar el contenido de la lista.
     */
    @Override
    public void resetPaging ()
    {
        // Inicializamos el contenido de la lista
        if ( recyclerView != null )
        {
            // A new list and a new adapter replace any old ones (the first call, from initData,
            // comes before setupRecyclerView), so firstLoad is left unchanged.
            messages = new ArrayList<>();
            adapter = new MessageAdapter( activity, messages );
            recyclerView.setAdapter( adapter );
            adapter.notifyDataSetChanged();
        }

        // El resto
        super.resetPaging();
    }

    @Override
    public void applyStyles ()
    {
        super.applyStyles();

        // Estilos como texto en los botones
        Style style = CGApplication.getInstance().getStyle();
        // The send icon is tinted with the style's background colour. Color.parseColor throws
        // IllegalArgumentException if the style string is not a valid colour.
        int activeText = Color.parseColor( style.getColorBackground() );

        // Estilo botones
        ViewStyler.tintImages( activeText, sendIcon );
    }

    /**
     * Inicializa los componentes de pantalla.
     *
     * @param view Vista base del fragmento donde buscar los componentes
     */
    @Override
    public void bindViews ( View view )
    {
        // The base class binds its own views first. sendLayout, sendIcon and messageInput stay
        // null until this method runs, and initListeners and applyStyles use them.
        super.bindViews( view );

        // Zona de mensajes
        sendLayout = ( LinearLayout ) view.findViewById( R.id.ly_send );
        sendIcon = ( ImageView ) view.findViewById( R.id.iv_send );
        messageInput = ( EditText ) view.findViewById( R.id.et_message );
    }

    /**
     * Inicializa los tipos de letra de los componentes de pantalla
     */
    @Override
    public void initTypefaces ()
    {
        super.initTypefaces();
    }

    /**
     * Rellena los datos iniciales del fragmento recibidos
     */
    @Override
    public void initData ()
    {
        super.initData();

        // Título
        topBarListener.onTextUpdated( group.getName(), true );
    }

    @Override
    public void initListeners ()
    {
        // This must run after bindViews, because sendLayout is dereferenced here.
        super.initListeners();

        // Interacción con el cuadro para introducir el texto del mensaje
        sendLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                // Obtenemos el texto
                String message = messageInput.getText().toString();

                // Validación
                if ( !message.isEmpty() )
                    sendMessage( message );
            }
        } );
    }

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
        View view = inflater.inflate( R.layout.fragment_chat_group_info, container, false );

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

        // Título
        topBarListener.onTextUpdated( group.getName(), true );
    }

    /**
     * Método a invocar cuando el fragmento se está haciendo visible para el usuario
     */
    @Override
    public void onStart ()
    {
        super.onStart();

        // Analytics
        CGApplication.getInstance().getAnalytics().trackScreen( "Group_Chats_Resumen" );
    }

    @Override
    public void onStop ()
    {
        super.onStop();
    }

    /**
     * Carga en pantalla la página de mensajes del grupo, de los más antiguos a los más recientes.
     */
    @Override
    protected void fetchPage ()
    {
        StartListener startListener = new StartListener()
        {
            @Override
            public void start ()
            {
                activity.showProgress( true );
                loading = true;
            }
        };

        ResultSource source = new ResultSource()
        {
            @Override
            public Result fetch ()
            {
                try
                {
                    return GroupApi.getGroupMessages( group.getUuid(), page );
                }
                catch ( Exception e )
                {
                    ErrorLogger.log( e );
                    return new Result( -1, getString( R.string.ws_error_server ) );
                }
            }
        };

        ResultListener listener = new ResultListener()
        {
            @SuppressWarnings( "unchecked" )
            @Override
            public void onSuccess ( Result result )
            {
                addMessages( ( List<ChatMessage> ) result.getValue() );
            }

            @Override
            public void onError ( Result result )
            {
            }

            @Override
            public void onFinished ()
            {
                activity.showProgress( false );
                loading = false;
            }
        };

        AsyncTaskExecutor.execute( new RequestTask( TAG, activity, startListener, source, listener ) );
    }

    /**
     * Envía un mensaje al chat con el texto recibido y lo muestra el último, como el más reciente.
     *
     * @param text Texto del mensaje creado.
     */
    private void sendMessage ( final String text )
    {
        StartListener startListener = new StartListener()
        {
            @Override
            public void start ()
            {
                activity.showProgress( true );
            }
        };

        ResultSource source = new ResultSource()
        {
            @Override
            public Result fetch ()
            {
                try
                {
                    return GroupApi.sendGroupMessage( group.getUuid(), text );
                }
                catch ( Exception e )
                {
                    ErrorLogger.log( e );
                    return new Result( -1, getString( R.string.ws_error_server ) );
                }
            }
        };

        ResultListener listener = new ResultListener()
        {
            @Override
            public void onSuccess ( Result result )
            {
                messageInput.setText( "" );
                messages.add( ( ChatMessage ) result.getValue() );
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition( adapter.getItemCount() );
            }

            @Override
            public void onError ( Result result )
            {
            }

            @Override
            public void onFinished ()
            {
                activity.showProgress( false );
            }
        };

        AsyncTaskExecutor.execute( new RequestTask( TAG, activity, startListener, source, listener ) );
    }
}
