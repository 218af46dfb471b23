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
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat de un grupo.
 */
public class GroupChatFragment extends PaginatedListFragment
{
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
     * Cargar de mensaje en pantalla.
     */
    @Override
    protected void fetchPage ()
    {
        // Mensajes simulados
        List<ChatMessage> newMessages = new ArrayList<>();

        // A) Mensaje simulado de otro usuario
        ChatMessage message1 = new ChatMessage();
        message1.setUuid( "11" );
        // Timestamps are given in seconds. They increase from message to message, so the batch is
        // already in chronological order.
        message1.setTimestamp( 1632902140 );
        message1.getSender().setUuid( "11" );
        message1.getSender().setName( "Mikel" );
        message1.setText( "¿Podemos hacer una reunion rápida de equipo?" );
        newMessages.add( message1 );

        // B) Mensaje simulado del usuario logueado
        ChatMessage message2 = new ChatMessage();
        message2.setUuid( "2" );
        message2.setTimestamp( 1632905740 );
        // Only this message uses the logged-in user's uuid as its sender. The other three senders
        // use fixed uuids.
        message2.getSender().setUuid( CGApplication.getInstance().getUser().getUuid() );
        message2.getSender().setName( "Sergio" );
        message2.setText( "Claro. ¿Quién crea meeting?" );
        newMessages.add( message2 );

        // C) Mensaje simulado de otro usuario
        ChatMessage message3 = new ChatMessage();
        message3.setUuid( "3" );
        message3.setTimestamp( 1632907240 );
        message3.getSender().setName( "Laura Isabel" );
        message3.getSender().setUuid( "12" );
        message3.setText( "Yo mismo. Os mando enlace" );
        newMessages.add( message3 );

        // D) Mensaje simulado de otro usuario
        ChatMessage message4 = new ChatMessage();
        message4.setUuid( "4" );
        message4.setTimestamp( 1632907540 );
        message4.getSender().setName( "Unai" );
        message4.getSender().setUuid( "13" );
        message4.setText( "Genial. Yo estoy ya dentro" );
        newMessages.add( message4 );

        // Los añadimos
        addMessages( newMessages );
    }

    /**
     * Envía un mensaje al chat con el texto recibido.
     *
     * @param text Texto del mensaje creado.
     */
    private void sendMessage ( String text )
    {
        // Envío sin implementar
    }
}
