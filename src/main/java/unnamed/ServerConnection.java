package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public final class ServerConnection implements Runnable {

    private Integer statusCode = new Integer(0);

    private String protocol = "socket";		//protocol
    // The settings mirelin.host and mirelin.port replace the coded address
    private String port		= setting("mirelin.port", "6000");		//port
    private String host		= setting("mirelin.host", "203.0.113.10");	//host

    // Shown when the connect fails, and by PacketReader when reception ends
    static final String NO_CONNECTION = "нет связи с сервером. убедитесь в правильности настройки gprs соединения ";

    public StreamConnection connection = null;

    private DataOutputStream output = null;
    private DataInputStream input 	= null;

    public byte attempts;

    private BattleScreen state;

    public PacketSenderThread sender;
    public PacketReader receiver;

    public ServerConnection(BattleScreen state) {
	this.state = state;
    }  	      	    	    	    	    	    
     
    public final void start() {	
	Thread thread = new Thread(this);
	thread.start();
    }
   
    public final void setStatus(int statusCode) {
	this.statusCode = new Integer(statusCode);
	// Before a connection exists the status is only stored, not sent.
	if (null!=sender) {
            sender.sendPacket(this.statusCode);
	}
    }

    private static String setting(String key, String value) {
	String s = System.getProperty(key);
	return (null == s) ? value : s;
    }

    public final void run() {
	attempts = 0;
	state.waiting=1;
	// The loop stops once sender is set or after one failed attempt; a refused connect (an
	// IOException) counts in the generic handler, as any other exception does.
	while ((null==sender)&&(attempts<1)) {
	    try {
		// The cast requires the opened connection to be a SocketConnection, otherwise
		// ClassCastException lands in the generic handler and counts as a failed attempt.
		connection = (SocketConnection)Connector.open(protocol + "://" + host + ":" + port);		
		input = connection.openDataInputStream();		
		output = connection.openDataOutputStream();
		// The reader thread starts before sender is assigned, so incoming packets can arrive while
		// sender is still null. Its constructor starts it: a second start() here waited, as
		// Thread.start() is synchronized, for the lock that the running synchronized run() holds.
		receiver=new PacketReader(input, state);
		sender = new PacketSenderThread(output, state);
	    } catch (SecurityException e) {
		System.out.println(" Ошибка: Пользователь запретил доступ к сети, numconnect = " + attempts);
		attempts++;
    	    } catch (ConnectionNotFoundException e) {
		attempts++;
		System.out.println("Ошибка Сервер не отвечает." + attempts);
    	    } catch (Exception e) {
		attempts++;
		e.printStackTrace();
	    }
	} 
	// Only counted failures reach here; a successful connect leaves attempts at 0.
	if (attempts>=1) {
	    System.out.println("Ошибка Сервер не отвечает.");
	    try {
		// A connection opened before the failure is closed, and with it the reader's stream
		if (null!=connection) connection.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    state.errorText=NO_CONNECTION;
	    state.popupShown=1;
	    state.selectedOption=1;
	    state.gameType=1;
	    state.buttonState=1;
	}
	state.waiting=0;
    }
}
